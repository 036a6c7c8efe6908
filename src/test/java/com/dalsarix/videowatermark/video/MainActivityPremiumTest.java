/*
 * Follows one round trip between the home screen and the premium screen. Tapping the premium label
 * starts PremiumActivity for a result; the test marks the application's purchase helper as bought,
 * builds the premium screen from that same intent and backs out of it. Its result code and intent
 * are then delivered to the home screen, which must switch to the premium label and hide the ad
 * frame.
 */
package com.dalsarix.videowatermark.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.dalsarix.videowatermark.R;
import com.dalsarix.videowatermark.main.PremiumActivity;
import com.dalsarix.videowatermark.main.VideoWatermarkApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityPremiumTest {

    @Test
    public void premiumBoughtOnThePremiumScreenShowsOnHome() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the startup work the home screen posts before its label is read.
        shadowOf(Looper.getMainLooper()).idle();
        TextView label = home.findViewById(R.id.premium);
        assertEquals(home.getString(R.string.go_premium_label), label.getText().toString());

        // The tiles ignore taps in the first second after the last one (clock start counts as one).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        label.performClick();
        ShadowActivity.IntentForResult request = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(PremiumActivity.class.getName(), request.intent.getComponent().getClassName());
        // The home screen expects request code 1030 back with the result.
        assertEquals(1030, request.requestCode);
        // The default true means false proves the home screen set showRewardVideoDialog to false.
        assertFalse(request.intent.getBooleanExtra("showRewardVideoDialog", true));

        // Only the test's own call makes the billing stand-in paid.
        ((VideoWatermarkApplication) home.getApplication()).purchaseHelper.setPurchased(true);
        PremiumActivity premium = Robolectric.buildActivity(PremiumActivity.class, request.intent).setup().get();
        premium.onBackPressed();
        Intent result = shadowOf(premium).getResultIntent();
        // Delivers the premium screen's result to the home screen under the same request.
        shadowOf(home).receiveResult(request.intent, shadowOf(premium).getResultCode(), result);
        // Lets the home screen's posted updates run before the label and ad frame are checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(home.getString(R.string.premium_label), label.getText().toString());
        assertEquals(View.GONE, home.findViewById(R.id.ad_frame_layout).getVisibility());
    }
}
