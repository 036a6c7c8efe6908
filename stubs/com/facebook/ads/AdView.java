// Stand-in for the Facebook Audience Network banner view.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * Stand-in for the Facebook Audience Network banner view. No ad is ever loaded: loadAd reports a
 * no-fill error to the listener on the main looper, and the view stays empty.
 */
public class AdView extends View implements Ad {

    private AdListener listener;
    private boolean destroyed;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    @Override
    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!destroyed && listener != null) {
                listener.onError(this, new AdError());
            }
        });
    }

    @Override
    public void destroy() {
        destroyed = true;
        listener = null;
    }
}
