// Stand-in for the ad service's placement keys.
package config;

/** Stand-in for the ad service's placement keys, each a key of AdConfig. */
public enum AdPlacement {
    MAIN_ACTIVITY_NATIVE,
    TEMPLATES_ACTIVITY_TOP_BANNER,
    SELECT_VIDEO_ACTIVITY_TOP_BANNER,
    PREMIUM_ACTIVITY_REWARDED,
    SAVED_VIDEO_INTERSTITIAL,
    SAVED_VIDEOS_BOTTOM_BANNER,
    SHARE_ACTIVITY_INTERSTITIAL,
    SHARE_ACTIVITY_BOTTOM_BANNER
}
