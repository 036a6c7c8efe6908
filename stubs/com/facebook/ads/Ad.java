// Stand-in for the Facebook Audience Network ad.
package com.facebook.ads;

/**
 * Stand-in for the Facebook Audience Network ad: the ad handed to listeners.
 */
public interface Ad {

    void loadAd();

    void destroy();
}
