/*
 * Tests the home screen, MainActivity: its tiles, the permission requests they raise, and the
 * intents they start. Also covered are the progress bar and failure dialog fed by encoder
 * broadcasts while VideoEncodeService is listed as running, the exit dialog, and the startup move
 * of background images into external storage. start() idles two seconds so taps pass the
 * one-second guard, and grantRequested answers a pending permission request. The migration test
 * runs AsyncTasks inline so the whole move finishes inside start().
 */
package com.dalsarix.videowatermark.video;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalsarix.videowatermark.R;
import com.dalsarix.videowatermark.create.DatabaseHandler;
import com.dalsarix.videowatermark.main.PosterActivity;
import com.dalsarix.videowatermark.main.PremiumActivity;
import com.dalsarix.videowatermark.video_picker.SelectVideoActivity;
import com.dalsarix.videowatermark.video_service.VideoEncodeService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** Starts the home screen and lets the one-second tap guard of init() pass. */
    private ActivityController<MainActivity> start() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Two seconds is past the one-second window, so the first tap in a test is not ignored.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return controller;
    }

    private static void click(MainActivity activity, int id) {
        activity.findViewById(id).performClick();
        // Idles so work posted by the click runs before the test reads the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Answers the last permission request as the user would, granting it. */
    private void grantRequested(MainActivity activity, String... expected) {
        // A permission request shows up as a started activity with this action; consuming it here
        // leaves the tile's real target next in line.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS",
                shadowOf(activity).getNextStartedActivity().getAction());
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(expected, request.requestedPermissions);
        // The shadow must hold the grant before the callback runs, and new int[n] is all zeros,
        // which is PERMISSION_GRANTED for each entry.
        shadowOf(app).grantPermissions(expected);
        activity.onRequestPermissionsResult(request.requestCode, expected, new int[expected.length]);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void homeShowsTilesVersionAndNotPremiumLabel() {
        MainActivity activity = start().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.select_video_layout).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.square_button_layout).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.media_picker_layout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.watermarking_progress_layout).getVisibility());
        assertEquals("V 2.4", ((TextView) activity.findViewById(R.id.version)).getText().toString());
        assertEquals("Go Premium", ((TextView) activity.findViewById(R.id.premium)).getText().toString());
    }

    @Test
    public void selectVideoTileAsksForVideoPermissionThenOpensPicker() {
        MainActivity activity = start().get();
        click(activity, R.id.select_video_layout);
        // The video tile asks for READ_MEDIA_VIDEO alone.
        grantRequested(activity, Manifest.permission.READ_MEDIA_VIDEO);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(SelectVideoActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void squareTileOpensPosterEditorWithOneToOne() {
        MainActivity activity = start().get();
        click(activity, R.id.square_button_layout);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(PosterActivity.class.getName(), started.getComponent().getClassName());
        // The square tile passes ratio "1:1", profile "no" and loadUserFrame true.
        assertEquals("1:1", started.getStringExtra("ratio"));
        assertEquals("no", started.getStringExtra("profile"));
        assertTrue(started.getBooleanExtra("loadUserFrame", false));
    }

    @Test
    public void mediaTileAsksForMediaPermissionThenOpensSavedVideos() {
        MainActivity activity = start().get();
        click(activity, R.id.media_picker_layout);
        // Both media permissions, in this order, since assertArrayEquals compares order.
        grantRequested(activity, Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(SavedVideos.class.getName(), started.getComponent().getClassName());
        assertEquals("mainActivity", started.getStringExtra("way"));
    }

    @Test
    public void premiumLabelOpensPremiumAndRateLinkOpensPlayStore() {
        MainActivity activity = start().get();
        click(activity, R.id.premium);
        ShadowActivity.IntentForResult premium = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(PremiumActivity.class.getName(), premium.intent.getComponent().getClassName());
        assertEquals(1030, premium.requestCode);
        // The rate link starts an ACTION_VIEW intent at the app's store page.
        click(activity, R.id.rate_link);
        Intent rate = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.dalsarix.videowatermark",
                rate.getData().toString());
    }

    private ActivityController<MainActivity> startWhileEncoding() {
        // Lists VideoEncodeService as running, so at start the home screen shows the progress
        // layout and listens for broadcasts.
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = new ComponentName(app, VideoEncodeService.class);
        shadowOf(app.getSystemService(ActivityManager.class)).setServices(Collections.singletonList(info));
        return start();
    }

    private void sendProgress(int progress, String time, String errorMessage) {
        // The home screen's receiver reads progress, time and errorMessage from this action.
        app.sendBroadcast(new Intent("myBroadcastWatermark").setPackage(app.getPackageName())
                .putExtra("progress", progress).putExtra("time", time).putExtra("errorMessage", errorMessage));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void encodingProgressUpdatesBarAndCancelStopsService() {
        MainActivity activity = startWhileEncoding().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.watermarking_progress_layout).getVisibility());
        sendProgress(40, "00:12", "");
        assertEquals(40, ((ProgressBar) activity.findViewById(R.id.watermarkProgressBar)).getProgress());
        assertEquals("00:12", ((TextView) activity.findViewById(R.id.statusText)).getText().toString());

        // Tapping the status text cancels: a stopMyServices broadcast goes out with isCancelled
        // true, and the tiles come back.
        click(activity, R.id.watermarkStatusText);
        // All broadcasts sent so far are recorded, progress ones included, so the stop broadcast
        // is picked out by its action.
        Intent stop = shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> "stopMyServices".equals(i.getAction())).findFirst().get();
        assertTrue(stop.getBooleanExtra("isCancelled", false));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.select_video_layout).getVisibility());
    }

    @Test
    public void failureBroadcastShowsFailureDialogAndCountsOnce() {
        ActivityController<MainActivity> controller = startWhileEncoding();
        // Coming back to the screen while the service runs must not add a second receiver.
        controller.pause().resume();
        // A failure broadcast, even at 30 percent progress, ends in the failure dialog.
        sendProgress(30, "Failed", "Conversion failed");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Watermarking failed", text(dialog, R.id.end_watermarking_heading));
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.view_message_button).getVisibility());
        // The count is 1, so only one receiver handled the broadcast after pause and resume.
        assertEquals(1, app.getSharedPreferences("MY_PREFS_NAME", 0).getInt("FailedFiles", 0));
    }

    @Test
    public void backShowsExitDialogAndExitFinishes() {
        MainActivity activity = start().get();
        activity.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(activity.isFinishing());
        dialog.findViewById(R.id.exitButton).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void migrationKeepsOriginalsWhenOneFailsAndLeavesMigratedCopiesOnLaterStarts() throws Exception {
        // Legacy backgrounds live in a folder under internal files; the database rows point at
        // them.
        File legacy = new File(app.getFilesDir(), "1legacy");
        assertTrue(legacy.mkdirs());
        File broken = new File(legacy, "a.png");
        File good = new File(legacy, "1700000000123.png");
        Files.write(broken.toPath(), new byte[]{1, 2, 3});
        Files.write(good.toPath(), new byte[]{4, 5, 6});
        File backgrounds = new File(app.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "backgrounds");
        // A folder where the copy of a.png should go: that copy can't be written.
        assertTrue(new File(backgrounds, "a.png").mkdirs());
        // Rows go in in this order, so ordering by id reads a.png first.
        SQLiteDatabase db = DatabaseHandler.getInstance(app).getWritableDatabase();
        db.execSQL("INSERT INTO backgrounds (path) VALUES (?)", new Object[]{broken.getPath()});
        db.execSQL("INSERT INTO backgrounds (path) VALUES (?)", new Object[]{good.getPath()});
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
        // AsyncTasks run at once on the calling thread, so the migration ends before start()
        // returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);

        // First start: a.png cannot be copied because a folder is in its way, so its row keeps the
        // old path, while the other file is copied and its row rewritten.
        start();

        File copy = new File(backgrounds, good.getName());
        assertArrayEquals(new byte[]{4, 5, 6}, Files.readAllBytes(copy.toPath()));
        try (Cursor rows = DatabaseHandler.getInstance(app).getReadableDatabase()
                .rawQuery("SELECT path FROM backgrounds ORDER BY id", null)) {
            rows.moveToFirst();
            assertEquals(broken.getPath(), rows.getString(0));
            rows.moveToNext();
            assertEquals(copy.getAbsolutePath(), rows.getString(0));
        }
        // One copy failed, so no original may be deleted.
        assertTrue(broken.exists());
        // The successful copy's original stays too, since originals are deleted only when every
        // copy succeeds.
        assertTrue(good.exists());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The failed move is reported in a dialog headed "Moving files failed".
        assertEquals("Moving files failed", text(dialog, R.id.end_watermarking_heading));

        // Next start: a.png now migrates, and b's copy, whose name begins with "1", is left alone.
        assertTrue(new File(backgrounds, "a.png").delete());
        // Second start, after the blocking folder was removed: a.png now copies and its row is
        // rewritten.
        start();
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(new File(backgrounds, "a.png").toPath()));
        assertArrayEquals(new byte[]{4, 5, 6}, Files.readAllBytes(copy.toPath()));
        // With every copy done, a.png's original is deleted.
        assertFalse(broken.exists());
        try (Cursor rows = DatabaseHandler.getInstance(app).getReadableDatabase()
                .rawQuery("SELECT path FROM backgrounds ORDER BY id", null)) {
            rows.moveToFirst();
            assertEquals(new File(backgrounds, "a.png").getAbsolutePath(), rows.getString(0));
            rows.moveToNext();
            assertEquals(copy.getAbsolutePath(), rows.getString(0));
        }
    }
}
