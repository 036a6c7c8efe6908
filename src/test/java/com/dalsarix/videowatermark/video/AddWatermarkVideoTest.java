/*
 * Drives the AddWatermarkVideo editor under Robolectric against a real three-second 320x240 mp4
 * that ffmpeg writes in setUp. ffprobe's width, height and duration for that file are fed into
 * ShadowMediaMetadataRetriever, so the activity reads the file's true values. AsyncTasks are
 * caught in a list and run on the test thread by open(), which keeps draining them until the
 * watermark container holds its one child. touch, touchScreen, preview and apply drive gestures,
 * the animation preview and the Apply button. apply returns the VideoProperty handed to
 * VideoEncodeService, and broadcast imitates that service's progress broadcasts so the share and
 * failure dialogs can be checked.
 */
package com.dalsarix.videowatermark.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.dalsarix.videowatermark.R;
import com.dalsarix.videowatermark.create.DatabaseHandler;
import com.dalsarix.videowatermark.main.JniUtils;
import com.dalsarix.videowatermark.video_service.VideoEncodeService;
import com.dalsarix.videowatermark.video_service.VideoProperty;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import template.Template;
import watermarkview.AnimatedView;

/** The watermark editor on a small generated mp4, as the template and image pickers open it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AddWatermarkVideoTest {

    /**
     * Gives each test a fresh folder for in.mp4, logo.png and the out.mp4 path, so generated files
     * never leak between tests.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();
    /** AsyncTasks wait here and run on the test thread when run() is called. */
    private final List<Runnable> tasks = new ArrayList<>();
    /**
     * The mp4 built in setUp; its path is both the intent's videoPath extra and the key of the
     * fake metadata.
     */
    private File video;
    /**
     * Video width in pixels as ffprobe reports it, used to turn container coordinates into video
     * pixels when checking the encoder's watermark position.
     */
    private float videoWidth;
    /**
     * Set only by open(), so every helper that reads views must run after open().
     */
    private AddWatermarkVideo activity;

    @Before
    public void setUp() throws Exception {
        // Must come before any activity is built: from here on, AsyncTask work is queued in tasks
        // instead of running in the background, and nothing runs until open() drains the list.
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
        video = new File(tmp.getRoot(), "in.mp4");
        // Thirty frames (10 fps for 3 s) of a synthetic pattern in yuv420p; exec fails the test if
        // ffmpeg is missing or exits non-zero.
        exec("ffmpeg", "-y", "-loglevel", "error", "-f", "lavfi", "-i", "testsrc=size=320x240:rate=10", "-t", "3",
                "-pix_fmt", "yuv420p", video.getPath());
        // The host's media framework answers what the real file holds, as ffprobe reads it.
        String[] probe = exec("ffprobe", "-v", "error", "-select_streams", "v:0", "-show_entries",
                "stream=width,height:format=duration", "-of", "default=nw=1:nk=1", video.getPath()).trim().split("\\s+");
        // With nw=1:nk=1 the values print one per token, stream entries before the format section,
        // so probe holds width, height and duration in seconds in that order.
        videoWidth = Float.parseFloat(probe[0]);
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, probe[0]);
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, probe[1]);
        // The duration is converted from seconds to rounded milliseconds, so "3.000000" becomes
        // "3000"; the encoder later reports a total duration of 3 from it.
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION,
                String.valueOf(Math.round(Double.parseDouble(probe[2]) * 1000)));
        // A rotation of "0" keeps width and height as they are when the activity reads them.
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "0");
    }

    /**
     * Runs a host command, merges stderr into stdout and returns that text; the output is also the
     * assertion message, so a failed ffmpeg call shows its own error. All output is read before
     * waitFor, so a full pipe cannot block the process.
     */
    private static String exec(String... command) throws Exception {
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertEquals(out, 0, process.waitFor());
        return out;
    }

    /**
     * Advances the paused main looper's clock by millis, running every post and animation frame
     * that falls due in that time.
     */
    private void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Opens the editor and runs its load tasks until the watermark is in place. */
    private void open(int templateId, Uri data) {
        Intent intent = new Intent(app, AddWatermarkVideo.class).putExtra("videoPath", video.getPath())
                .putExtra("templateId", templateId).setData(data);
        activity = Robolectric.buildActivity(AddWatermarkVideo.class, intent).setup().get();
        // Up to 20 rounds: each idles 50 ms, then runs queued tasks in order, idling after each
        // one because a task may post results or queue further tasks. The loop stops as soon as
        // the container has a child.
        for (int i = 0; i < 20 && container().getChildCount() == 0; i++) {
            idle(50);
            while (!tasks.isEmpty()) {
                // remove(0) keeps first-in, first-out order, so a task queued by an earlier one
                // runs after it.
                tasks.remove(0).run();
                idle(50);
            }
        }
        // A final idle lets layout settle; the watermark must then be the container's only child.
        idle(100);
        assertEquals(1, container().getChildCount());
    }

    private void openPickedImage() throws Exception {
        File png = new File(tmp.getRoot(), "logo.png");
        // The 200x100 size gives a 2:1 image whose shape and blue centre pixel the tests check
        // after the editor saves it.
        Bitmap logo = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        logo.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(png)) {
            logo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The picked image arrives as the intent's data Uri with template id -1.
        open(-1, Uri.fromFile(png));
    }

    private ViewGroup container() {
        return activity.findViewById(R.id.watermark_container);
    }

    private AnimatedView watermark() {
        return (AnimatedView) container().getChildAt(0);
    }

    private void assertCentred() {
        AnimatedView wm = watermark();
        // Centres are compared to within 1 px, allowing for rounding of view positions.
        assertEquals(container().getWidth() / 2f, wm.getX() + wm.getWidth() / 2f, 1f);
        assertEquals(container().getHeight() / 2f, wm.getY() + wm.getHeight() / 2f, 1f);
        // The container is the video's picture, fitted: 320x240 keeps its 4:3 shape.
        assertEquals(4f / 3f, container().getWidth() / (float) container().getHeight(), 0.02f);
    }

    private void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Coordinates are local to the view that receives the event, because it is dispatched
        // straight to that view.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * Taps Apply (shown while a preview runs: a still one unless one runs) and waits for the
     * encode service's start; returns the VideoProperty it got.
     */
    private VideoProperty apply() throws Exception {
        // A hidden play panel means no preview is running, so a still preview (mode 0, empty
        // times) is started to make Apply available.
        if (activity.findViewById(R.id.ll_play_panel).getVisibility() != View.VISIBLE) {
            preview(0, "", "");
        }
        activity.findViewById(R.id.play_button).performClick();
        // Waits up to about 10 s of real time: Thread.sleep lets work on other threads proceed
        // while idle(10) runs what they post back to the main looper. If no service starts in
        // time, the lines below fail.
        for (int i = 0; i < 200 && shadowOf(app).peekNextStartedService() == null; i++) {
            Thread.sleep(50);
            idle(10);
        }
        // Unlike peek, this consumes the started-service record.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(VideoEncodeService.class.getName(), service.getComponent().getClassName());
        return service.getParcelableExtra("videoProperty");
    }

    private void preview(int mode, String start, String end) {
        Spinner spinner = activity.findViewById(R.id.text_font_spinner);
        // The spinner's position is the animation mode passed to preview, later the first field of
        // the quality preset.
        spinner.setSelection(mode);
        ((EditText) activity.findViewById(R.id.start_time_input)).setText(start);
        ((EditText) activity.findViewById(R.id.end_time_input)).setText(end);
        idle(10);
        VideoViewCustom videoView = activity.findViewById(R.id.video_view);
        // The VideoView never prepares a real player here, so its stored listener is called by
        // hand with a bare MediaPlayer before Play is tapped.
        shadowOf(videoView).getOnPreparedListener().onPrepared(new MediaPlayer());
        activity.findViewById(R.id.playVideo).performClick();
        // 600 ms of looper time lets the preview animation start.
        idle(600);
    }

    private Dialog latestDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    @Test
    public void opensWithSavedTemplateCentred() {
        // The id returned by saveTemplate is what the editor receives as templateId.
        int id = DatabaseHandler.getInstance(app).saveTemplate(new Template(0, "USER", "1:1", "Background", "poster_bg_01", null));
        open(id, null);
        assertCentred();
        // The rendered template (square) is the watermark's image file.
        Bitmap saved = BitmapFactory.decodeFile(watermark().getComponentInfo().getResPath());
        // A 1:1 template renders to a square PNG; 2 px of difference is allowed.
        assertEquals(saved.getWidth(), saved.getHeight(), 2);
    }

    @Test
    public void opensWithPickedImageCentred() throws Exception {
        openPickedImage();
        assertCentred();
        Bitmap saved = BitmapFactory.decodeFile(watermark().getComponentInfo().getResPath());
        // The saved PNG keeps the logo's 2:1 shape (200/100) to within 0.05.
        assertEquals(2f, saved.getWidth() / (float) saved.getHeight(), 0.05f);
        assertEquals(Color.BLUE, saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 2));
    }

    @Test
    public void dragMovesWatermarkAndApplyFollows() throws Exception {
        openPickedImage();
        AnimatedView wm = watermark();
        // x and y are the watermark's position in its parent; cx and cy are its centre in its own
        // coordinates, where touch() dispatches.
        float x = wm.getX(), y = wm.getY(), cx = wm.getWidth() / 2f, cy = wm.getHeight() / 2f;
        touch(wm, MotionEvent.ACTION_DOWN, cx, cy);
        touch(wm, MotionEvent.ACTION_MOVE, cx - 40, cy + 25);
        touch(wm, MotionEvent.ACTION_UP, cx - 40, cy + 25);
        // A plain drag moves the view by exactly the finger's delta: 40 left and 25 down.
        assertEquals(x - 40, wm.getX(), 0.01f);
        assertEquals(y + 25, wm.getY(), 0.01f);

        VideoProperty property = apply();
        // pad is the 25 dp handle band around the image in pixels, box is the inner square, and
        // fit is the logo fitted into it. The image is centred in the box, so its left edge is pad
        // + (box - fit[0]) / 2 from the view's x. Multiplying by scale turns screen pixels into
        // video pixels; a 720 px-wide container over the 320 px video would give about 0.44.
        float pad = activity.getResources().getDisplayMetrics().density * 25;
        float box = wm.getWidth() - 2 * pad;
        float[] fit = JniUtils.getResizeDimensJni(activity, 200, 100, box, box);
        float scale = videoWidth / container().getWidth();
        assertEquals((wm.getX() + pad + (box - fit[0]) / 2) * scale, property.getWatermarkX(), 1f);
        assertEquals((wm.getY() + pad + (box - fit[1]) / 2) * scale, property.getWatermarkY(), 1f);
        assertEquals(fit[0] * scale, property.getWatermarkWidth(), 1f);
    }

    /** Touches the window at the point (x, y) of the watermark's parent, as a finger does. */
    private void touchScreen(int action, float x, float y) {
        int[] at = new int[2];
        // Container coordinates are moved into window coordinates so the events enter through the
        // decor view and reach the handles by normal dispatch.
        container().getLocationOnScreen(at);
        touch(activity.getWindow().getDecorView(), action, at[0] + x, at[1] + y);
    }

    @Test
    public void handlesResizeAndRotate() throws Exception {
        openPickedImage();
        AnimatedView wm = watermark();
        // band is 25 dp in pixels; each handle sits in this band, half a band in from the view's
        // edge.
        float band = activity.getResources().getDisplayMetrics().density * 25;
        float cx = wm.getX() + wm.getWidth() / 2f, cy = wm.getY() + wm.getHeight() / 2f, w = wm.getWidth();
        // The scale handle (bottom right) pulled outwards by half the handle's distance: 1.5 times the size.
        float r = w / 2f - band / 2;
        // r puts the press on the bottom-right handle's centre, r pixels right and down from the
        // watermark's centre.
        touchScreen(MotionEvent.ACTION_DOWN, cx + r, cy + r);
        // Moving to 1.5·r from the centre along the same diagonal grows the distance to the centre
        // by 1.5, which the view applies to its size.
        touchScreen(MotionEvent.ACTION_MOVE, cx + 1.5f * r, cy + 1.5f * r);
        touchScreen(MotionEvent.ACTION_UP, cx + 1.5f * r, cy + 1.5f * r);
        idle(50);
        assertEquals(1.5f * w, wm.getWidth(), 2f);
        // The resize keeps the centre fixed, so only the size changes, not the middle.
        assertEquals(cx, wm.getX() + wm.getWidth() / 2f, 1f);
        assertEquals(1.5f, wm.getComponentInfo().getScale(), 0.02f);

        // The rotate handle (top left) taken a quarter turn round the centre.
        r = wm.getWidth() / 2f - band / 2;
        // Relative to the centre, going from (-r, -r) to (+r, -r) turns the touch point from
        // up-left to up-right, a quarter turn clockwise on screen, which is +90 in view rotation.
        touchScreen(MotionEvent.ACTION_DOWN, cx - r, cy - r);
        touchScreen(MotionEvent.ACTION_MOVE, cx + r, cy - r);
        touchScreen(MotionEvent.ACTION_UP, cx + r, cy - r);
        assertEquals(90f, wm.getRotation(), 0.5f);
        // apply() hands the encoder the same 90 degrees, as an integer.
        assertEquals(90, apply().getRotation());
    }

    @Test
    public void paletteTintsAndOpacityBarFades() throws Exception {
        openPickedImage();
        // The colour palette strip; its cells split its width evenly.
        View palette = activity.findViewById(R.id.line_color_picker_text);
        // Cell 27 of the 30 colours is #ff3333.
        touch(palette, MotionEvent.ACTION_DOWN, palette.getWidth() * 27.5f / 30, palette.getHeight() / 2f);
        // x = width·27.5/30 is the middle of zero-based cell 27 of 30; on a 600 px strip that is
        // 550, between 540 and 560.
        touch(palette, MotionEvent.ACTION_UP, palette.getWidth() * 27.5f / 30, palette.getHeight() / 2f);
        // After a palette pick the watermark reports the colour type "white" and the picked
        // colour.
        assertEquals("white", watermark().getColorType());
        assertEquals(Color.parseColor("#ff3333"), watermark().getColor());

        ((SeekBar) activity.findViewById(R.id.seek_Alpha_text)).setProgress(40);
        // Opacity follows the seek bar's progress unchanged: 40 gives 40.
        assertEquals(40, watermark().getComponentInfo().getOpacity());

        // The tint is baked into the PNG that goes to the encoder; the opacity goes as a value.
        VideoProperty property = apply();
        // The centre pixel of the exported PNG proves the tint reached the file, not just the
        // view.
        Bitmap png = BitmapFactory.decodeFile(property.getWatermarkImagePath());
        assertEquals(Color.parseColor("#ff3333"), png.getPixel(png.getWidth() / 2, png.getHeight() / 2));
        assertEquals(40, property.getOpacity());
    }

    @Test
    public void previewRunsModeThreeAndStopReturns() throws Exception {
        openPickedImage();
        AnimatedView wm = watermark();
        // The starting position is kept to check that stopping the preview puts the watermark
        // back.
        float x = wm.getX(), y = wm.getY();
        preview(3, "1", "4");
        Animation animation = wm.getAnimation();
        assertTrue(animation instanceof TranslateAnimation);
        // The start time "1" becomes a 1000 ms offset and the end time "4" a 4000 ms duration,
        // repeated from the start forever.
        assertEquals(1000, animation.getStartOffset());
        assertEquals(4000, animation.getDuration());
        assertEquals(Animation.INFINITE, animation.getRepeatCount());
        assertEquals(Animation.RESTART, animation.getRepeatMode());
        // Top to bottom: it starts above the picture, in its own column.
        assertEquals(x, wm.getX(), 0.01f);
        // At least half of the watermark lies above the picture's top edge when the top-to-bottom
        // run begins.
        assertTrue(wm.getY() <= -wm.getHeight() / 2f);
        // The handle border is hidden while the preview runs.
        assertFalse(wm.getBorderVisbilty());

        // The reset button ends the preview: it clears the animation, restores the saved position,
        // shows the border again and hides the play panel.
        activity.findViewById(R.id.reset_button).performClick();
        assertNull(wm.getAnimation());
        assertEquals(x, wm.getX(), 0.01f);
        assertEquals(y, wm.getY(), 0.01f);
        assertTrue(wm.getBorderVisbilty());
        assertEquals(View.GONE, activity.findViewById(R.id.ll_play_panel).getVisibility());
    }

    @Test
    public void previewChecksTheTimeFields() throws Exception {
        openPickedImage();
        // An empty end time puts the "all fields mandatory" error on that field and starts no
        // animation.
        preview(3, "1", "");
        EditText end = activity.findViewById(R.id.end_time_input);
        assertEquals(activity.getString(R.string.episodic_all_fields_are_mandatory_to_fill), end.getError().toString());
        assertNull(watermark().getAnimation());

        // Setting text alone, without tapping Play, re-runs the check, which flags "4s" as the
        // wrong format.
        end.setText("4s");
        assertEquals(activity.getString(R.string.episodic_add_watermark_time_format_error), end.getError().toString());
    }

    @Test
    public void applyWritesPngAndHandsEveryValueToTheEncoder() throws Exception {
        openPickedImage();
        // Mode 9 from 2 s to 5 s, with the option checkbox set before Apply.
        preview(9, "2", "5");
        ((CheckBox) activity.findViewById(R.id.option_checkbox)).setChecked(true);
        VideoProperty property = apply();
        assertEquals(video.getPath(), property.getInputPath());
        assertTrue(new File(property.getWatermarkImagePath()).isFile());
        // The output goes to a VideoWatermark folder as video_watermark followed by digits and
        // .mp4.
        assertTrue(property.getOutputPath().matches(".*/VideoWatermark/video_watermark\\d+\\.mp4"));
        assertEquals(2f, property.getStartTime(), 0);
        assertEquals(5f, property.getEndTime(), 0);
        // The total duration is the fake metadata's 3000 ms, in whole seconds.
        assertEquals(3, property.getTotalDuration());
        // Mode 9, back and forth (2), the hue bar's 1 degree, even size.
        assertEquals("9:2:1:0", property.getQualityPreset());
        // Without the opacity bar being touched, the opacity sent is 100 and the rotation 0.
        assertEquals(100, property.getOpacity());
        assertEquals(0f, property.getRotation(), 0);
        assertTrue(property.getWatermarkWidth() > 0 && property.getWatermarkHeight() > 0);
        // The progress dialog waits for the service's broadcasts.
        assertEquals(activity.getString(R.string.message),
                ((TextView) latestDialog().findViewById(R.id.message)).getText().toString());
    }

    private void broadcast(int progress, String time, String error) {
        // out.mp4 is never written; only its path and file Uri ride on the broadcast.
        File out = new File(tmp.getRoot(), "out.mp4");
        // The action and extras are what the editor's receiver reads; setPackage keeps the
        // broadcast inside this app.
        app.sendBroadcast(new Intent("myBroadcastWatermark").setPackage(app.getPackageName())
                .putExtra("progress", progress).putExtra("time", time).putExtra("errorMessage", error)
                .putExtra("pathVideo", out.getPath()).putExtra("videoUri", Uri.fromFile(out)));
        idle(10);
    }

    @Test
    public void completedBroadcastOpensShare() throws Exception {
        openPickedImage();
        apply();
        broadcast(40, "40%", "");
        assertEquals("40%", ((TextView) latestDialog().findViewById(R.id.progress_text)).getText().toString());
        // Progress 100 with the completed string makes the editor open the share screen for the
        // output.
        broadcast(100, activity.getString(R.string.ed8_completed), "");
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        assertEquals(Uri.fromFile(new File(tmp.getRoot(), "out.mp4")), share.getData());
        // The default true means a false result proves the editor set isImage to false.
        assertEquals(false, share.getBooleanExtra("isImage", true));
    }

    @Test
    public void failedBroadcastShowsReport() throws Exception {
        openPickedImage();
        apply();
        // A generic failure shows the "Sorry" text with the report (cancel_button) button visible.
        broadcast(0, "Failed", "Conversion failed!");
        Dialog report = latestDialog();
        assertEquals(activity.getString(R.string.episodic_Sorry), ((TextView) report.findViewById(R.id.text)).getText().toString());
        assertEquals(View.VISIBLE, report.findViewById(R.id.cancel_button).getVisibility());

        // A full disk is told without the report button.
        broadcast(0, "Failed", "No space left on device");
        assertEquals(activity.getString(R.string.episodic_disk_full),
                ((TextView) latestDialog().findViewById(R.id.text)).getText().toString());
        assertEquals(View.GONE, latestDialog().findViewById(R.id.cancel_button).getVisibility());
        // Only the first failure is counted.
        assertEquals(1, app.getSharedPreferences("MY_PREFS_NAME", 0).getInt("FailedFiles", 0));
    }

    @Test
    public void backAsksBeforeLeaving() throws Exception {
        openPickedImage();
        // Back opens the exit dialog instead of finishing; No leaves the editor open, Yes finishes
        // it.
        activity.onBackPressed();
        Dialog exit = latestDialog();
        assertEquals(activity.getString(R.string.ed8_are_you_sure_you_want_to_exit),
                ((TextView) exit.findViewById(R.id.exit_text)).getText().toString());
        exit.findViewById(R.id.no_button).performClick();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        latestDialog().findViewById(R.id.yes_button).performClick();
        assertTrue(activity.isFinishing());
    }
}
