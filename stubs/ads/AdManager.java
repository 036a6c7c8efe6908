// Stand-in for the ad service's manager (adManager of the Application).
package ads;

import android.app.Activity;
import android.view.ViewGroup;

import callbacks.VideoActionListener;
import rewardedad.RewardedAdListener;

/**
 * Stand-in for the ad service's manager (adManager of the Application).
 * No ad is ever loaded, ready or shown: banners come back empty, an interstitial goes straight
 * on to the listener's shareMedia, and a rewarded request reports that no ad is available.
 */
public class AdManager {

    public void setPremium(boolean premium) {
    }

    public void loadAd(Activity activity) {
    }

    public boolean isAdReady() {
        return false;
    }

    public void showAd(Activity activity) {
    }

    public void showNativeAd(ViewGroup container, int placement, boolean large) {
    }

    public AdBanner loadBanner(ViewGroup container, int placement, boolean top) {
        return new AdBanner(container);
    }

    public void showBanner(Activity activity, ViewGroup container, BannerStyle.Builder style) {
    }

    public void showInterstitial(Activity activity, int placement, VideoActionListener listener) {
        listener.shareMedia();
    }

    public void showRewardedAd(Activity activity, int attempts, RewardedAdListener listener) {
        listener.onDismissWithMessage("No ad available");
    }
}
