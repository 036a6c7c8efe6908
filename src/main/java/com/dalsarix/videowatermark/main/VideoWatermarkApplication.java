/*
 * Process-wide holder of one ad manager, one ad config and one purchase helper, created with the
 * Application and never replaced, since the fields are final. isPremium and isPermissionGranted
 * ask the purchase helper and PermissionHelper on every call and cache nothing.
 */
package com.dalsarix.videowatermark.main;

import android.app.Application;

import ads.AdManager;
import billing.PurchaseHelper;
import config.AdConfig;
import utils.PermissionHelper;

/**
 * The app's Application: it creates the ad manager, ad config and purchase helper once and
 * exposes them to its screens.
 */
public class VideoWatermarkApplication extends Application {

    public final AdManager adManager = new AdManager();
    public final AdConfig remoteConfig = new AdConfig();
    public final PurchaseHelper purchaseHelper = new PurchaseHelper();

    public boolean isPremium() {
        return purchaseHelper.isPurchased();
    }

    /** True once the video permission is granted (fully; partial access does not count). */
    public boolean isPermissionGranted() {
        return PermissionHelper.hasPermission(this, PermissionHelper.PermissionType.VIDEO);
    }
}
