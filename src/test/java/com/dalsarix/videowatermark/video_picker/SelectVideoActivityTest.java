/*
 * Robolectric tests for SelectVideoActivity, the picker that lists folders and videos, checks the
 * chosen file for a picture track and then opens the next screen. The tests write real clips with
 * ffmpeg into the public DCIM/Camera folder and register ffprobe's findings with the shadow
 * metadata retriever. They locate folders and files through their content descriptions. Listing,
 * checking and copying finish on other threads, so waitFor alternates between running the main
 * looper and sleeping for real until a condition holds. The tests cover the permission prompt, the
 * choice of next screen, the no-video dialog, leaving mid-check, a copied cloud pick, the
 * running-encode alert and back handling.
 */
package com.dalsarix.videowatermark.video_picker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.dalsarix.videowatermark.R;
import com.dalsarix.videowatermark.main.TemplatesActivity;
import com.dalsarix.videowatermark.video.AddWatermarkVideo;
import com.dalsarix.videowatermark.video_service.VideoEncodeService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.FileInputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class SelectVideoActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Makes a small real mp4 with ffmpeg (a picture, or only sound) and tells the shadow
     * retriever whether ffprobe finds a video stream in it.
     */
    public static File makeVideo(File folder, String name, boolean withPicture) throws Exception {
        // The result of mkdirs is ignored, so an existing folder is fine; the method is public and
        // static because SelectVideoTest uses it too.
        folder.mkdirs();
        File out = new File(folder, name);
        // testsrc gives a moving 160x120 picture at 10 fps, while sine gives a 440 Hz tone with no
        // picture stream.
        String source = withPicture ? "testsrc=size=160x120:rate=10" : "sine=frequency=440";
        // -t 1 caps both sources at one second, which matters for sine because that source
        // otherwise has no end; -y replaces a file left by an earlier test.
        Process ffmpeg = new ProcessBuilder("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i", source,
                "-t", "1", "-pix_fmt", "yuv420p", out.getPath()).inheritIO().start();
        assertEquals(0, ffmpeg.waitFor());
        return probe(out);
    }

    /** Tells the shadow retriever "yes" for the file when ffprobe finds a video stream in it. */
    public static File probe(File file) throws Exception {
        Process probe = new ProcessBuilder("ffprobe", "-v", "error", "-select_streams", "v",
                "-show_entries", "stream=codec_type", "-of", "csv=p=0", file.getPath()).start();
        // ffprobe prints "video" once for each picture stream, so any occurrence in the output
        // marks the file as having one.
        if (new String(probe.getInputStream().readAllBytes()).contains("video")) {
            // Keyed by the plain path string, unlike the Uri key in SavedVideosTest, so it matches
            // a retriever that was given exactly this path.
            ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO, "yes");
        }
        return file;
    }

    /** Runs the main looper (and waits for worker threads) until the condition holds. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 300 rounds; each round runs 20 ms of looper time and sleeps 10 ms for the other
        // threads, so a wait gives up after about 3 s of real time and 6 s of looper time.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
        // Checked once more, so that a timeout fails here while the condition is still false.
        assertTrue(condition.getAsBoolean());
    }

    /** The view (in the picker or elsewhere) whose content description is the text. */
    public static View viewDescribed(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText matches content descriptions as case-insensitive substrings, so
        // "Camera" could match several views; the first one found is used.
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        return found.isEmpty() ? null : found.get(0);
    }

    private static File camera() {
        // DCIM/Camera on Robolectric's external storage, which the picker lists as the Camera
        // folder.
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
    }

    private SelectVideoActivity start(Intent intent) {
        // setup() runs create, start and resume and makes the window visible, so the picker's
        // views exist when the test reads them.
        return Robolectric.buildActivity(SelectVideoActivity.class, intent).setup().get();
    }

    /** Grants the permission, opens the picker, its Camera folder, and taps the named video. */
    private SelectVideoActivity pick(Intent intent, String name) throws Exception {
        // Granted before start, so the picker skips its prompt and loads the folders right away.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_VIDEO);
        SelectVideoActivity activity = start(intent);
        View root = activity.findViewById(R.id.frame_layout_media_picker);
        // Folders and files appear only after loading, so each lookup is waited for before the
        // click.
        waitFor(() -> viewDescribed(root, "Camera") != null);
        viewDescribed(root, "Camera").performClick();
        waitFor(() -> viewDescribed(root, name) != null);
        viewDescribed(root, name).performClick();
        return activity;
    }

    @Test
    public void withoutPermissionThePromptShowsAndAllowAsksForIt() throws Exception {
        makeVideo(camera(), "a.mp4", true);
        // Nothing is granted here, so the picker must show its permission prompt instead of the
        // folders.
        SelectVideoActivity activity = start(new Intent());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.linear_layout_select_video).getVisibility());

        activity.findViewById(R.id.button_allow).performClick();
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.READ_MEDIA_VIDEO, asked[0]);

        // Once granted, the picker loads the folders by itself.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_VIDEO);
        // 0 is PackageManager.PERMISSION_GRANTED; the result is delivered by hand because
        // Robolectric never answers the request itself.
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode,
                asked, new int[]{0});
        View root = activity.findViewById(R.id.frame_layout_media_picker);
        waitFor(() -> viewDescribed(root, "Camera") != null);
    }

    @Test
    public void twoVideosShowAndAPickOpensTemplatesWithItsPath() throws Exception {
        File first = makeVideo(camera(), "first.mp4", true);
        makeVideo(camera(), "second.mp4", true);
        // A non-video file in the same folder, which must not get a tile.
        new File(camera(), "notes.txt").createNewFile();
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_VIDEO);
        SelectVideoActivity activity = start(new Intent());
        View root = activity.findViewById(R.id.frame_layout_media_picker);
        waitFor(() -> viewDescribed(root, "Camera") != null);
        viewDescribed(root, "Camera").performClick();
        waitFor(() -> viewDescribed(root, "second.mp4") != null);
        assertNotNull(viewDescribed(root, "first.mp4"));
        assertEquals(null, viewDescribed(root, "notes.txt"));

        viewDescribed(root, "first.mp4").performClick();
        // The chosen file is checked before the next screen opens, so the test waits until an
        // activity start has been recorded.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(TemplatesActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(first.getPath(), next.getStringExtra("path"));
        // The picker closes once it has handed the path on.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withATemplateIdAPickOpensTheEditor() throws Exception {
        File video = makeVideo(camera(), "clip.mp4", true);
        // With a templateId extra the chosen clip goes to the editor instead, and the id 7 is
        // passed through unchanged.
        pick(new Intent().putExtra("templateId", 7), "clip.mp4");
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(AddWatermarkVideo.class.getName(), next.getComponent().getClassName());
        assertEquals(7, next.getIntExtra("templateId", 0));
        assertEquals(video.getPath(), next.getStringExtra("videoPath"));
    }

    @Test
    public void aFileWithoutVideoTrackShowsNotAvailable() throws Exception {
        makeVideo(camera(), "sound.mp4", false);
        SelectVideoActivity activity = pick(new Intent(), "sound.mp4");
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.video_not_available),
                ((TextView) dialog.findViewById(R.id.message)).getText().toString());
        // Nothing was started, because a file without a picture stops before the next screen.
        assertEquals(null, shadowOf(app).getNextStartedActivity());

        dialog.findViewById(R.id.close_button).performClick();
        // Closing this dialog keeps the picker open for another choice.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void leavingThePickerBeforeTheCheckEndsOpensNothing() throws Exception {
        makeVideo(camera(), "late.mp4", true);
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_VIDEO);
        ActivityController<SelectVideoActivity> picker = Robolectric.buildActivity(SelectVideoActivity.class).setup();
        View root = picker.get().findViewById(R.id.frame_layout_media_picker);
        waitFor(() -> viewDescribed(root, "Camera") != null);
        viewDescribed(root, "Camera").performClick();
        waitFor(() -> viewDescribed(root, "late.mp4") != null);
        viewDescribed(root, "late.mp4").performClick();
        // The check's result waits on the main looper while the user leaves.
        for (int i = 0; i < 300 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
            Thread.sleep(10);
        }
        // The activity is destroyed while the result is still queued; idling afterwards runs the
        // result, and it must start nothing.
        picker.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void galleryOpensGooglePhotosAndACloudVideoIsCopiedThenOpensTemplates() throws Exception {
        File video = makeVideo(new File(app.getFilesDir(), "cloud"), "cloud.mp4", true);
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_VIDEO);
        SelectVideoActivity activity = start(new Intent());
        // button_pick shows the tutorial overlay, and the overlay's gallery button launches the
        // pick.
        activity.findViewById(R.id.button_pick).performClick();
        activity.findViewById(R.id.linear_layout_gallery_button).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals("com.google.android.apps.photos", pick.intent.getPackage());
        // 1020 is the request code for this pick; the result delivered below is matched against
        // it.
        assertEquals(1020, pick.requestCode);
        // The pick intent also sits in the list of started activities, so it is cleared to make
        // the next read return the screen the copy leads to.
        shadowOf(app).clearNextStartedActivities();

        Uri cloud = Uri.parse("content://com.google.android.apps.photos.contentprovider/-1/2/video/1");
        // The resolver now returns the clip's bytes for this content Uri, so the copy has real
        // data to read.
        shadowOf(app.getContentResolver()).registerInputStream(cloud, new FileInputStream(video));
        // Delivering the result with the cloud Uri starts the copy and shows the progress dialog.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(cloud));
        Dialog progress = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.retrieving_video),
                ((TextView) progress.findViewById(R.id.tv_message)).getText().toString());

        // The copy is made on a worker thread; its result is handled once the main looper runs.
        File[] copies = new File[0];
        // Polls for a cache file whose name starts with googlevideotemp until it holds as many
        // bytes as the source, for at most about 3 s; the looper is not run here, so the copy's
        // result stays queued.
        for (int i = 0; i < 300 && (copies.length == 0 || copies[0].length() < video.length()); i++) {
            Thread.sleep(10);
            copies = app.getCacheDir().listFiles((folder, name) -> name.startsWith("googlevideotemp"));
        }
        // The copy's path is only known now, so its metadata is registered before waitFor runs the
        // queued result.
        probe(copies[0]);
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(copies[0].getPath(), shadowOf(app).getNextStartedActivity().getStringExtra("path"));
        // The progress dialog is dismissed once the copy has been handed on.
        assertFalse(progress.isShowing());
    }

    @Test
    public void aRunningEncodeShowsTheAlertThatClosesThePicker() {
        // Listing VideoEncodeService among the running services makes it look to the picker as if
        // an encode is under way.
        ActivityManager.RunningServiceInfo service = new ActivityManager.RunningServiceInfo();
        service.service = new ComponentName(app, VideoEncodeService.class);
        shadowOf(app.getSystemService(ActivityManager.class)).setServices(Collections.singletonList(service));
        SelectVideoActivity activity = start(new Intent());

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.alert_disable_video),
                ((TextView) dialog.findViewById(R.id.message)).getText().toString());
        dialog.findViewById(R.id.close_button).performClick();
        // Closing this alert finishes the picker instead of returning to it.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backClosesTheTutorialFirstThenThePicker() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_VIDEO);
        SelectVideoActivity activity = start(new Intent());
        activity.findViewById(R.id.button_pick).performClick();
        View overlay = activity.findViewById(R.id.overlay_view_tutorial);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        // While the overlay is shown, it replaces the main view.
        assertEquals(View.GONE, activity.findViewById(R.id.mainview).getVisibility());

        // The first back press only hides the overlay and restores the main view; the second one
        // closes the picker.
        activity.onBackPressed();
        assertEquals(View.GONE, overlay.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.mainview).getVisibility());
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
