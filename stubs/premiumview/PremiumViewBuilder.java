// Stand-in for the premium UI library's builder: stores the style and builds a PremiumView.
// Settings for parts this stand-in does not draw (dialogs, old price, watch button, loading,
// progress, support e-mail, offer text) are accepted and ignored.
package premiumview;

import android.app.Activity;
import android.widget.ImageView;

import billing.PurchaseHelper;

public class PremiumViewBuilder {

    final Activity activity;
    final PremiumView.Listener listener;
    final PurchaseHelper purchaseHelper;
    String title = "", subtitle = "", closeIconName, titleFont, defaultFont, featureFont, featureBulletDrawable;
    String offerBannerDrawable;
    int backgroundColor, closeIconTint, titleBackgroundColor, titleTextColor, titleTextSize = 20;
    int featureTextColor, featureBulletColor, offerBannerTint, priceTextColor, footerTextColor;
    int optionCount = 1;
    int[] closeIconSize = {24, 24}, closeIconPadding = new int[4], optionMargin = new int[4];
    ImageView.ScaleType closeIconScaleType = ImageView.ScaleType.FIT_CENTER;

    private PremiumViewBuilder(Activity activity, PremiumView.Listener listener, PurchaseHelper purchaseHelper) {
        this.activity = activity;
        this.listener = listener;
        this.purchaseHelper = purchaseHelper;
    }

    public static PremiumViewBuilder create(Activity activity, PremiumView.Listener listener, PurchaseHelper purchaseHelper) {
        return new PremiumViewBuilder(activity, listener, purchaseHelper);
    }

    public PremiumViewBuilder setTitle(String v) { title = v; return this; }
    public PremiumViewBuilder setSubtitle(String v) { subtitle = v; return this; }
    public PremiumViewBuilder setBackgroundColor(int v) { backgroundColor = v; return this; }
    public PremiumViewBuilder setCloseIconTint(int v) { closeIconTint = v; return this; }
    public PremiumViewBuilder setCloseIconScaleType(ImageView.ScaleType v) { closeIconScaleType = v; return this; }
    public PremiumViewBuilder setCloseIconName(String v) { closeIconName = v; return this; }
    public PremiumViewBuilder setCloseIconSize(int w, int h) { closeIconSize = new int[] {w, h}; return this; }
    public PremiumViewBuilder setCloseIconPadding(int l, int t, int r, int b) { closeIconPadding = new int[] {l, t, r, b}; return this; }
    public PremiumViewBuilder setTitleBackgroundColor(int v) { titleBackgroundColor = v; return this; }
    public PremiumViewBuilder setTitleTextColor(int v) { titleTextColor = v; return this; }
    public PremiumViewBuilder setTitleTextSize(int v) { titleTextSize = v; return this; }
    public PremiumViewBuilder setTitleFont(String v) { titleFont = v; return this; }
    public PremiumViewBuilder setDefaultFont(String v) { defaultFont = v; return this; }
    public PremiumViewBuilder setFeatureFont(String v) { featureFont = v; return this; }
    public PremiumViewBuilder setFeatureTextColor(int v) { featureTextColor = v; return this; }
    public PremiumViewBuilder setFeatureBulletDrawable(String v) { featureBulletDrawable = v; return this; }
    public PremiumViewBuilder setFeatureBulletColor(int v) { featureBulletColor = v; return this; }
    public PremiumViewBuilder setOfferBannerTint(int v) { offerBannerTint = v; return this; }
    public PremiumViewBuilder setOfferBannerDrawable(String v) { offerBannerDrawable = v; return this; }
    public PremiumViewBuilder setOfferTextColor(int v) { return this; }
    public PremiumViewBuilder setPriceTextColor(int v) { priceTextColor = v; return this; }
    public PremiumViewBuilder setOldPriceTextColor(int v) { return this; }
    public PremiumViewBuilder setFooterTextColor(int v) { footerTextColor = v; return this; }
    public PremiumViewBuilder setDialogBackgroundColor(int v) { return this; }
    public PremiumViewBuilder setDialogTextColor(int v) { return this; }
    public PremiumViewBuilder setDialogButtonDrawable(String v) { return this; }
    public PremiumViewBuilder setDialogTitleSize(int v) { return this; }
    public PremiumViewBuilder setDialogTitleColor(int v) { return this; }
    public PremiumViewBuilder setDialogMessageSize(int v) { return this; }
    public PremiumViewBuilder setDialogButtonTextSize(int v) { return this; }
    public PremiumViewBuilder setDialogButtonHeight(int v) { return this; }
    public PremiumViewBuilder setDialogButtonTextColor(int v) { return this; }
    public PremiumViewBuilder setDialogButtonColor(int v) { return this; }
    public PremiumViewBuilder setSecondaryButtonDrawable(String v) { return this; }
    public PremiumViewBuilder setDialogButtonPadding(int l, int t, int r, int b) { return this; }
    public PremiumViewBuilder setOptionCount(int v) { optionCount = v; return this; }
    public PremiumViewBuilder setOptionMarginLeft(int v) { optionMargin[0] = v; return this; }
    public PremiumViewBuilder setOptionMarginTop(int v) { optionMargin[1] = v; return this; }
    public PremiumViewBuilder setOptionMarginRight(int v) { optionMargin[2] = v; return this; }
    public PremiumViewBuilder setOptionMarginBottom(int v) { optionMargin[3] = v; return this; }
    public PremiumViewBuilder setWatchButtonText(String v) { return this; }
    public PremiumViewBuilder setWatchButtonTextSize(int v) { return this; }
    public PremiumViewBuilder setWatchButtonTextColor(int v) { return this; }
    public PremiumViewBuilder setShowLoading(boolean v) { return this; }
    public PremiumViewBuilder setLoadingColor(int v) { return this; }
    public PremiumViewBuilder setLoadingBackgroundColor(int v) { return this; }
    public PremiumViewBuilder setProgressColor(int v) { return this; }
    public PremiumViewBuilder setProgressTextColor(int v) { return this; }
    public PremiumViewBuilder setSupportEmail(String v) { return this; }

    public PremiumView build() {
        return new PremiumView(this);
    }
}
