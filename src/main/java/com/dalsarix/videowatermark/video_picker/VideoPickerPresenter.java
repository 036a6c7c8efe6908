/*
 * Presenter behind a video picker screen: it sets up an embedded media picker for a single video,
 * shows the picker's view in the hosting PickerView, and turns a chosen video into a file path
 * that is checked for a video track. Picks arrive from the in-app picker through onMediaSelected
 * or from the Photos app through onActivityResult. URIs flagged as cloud are first copied by
 * UriPathTask behind a progress dialog. Each path goes through checkVideo to a HandlerThread,
 * where MediaMetadataRetriever reads it. The answer is posted back to the main thread, which opens
 * the next screen and finishes the activity, or shows an error. The hosting activity is held only
 * through weak references, which onDestroy clears before quitting the worker thread.
 */
package com.dalsarix.videowatermark.video_picker;

import mediapicker.PickerPresenter;
import mediapicker.PickerView;

import utils.BitmapLoader;
import utils.DensityUtils;
import utils.PermissionHelper;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.dalsarix.videowatermark.R;
import com.dalsarix.videowatermark.main.TemplatesActivity;
import com.dalsarix.videowatermark.main.VideoWatermarkApplication;
import com.dalsarix.videowatermark.utility.ImageUtils;
import com.dalsarix.videowatermark.video.AddWatermarkVideo;
import com.dalsarix.videowatermark.video.GetVideoProgress;
import com.dalsarix.videowatermark.video_service.VideoEncodeService;

import pickerstyle.StyleBuilder;
import pickermodel.PickerOptions;
import pickermodel.ScaleRatio;
import mediapicker.PickerController;
import mediapicker.PickerPresenterBuilder;
import logging.ErrorLogger;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Map;

public class VideoPickerPresenter implements PickerPresenter, PickerController.Listener {

    /**
     * Passed to pickerController.refresh after a permission result; unsetValue fills the remaining
     * arguments there and in resetSelection.
     */
    private final int refreshFlag = 1;
    private final int unsetValue = -1;
    /**
     * Chooses the screen opened after a valid video. 0 opens TemplatesActivity; any other value,
     * including the default -1, opens AddWatermarkVideo with this id.
     */
    private int templateId=-1;
    /**
     * Every get() on these weak references may return null once the activity is collected, so each
     * use checks first. onDestroy clears and nulls activityRef and pickerViewRef.
     */
    private WeakReference<Context> contextRef=null;
    private WeakReference<Activity> activityRef = null;
    private WeakReference<PickerView> pickerViewRef;
    /**
     * Set when Photos was requested before the permission was granted. onActivityResult reads it
     * under permissionRequestCode to reopen Photos.
     */
    private boolean pendingPhotosPick = false;
    private final int pickVideoRequestCode = 1020;
    private WeakReference<VideoWatermarkApplication> applicationRef;
    private final int permissionRequestCode = 1030;
    private final String googlePhotosPackage = "com.google.android.apps.photos";
    private PickerController pickerController;
    private ActivityResultLauncher permissionLauncher;
    /**
     * Runs hasVideoTrack off the main thread. backgroundHandler and mainHandler stay null until
     * startVideoCheckThread creates them.
     */
    private HandlerThread videoCheckThread = new HandlerThread("VideoCheckThread");
    private Handler backgroundHandler;
    private Handler mainHandler;
    /**
     * Reachable only through builder(Context), since its constructor is private. templateId stays
     * -1 unless setTemplateId is called.
     */
    public static final class VideoPickerBuilder{
        private int templateId = -1;
        private final Context context;

        private VideoPickerBuilder(Context context){
            this.context=context;
        }

        public VideoPickerBuilder setTemplateId(int templateId) {
            this.templateId = templateId;
            return this;
        }
        public VideoPickerPresenter build(){
            return new VideoPickerPresenter(this);
        }

    }

    public static VideoPickerBuilder builder(Context context) {
        return new VideoPickerBuilder(context);
    }



    /**
     * The single context must be a PickerView, an Activity and an AppCompatActivity: the first two
     * are checked with RuntimeExceptions, and the last is a cast. Because
     * registerForActivityResult is called here, the presenter has to be built before the activity
     * is started, for example in onCreate.
     */
    public VideoPickerPresenter(VideoPickerBuilder builder) {

        if (builder.context == null) {
            throw new RuntimeException("Context Cannot Be Null");
        }
        else
        {
            contextRef = new WeakReference<>(builder.context);
            // With any other application class, applicationRef stays null. Every permission check
            // then counts as not granted, so media loads are skipped and openGooglePhotos falls
            // back to requesting permissions.
            if(builder.context.getApplicationContext() instanceof VideoWatermarkApplication)
            {
                applicationRef = new WeakReference<>((VideoWatermarkApplication)builder.context.getApplicationContext());
            }
        }
        templateId=builder.templateId;


        if(builder.context instanceof PickerView)
        {
            pickerViewRef =new  WeakReference<>((PickerView)builder.context);
        }
        else
        {
            throw new RuntimeException("MediaPickerView can not be null");
        }
        if(builder.context instanceof Activity)
        {
            activityRef = new WeakReference<>((Activity)builder.context);
        }
        else
        {
            throw new RuntimeException("Context should be an Activity");
        }

        // The lambda ignores which permissions were granted; the result only reaches the
        // controller through handlePermissionsResult.
        permissionLauncher = ((AppCompatActivity) builder.context).registerForActivityResult(
                new ActivityResultContracts.RequestMultiplePermissions(),
                map -> this.handlePermissionsResult(map));



             if(contextRef.get()!=null) {
                 String[] filterVideo = {"mp4","m4v","mov","MOV","quicktime"};

            int videoPickerBG = ContextCompat.getColor(contextRef.get(), R.color.videoPickerBG);
            int cancelButtonBG = ContextCompat.getColor(contextRef.get(), R.color.cancelButtonBG);
            int whiteText = ContextCompat.getColor(contextRef.get(), R.color.whiteText);
            int blueButtonBG = ContextCompat.getColor(contextRef.get(), R.color.blueButtonBG);

                 Bitmap noImage=BitmapFactory.decodeResource(contextRef.get().getResources(),R.drawable.no_image);

                 StyleBuilder.StyleOptions folderStyle = StyleBuilder.with(contextRef.get())
                         .setShowText(true)
                         .setTextGravity(Gravity.CENTER)
                         .setCornerRadius(12)
                         .setTextColors(whiteText, whiteText)
                         .setMaxLines(3)
                         .setTextSize(14)
                         .setBorder(cancelButtonBG, blueButtonBG, 2)
                         .setFont("OpenSans-Semibold.ttf")
                         .setErrorImage("img_error")
                         .setPlaceholder("load_image", 50, 50)
                         .setScaleType(ImageView.ScaleType.CENTER_CROP);

                 StyleBuilder.StyleOptions mediaStyle = StyleBuilder.with(contextRef.get())
                         .setShowText(true)
                         .setTextGravity(Gravity.CENTER)
                         .setCornerRadius(8)
                         .setTextColors(whiteText, whiteText)
                         .setMaxLines(3)
                         .setTextSize(12)
                         .setBorder(cancelButtonBG, blueButtonBG, 2)
                         .setFont("OpenSans-Semibold.ttf")
                         .setErrorImage("img_error")
                         .setPlaceholder("load_image", 50, 50)
                         .setScaleType(ImageView.ScaleType.CENTER_CROP)
                         .setShowLabel(false)
                         .setIcon(30, 30, 5, noImage,13 , 13);

                 StyleBuilder.StyleOptions selectionStyle = StyleBuilder.with(contextRef.get())
                         .setBackgroundColors(videoPickerBG, videoPickerBG)
                         .setCheckBox(true, "check", "uncheck", 20, 20, 5, 15)
                         .setTextColors(whiteText, whiteText)
                         .setTextSize(15)
                         .setIconColors(whiteText, whiteText, whiteText)
                         .setTextGravity(Gravity.CENTER_VERTICAL)
                         .setFont("OpenSans-Semibold.ttf");



            // Configured for one video at a time: single selection mode, at most one item, folders
            // grouped and items sorted by duration, limited to the extensions in filterVideo.
            pickerController = PickerPresenterBuilder.with(contextRef.get(), this)
                    .setMediaType(PickerPresenterBuilder.MediaType.VIDEO)
                    .setBackgroundColor(videoPickerBG)
                    .setToolbarColor(cancelButtonBG)
                    .setTitleTextSize(20)
                    .setToolbarElevation(2)
                    .setStatusBarColor(cancelButtonBG)
                    .setTitleFont("OpenSans-Semibold.ttf")
                    .setToolbarIcons("ic_back", "ic_done", 26, 26, 10)
                    .setAccentColor(blueButtonBG)
                    .setExternalPickerButton(true, pendingPhotosPick, pickVideoRequestCode, whiteText, "btn_bg")
                    .setTextColor(whiteText)
                    .setFolderStyle(folderStyle)
                    .setMediaStyle(mediaStyle)
                    .setSelectionStyle(selectionStyle)
                    .setDisplayPolicy(PickerPresenterBuilder.DisplayPolicy.DO_NOT_SHOW)
                    .setGroupByFolder(true)
                    .setMaxSelection(1)
                    .setSortType(PickerPresenterBuilder.SortType.DURATION)
                    .setFileExtensions(filterVideo)
                    .setMaxDuration(-1)
                     .setFolderColumns(2, new ScaleRatio(1.0F, 1.0F))
                     .setMediaColumns(3, new ScaleRatio(1.0F, 1.0F))
                     .setItemSpacing(5)
                     .setShowPreview(false)
                    .setSelectionMode(PickerOptions.SelectionType.SINGLE,false)
                    .build();
            // initialize() runs before getView() and loadMedia() in this sequence.
            pickerController.initialize();

            View contentView = pickerController.getView();

            if(pickerViewRef.get()!=null)
            {
                pickerViewRef.get().setDisplayMediaPickerView(contentView);
            }

                 // Loads media at once only when permission is already granted; otherwise loading
                 // waits for refresh() or a permission result.
                 if(applicationRef!=null && applicationRef.get()!=null && applicationRef.get().isPermissionGranted()) {
                     pickerController.loadMedia();
                 }

        }

        // Started last, so backgroundHandler exists by the time checkVideo posts to it.
        startVideoCheckThread();


    }

    // Checks the file on the worker thread; the result is handled on the main thread.
    private void checkVideo(String path)
    {
        // With the context or activity gone, the path is dropped without any message.
        if(contextRef.get()!=null && activityRef.get()!=null) {

            backgroundHandler.post(()->{

                this.checkVideoOnWorker(path);

            });

        }
    }

    /**
     * Returns true only when the retriever reports "yes" for METADATA_KEY_HAS_VIDEO. A null path,
     * an unreadable file or any Exception or Error is logged and yields false, which
     * onVideoChecked turns into the video_not_available dialog.
     */
    private boolean hasVideoTrack(String path)
    {
        boolean hasVideo=false;
        MediaMetadataRetriever retriever = null;
        try {
           retriever = new MediaMetadataRetriever();
            retriever.setDataSource(path);

            String hasVideoValue = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO);
            Log.i("hasVideo", "" + hasVideoValue);
            // Comparing from the literal keeps a null metadata value from throwing and maps it to
            // false.
            hasVideo = "yes".equals(hasVideoValue);
        }
        catch(Exception e)
        {
            ErrorLogger.log(e, "Exception");
        }
        catch(Error e)
        {
            ErrorLogger.log(e, "Exception");
        }
        finally
        {
            // release() declares IOException, so it needs its own catch inside finally. The
            // retriever is released whether or not reading succeeded.
            try {
                if (retriever != null)
                    retriever.release();
            } catch (IOException e) {
                ErrorLogger.log(e, "Exception");
            }
        }

        return hasVideo;
    }

    @Override
    public void onBackPressed() {
        // A visible message is dismissed first instead of going back.
        if (pickerViewRef.get() != null && contextRef.get() != null && pickerViewRef.get().hideOverlayIfShown()) {
            return;
        }
        if (pickerController != null) {
            pickerController.onBackPressed();
        }
    }

    @Override
    public void onAllowClicked() {
        requestPermissions();
    }

    @Override
    public void onPickClicked() {
        if (pickerViewRef.get() != null) {
            pickerViewRef.get().showTutorial();
        }
    }

    @Override
    public void onGalleryClicked() {
        openGooglePhotos();
    }

    @Override
    public void onBackButtonClicked() {
        // Takes the same path as the system back key, so a shown overlay is dismissed before the
        // controller sees the press.
        onBackPressed();
    }

    @Override
    public void onResume() {
        // Checked on every resume, so a running encode service is reported whenever the picker
        // returns to the foreground.
        checkEncodingService();
    }

    /**
     * Loads the media once the permission is granted, also when it was granted in the settings.
     */
    @Override
    public void refresh() {
        if (pickerController != null && applicationRef != null && applicationRef.get() != null && applicationRef.get().isPermissionGranted()) {
            pickerController.loadMedia();
        }
    }

    @Override
    public void openGooglePhotos() {

        if(contextRef.get()!=null && activityRef.get()!=null) {
            if(applicationRef!=null && applicationRef.get()!=null && applicationRef.get().isPermissionGranted()) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_PICK);
                intent.setType("video/*");


                // setPackage limits ACTION_PICK to the Photos app. Without that app installed,
                // startActivityForResult throws ActivityNotFoundException, and the catch below
                // turns it into a please_install dialog.
                intent.setPackage(googlePhotosPackage);

                try {
                    if (activityRef.get() != null) {
                        activityRef.get().startActivityForResult(intent, pickVideoRequestCode);
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                    if (pickerViewRef.get() != null)
                        pickerViewRef.get().showErrorDialog(contextRef.get().getResources().getString(R.string.please_install) + " " + contextRef.get().getResources().getString(R.string.notification_share_content_info), false);
                    ErrorLogger.log(e, "Exception");
                }
            }
            else
            {
                // The flag is kept for a later permissionRequestCode result. The request itself is
                // made only while the view is alive.
                pendingPhotosPick=true;
                if(pickerViewRef.get()!=null)
                {
                    requestPermissions();
                }
            }
        }
    }

    @Override
    public void onPickerCancelled() {
        if(pickerViewRef.get()!=null)
        {
            pickerViewRef.get().navigateBack();
        }
    }

    @Override
    public void onPermissionsResult() {
        if(pickerController!=null)
        {
            pickerController.onPermissionsResult();
        }
    }
    @Override
    public void dismissMessage() {
        if (pickerViewRef.get() != null && contextRef.get() != null) {
            pickerViewRef.get().hideOverlayIfShown();
        }
    }

    @Override
    public void checkEncodingService() {
        // Shows alert_disable_video with true as the second dialog argument, while the other error
        // dialogs in this class pass false.
        if(isServiceRunning(VideoEncodeService.class))
        {
            if (pickerViewRef.get() != null && contextRef.get() != null) {
                pickerViewRef.get().showErrorDialog(contextRef.get().getResources().getString(R.string.alert_disable_video), true);
            }
        }

    }

    @Override
    public void requestPermissions() {
        // Uses the launcher registered in the constructor, so the answer arrives in
        // handlePermissionsResult rather than onActivityResult.
        PermissionHelper.requestPermissions(permissionLauncher, PermissionHelper.PermissionType.VIDEO);
    }

    @Override
    public void onMediaResult(Uri resultUri, boolean done) {}

    @Override
    public void openAppSettings() {
        if (pickerViewRef.get() != null && contextRef.get() != null) {
            pickerViewRef.get().hideOverlayIfShown();
        }
        // Opens this package's app-details page in system settings. FLAG_ACTIVITY_NEW_TASK lets a
        // context start it even when that context is not an Activity.
        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", contextRef.get().getPackageName(), null));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        contextRef.get().startActivity(intent);
    }

    @Override
    public void onMediaSelected(ArrayList list) {

        // Only the first item is used, matching setMaxSelection(1), and an empty list does
        // nothing. The item is cast to Uri and resolved to a file path before the check.
        if(contextRef.get()!=null && list.size()>0) {
            Uri videoUri = (Uri) list.get(0);
            String path = BitmapLoader.getRealPath(contextRef.get(),videoUri,new ErrorLogger());
            Log.i("mUri", videoUri + " path " + path);

            checkVideo(path);
        }

    }

    @Override
    public void onCloseClicked() {
        if (pickerViewRef.get() != null && contextRef.get() != null) {
            pickerViewRef.get().navigateBack();
        }
    }


    @Override
    public void onScrollStateChanged(int scrollState) {

    }

    @Override
    public void onScrolled(int dy) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled; other result codes return without any message.
        if(resultCode==Activity.RESULT_OK) {
            if (requestCode == pickVideoRequestCode) {
                if(applicationRef!=null && applicationRef.get()!=null && applicationRef.get().isPermissionGranted()) {
                    if (data != null && contextRef.get() != null) {
                        Uri videoUri = data.getData();
                        if (videoUri != null) {
                            contextRef.get().getApplicationContext().grantUriPermission("com.dalsarix.videowatermark", videoUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);

                            // URIs flagged by DensityUtils.isCloudUri are copied through
                            // UriPathTask with a progress dialog. Any other URI is resolved to a
                            // path and checked directly.
                            boolean inCloud = DensityUtils.isCloudUri(videoUri);

                            if (inCloud) {

                                importVideo(videoUri);
                            } else {
                                String path = BitmapLoader.getRealPath(contextRef.get(), videoUri, new ErrorLogger());
                                checkVideo(path);
                            }

                        } else {
                            if (pickerViewRef.get() != null) {
                                pickerViewRef.get().showErrorDialog(contextRef.get().getResources().getString(R.string.video_not_available), false);
                            }
                        }
                    }
                }
            }
            // The controller is refreshed, its selection is reset and media is reloaded. Photos is
            // then reopened if it was pending. All of this is skipped while the permission is
            // still missing.
            if (requestCode == permissionRequestCode) {
                if(applicationRef!=null && applicationRef.get()!=null && applicationRef.get().isPermissionGranted()) {
                    pickerController.refresh(refreshFlag, unsetValue, unsetValue);
                    pickerController.resetSelection(unsetValue, unsetValue);
                    pickerController.loadMedia();

                if (pendingPhotosPick) {
                    openGooglePhotos();
                }
            }

            }
        }
    }

    /**
     * Raw AsyncTask that copies a URI's content to a path with
     * ImageUtils.getPathFromInputStreamUri and shows percent progress in a dialog. It then hands
     * the path to checkVideo. Its typed helpers are reached through the raw doInBackground,
     * onPostExecute and onProgressUpdate overrides, which cast their arguments.
     */
    private class UriPathTask extends AsyncTask implements GetVideoProgress {
        private Uri uri;
        Dialog progressDialog;
        private TextView progressText;
        private ProgressBar progressBar;
        private TextView messageView;
        @Override
        public void onProgress(int progress) {
            Log.i("progress_callback", " progress " + progress);
            // Wrapping the text in a String[] keeps the runtime array type String[], so the cast
            // in onProgressUpdate holds. For example, 42 is published as {"42%"}. A bare string
            // would be packed into an Object[], and that cast would throw ClassCastException.
            this.publishProgress(new String[]{progress + "%"});
            progressBar.setProgress(progress);
        }

        private UriPathTask(Uri uri) {
            this.uri = uri;
        }

        /**
         * The task passes itself as the progress listener. The result is null when the copy
         * throws, and onPathResolved treats null as an unavailable video.
         */
        protected String resolvePathInBackground(String... params) {
            String videoPath = null;

            try {
                videoPath = ImageUtils.getPathFromInputStreamUri(contextRef.get(), uri, this);
            } catch (final Exception | Error ex) {
                ex.printStackTrace();
                ErrorLogger.log(ex, "Exception");

            }
            return videoPath;

        }

        protected void onPathResolved(String path) {
            super.onPostExecute(path);

            try {

                // Dismissed before either outcome. Exceptions and Errors raised here are only
                // logged.
                progressDialog.dismiss();
                if (path != null) {
                    checkVideo(path);
                } else {

                    if (pickerViewRef.get() != null) {
                        pickerViewRef.get().showErrorDialog(contextRef.get().getResources().getString(R.string.video_not_available), false);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                ErrorLogger.log(e, "Exception");

            } catch (Error e) {
                e.printStackTrace();
                ErrorLogger.log(e, "Exception");
            }

        }

        protected void updateProgressText(String... values) {
            super.onProgressUpdate(values);
            // Shows only the first value; onProgress always publishes exactly one.
            progressText.setText(values[0]);
        }

        protected Object doInBackground(Object[] params) {
            // importVideo calls execute(new String[0]), which passes the String[] as the whole
            // varargs array, so params is a String[] at runtime and this cast holds.
            return this.resolvePathInBackground((String[]) params);
        }

        protected void onPostExecute(Object result) {
            this.onPathResolved((String) result);
        }

        /**
         * Runs on the main thread before the copy starts. It builds the non-cancelable dialog,
         * with its button row hidden, that onProgress updates and onPathResolved dismisses.
         */
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = new Dialog(contextRef.get(), android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
            String message = contextRef.get().getResources().getString(R.string.download_video) + " " + contextRef.get().getResources().getString(R.string.please_wait);
            progressDialog.setContentView(R.layout.dialog_progress);
            progressDialog.setCancelable(false);


            progressText = progressDialog.findViewById(R.id.tv_progress_percent);
            // The percent text is pinned to the right edge, while the title below is centered and
            // loses that rule.
            RelativeLayout.LayoutParams progressTextLayoutParams = (RelativeLayout.LayoutParams) progressText.getLayoutParams();
            progressTextLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            progressText.setLayoutParams(progressTextLayoutParams);
            progressText.setText("");

            TextView titleView = progressDialog.findViewById(R.id.tv_title);
            titleView.setText(message);

            RelativeLayout.LayoutParams titleViewParams = (RelativeLayout.LayoutParams) titleView.getLayoutParams();
            titleViewParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            titleViewParams.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            titleView.setLayoutParams(titleViewParams);

            messageView = progressDialog.findViewById(R.id.tv_message);
            LinearLayout btnLayout = progressDialog.findViewById(R.id.layout_btns);
            btnLayout.setVisibility(View.GONE);
            messageView.setText(contextRef.get().getResources().getString(R.string.retrieving_video));
            progressBar = progressDialog.findViewById(R.id.progressBar);
            progressBar.setProgress(0);
            // The 0 to 100 range matches the percent values passed to onProgress.
            progressBar.setMax(100);
            progressDialog.show();
        }

        @Override
        protected void onProgressUpdate(Object[] values) {
            this.updateProgressText((String[]) values);
        }
    }

    /**
     * Does nothing once the context is gone, since onPreExecute builds the dialog from it.
     */
    public void importVideo(Uri videoUri) {
        if (contextRef.get() != null) {
            UriPathTask task = new UriPathTask(videoUri);
            task.execute(new String[0]);
        }
    }


    @Override
    public void onDestroy() {

        // Nulling activityRef lets onVideoChecked drop a check still in flight. If the activity
        // was already collected, the reference object stays in place with get() returning null,
        // which that check also covers.
        if(activityRef.get()!=null)
        {
            activityRef.clear();
            activityRef=null;
        }

        if(pickerViewRef.get()!=null)
        {
            pickerViewRef.clear();
            pickerViewRef=null;
        }

        stopVideoCheckThread();

    }
    public void stopVideoCheckThread(){
        if (videoCheckThread != null && videoCheckThread.isAlive()) {
            // quitSafely still runs the checks that are already due. Their results post to
            // mainHandler and reach onVideoChecked, which returns early after onDestroy.
            videoCheckThread.quitSafely();
        }
    }
    public void startVideoCheckThread(){
        // The isAlive guard keeps a running thread from being started twice. getLooper() waits
        // until the started thread has its looper, so backgroundHandler is usable when this
        // returns.
        if (videoCheckThread != null && !videoCheckThread.isAlive()) {
            videoCheckThread.start();
            backgroundHandler = new Handler(videoCheckThread.getLooper());
            mainHandler = new Handler(Looper.getMainLooper());
        }
    }
/**
 * Matches serviceClass's name against each service ActivityManager lists; Integer.MAX_VALUE sets
 * no limit on that list. Returns false when the activity is gone or nothing matches.
 */
public boolean isServiceRunning(Class<?> serviceClass) {
        if(activityRef.get()!=null) {
            ActivityManager manager = (ActivityManager) activityRef.get().getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
            for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                if (serviceClass.getName().equals(service.service.getClassName())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Runs on videoCheckThread, so the blocking metadata read stays off the main thread. Only the
     * boolean and the path are posted back.
     */
    private void checkVideoOnWorker(final String savePath) {
        final boolean hasVideo = hasVideoTrack(savePath);
        mainHandler.post(() -> {
            onVideoChecked(hasVideo,savePath);
        });
    }

    private void onVideoChecked(boolean hasVideo,String savePath)
    {
        // A picker destroyed while the check ran drops the result.
        if (activityRef == null || activityRef.get() == null)
            return;
        Context context =contextRef.get();
        Activity activity =activityRef.get();
        final PickerView mediaPickerView=pickerViewRef.get();


        // Both branches finish the picker after starting the next screen. For example, a builder
        // without setTemplateId leaves -1, so the path goes to AddWatermarkVideo with templateId
        // -1.
        if (hasVideo) {
            if (templateId == 0) {
                Intent templatesIntent = new Intent(context, TemplatesActivity.class);
                // TemplatesActivity gets the path under "path", whereas AddWatermarkVideo gets it
                // under "videoPath" along with "templateId".
                templatesIntent.putExtra("path", savePath);
                context.startActivity(templatesIntent);
                activity.finish();
            } else {
                Intent editTemplateIntent = new Intent(context, AddWatermarkVideo.class);
                editTemplateIntent.putExtra("templateId", templateId);
                editTemplateIntent.putExtra("videoPath", savePath);
                context.startActivity(editTemplateIntent);
                activity.finish();
            }
        } else {
            if (mediaPickerView!=null) {
                mediaPickerView.showErrorDialog(contextRef.get().getResources().getString(R.string.video_not_available), false);
            }

        }
    }

    /**
     * The map is not read; like onPermissionsResult, this only notifies the controller that a
     * result arrived.
     */
    private void handlePermissionsResult(Map map)
    {
        if (pickerController != null) {
            pickerController.onPermissionsResult();
        }
    }
}
