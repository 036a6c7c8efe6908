/*
 * Runs the home screen of a video watermarking app. The screen opens the video picker, the poster
 * editor, the saved-videos list and the premium screen, and it shows a rate link that may show an
 * ad instead. It follows a running VideoEncodeService through a broadcast receiver, and it swaps
 * the select-video panel for a progress panel with a cancel or view button. At startup, any
 * backgrounds and stickers still listed in the legacy database are copied into app-specific
 * storage by an AsyncTask once media permission is granted. Failures of encoding or migration end
 * in a dialog that can e-mail a diagnostic report.
 */
package com.dalsarix.videowatermark.video;

import config.AdPlacement;

import utils.DensityUtils;
import utils.PermissionHelper;
import utils.PermissionHelper.PermissionType;

import android.app.ActivityManager;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.dalsarix.videowatermark.R;
import com.dalsarix.videowatermark.create.DatabaseHandler;
import com.dalsarix.videowatermark.main.PosterActivity;
import com.dalsarix.videowatermark.main.PremiumActivity;
import com.dalsarix.videowatermark.main.VideoWatermarkApplication;
import com.dalsarix.videowatermark.video_picker.SelectVideoActivity;
import com.dalsarix.videowatermark.video_service.VideoEncodeService;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Map;

import common.AppResources;

import logging.ErrorLogger;

import migration.MigrationItem;
import migration.MigrationResult;

/**
 * Holds the screen state in plain fields shared by click listeners, permission callbacks, the
 * progress receiver and the migration task. All of them run on the UI thread except
 * MigrationTask.doInBackground, which posts its view updates back through runOnUiThread.
 */
public class MainActivity extends AppCompatActivity {

    private LinearLayout squareButtonLayout;
    private LinearLayout mediaPickerLayout;
    private TextView rateLinkText;
    private TextView versionText;
    private TextView premiumText;
    private LinearLayout watermarkingLayout;
    private LinearLayout selectVideoLayout;
    private RelativeLayout migrationContentLayout;
    private RelativeLayout migrationFooterLayout;
    private ProgressBar watermarkProgressBar;
    private ProgressBar migrationProgressBar;
    private TextView watermarkStatusText;
    /**
     * Shows the time or status text sent by the encoding service. watermarkStatusText is the
     * clickable cancel/view control beside it.
     */
    TextView statusText;
    TextView migrationStatusText;
    private LinearLayout migrationProgressLayout;
    Typeface regularTypeface;
    Typeface boldTypeface;
    /**
     * Last "pathVideo" extra received from the encoding service. The cancel listener and the
     * failure branch of progressReceiver use it to delete the partial output file.
     */
    String outputPath = null;
    /**
     * Together with prefs, this keeps the running "FailedFiles" and "SuccessFiles" counters that
     * are printed in failure reports. Both refer to the same preferences file, opened in onCreate.
     */
    SharedPreferences.Editor prefsEditor;
    SharedPreferences prefs;
    ErrorLogger errorLogger;
    /**
     * The notification id that the result dialog buttons and the cancel listener remove from the
     * notification shade.
     */
    private final int notificationId = 110;
    /**
     * Ensures progressReceiver is registered at most once. onResume sets it when it registers, and
     * the cancel listener and onDestroy clear it when they unregister.
     */
    boolean receiverRegistered = false;
    private VideoWatermarkApplication app;
    /**
     * The three permission launchers are created in init, which onCreate calls. That meets the
     * library rule that registerForActivityResult runs before the activity is started.
     */
    private ActivityResultLauncher mediaPermissionLauncher;
    private ActivityResultLauncher videoPermissionLauncher;
    private ActivityResultLauncher migrationPermissionLauncher;
    /**
     * Passed to every showPermissionDialog call and set to true after the first one. Nothing
     * resets it, so later dialogs always receive true.
     */
    private boolean permissionRequested = false;
    /**
     * Shared by the square, video, media and premium listeners, so a tap on any of them blocks all
     * four for one second. init stamps it with the current time, which also swallows taps in the
     * first second after creation.
     */
    private long lastClickTime = 0;
    /**
     * Set by the first insets callback. checkInsetsApplied reads it one second after onCreate, and
     * onApplyWindowInsets uses it to log the zero-insets event only on the first call.
     */
    private boolean insetsApplied = false;
    /**
     * Opens the video picker when either full video access or the partial
     * READ_MEDIA_VISUAL_USER_SELECTED grant is present. Otherwise it asks through
     * videoPermissionLauncher, and onVideoPermissionResult continues the flow.
     */
    View.OnClickListener videoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Ignore repeated taps within one second
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();
            if (PermissionHelper.hasPermission(MainActivity.this, PermissionType.VIDEO) ||
                ContextCompat.checkSelfPermission(MainActivity.this, 
                    android.Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED) == PackageManager.PERMISSION_GRANTED) {
                openVideoPicker();
            } else {
                // When the system says a rationale is due, the helper's dialog is shown instead of
                // the raw request. The dialog is given the launcher so it can ask again.
                if (PermissionHelper.shouldShowRationale(MainActivity.this, PermissionType.VIDEO)) {
                    PermissionHelper.showPermissionDialog(MainActivity.this, getString(R.string.app_name), permissionRequested, PermissionType.VIDEO, videoPermissionLauncher);
                    permissionRequested = true;
                } else {
                    PermissionHelper.requestPermissions(videoPermissionLauncher, PermissionType.VIDEO);
                }
            }
        }
    };
    /**
     * Opens the poster editor with a square ratio after the same one-second tap guard.
     */
    View.OnClickListener squareClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();
            startPosterActivity("1:1");
        }
    };
    /**
     * Opens the saved-videos list when media permission is held. Otherwise it follows the same
     * rationale-or-request flow as the video button, using mediaPermissionLauncher.
     */
    View.OnClickListener mediaClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();
            if (PermissionHelper.hasPermission(MainActivity.this, PermissionType.MEDIA)) {
                openSavedVideos();
            } else {
                if (PermissionHelper.shouldShowRationale(MainActivity.this, PermissionType.MEDIA)) {
                    PermissionHelper.showPermissionDialog(MainActivity.this, getString(R.string.app_name), permissionRequested, PermissionType.MEDIA, mediaPermissionLauncher);
                    permissionRequested = true;
                } else {
                    PermissionHelper.requestPermissions(mediaPermissionLauncher, PermissionType.MEDIA);
                }
            }
        }
    };

    /**
     * Sends the ratio and fixed extras to PosterActivity. The extra values "no" and true are
     * constant for every caller here.
     */
    private void startPosterActivity(String ratio) {
        Intent intent = new Intent(MainActivity.this, PosterActivity.class);
        intent.putExtra("ratio", ratio);
        intent.putExtra("profile", "no");
        intent.putExtra("hex", "no");
        intent.putExtra("loadUserFrame", true);
        startActivity(intent);
    }
    /**
     * Starts the premium screen for a result. The request code 1030 is what onActivityResult
     * matches to refresh the premium UI.
     */
    View.OnClickListener premiumClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();
            Intent intent = new Intent(MainActivity.this, PremiumActivity.class);
            intent.putExtra("showRewardVideoDialog", false);
            startActivityForResult(intent, 1030);
        }
    };
    /**
     * Unlike the other listeners, this one has no tap guard. If the ad manager reports a ready ad,
     * the ad is shown in place of the rate page. Otherwise the rate_url string resource is opened
     * through an ACTION_VIEW intent.
     */
    View.OnClickListener rateClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (app != null && app.adManager.isAdReady()) {
                app.adManager.showAd(MainActivity.this);
            } else {
                String url = getResources().getString(R.string.rate_url);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                startActivity(intent);
            }
        }
    };

    /**
     * Must run after setContentView, because every findViewById here depends on the inflated
     * activity_home layout. It binds views and listeners, sets typefaces and creates the logger
     * and the three permission launchers.
     */
    private void init() {
        lastClickTime = SystemClock.elapsedRealtime();
        regularTypeface = AppResources.getRegularTypeface(this);
        boldTypeface = AppResources.getBoldTypeface(this);
        squareButtonLayout = (LinearLayout)findViewById(R.id.square_button_layout);
        mediaPickerLayout = (LinearLayout)findViewById(R.id.media_picker_layout);
        rateLinkText = (TextView)findViewById(R.id.rate_link);
        versionText = (TextView)findViewById(R.id.version);
        premiumText = (TextView)findViewById(R.id.premium);
        watermarkingLayout = (LinearLayout)findViewById(R.id.watermarking_progress_layout);
        selectVideoLayout = (LinearLayout)findViewById(R.id.select_video_layout);
        migrationContentLayout = (RelativeLayout)findViewById(R.id.migrationContentLayout);
        migrationFooterLayout = (RelativeLayout)findViewById(R.id.migrationFooterLayout);
        migrationProgressLayout = (LinearLayout)findViewById(R.id.migration_progress_layout);
        watermarkProgressBar = (ProgressBar)findViewById(R.id.watermarkProgressBar);
        migrationProgressBar = (ProgressBar)findViewById(R.id.migrationProgressBar);
        watermarkStatusText = (TextView)findViewById(R.id.watermarkStatusText);
        statusText = (TextView)findViewById(R.id.statusText);
        migrationStatusText = (TextView)findViewById(R.id.migrationStatusText);
        // Adds the underline flag to the existing paint flags so that the rate text looks like a
        // link.
        rateLinkText.setPaintFlags(rateLinkText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        versionText.setText(String.format("V %s", "2.4"));
        squareButtonLayout.setOnClickListener(squareClickListener);
        selectVideoLayout.setOnClickListener(videoClickListener);
        mediaPickerLayout.setOnClickListener(mediaClickListener);
        rateLinkText.setOnClickListener(rateClickListener);
        // The cancel listener is the default. onResume reattaches it while a service runs, and
        // progressReceiver swaps it for a view listener on completion.
        watermarkStatusText.setOnClickListener(cancelClickListener);
        premiumText.setOnClickListener(premiumClickListener);
        errorLogger = new ErrorLogger();
        mediaPermissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), this::onMediaPermissionResult);
        videoPermissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), this::onVideoPermissionResult);
        migrationPermissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), this::onMigrationPermissionResult);
    }

    /**
     * Starts MigrationTask only when the legacy database file exists on disk. The empty String
     * array is passed to execute but doInBackground never reads its arguments.
     */
    private void migrateLegacyData() {
        DatabaseHandler db = DatabaseHandler.getInstance(this);
        File legacyDBFile = new File(db.getDatabaseName());
        if(legacyDBFile.exists()) {
            new MigrationTask().execute(new String[0]);
        }
    }

    /**
     * Runs onPreExecute and onPostExecute on the UI thread and doInBackground on a worker thread.
     * It migrates all backgrounds first and then all stickers, and returns one MigrationResult for
     * each item, or a single result for the empty and crash cases.
     */
    public class MigrationTask extends AsyncTask {

        @Override
        protected void onPreExecute() {
            // Hides the normal content and footer and shows the progress panel. onPostExecute
            // reverses this.
            migrationProgressLayout.setVisibility(View.VISIBLE);
            migrationContentLayout.setVisibility(View.GONE);
            migrationFooterLayout.setVisibility(View.GONE);
            migrationProgressBar.setMax(100);
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            ArrayList migrationResultList = new ArrayList();
            try {
                DatabaseHandler db = DatabaseHandler.getInstance(MainActivity.this);
                ArrayList backgroundDataList = db.getBackgrounds();
                ArrayList stickersDataList = db.getStickers();
                int backgroundDataCount = backgroundDataList.size();
                int stickersDataCount = stickersDataList.size();
                int totalDataCount = backgroundDataCount + stickersDataCount;
                // Percentage contributed by each item. Example: 3 backgrounds and 5 stickers give
                // 8 items and a rate of 12.5. After the third item the bar shows (int)37.5 = 37,
                // and after the eighth it shows 100.
                float rate = 100;
                if (totalDataCount > 0) {
                    rate = (float) 100 / totalDataCount;
                }

                int currentProgress = 0;
                // With no rows, a single successful result is returned. onPostExecute then counts
                // no failures and shows no dialog.
                if (totalDataCount == 0) {
                    migrationResultList.add(new MigrationResult("", true, MainActivity.this.getString(R.string.nothing_to_migrate), true));
                    return migrationResultList;
                }

                int backgroundSuccessCount = 0;
                for (int index = 0; index < backgroundDataCount; index++) {
                    MigrationItem backgroundItem = (MigrationItem) backgroundDataList.get(index);
                    MigrationResult migrationResult = migrateItem(backgroundItem, false);
                    currentProgress++;
                    final int overallProgress = (int)(currentProgress * rate);
                    // Views may only be touched on the UI thread, so each progress update is
                    // posted there with its own final copy of the percentage.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            migrationStatusText.setText(MainActivity.this.getResources().getString(R.string.migration_progress) + " " + overallProgress);
                            migrationProgressBar.setProgress(overallProgress);
                        }
                    });
                    if (migrationResult.successful) {
                        backgroundSuccessCount++;
                    }
                    migrationResultList.add(migrationResult);
                }

                // Original files are removed only when every item of the list was migrated
                if (backgroundSuccessCount == backgroundDataList.size()) {
                    for (Object item : backgroundDataList) {
                        MigrationItem backgroundItem = (MigrationItem) item;
                        deleteFileByPath(backgroundItem.getPath());
                    }
                }

                int stickerSuccessCount = 0;
                for (int index = 0; index < stickersDataCount; index++) {
                    MigrationItem stickerItem = (MigrationItem) stickersDataList.get(index);
                    MigrationResult migrationResult = migrateItem(stickerItem, true);
                    currentProgress++;
                    final int overallProgress = (int)(currentProgress * rate);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            migrationStatusText.setText(MainActivity.this.getResources().getString(R.string.migration_progress) + " " + overallProgress);
                            migrationProgressBar.setProgress(overallProgress);
                        }
                    });
                    if (migrationResult.successful) {
                        stickerSuccessCount++;
                    }
                    migrationResultList.add(migrationResult);
                }

                // Closes the handler after both loops, before the sticker originals are deleted.
                // migrateFile and migrateItem also close it after each update.
                db.close();

                // Applies the same all-or-nothing deletion rule to the sticker originals.
                if (stickerSuccessCount == stickersDataList.size()) {
                    for (Object item : stickersDataList) {
                        MigrationItem stickerItem = (MigrationItem) item;
                        deleteFileByPath(stickerItem.getPath());
                    }
                }

            } catch (Error ex) {
                if (errorLogger != null) {
                    errorLogger.logException(ex, "Exception");
                }
                ex.printStackTrace();
                MigrationResult migrationResult = new MigrationResult("", false, ex.getMessage(), false);
                migrationResultList.add(migrationResult);
            } catch (Exception ex) {
                if (errorLogger != null) {
                    errorLogger.logException(ex, "Exception");
                }
                ex.printStackTrace();
                MigrationResult migrationResult = new MigrationResult("", false, ex.getMessage(), false);
                migrationResultList.add(migrationResult);
            }
            return migrationResultList;
        }

        @Override
        protected void onPostExecute(Object result) {
            // Counts successes and failures. For each kind it keeps details of only the first
            // failure, so the report stays short however many items fail.
            ArrayList migrationResultList = (ArrayList) result;
            StringBuilder migrationFailedReason = new StringBuilder();
            int migrationSuccessful = 0;
            int migrationUnSuccessful = 0;
            boolean firstFailedForBackground = false;
            boolean firstFailedForStickers = false;
            for (Object resultObj : migrationResultList) {
                MigrationResult migrationResult = (MigrationResult)resultObj;
                if (migrationResult.successful) {
                    migrationSuccessful = migrationSuccessful + 1;
                } else {
                    migrationUnSuccessful = migrationUnSuccessful + 1;
                    // Only the first failure of each kind is reported
                    if (migrationResult.isSticker && !firstFailedForStickers) {
                        migrationFailedReason.append("\n");
                        migrationFailedReason.append(" DataPath ");
                        migrationFailedReason.append(migrationResult.path);
                        migrationFailedReason.append(" MigrateSuccessful ");
                        migrationFailedReason.append(migrationResult.successful);
                        migrationFailedReason.append(" Message ");
                        migrationFailedReason.append(migrationResult.message);
                        migrationFailedReason.append(" isSticker ");
                        migrationFailedReason.append(migrationResult.isSticker);
                        firstFailedForStickers = true;
                    } else if (!migrationResult.isSticker && !firstFailedForBackground){
                        migrationFailedReason.append("\n");
                        migrationFailedReason.append(" DataPath ");
                        migrationFailedReason.append(migrationResult.path);
                        migrationFailedReason.append(" MigrateSuccessful ");
                        migrationFailedReason.append(migrationResult.successful);
                        migrationFailedReason.append(" Message ");
                        migrationFailedReason.append(migrationResult.message);
                        migrationFailedReason.append(" isSticker ");
                        migrationFailedReason.append(migrationResult.isSticker);
                        firstFailedForBackground = true;
                    }
                }
            }
            // The report dialog appears only when at least one item failed. A full success
            // finishes silently.
            if (migrationUnSuccessful > 0) {
                // Appends a listing of the DCIM sticker folders to the failure report to help
                // diagnose where files actually sit.
                String stickerDirectories = listStickerFolders();
                String message = "Files Migrating Successful =  " + migrationSuccessful + " Files Migrating UnSuccessful " + migrationUnSuccessful +
                        migrationFailedReason + "\n\n" + stickerDirectories;
                String dialogTitle = getResources().getString(R.string.migration_failed);
                String reportTitle = getResources().getString(R.string.migration_report);
                // showReport = true shows the report button. cancelNotification = false
                // leaves notifications alone.
                showResultDialog(dialogTitle, reportTitle, message, true, false);
            }
            // Restores the normal layout whether or not a dialog was shown.
            migrationProgressLayout.setVisibility(View.GONE);
            migrationFooterLayout.setVisibility(View.VISIBLE);
            migrationContentLayout.setVisibility(View.VISIBLE);

        }

    }

    /**
     * Builds a File from the URI's path component, so only file-style URIs resolve to a real file.
     * After deleting, it broadcasts a media scan for that path so the media index drops the entry.
     * Returns false when the file does not exist or delete fails.
     */
    private boolean deleteFileByUri(Uri uri) {
        boolean deleted = false;
        File file = new File(uri.getPath());
        if (file.exists()) {
            deleted = file.delete();
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
        }
        return deleted;
    }

    /**
     * Same delete-then-scan step as deleteFileByUri but starting from a plain path. Any exception
     * is logged and reported as false, so one bad path does not stop the deletion loops in
     * MigrationTask.
     */
    private boolean deleteFileByPath(String path) {
        boolean deleted = false;
        try {
            File file = new File(path);
            if (file.exists()) {
                deleted = file.delete();
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            if (errorLogger != null) {
                errorLogger.logException(ex, "Exception");
            }
        }
        return deleted;
    }

    /**
     * Builds diagnostic text for each DCIM entry whose absolute path contains the sticker folder
     * name. For a directory with a "category1" subdirectory, it counts that subdirectory's
     * entries. For any other directory, it counts the directory's own entries. For a file, or when
     * listing returns null, it prints readability instead. Example line: "<path>/category1 No. of
     * Items 12".
     */
    private String listStickerFolders() {
        StringBuilder results = new StringBuilder();
        try {
            File dcimDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
            File[] files = dcimDir.listFiles();
            if (files != null) {
                for (File file : files) {
                    Log.i("file1", file.getAbsolutePath() + "");
                    String path = file.getAbsolutePath();
                    if (path.contains("VideoMaker Stickers")) {
                        File stickerFile = new File(path);
                        if(stickerFile.isDirectory()) {
                            File categoryFile = new File(path + "/category1");
                            if (categoryFile.exists() && categoryFile.isDirectory()) {
                                File[] categoryFilesArray = categoryFile.listFiles();
                                if (categoryFilesArray != null) {
                                    int countCategoryFiles = categoryFilesArray.length;
                                    results.append(categoryFile.getAbsolutePath()).append(" No. of Items ").append(countCategoryFiles).append("\n");
                                } else {
                                    results.append(categoryFile.getAbsolutePath()).append(" File Readable ").append(categoryFile.canRead()).append("\n");
                                }
                            } else {
                                File[] stickerFilesArray = stickerFile.listFiles();
                                if (stickerFilesArray != null) {
                                    int countStickerFiles = stickerFilesArray.length;
                                    results.append(path).append(" No. of Items ").append(countStickerFiles).append("\n");
                                } else {
                                    results.append(path).append(" File Readable ").append(stickerFile.canRead()).append("\n");
                                }
                            }
                        } else {
                            results.append(path).append(" File Readable ").append(stickerFile.canRead()).append("\n");
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            if (errorLogger != null) {
                errorLogger.logException(ex, "Exception");
            }
            // On failure the text gathered so far is kept and the error message is appended, so
            // the report still shows partial results.
            results.append(" Error ").append(ex.getMessage());
        } catch (Error ex) {
            ex.printStackTrace();
            if (errorLogger != null) {
                errorLogger.logException(ex, "Exception");
            }
            results.append(" Error ").append(ex.getMessage());
        }
        return results.toString();
    }

    /**
     * Ignores the result map and checks permission again through the helper. A denial shows the
     * permission dialog again rather than ending the flow.
     */
    private void onMediaPermissionResult(Map<String, Boolean> permissions) {
        if (PermissionHelper.hasPermission(this, PermissionType.MEDIA)) {
            openSavedVideos();
        } else {
            PermissionHelper.showPermissionDialog(MainActivity.this, getString(R.string.app_name), permissionRequested, PermissionType.MEDIA, mediaPermissionLauncher);
            permissionRequested = true;
        }
    }

    /**
     * Accepts the partial selected-media grant as well as full video access, matching the check in
     * videoClickListener.
     */
    private void onVideoPermissionResult(Map<String, Boolean> permissions) {
        if (PermissionHelper.hasPermission(this, PermissionType.VIDEO) ||
            ContextCompat.checkSelfPermission(this, 
                android.Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED) == PackageManager.PERMISSION_GRANTED) {
            openVideoPicker();
        } else {
            PermissionHelper.showPermissionDialog(MainActivity.this, getString(R.string.app_name), permissionRequested, PermissionType.VIDEO, videoPermissionLauncher);
            permissionRequested = true;
        }
    }

    /**
     * After a grant it continues with migrateLegacyData, which checks again that the legacy
     * database file exists. A denial shows the dialog with the migration launcher so a later grant
     * returns here.
     */
    private void onMigrationPermissionResult(Map<String, Boolean> permissions) {
        if (PermissionHelper.hasPermission(this, PermissionType.MEDIA)) {
            migrateLegacyData();
        } else {
            PermissionHelper.showPermissionDialog(MainActivity.this, getString(R.string.app_name), permissionRequested, PermissionType.MEDIA, migrationPermissionLauncher);
            permissionRequested = true;
        }
    }

    /**
     * Replaces the fallback padding set in onCreate only when both the top and the bottom
     * system-bar insets are positive. If exactly one is zero, the fallback stays. If both are
     * zero, only an event is logged, and only on the first callback. The insets are returned
     * unconsumed, so child views still receive them.
     */
    private WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat windowInsets) {
        Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
        int topPadding = insets.top;
        int bottomPadding = insets.bottom;
        if (topPadding == 0 && bottomPadding == 0) {
            if (!insetsApplied) {
                ErrorLogger.logEvent(this, "insets_zero");
            }
        }
        else if (topPadding > 0 && bottomPadding > 0) {
            view.setPadding(insets.left, topPadding, insets.right, bottomPadding);
            ErrorLogger.logEvent(this, "insets_not_zero");
        }
        insetsApplied = true;
        return windowInsets;
    }

    /**
     * Scheduled one second after onCreate on the edge-to-edge path. It logs an event when no
     * insets callback has arrived by then.
     */
    private void checkInsetsApplied() {
        if (!insetsApplied) {
            ErrorLogger.logEvent(this, "insets_listener_not_called");
        }
    }

    /**
     * The "way" extra tells SavedVideos it was opened from this screen. The completion listener in
     * progressReceiver passes "notification" instead.
     */
    private void openSavedVideos() {
        Intent intent = new Intent(this, SavedVideos.class);
        intent.putExtra("way", "mainActivity");
        startActivity(intent);
    }

    private void openVideoPicker() {
        startActivity(new Intent(this, SelectVideoActivity.class));
    }

    /**
     * title fills the heading. reportTitle is not placed on any button and only opens the e-mail
     * body. showReport shows the report button, and cancelNotification makes either button
     * cancel notificationId.
     */
    private void showResultDialog(String title, String reportTitle, final String message,
                               final boolean showReport, final boolean cancelNotification) {
        // The dialog is cancelable, so back or an outside tap dismisses it without cancelling the
        // notification or sending a report.
        final Dialog resultDialog = new Dialog(this, android.R.style.Theme_DeviceDefault_Dialog);
        resultDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        resultDialog.setCancelable(true);
        resultDialog.setContentView(R.layout.dialog_watermark_result);

        TextView end_watermarking_title = (TextView)resultDialog.findViewById(R.id.end_watermarking_title);
        end_watermarking_title.setTypeface(regularTypeface);
        TextView end_watermarking_heading = (TextView) resultDialog.findViewById(R.id.end_watermarking_heading);
        end_watermarking_heading.setTypeface(regularTypeface);
        end_watermarking_heading.setText(title);
        Button okButton = (Button) resultDialog.findViewById(R.id.ok_button);
        okButton.setTypeface(regularTypeface);
        okButton.setText(getResources().getString(R.string.ok));
        okButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                resultDialog.dismiss();
                if (cancelNotification) {
                    NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
                    notificationManager.cancel(notificationId);
                }
            }
        });
        Button view_message_button = (Button) resultDialog.findViewById(R.id.view_message_button);
        view_message_button.setTypeface(regularTypeface);
        // The report button always gets its label, but it is only visible when showReport is true.
        view_message_button.setText(getResources().getString(R.string.report));
        if (showReport) {
            view_message_button.setVisibility(View.VISIBLE);
        }
        else {
            okButton.setText(getResources().getString(R.string.ok));
            view_message_button.setVisibility(View.GONE);
        }
        view_message_button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                resultDialog.dismiss();
                if (cancelNotification) {
                    NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
                    notificationManager.cancel(notificationId);
                }
                // Send the report to support by e-mail
                Intent intent = new Intent(Intent.ACTION_SENDTO);
                intent.setData(Uri.parse("mailto:"));
                intent.putExtra(Intent.EXTRA_EMAIL, new String[] {getResources().getString(R.string.support_email)});
                // The subject is the app name followed by a fixed version string. It is not read
                // from the package, so it does not track the version shown by init.
                intent.putExtra(Intent.EXTRA_SUBJECT, MainActivity.this.getResources().getString(R.string.app_name) + " V2.4 16");
                // The body is reportTitle, the message and a device-info block from DensityUtils,
                // separated by blank lines. If no mail app handles mailto, the exception is logged
                // and nothing else happens.
                intent.putExtra(Intent.EXTRA_TEXT, reportTitle + "\n\n" + message + "\n\n" + getResources().getString(R.string.device_info) + "\n" + DensityUtils.getDeviceInfo(MainActivity.this));
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException ex) {
                    if (errorLogger != null) {
                        errorLogger.logException(ex, "Exception");
                    }
                }
            }
        });
        resultDialog.show();
    }

    /**
     * Copies one file to getExternalFilesDir(PICTURES)/backgrounds or /stickers under the same
     * file name, then points the database row at the copy. Success requires both the copy and the
     * database update to succeed. Example: a sticker at ".../1abc/x.png" becomes "<app
     * pictures>/stickers/x.png".
     */
    private MigrationResult migrateFile(File oldFile, MigrationItem dataItem, boolean isSticker) {
        String directoryName = "backgrounds";
        if (isSticker) {
            directoryName = "stickers";
        }
        try {
            File directory = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            File saveDirectory = new File(directory, directoryName);
            if (!saveDirectory.exists()) {
                if (!saveDirectory.mkdirs()) {
                    // The exception is caught below and turned into a failed result carrying this
                    // message.
                    throw new RuntimeException(getResources().getString(R.string.failed_to_create_folder));
                }
            }
            File newFile = new File(saveDirectory.getPath() + File.separator + oldFile.getName());
            // An existing destination with the same name is not recreated. copyFile then
            // overwrites its contents, so two items sharing a file name end up in one destination
            // file.
            if (!newFile.exists()) {
                if (!newFile.createNewFile()) {
                    String message = getResources().getString(R.string.failed_to_create_file) + " " + newFile.getAbsolutePath();
                    return new MigrationResult(oldFile.getAbsolutePath(), false, message, isSticker);
                }
            }
            if (copyFile(oldFile, newFile)) {
                String filePath = newFile.getAbsolutePath();
                DatabaseHandler db = DatabaseHandler.getInstance(MainActivity.this);
                boolean updateDBResult = false;
                if (isSticker) {
                    updateDBResult = db.updateStickerPath(filePath, dataItem.getId());
                } else {
                    updateDBResult = db.updateBackgroundPath(filePath, dataItem.getId());
                }
                db.close();
                String message = "";
                if (updateDBResult) {
                    message = getResources().getString(R.string.db_updated);
                } else {
                    message = getResources().getString(R.string.db_update_failed) + " " + filePath;
                }
                return new MigrationResult(oldFile.getAbsolutePath(), updateDBResult, message, isSticker);
            }
            // Reached only when copyFile returns false. The message names both paths.
            String message = getResources().getString(R.string.copy_failed) + "\n" +
                    getResources().getString(R.string.from) + " " + oldFile.getAbsolutePath() + "\n" +
                    getResources().getString(R.string.to) + " " + newFile.getAbsolutePath();
            return new MigrationResult(oldFile.getAbsolutePath(), false, message, isSticker);
        } catch (Exception ex) {
            ex.printStackTrace();
            if (errorLogger != null) {
                errorLogger.logException(ex, "Exception");
            }
            return new MigrationResult(oldFile.getAbsolutePath(), false, ex.getMessage(), isSticker);
        } catch (Error ex) {
            ex.printStackTrace();
            if (errorLogger != null) {
                errorLogger.logException(ex, "Exception");
            }
            return new MigrationResult(oldFile.getAbsolutePath(), false, ex.getMessage(), isSticker);
        }
    }

    /**
     * Streams the source into the destination 1 KB at a time. try-with-resources closes both
     * streams even when a copy fails. Returns true only after the whole source has been read. Any
     * exception, including a missing source, is logged and turned into false.
     */
    public static boolean copyFile(File srcFile, File dstFile) {
        try {
            try (InputStream in = new FileInputStream(srcFile); OutputStream out = new FileOutputStream(dstFile)) {
                // Transfer bytes from in to out
                byte[] buf = new byte[1024];
                int len;
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
                return true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            ErrorLogger.logException(ex, "Exception");
        }
        return false;
    }

    /**
     * Chooses the handling from the stored path. Paths containing "/." are hidden-folder items,
     * paths containing "/1" are copies from renamed folders, and anything else is reported as an
     * unknown pattern.
     */
    public MigrationResult migrateItem(MigrationItem dataItem, boolean isSticker) {
        MigrationResult migrationResult = null;
        String dataPath = dataItem.getPath();
        File oldFile = new File(dataPath);
        // Items stored inside hidden folders
        if (dataPath.contains("/.")) {
            // A missing hidden file clears the database path and counts as a success. That way it
            // does not stop the originals of its kind from being deleted.
            if (!oldFile.exists()) {
                DatabaseHandler db = DatabaseHandler.getInstance(MainActivity.this);
                boolean updateDBResult = false;
                if (isSticker) {
                    updateDBResult = db.updateStickerPath("", dataItem.getId());
                } else {
                    updateDBResult = db.updateBackgroundPath("", dataItem.getId());
                }
                db.close();
                String message = "";
                if (updateDBResult) {
                    message = getResources().getString(R.string.db_updated);
                } else {
                    message = getResources().getString(R.string.db_update_failed);
                }
                message = message + " " + getResources().getString(R.string.file_does_not_exist);
                return new MigrationResult(oldFile.getAbsolutePath(), true, message, isSticker);
            } else if (!oldFile.canRead()) {
                String filePath = dataPath.replace("/.", "/1");
                DatabaseHandler db = DatabaseHandler.getInstance(MainActivity.this);
                boolean updateDBResult = false;
                if (isSticker) {
                    updateDBResult = db.updateStickerPath(filePath, dataItem.getId());
                } else {
                    updateDBResult = db.updateBackgroundPath(filePath, dataItem.getId());
                }
                db.close();
                String message = "";
                if (updateDBResult) {
                    message = getResources().getString(R.string.db_updated);
                } else {
                    message = getResources().getString(R.string.db_update_failed);
                }
                message = message + " " + getResources().getString(R.string.path_changed_to) + " " + filePath;
                return new MigrationResult(dataItem.getPath(), false, message + " " + getResources().getString(R.string.file_not_readable) + " " + oldFile.getAbsolutePath(), isSticker);
            } else {
                migrationResult = migrateFile(oldFile, dataItem, isSticker);
            }
        }
        // Checked independently of the previous block. A path containing both patterns goes
        // through both, and the result of this block replaces the earlier one or returns first.
        if (dataPath.contains("/1")) {
            if (!oldFile.exists()) {
                return new MigrationResult(oldFile.getAbsolutePath(), false, getResources().getString(R.string.file_does_not_exist) + " " + oldFile.getAbsolutePath(), isSticker);
            } else if (!oldFile.canRead()) {
                return new MigrationResult(oldFile.getAbsolutePath(), false, getResources().getString(R.string.file_not_readable) + " " + oldFile.getAbsolutePath(), isSticker);
            } else {
                migrationResult = migrateFile(oldFile, dataItem, isSticker);
            }
        }
        // migrationResult is still null only when the path matched neither pattern.
        if (migrationResult == null) {
            migrationResult = new MigrationResult(oldFile.getAbsolutePath(), false, getResources().getString(R.string.path_unknown_pattern) + " " + oldFile.getAbsolutePath(), isSticker);
        }
        return migrationResult;
    }

    /**
     * Builds the exit confirmation dialog. For non-premium users it fills the dialog's frame with
     * a native ad, and any failure while loading the ad is logged without blocking the dialog.
     */
    public void showExitDialog() {
        final Dialog exitDialog = new Dialog(this, R.style.ExitDialog);
        exitDialog.setContentView(R.layout.dialog_exit);
        exitDialog.setCancelable(true);
        try {
            if (app != null && !app.isPremium()) {
                // The remote config value picks the ad placement, with 0 as the default when no
                // value is set.
                int exitAdPlacement = app.remoteConfig.getInt(AdPlacement.MAIN_ACTIVITY_NATIVE, 0);
                FrameLayout exitNativeAdLayout = (FrameLayout) exitDialog.findViewById(R.id.exit_native_ad_layout);
                app.adManager.showNativeAd(exitNativeAdLayout, exitAdPlacement, true);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            if (errorLogger != null) {
                errorLogger.logException(ex, "Exception");
            }
        }
        TextView exitDialogHeading = (TextView)exitDialog.findViewById(R.id.exit_dialog_heading);
        exitDialogHeading.setTypeface(regularTypeface);
        TextView exit_text = (TextView)exitDialog.findViewById(R.id.exit_text);
        exit_text.setTypeface(boldTypeface);
        Button exitCancelButton = (Button) exitDialog.findViewById(R.id.exitCancelButton);
        Button exitButton = (Button) exitDialog.findViewById(R.id.exitButton);
        exitCancelButton.setTypeface(boldTypeface);
        exitCancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                exitDialog.dismiss();
            }
        });
        exitButton.setTypeface(boldTypeface);
        exitButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Finishes the activity and then dismisses the dialog. The cancel button only
                // dismisses it.
                MainActivity.this.finish();
                exitDialog.dismiss();
            }
        });
        exitDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1030) {
            if (resultCode == RESULT_OK) {
                if (app != null && app.isPremium()) {
                    FrameLayout adFrameLayout = (FrameLayout) findViewById(R.id.ad_frame_layout);
                    adFrameLayout.setVisibility(View.GONE);
                    premiumText.setText(getResources().getString(R.string.premium_label));
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Always opens the exit dialog without calling super, so back never closes this screen
        // directly.
        showExitDialog();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Sets up the window before setContentView. Newer releases get edge-to-edge layout with
        // light bar icons, and older ones get a titleless fullscreen window. requestWindowFeature
        // must come before setContentView.
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        window.setNavigationBarColor(ContextCompat.getColor(this, R.color.bar_color));
        // VANILLA_ICE_CREAM and newer take the edge-to-edge branch. The same check below decides
        // whether the insets listener is installed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            WindowCompat.setDecorFitsSystemWindows(window, false);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.bar_color));
            WindowInsetsControllerCompat windowInsetsController = new WindowInsetsControllerCompat(window, window.getDecorView());
            windowInsetsController.setAppearanceLightStatusBars(true);
            windowInsetsController.setAppearanceLightNavigationBars(true);
        } else {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        setContentView(R.layout.activity_home);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            View rootContent = findViewById(R.id.content);
            // Fallback padding of 24dp on top and 16dp at the bottom. onApplyWindowInsets replaces
            // it once real, non-zero bar insets arrive.
            rootContent.setPadding(0, DensityUtils.dpToPx(this, 24), 0, DensityUtils.dpToPx(this, 16));
            ViewCompat.setOnApplyWindowInsetsListener(rootContent, (v, insets) -> onApplyWindowInsets(v, insets));
            ViewCompat.requestApplyInsets(rootContent);
            rootContent.postDelayed(() -> checkInsetsApplied(), 1000);
        }
        // app stays null when the Application is another class. Every ad and premium call in this
        // activity checks for null first.
        if(getApplication() instanceof VideoWatermarkApplication) {
            app = (VideoWatermarkApplication) getApplication();
        }
        if (app != null) {
            app.adManager.setPremium(app.isPremium());
        }
        prefsEditor = getSharedPreferences("MY_PREFS_NAME", MODE_PRIVATE).edit();
        prefs = getSharedPreferences("MY_PREFS_NAME", MODE_PRIVATE);
        // init depends on the layout inflated by setContentView above, and the prefs fields must
        // be set before any receiver callback uses them.
        init();
        if (app != null && !app.isPremium()) {
            app.adManager.loadAd(this);
            // The rate link switches to its ad wording only if an ad is already reported ready at
            // this point.
            if (app.adManager.isAdReady()) {
                rateLinkText.setText(R.string.rate_link_ad);
            }
        }
        // Legacy data still in the old database needs to be migrated
        DatabaseHandler db = DatabaseHandler.getInstance(this);
        File legacyDBFile = new File(db.getDatabaseName());
        if(legacyDBFile.exists()) {
            // Migration is started or permission requested only when the legacy database has at
            // least one background or sticker row.
            ArrayList backgroundDataList = db.getBackgrounds();
            ArrayList stickersDataList = db.getStickers();
            if (backgroundDataList.size() > 0 || stickersDataList.size() > 0) {
                if (PermissionHelper.hasPermission(this, PermissionType.MEDIA)) {
                    migrateLegacyData();
                } else {
                    // Unlike the click listeners, this path does not set permissionRequested after
                    // showing the dialog.
                    if (PermissionHelper.shouldShowRationale(this, PermissionType.MEDIA)) {
                        PermissionHelper.showPermissionDialog(MainActivity.this, getString(R.string.app_name), permissionRequested, PermissionType.MEDIA, migrationPermissionLauncher);
                    } else {
                        PermissionHelper.requestPermissions(migrationPermissionLauncher, PermissionType.MEDIA);
                    }
                }
            }
        }
    }

    /**
     * Registered in onResume while VideoEncodeService runs. Each broadcast carries "progress",
     * "time" and "pathVideo". The time value "Failed" marks a failure, which also carries
     * "errorMessage" and "inputPath". Otherwise the time text is shown, and completion is detected
     * from it.
     */
    private final BroadcastReceiver progressReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                int progress = extras.getInt("progress");
                String time = extras.getString("time");
                outputPath = extras.getString("pathVideo");
                watermarkProgressBar.setProgress(progress);
                // The time extra is compared without a null check, so each broadcast is expected
                // to include it.
                if (time.equals("Failed")) {
                    String errorMessage = extras.getString("errorMessage");
                    // Deletes the partial output file, then returns the screen to the select-video
                    // state.
                    if (outputPath != null) {
                        deleteFileByUri(Uri.parse(outputPath));
                    }
                    watermarkStatusText.setText(getResources().getString(R.string.cancel));
                    selectVideoLayout.setVisibility(View.VISIBLE);
                    watermarkingLayout.setVisibility(View.GONE);
                    // Disk-full failures are recognised by this substring. They get a dialog
                    // without a report button and do not increment the failure counter.
                    if (errorMessage.contains("No space left on device")) {
                        showResultDialog(getResources().getString(R.string.disk_full), "", errorMessage, false, true);
                    } else {
                        // commit writes the incremented counter synchronously, so the number
                        // printed below matches what is stored.
                        int failedFiles = prefs.getInt("FailedFiles", 0);
                        int successfulFiles = prefs.getInt("SuccessFiles", 0);
                        failedFiles++;
                        prefsEditor.putInt("FailedFiles", failedFiles);
                        prefsEditor.commit();
                        String inputPath = extras.getString("inputPath");
                        StringBuilder stringBuilder = new StringBuilder();
                        // Builds a report covering the input path and its existence and
                        // readability, the VideoWatermark output folder's state, the stored
                        // failure and success counts, and finally the service's error message.
                        File outputDir = new File(AppResources.getOutputDirectory(), "VideoWatermark");
                        stringBuilder.append("Input Path ");
                        stringBuilder.append(inputPath);
                        stringBuilder.append(" Output Dir: ");
                        stringBuilder.append(outputDir.getAbsolutePath());
                        stringBuilder.append("\n");
                        if(inputPath != null && !inputPath.equals("")) {
                            File input = new File(inputPath);
                            if(input.exists()) {
                                stringBuilder.append(" Input File Exists: ");
                                stringBuilder.append(input.exists());
                                stringBuilder.append("\n Input File is Readable: ");
                                stringBuilder.append(input.canRead());
                            } else {
                                stringBuilder.append(" Input File not Exists: ");
                                stringBuilder.append(inputPath);
                            }
                        } else {
                            stringBuilder.append(" Can't create input file object. ");
                        }
                        if (outputDir.exists()) {
                            stringBuilder.append("\n Output Directory Exists: ");
                            stringBuilder.append(outputDir.exists());
                            stringBuilder.append("\n Output Directory is Readable: ");
                            stringBuilder.append(outputDir.canRead());
                            stringBuilder.append("\n Output Directory is Writable: ");
                            stringBuilder.append(outputDir.canWrite());
                        } else {
                            stringBuilder.append("\n Output Directory not Exists: ");
                            stringBuilder.append(outputDir.getAbsolutePath());
                        }
                        stringBuilder.append("\n");
                        stringBuilder.append(getResources().getString(R.string.files_failed));
                        stringBuilder.append(" ");
                        stringBuilder.append(failedFiles);
                        stringBuilder.append("\n");
                        stringBuilder.append(getResources().getString(R.string.files_created));
                        stringBuilder.append(" ");
                        stringBuilder.append(successfulFiles);
                        stringBuilder.append("\n\n");
                        stringBuilder.append(errorMessage);
                        // Logs the report through a fresh RuntimeException so it reaches the error
                        // log, then shows it with a report button and notification cancel.
                        ErrorLogger.logException(new RuntimeException(), stringBuilder.toString());
                        showResultDialog(getResources().getString(R.string.watermarking_failed), getResources().getString(R.string.unknown_error), stringBuilder.toString(), true, true);
                    }
                } else {
                    statusText.setText(time);
                    // Completion requires the localized completed text and progress of exactly
                    // 100. It increments SuccessFiles and turns the control into a "view" button
                    // that opens the saved videos.
                    if(time.equals(getResources().getString(R.string.completed)) && progress == 100) {
                        int successfulFiles = prefs.getInt("SuccessFiles", 0) + 1;
                        prefsEditor.putInt("SuccessFiles", successfulFiles);
                        prefsEditor.commit();
                        watermarkStatusText.setText(getResources().getString(R.string.view));
                        statusText.setText(getResources().getString(R.string.completed));
                        watermarkStatusText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(MainActivity.this, SavedVideos.class);
                                intent.putExtra("way", "notification");
                                startActivity(intent);
                            }
                        });
                    }
                }
            }
        }
    };

    /**
     * Stops encoding by broadcasting "stopMyServices" with isCancelled set, then unregisters the
     * receiver, deletes any partial output and cancels the progress notification. The layout
     * switch happens first, so the UI resets even if a later step fails.
     */
    View.OnClickListener cancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            selectVideoLayout.setVisibility(View.VISIBLE);
            watermarkingLayout.setVisibility(View.GONE);
            try {
                Intent intent = new Intent("stopMyServices");
                intent.putExtra("isCancelled", true);
                getApplicationContext().sendBroadcast(intent);
                if (progressReceiver != null && receiverRegistered) {
                    getApplicationContext().unregisterReceiver(progressReceiver);
                    receiverRegistered = false;
                }
            } catch (IllegalArgumentException ex) {
                if (errorLogger != null) {
                    errorLogger.logException(ex, "Exception");
                }
            }
            if (outputPath != null) {
                deleteFileByUri(Uri.parse(outputPath));
            }
            NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                notificationManager.cancel(notificationId);
            }
        }
    };

    /**
     * Unregisters from the application context, where onResume registered it. The flag and the
     * catch together keep a second unregister from throwing out of the method.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            if (progressReceiver != null && receiverRegistered) {
                getApplicationContext().unregisterReceiver(progressReceiver);
                receiverRegistered = false;
            }
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
            if (errorLogger != null) {
                errorLogger.logException(ex, "Exception");
            }
        }
    }

    /**
     * Refreshes the ad and premium state each time the screen returns. It then checks whether
     * VideoEncodeService is running and picks the progress or the select-video layout.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (app != null && !app.isPremium()) {
            int nativeAdPlacement = app.remoteConfig.getInt(AdPlacement.MAIN_ACTIVITY_NATIVE, 0);
            ViewGroup adContainer = (ViewGroup) findViewById(R.id.ad_frame_layout);
            app.adManager.showNativeAd(adContainer, nativeAdPlacement, false);
        }
        if (app != null && app.isPremium()) {
            FrameLayout adFrameLayout = (FrameLayout) findViewById(R.id.ad_frame_layout);
            adFrameLayout.setVisibility(View.GONE);
            premiumText.setText(getResources().getString(R.string.premium_label));
        } else {
            premiumText.setText(getResources().getString(R.string.go_premium_label));
        }
        // Follow the progress of a running encoding service
        if(isServiceRunning(VideoEncodeService.class)) {
            // Registered on the application context as not exported, so only broadcasts from this
            // app reach it. The flag check keeps repeated onResume calls from registering it
            // twice.
            if (!receiverRegistered) ContextCompat.registerReceiver(getApplicationContext(), progressReceiver, new IntentFilter("myBroadcastWatermark"), ContextCompat.RECEIVER_NOT_EXPORTED);
            receiverRegistered = true;
            watermarkStatusText.setText(getResources().getString(R.string.cancel));
            selectVideoLayout.setVisibility(View.GONE);
            watermarkingLayout.setVisibility(View.VISIBLE);
            watermarkStatusText.setOnClickListener(cancelClickListener);
        } else {
            // With no service running, the default select-video layout is restored. The button
            // text is reset, but its listener is left as it was.
            watermarkStatusText.setText(getResources().getString(R.string.cancel));
            selectVideoLayout.setVisibility(View.VISIBLE);
            watermarkingLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Matches the service class name against ActivityManager.getRunningServices. That call is
     * deprecated and, on newer Android releases, reports only the calling app's own services,
     * which is enough to detect VideoEncodeService.
     */
    public boolean isServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
