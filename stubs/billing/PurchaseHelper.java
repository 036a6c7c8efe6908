// Stand-in for the billing library (purchaseHelper of the Application).
package billing;

import android.app.Activity;

/**
 * Stand-in for the billing library (purchaseHelper of the Application). There is no store here:
 * it answers unpaid, and a purchase ends unpaid. Only a test's own call to setPurchased pays.
 */
public class PurchaseHelper {

    private boolean purchased;

    public boolean isPurchased() {
        return purchased;
    }

    public void setPurchased(boolean purchased) {
        this.purchased = purchased;
    }

    /** Starts a purchase of the product; with no store it ends unpaid and returns false. */
    public boolean purchase(Activity activity, String productId) {
        return purchased;
    }
}
