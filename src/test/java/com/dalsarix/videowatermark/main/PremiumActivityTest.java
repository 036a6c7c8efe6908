/*
 * Exercises PremiumActivity in two modes: the plain premium offer, and the reward-video flow
 * opened from an editor grid. The app's remoteConfig sets how many rewarded attempts the flow
 * allows, and purchaseHelper can mark the user as premium. Both must be set before the activity
 * starts. Every exit path checked here finishes with RESULT_OK and an isGetRewarded extra of
 * false.
 */
package com.dalsarix.videowatermark.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalsarix.videowatermark.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import config.AdPlacement;

@RunWith(RobolectricTestRunner.class)
public class PremiumActivityTest {

    /**
     * The cast gives access to remoteConfig and purchaseHelper, which the tests change before
     * starting the activity.
     */
    private final VideoWatermarkApplication app = (VideoWatermarkApplication) RuntimeEnvironment.getApplication();

    private PremiumActivity start(Intent intent) {
        PremiumActivity activity = Robolectric.buildActivity(PremiumActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static Intent fromFragment(PremiumActivity.RewardDialogType type) {
        return new Intent(RuntimeEnvironment.getApplication(), PremiumActivity.class)
                .putExtra("showRewardVideoDialog", true).putExtra("rewardVideoDialogType", type);
    }

    /** Every text shown under the view, in order. */
    private static List<String> texts(View view) {
        // The walk is depth-first in child order. Buttons are TextViews, so their labels are
        // collected too.
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    private static void click(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        // Matches views whose text or content description contains the string, ignoring case. Only
        // the first match is clicked.
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT | View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        assertFalse("no view shows " + text, found.isEmpty());
        found.get(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void assertFinishedUnrewarded(PremiumActivity activity) {
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The default of true makes a missing extra fail as well, not only an explicit true.
        assertFalse(shadowOf(activity).getResultIntent().getBooleanExtra("isGetRewarded", true));
    }

    @Test
    public void showsPremiumOptionsAndPurchaseEndsUnpaid() {
        PremiumActivity activity = start(new Intent().putExtra("showRewardVideoDialog", false));
        View premium = activity.findViewById(R.id.layoutRewardVideo);
        List<String> shown = texts(premium);
        assertTrue(shown.contains(activity.getString(R.string.goPremium)));
        assertTrue(shown.contains(activity.getString(R.string.pubg)));
        assertTrue(shown.contains(activity.getString(R.string.buyDesc)));
        assertTrue(shown.contains(activity.getString(R.string.textitSupportsme)));
        // The no-ads line has more text after textNoAds and a space, so only its start is
        // compared.
        assertTrue(shown.stream().anyMatch(line -> line.startsWith(activity.getString(R.string.textNoAds) + " ")));

        // The purchase option takes no payment in this environment. The user stays non-premium and
        // the screen stays open.
        click(premium, "Lifetime");
        assertFalse(app.isPremium());
        assertFalse(activity.isFinishing());

        // Closing without a purchase leaves with RESULT_OK and no reward.
        click(premium, "Close");
        assertFinishedUnrewarded(activity);
    }

    @Test
    public void backShowsRewardDialogAndWatchEndsWithoutReward() {
        // Two rewarded attempts are configured. That is enough for the reward dialog to be offered
        // when back is pressed.
        app.remoteConfig.setValue(AdPlacement.PREMIUM_ACTIVITY_REWARDED, 2);
        PremiumActivity activity = start(fromFragment(PremiumActivity.RewardDialogType.BACKGROUND));

        // With attempts available, back does not finish. It hides the premium layout and shows the
        // reward dialog instead.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertEquals(View.GONE, activity.findViewById(R.id.layoutRewardVideo).getVisibility());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        View content = dialog.getWindow().getDecorView();
        List<String> shown = texts(content);
        assertTrue(shown.contains(activity.getString(R.string.textOoops)));
        // The BACKGROUND type chooses textWatchAnAdBck as the dialog's message.
        assertTrue(shown.contains(activity.getString(R.string.textWatchAnAdBck)));

        // The ad stand-in has no ad: the screen ends without a reward.
        click(content, activity.getString(R.string.textGetPremiumContent));
        assertFalse(dialog.isShowing());
        assertFinishedUnrewarded(activity);
    }

    @Test
    public void rewardDialogIsSkippedOrClosed() {
        // One attempt is enough for the dialog to appear.
        app.remoteConfig.setValue(AdPlacement.PREMIUM_ACTIVITY_REWARDED, 1);

        // The dialog's close button leaves at once; the texture message is the one shown.
        PremiumActivity closed = start(fromFragment(PremiumActivity.RewardDialogType.TEXTURE));
        closed.onBackPressed();
        View content = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // The TEXTURE type shows textWatchAnAdTxt instead of the background message.
        assertTrue(texts(content).contains(closed.getString(R.string.textWatchAnAdTxt)));
        click(content, closed.getString(R.string.word_close));
        assertFinishedUnrewarded(closed);

        // A premium user is never offered the ad.
        app.purchaseHelper.setPurchased(true);
        // Once the user is marked purchased, back finishes at once even though an attempt is
        // configured.
        PremiumActivity premium = start(fromFragment(PremiumActivity.RewardDialogType.STICKER));
        premium.onBackPressed();
        assertFinishedUnrewarded(premium);
    }

    @Test
    public void noRewardDialogWhenTheConfigGivesNoAttempts() {
        // No value for PREMIUM_ACTIVITY_REWARDED is set here, so back finishes straight away. The
        // premium layout is never hidden.
        PremiumActivity activity = start(fromFragment(PremiumActivity.RewardDialogType.STICKER));
        activity.onBackPressed();
        assertFinishedUnrewarded(activity);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutRewardVideo).getVisibility());
    }
}
