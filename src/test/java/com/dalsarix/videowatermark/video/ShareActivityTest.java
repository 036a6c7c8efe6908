/*
 * Robolectric tests for ShareActivity, the screen that shows one saved video or image and offers
 * share, home and feedback actions. open() builds the activity from an Intent that carries the Uri
 * plus the isImage and WhichActivity extras, then drains the main looper. Taps that must register
 * are preceded by waitASecond, while the home test taps once without waiting to check that this
 * tap is ignored. Playback is simulated by handing a prepared shadow MediaPlayer to the
 * VideoView's listener, and the purchase flag on the application object is flipped to compare free
 * and paid sharing.
 */
package com.dalsarix.videowatermark.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;


import com.dalsarix.videowatermark.R;
import com.dalsarix.videowatermark.main.VideoWatermarkApplication;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * A content Uri with nothing behind it; the tests that use it check what the views and buttons
     * do, not what the video contains.
     */
    private final Uri video = Uri.parse("content://media/external/video/media/7");

    private ShareActivity open(Uri uri, boolean isImage) {
        Intent intent = new Intent(app, ShareActivity.class).setData(uri)
                .putExtra("isImage", isImage).putExtra("WhichActivity", "saved");
        ShareActivity activity = Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
        // Idled so that work posted during setup has run before the test reads any view.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Past the screen's 1000 ms guard against double taps. */
    private static void waitASecond() {
        // idleFor moves the looper's clock forward by exactly 1000 ms and runs whatever falls due,
        // with no real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
    }

    @Test
    public void videoPlaysLoopedAndMuteToggles() throws Exception {
        ShareActivity activity = open(video, false);
        VideoView videoView = activity.findViewById(R.id.videoView);
        ShadowVideoView shadowVideo = shadowOf(videoView);
        // The VideoView holds exactly the Uri from the Intent's data.
        assertEquals(video.toString(), shadowVideo.getVideoURIString());

        // Robolectric's VideoView plays nothing: the test hands its listener a prepared player.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, video), new ShadowMediaPlayer.MediaInfo(2000, 0));
        MediaPlayer player = new MediaPlayer();
        player.setDataSource(app, video);
        player.prepare();
        // Calling the activity's own prepared listener is what sets looping and starts playback in
        // this test.
        shadowVideo.getOnPreparedListener().onPrepared(player);
        // The clock is advanced before checking, so any delayed work from onPrepared has run.
        waitASecond();
        assertEquals(ShadowVideoView.START, shadowVideo.getCurrentVideoState());
        assertTrue(player.isLooping());

        player.start();
        View mute = activity.findViewById(R.id.muteButton);
        mute.performClick();
        // Only the left channel is read: the first click sets it to 0, and the second click
        // restores 1.
        assertEquals(0f, shadowOf(player).getLeftVolume(), 0f);
        mute.performClick();
        assertEquals(1f, shadowOf(player).getLeftVolume(), 0f);
    }

    @Test
    public void imageUriShowsTheImage() throws Exception {
        // A real one-frame 16x16 PNG in the cache, so the image view has a decodable file to load.
        File png = SavedVideosTest.ffmpeg(new File(app.getCacheDir(), "shot.png"), "color=c=blue:s=16x16", "-frames:v", "1");
        ShareActivity activity = open(Uri.fromFile(png), true);
        SubsamplingScaleImageView image = activity.findViewById(R.id.imageView);
        assertEquals(View.VISIBLE, image.getVisibility());
        assertTrue(image.hasImage());
        // In image mode the VideoView is gone and the title switches to the photo string.
        assertEquals(View.GONE, activity.findViewById(R.id.videoView).getVisibility());
        assertEquals(app.getString(R.string.title_activity_share_photo),
                ((TextView) activity.findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void nullUriSaysItCannotLoadAndCloses() {
        // The Intent has no data at all, only the isImage flag.
        ActivityController<ShareActivity> controller = Robolectric.buildActivity(ShareActivity.class,
                new Intent(app, ShareActivity.class).putExtra("isImage", true)).setup();
        assertEquals(app.getString(R.string.status_cannot_load_image), ShadowToast.getTextOfLatestToast());
        // The activity finishes itself during setup, right after showing the toast.
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void shareOpensAChooserWithTheUriAndStoreTextOnlyWhenFree() {
        // This file is never created; the test only checks that its Uri is passed on to the share
        // intent.
        Uri file = Uri.fromFile(new File(app.getCacheDir(), "video_watermark1.mp4"));
        ShareActivity activity = open(file, false);
        activity.findViewById(R.id.shareButton).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the actual send intent under EXTRA_INTENT, so the stream and type are
        // read from there.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(file, send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("video/*", send.getType());
        // Free users get extra text in the share; only its presence is checked, not its wording.
        assertNotNull(send.getStringExtra(Intent.EXTRA_TEXT));

        ((VideoWatermarkApplication) app).purchaseHelper.setPurchased(true);
        activity.findViewById(R.id.shareButton).performClick();
        // No waitASecond before this tap, so the test expects the share button to answer a second
        // tap straight away.
        send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertNull(send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void homeOpensMainActivityClearingTheTask() {
        ShareActivity activity = open(video, false);
        View home = activity.findViewById(R.id.homeButton);
        home.performClick();
        // This first tap comes right after open(), inside the guard window, so nothing starts.
        assertNull(shadowOf(activity).getNextStartedActivity());

        waitASecond();
        home.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        // Masking with both flags checks that each of them is set while allowing any other flags.
        assertEquals(flags, intent.getFlags() & flags);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void feedbackMailsTheSupportAddressThenShowsTheAdHolder() {
        ShareActivity activity = open(video, false);
        // Waited first, because otherwise the email tap would fall inside the guard and start
        // nothing.
        waitASecond();
        activity.findViewById(R.id.emailButton).performClick();
        ShadowActivity.IntentForResult mail = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_SENDTO, mail.intent.getAction());
        // Only the prefix is checked: the recipient comes from the admob_user_id string, and a
        // query part follows the "?".
        assertTrue(mail.intent.getData().toString().startsWith("mailto:" + app.getString(R.string.admob_user_id) + "?"));

        // Even a cancelled mail result hides the feedback panel and shows the ad holder.
        shadowOf(activity).receiveResult(mail.intent, Activity.RESULT_CANCELED, null);
        assertEquals(View.GONE, activity.findViewById(R.id.feedbackLayout).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.adHolder).getVisibility());
    }
}
