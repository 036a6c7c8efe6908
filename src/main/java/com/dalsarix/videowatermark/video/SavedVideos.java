/*
 * Shows the user's saved videos or images in a three-column grid, with two tabs that reload the
 * list through ImageSaver and recolour themselves. Tapping an item checks that a video is
 * playable, records its position in selectedIndex and then either opens ShareActivity directly or
 * asks the app's ad manager for an interstitial, passing this activity as the listener so the flow
 * resumes in shareMedia or openPremiumScreen. The options dialog offers play, delete and cancel;
 * delete confirms, stores the Uri in pendingDeleteUri and calls ImageSaver.deleteFile, whose
 * onItemDeleted callback removes that entry. The bottom banner follows the activity's pause,
 * resume and destroy calls and is dropped on resume once the user is premium.
 */
package com.dalsarix.videowatermark.video;

import config.AdPlacement;

import callbacks.VideoActionListener;

import ads.AdBanner;

import utils.DensityUtils;

import utils.ImageSaver;

import common.AppResources;

import adapters.VideoListAdapter;

import storage.FileDeleteListener;

import android.app.ActivityManager;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalsarix.videowatermark.R;
import com.dalsarix.videowatermark.main.PremiumActivity;
import com.dalsarix.videowatermark.main.VideoWatermarkApplication;
import com.dalsarix.videowatermark.video_service.VideoEncodeService;

import java.io.IOException;
import java.util.List;

import logging.ErrorLogger;

public class SavedVideos extends AppCompatActivity implements
        VideoActionListener, FileDeleteListener {

    Typeface typeface;
    ImageButton backButton;
    TextView headerText;
    TextView videosTab;
    TextView imagesTab;
    /**
     * Raw list whose elements are cast to Uri when sharing; it is replaced on every refreshList
     * call and set to null in onDestroy.
     */
    private List savedFiles;
    RecyclerView recyclerView;
    String launchWay;
    private VideoListAdapter adapter;
    /**
     * Passed with the tag "Video" to NotificationManager.cancel, which only removes a notification
     * posted with the same tag and id.
     */
    int notificationId = 110;
    /**
     * Selects the tab: false lists videos, true lists images; it starts false, so the first screen
     * shows videos.
     */
    boolean showImages = false;
    private AdBanner bannerAd = null;
    /**
     * Written by openWithAd and read later by shareSelected, possibly only after an interstitial
     * or the premium screen returns; stays -1 until the first item is opened.
     */
    private int selectedIndex = -1;
    /**
     * Set just before ImageSaver.deleteFile so onItemDeleted knows which entry to take out of
     * savedFiles.
     */
    private Uri pendingDeleteUri = null;
    /**
     * Registered in onCreate, because registerForActivityResult has to run before the activity is
     * started.
     */
    private ActivityResultLauncher premiumLauncher;
    /**
     * Stays null when the Application is not a VideoWatermarkApplication; then ads and the premium
     * check are skipped and items open directly.
     */
    private VideoWatermarkApplication app;

    /**
     * Returns true only when the retriever reports a video track as "yes"; a missing key, an
     * unreadable Uri or any thrown Exception or Error gives false, and the retriever is released
     * in every case.
     */
    private boolean checkVideoPlayable(Uri videoUri) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(this, videoUri);
            String hasVideo = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO);
            return hasVideo != null && hasVideo.equals("yes");
        } catch (Exception | Error e) {
            if (errorReporter != null) {
                errorReporter.logError(e, "Exception");
            }
            return false;
        } finally {
            try {
                retriever.release();
            } catch (IOException e) {
                if (errorReporter != null) {
                    errorReporter.logError(e, "Exception");
                }
            }
        }
    }

    /**
     * Pads the view by the system bar insets only when both the top and bottom insets are above
     * zero; for example top 63 and bottom 0 leaves the 24dp/16dp padding set in onCreate. The
     * insets are returned unchanged.
     */
    private static WindowInsetsCompat applySystemBarInsets(View view, WindowInsetsCompat windowInsets) {
        Insets systemBarInsets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
        int systemTopInset = systemBarInsets.top;
        int systemBottomInset = systemBarInsets.bottom;
        if (systemTopInset > 0 && systemBottomInset > 0) {
            view.setPadding(systemBarInsets.left, systemTopInset, systemBarInsets.right, systemBottomInset);
        }
        return windowInsets;
    }

    /**
     * Only RESULT_OK from the premium screen continues to sharing; any other result leaves the
     * user on this list.
     */
    private void onPremiumResult(ActivityResult result) {
        if (result.getResultCode() == RESULT_OK) {
            shareMedia();
        }
    }

    @Override
    public void shareMedia() {
        shareSelected();
    }

    /**
     * Sends the Uri at selectedIndex to ShareActivity; images set only isImage=true, while videos
     * also set WhichActivity to "saved".
     */
    private void shareSelected() {
        if (savedFiles != null) {
            Intent shareIntent = new Intent(this, ShareActivity.class);
            shareIntent.setData((Uri) savedFiles.get(selectedIndex));
            if (showImages) {
                shareIntent.putExtra("isImage", true);
            } else {
                shareIntent.putExtra("WhichActivity", "saved");
                shareIntent.putExtra("isImage", false);
            }
            startActivity(shareIntent);
        }
    }

    // Premium users go straight on; others see an interstitial first
    private void openWithAd(int position) {
        selectedIndex = position;
        if (app == null || app.isPremium()) {
            shareMedia();
        } else {
            // Placement id comes from remote config, with 0 when the key is absent.
            int adPlacement = app.remoteConfig.getInt(AdPlacement.SAVED_VIDEO_INTERSTITIAL, 0);
            // The activity itself is passed as the listener, so the flow continues through its
            // shareMedia or openPremiumScreen override.
            app.adManager.showInterstitial(this, adPlacement, this);
        }
    }

    /**
     * Reloads savedFiles for the current tab, newest first: images are read from the output
     * directory with six extension spellings, videos through the "VideoWatermark" name with three
     * extensions. It then shows either the grid or the empty message and attaches the click
     * handlers to the adapter.
     */
    private void refreshList() {
        if (showImages) {
            String path = AppResources.getOutputDirectory().getPath();
            String[] extensions = {"jpg", "jpeg", "png", "JPG", "JPEG", "PNG"};
            savedFiles = ImageSaver.getImages(this, path, extensions, ImageSaver.SortOrder.DATE_DESC, errorReporter);
            imagesTab.setBackgroundColor(getResources().getColor(R.color.selected_background));
            imagesTab.setTextColor(getResources().getColor(R.color.selected_text));
            videosTab.setTextColor(getResources().getColor(R.color.unselected_text));
            videosTab.setBackgroundColor(getResources().getColor(R.color.unselected_background));
        } else {
            String[] extensions = {"mp4", "m4v", "mov"};
            savedFiles = ImageSaver.getVideos(this, "VideoWatermark", extensions, ImageSaver.SortOrder.DATE_DESC, errorReporter);
            videosTab.setBackgroundColor(getResources().getColor(R.color.selected_background));
            imagesTab.setTextColor(getResources().getColor(R.color.unselected_text));
            videosTab.setTextColor(getResources().getColor(R.color.selected_text));
            imagesTab.setBackgroundColor(getResources().getColor(R.color.unselected_background));
        }
        // Returns after loading and recolouring the tabs but before the grid and empty view are
        // touched.
        if (isFinishing()) {
            return;
        }
        try {
            if (savedFiles != null) {
                // A new adapter is built on each non-empty refresh; its last argument is true for
                // the videos tab.
                if (savedFiles.size() > 0) {
                    recyclerView.setVisibility(View.VISIBLE);
                    findViewById(R.id.videos_empty).setVisibility(View.GONE);
                    if (showImages) {
                        adapter = new VideoListAdapter(this, savedFiles, false);
                    } else {
                        adapter = new VideoListAdapter(this, savedFiles, true);
                    }
                    recyclerView.setAdapter(adapter);
                } else {
                    findViewById(R.id.videos_empty).setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                    if (showImages) {
                        ((TextView) findViewById(R.id.videos_empty)).setText(getResources().getString(R.string.no_saved_images));
                    } else {
                        ((TextView) findViewById(R.id.videos_empty)).setText(getResources().getString(R.string.no_saved_videos));
                    }
                }
            } else {
                // A null list is shown the same way as an empty one, with the tab's "no saved"
                // text.
                findViewById(R.id.videos_empty).setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
                if (showImages) {
                    ((TextView) findViewById(R.id.videos_empty)).setText(getResources().getString(R.string.no_saved_images));
                } else {
                    ((TextView) findViewById(R.id.videos_empty)).setText(getResources().getString(R.string.no_saved_videos));
                }
            }
        } catch (Exception | Error e) {
            e.printStackTrace();
            if (errorReporter != null) {
                errorReporter.logError(e, "Exception");
            }
        }

        // Both handlers ignore a null Uri. A tapped video must pass checkVideoPlayable before
        // openWithAd, while images go straight to openWithAd.
        if (adapter != null) {
            adapter.setItemClickListener(new VideoListAdapter.ItemClickListener() {
                @Override
                public void onItemClick(int position, Uri uri, boolean isVideo) {
                    if (uri != null) {
                        if (isVideo) {
                            if (checkVideoPlayable(uri)) {
                                openWithAd(position);
                            } else {
                                showErrorDialog(getResources().getString(R.string.video_can_not_be_played));
                            }
                        } else {
                            openWithAd(position);
                        }
                    }
                }

                @Override
                public void onItemOptions(int position, Uri uri, boolean isVideo) {
                    if (uri != null) {
                        showItemOptions(position, uri);
                    }
                }
            });
        }
    }

    /**
     * Cancel only closes the dialog; confirming hands the Uri to ImageSaver.deleteFile with this
     * activity as the FileDeleteListener.
     */
    private void showDeleteConfirm(final Uri uri) {
        final Dialog dialog = new Dialog(SavedVideos.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_delete_confirm);
        Button cancelButton = (Button) dialog.findViewById(R.id.deletecancel);
        cancelButton.setTypeface(typeface);
        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        Button deleteButton = (Button) dialog.findViewById(R.id.deleteok);
        deleteButton.setTypeface(typeface);
        deleteButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stored before the delete call so it is already set if onItemDeleted runs
                // straight away.
                pendingDeleteUri = uri;
                ImageSaver.deleteFile(SavedVideos.this, uri, SavedVideos.this, errorReporter);
                dialog.dismiss();
            }
        });
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogTheme;
        dialog.show();
    }

    /**
     * Removes the entry equal to pendingDeleteUri from savedFiles, asks the adapter to redraw,
     * then shows or hides the empty message based on the new size.
     */
    @Override
    public void onItemDeleted() {
        savedFiles.remove(pendingDeleteUri);
        adapter.notifyDataSetChanged();
        if (savedFiles.size() == 0) {
            findViewById(R.id.videos_empty).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.videos_empty).setVisibility(View.GONE);
        }
    }

    @Override
    public void showMessage(String message) {
        Toast.makeText(this, getResources().getString(R.string.error_group_settings), Toast.LENGTH_SHORT).show();
    }

    /**
     * Play repeats the tap path, with the playability check applied only on the videos tab; delete
     * opens the confirmation. Each choice closes this dialog.
     */
    private void showItemOptions(final int position, final Uri uri) {
        final Dialog dialog = new Dialog(SavedVideos.this);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.video_options);
        final TextView playText = (TextView) dialog.findViewById(R.id.video_options_play);
        playText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (showImages) {
                    openWithAd(position);
                } else {
                    if (checkVideoPlayable(uri)) {
                        openWithAd(position);
                    } else {
                        showErrorDialog(getResources().getString(R.string.video_can_not_be_played));
                    }
                }
                dialog.dismiss();
            }
        });
        final TextView deleteText = (TextView) dialog.findViewById(R.id.video_options_delete);
        deleteText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeleteConfirm(uri);
                dialog.dismiss();
            }
        });
        final TextView cancelText = (TextView) dialog.findViewById(R.id.video_options_cancel);
        cancelText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * One-button message dialog: the layout's cancel button is hidden, so OK or a cancel gesture
     * closes it.
     */
    private void showErrorDialog(String dialogText) {
        final Dialog dialog = new Dialog(SavedVideos.this, android.R.style.Theme_DeviceDefault_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_video_error);
        TextView headerText = (TextView) dialog.findViewById(R.id.videoerror);
        headerText.setTypeface(typeface);
        TextView messageText = (TextView) dialog.findViewById(R.id.glerror);
        messageText.setTypeface(typeface);
        messageText.setText(dialogText);
        Button okButton = (Button) dialog.findViewById(R.id.errorok);
        okButton.setTypeface(typeface);
        okButton.setText(getResources().getString(R.string.ok));
        okButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        Button cancelButton = (Button) dialog.findViewById(R.id.errorcancel);
        cancelButton.setTypeface(typeface);
        cancelButton.setVisibility(View.GONE);
        dialog.show();
    }

    /**
     * Every result is also passed to ImageSaver.handleActivityResult along with the error logger.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ImageSaver.handleActivityResult(requestCode, resultCode, data, errorReporter);
    }

    @Override
    public void onBackPressed() {
        // A missing "way" extra, or any value other than "notification", falls back to the default
        // back behaviour.
        String way = getIntent().getStringExtra("way");
        // Opened from the notification: start a fresh main screen task
        if (way != null) {
            if (way.equals("notification")) {
                Intent mainIntent = new Intent(SavedVideos.this, MainActivity.class);
                mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(mainIntent);
                SavedVideos.this.finish();
            } else {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Created in onCreate before the first refreshList; the helpers still check it for null before
     * logging.
     */
    ErrorLogger errorReporter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = getWindow();
        window.setNavigationBarColor(ContextCompat.getColor(this, R.color.content_background));

        // On API 35 and above the window draws edge to edge with light status and navigation bar
        // icons; older versions get a full-screen window without a title.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            WindowCompat.setDecorFitsSystemWindows(window, false);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.content_background));
            WindowInsetsControllerCompat windowInsetsController =
                        new WindowInsetsControllerCompat(window, window.getDecorView());
            windowInsetsController.setAppearanceLightStatusBars(true);
            windowInsetsController.setAppearanceLightNavigationBars(true);
        } else {
            // requestWindowFeature has to come before setContentView, which is why this branch
            // runs first.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        }
        setContentView(R.layout.saved_video);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            View rootLayout = findViewById(R.id.saved_videos_root_layout);

            // Fallback padding that applySystemBarInsets replaces only when both bar insets are
            // non-zero.
            rootLayout.setPadding(0, DensityUtils.dpToPx(this, 24), 0, DensityUtils.dpToPx(this, 16));

            ViewCompat.setOnApplyWindowInsetsListener(rootLayout, SavedVideos::applySystemBarInsets);
            ViewCompat.requestApplyInsets(rootLayout);
        }

        typeface = Typeface.createFromAsset(getResources().getAssets(), "OpenSans-Semibold.ttf");
        backButton = (ImageButton) findViewById(R.id.videos_back);
        headerText = (TextView) findViewById(R.id.videos_header);

        videosTab = (TextView) findViewById(R.id.videos_videostab);
        imagesTab = (TextView) findViewById(R.id.videos_imagestab);
        recyclerView = (RecyclerView) findViewById(R.id.videos_list);
        // Three items per row.
        GridLayoutManager layoutManager = new GridLayoutManager(SavedVideos.this, 3);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);

        if (getApplication() instanceof VideoWatermarkApplication) {
            app = (VideoWatermarkApplication) getApplication();
        }

        premiumLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                this::onPremiumResult);

        // Passes the current premium flag to the ad manager before the banner is requested.
        if (app != null) {
            app.adManager.setPremium(app.isPremium());
        }

        if (app != null) {
            int bannerPlacement = app.remoteConfig.getInt(AdPlacement.SAVED_VIDEOS_BOTTOM_BANNER, 0);
            ViewGroup bannerLayout = (ViewGroup) findViewById(R.id.saved_videos_banner);
            bannerAd = app.adManager.loadBanner(bannerLayout, bannerPlacement, false);
        }

        // Must exist before refreshList runs at the end of onCreate, since loading and playability
        // checks log through it.
        errorReporter = new ErrorLogger();

        // Clear the encoding notification once the encoding service is no longer running
        launchWay = getIntent().getStringExtra("way");
        // A launch from the notification always clears it, even while the encode service is still
        // running; otherwise it is cleared only when the service is not found.
        if ("notification".equals(launchWay) || !isServiceRunning(VideoEncodeService.class)) {
            NotificationManager manager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager != null) {
                manager.cancel("Video", notificationId);
            }
        }

        // The on-screen back button finishes directly, so it does not take the notification path
        // in onBackPressed.
        backButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                SavedVideos.this.finish();
            }
        });
        videosTab.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                showImages = false;
                refreshList();
            }
        });
        imagesTab.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                showImages = true;
                refreshList();
            }
        });
        // First load shows the videos tab, because showImages starts false.
        refreshList();
    }

    /**
     * Compares the full class name with each running service's component class name;
     * Integer.MAX_VALUE sets no cap on the list returned.
     */
    public boolean isServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getApplicationContext().getSystemService(ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reached through the interstitial listener; the result goes to onPremiumResult, which shares
     * the item at selectedIndex on RESULT_OK.
     */
    @Override
    public void openPremiumScreen() {
        Intent premiumIntent = new Intent(this, PremiumActivity.class);
        premiumIntent.putExtra("showRewardVideoDialog", false);
        premiumLauncher.launch(premiumIntent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The banner is destroyed before the list, adapter and view references are cleared; the gc
        // calls only request a collection.
        if (bannerAd != null) bannerAd.destroy();
        try {
            if (adapter != null) adapter = null;
            if (savedFiles != null) savedFiles = null;
            if (recyclerView != null) recyclerView = null;
        } catch (Exception | Error e) {
            e.printStackTrace();
            if (errorReporter != null) {
                errorReporter.logError(e, "Exception");
            }
        }
        System.gc();
        Runtime.getRuntime().gc();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses the banner along with the activity; onResume either resumes it or removes it.
        if (bannerAd != null) bannerAd.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A user who became premium while away, for example through the premium screen, loses the
        // banner here; setting it to null makes the later pause and destroy calls skip it.
        if (app != null && app.isPremium()) {
            if (bannerAd != null) {
                bannerAd.remove();
                bannerAd = null;
            }
        } else {
            if (bannerAd != null) bannerAd.resume();
        }
    }
}
