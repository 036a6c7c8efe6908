// Stand-in for the ad service's interstitial callbacks.
package callbacks;

/** Stand-in for the ad service's interstitial callbacks: go on to share, or open premium. */
public interface VideoActionListener {

    void shareMedia();

    void openPremiumScreen();
}
