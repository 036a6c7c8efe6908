/*
 * Lets the user place one watermark image over a video, preview it with a chosen motion mode, and
 * hand the placement to VideoEncodeService for encoding. onCreate runs init, which reads the
 * video's size, rotation and length; ResizeVideoTask then sizes the preview and starts
 * LoadWatermarkTask, which builds, crops and saves the watermark bitmap before addWatermarkView
 * places it as the container's single AnimatedView. The preview button runs startPreview and
 * playWatermarkAnimation on that first child. The apply button maps the child's on-screen box into
 * video pixels, saves a possibly tinted copy of the image and starts the service, and
 * progressReceiver follows the service's broadcasts until it opens ShareActivity on completion.
 * Most methods read watermarkContainer.getChildAt(0), so they expect the watermark view to exist
 * already.
 */
package com.dalsarix.videowatermark.video;

import common.AppResources;
import common.StickerStore;

import utils.BitmapLoader;
import utils.DensityUtils;
import utils.ImageSaver;
import utils.PermissionHelper;

import params.WatermarkParams;

import watermarkview.AnimatedView;
import watermarkview.WatermarkComponentInfo;

import listener.ColorChangeListener;

import logging.ErrorLogger;

import template.PosterViewResourceBuilder;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Size;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.bumptech.glide.Glide;
import com.msl.libffmpeg.FFmpeg;
import com.dalsarix.videowatermark.R;
import com.dalsarix.videowatermark.create.GuidelineImageView;
import com.dalsarix.videowatermark.main.JniUtils;
import com.dalsarix.videowatermark.utility.ImageUtils;
import com.dalsarix.videowatermark.video_service.VideoEncodeService;
import com.dalsarix.videowatermark.video_service.VideoProperty;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import uz.shift.colorpicker.LineColorPicker;

import yuku.ambilwarna.AmbilWarnaDialog;

/**
 * Acts as the listener for the watermark view's touch, rotate, scale, centering and color
 * callbacks and for both seek bars. Its onClick handles the two color button ids, and as the
 * StickerStore it writes sticker bitmaps to storage.
 */
@SuppressWarnings("all")
public class AddWatermarkVideo extends AppCompatActivity implements AnimatedView.WatermarkViewListener,
        SeekBar.OnSeekBarChangeListener, OnClickListener, StickerStore {
    /**
     * Holds the watermark view. addWatermarkView adds a child only while it is empty, and the
     * preview, slide, color and encode code all work on child 0, so that child has to be in place
     * before any of them runs.
     */
    RelativeLayout watermarkContainer;
    private GuidelineImageView guidelineView;
    private ImageButton backButton;
    CustomAdapter spinnerAdapter;
    /**
     * Captured from the VideoView either by onPrepared or by the first completion. While it is
     * null the preview button shows the error dialog, and the mute and unmute buttons only log the
     * failed call.
     */
    MediaPlayer mediaPlayer;
    private Spinner modeSpinner;
    String[] modeNames;
    boolean bordersVisible = true;
    boolean bordersHidden = false;
    /**
     * Eleven drawables handed to CustomAdapter together with modeNames. The spinner position
     * picked from them becomes modeIndex, which playWatermarkAnimation switches on as cases 0 to
     * 10 and startVideoEncode sends to the encoder as the mode.
     */
    int[] iconResIds = {R.drawable.blank_wm, R.drawable.overlay_center, R.drawable.overlay_fade_in,
            R.drawable.overlay_fade_out, R.drawable.watermark_center_off, R.drawable.diagonal_from_top_left,
            R.drawable.diagonal_from_bottom_left, R.drawable.diagonal_from_top_right,
            R.drawable.diagonal_from_bottom_right, R.drawable.scroll_right, R.drawable.scroll_left};
    /**
     * Set when applyClickListener registers progressReceiver on the application context, so
     * onDestroy unregisters only a receiver that was actually registered and does not hit the
     * error for an unknown receiver.
     */
    boolean receiverRegistered = false;
    Uri videoUri;

    /**
     * Both point at the same private preferences file. They hold the SuccessFiles and FailedFiles
     * counters that progressReceiver updates and writes into failure reports; onCreate opens them
     * only after init has run.
     */
    SharedPreferences.Editor prefsEditor;
    SharedPreferences prefs;
    /**
     * Path of the source video from the launching intent. init shows the fatal dialog and stops
     * when it is missing, applyClickListener does the same, and startVideoEncode sends it as the
     * input path.
     */
    private String videoPath = null;
    private VideoViewCustom videoView;
    /**
     * Path of the last watermark PNG written by saveWatermarkImage. addWatermarkView decodes it
     * for its size, renderWatermarkAndEncode reads it as its source image and startVideoEncode
     * sends it as the watermark path.
     */
    private String outputPath = "";
    private LoadWatermarkTask loadTask = null;
    private float windowWidth;
    /**
     * Width limit for building the watermark bitmap. init sets it to the window width, and each
     * failed LoadWatermarkTask run shrinks it to 80% before the next attempt.
     */
    private float watermarkSize = 512;
    private RelativeLayout rootLayout, videoContainer, controlsLayout, blockingPanel, playPanel;
    private float containerWidth;
    /**
     * Height left for the video preview: the window height minus 251 dp of controls and the status
     * bar height, computed in init and used both for the preview fit and as the watermark's height
     * limit.
     */
    private float availableHeight;
    private TextView timeText, progressText;
    private float windowHeight;
    private int retryCount = 0;
    private final int notificationId = 110;
    ErrorLogger logger;
    /**
     * True when no rest position is stored. saveSelectionPosition stores the watermark's x and y
     * and clears it; restoreSelection moves the view back and sets it again, so a single saved
     * position survives repeated preview starts.
     */
    private boolean needsSavePosition = true;
    private float savedX;
    private float savedY;
    /**
     * Video frame size after applying rotation, in video pixels. collectWatermarkParams scales
     * preview coordinates by these over videoDisplayWidth and videoDisplayHeight, and
     * ResizeVideoTask fits them into the preview space.
     */
    private float videoWidth;
    private int templateId;
    private float videoHeight;
    private ProgressBar progressBar;
    /**
     * Whole seconds of the video, truncated, so 125500 ms gives 125. startVideoEncode sends it as
     * the duration and PlaybackTimerTask turns it back into milliseconds for its stop check.
     */
    private long durationSeconds;
    private String durationText;
    /**
     * Each VideoProperty built by startVideoEncode is appended here before the service is started
     * or the info dialog is shown.
     */
    private List watermarkList;
    private Button applyButton;
    /**
     * Built by showProgressDialog. progressReceiver reads its message view and dismisses it, so it
     * has to exist before the service sends its first broadcast; startVideoEncode shows it right
     * after starting the service.
     */
    private Dialog progressDialog;
    private CheckBox optionCheckBox;
    private FFmpeg ffmpeg;
    private View dimView;
    private LineColorPicker colorPicker;
    /**
     * watermarkColor is the last solid color applied and seeds both the palette selection and the
     * color picker dialog. modeIndex is the selected spinner position, read by the preview and the
     * encode paths.
     */
    private int watermarkColor = Color.parseColor("#ffffff"), modeIndex;
    private String pendingText;
    /**
     * Cropped watermark from LoadWatermarkTask. renderWatermarkAndEncode saves it unchanged unless
     * the view's color type is white, and onDestroy recycles it and clears the reference.
     */
    private Bitmap watermarkBitmap = null;
    /**
     * imageWidth and imageHeight are the saved watermark's pixel size. videoDisplayWidth and
     * videoDisplayHeight are the preview size set by ResizeVideoTask. paddingPx is the 25 dp inset
     * between the AnimatedView's edge and the box its image is drawn in.
     */
    private float imageWidth, imageHeight, videoDisplayWidth, videoDisplayHeight, paddingPx, videoRotation;
    private Button resetButton, playButton, muteButton;
    private EditText startTimeInput, endTimeInput;
    /**
     * The slide methods store their first leg's start and end here. The inner listeners use locals
     * of the same names, so these fields keep the first leg's values after the second leg starts.
     */
    float startX = 0f, startY = 0f, endX = 0f, endY = 0f;
    private float defaultSize = 30f;
    private float unsetFloat = -1;
    /**
     * isStopped is true while no preview plays and ends the PlaybackTimerTask loop. autoMute makes
     * the next preview start muted; it is cleared once used and set again after a completed
     * encode.
     */
    private boolean isStopped = true, autoMute = true;
    private Typeface typeface;
    /**
     * Set by readVideoMetadata when the width or height is odd and sent to the encoder with each
     * VideoProperty.
     */
    private boolean hasOddDimensions = false;
    /**
     * hueSeekBar is bound to the seek_Size_text view and drives hue progress; alphaSeekBar drives
     * opacity in percent from 0 to 100.
     */
    private SeekBar hueSeekBar, alphaSeekBar;
    /**
     * Thirty palette entries, parsed into ints by init and handed to colorPicker in this order.
     */
    private final String[] colorHexValues = {"#ffffff", "#cccccc", "#999999", "#666666", "#333333", "#000000",
            "#ffee90", "#ffd700", "#daa520", "#b8860b", "#7C5B07", "#ccff66", "#adff2f", "#00fa9a",
            "#00ff7f", "#00ff00", "#32cd32", "#3cb371", "#99cccc", "#66cccc", "#339999",
            "#669999", "#006666", "#336666", "#ffcccc", "#ff9999", "#ff6666", "#ff3333",
            "#ff0033", "#cc0033"};
    /**
     * Current mute state of the preview player; progressReceiver passes it to ShareActivity when
     * an encode completes.
     */
    private boolean muted = true;
    /**
     * Receives the service's broadcasts on the myBroadcastWatermark action. Each carries a
     * progress int, a time string, the output path and Uri, and on failure an error message; the
     * progress bar is updated first, then the time string decides between failure, in-progress and
     * completion handling.
     */
    private final BroadcastReceiver progressReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {

            Bundle extras = intent.getExtras();
            if (extras != null) {
                int progress = extras.getInt("progress");
                String time = extras.getString("time");
                String pathVideo = extras.getString("pathVideo");
                Uri uri = extras.getParcelable("videoUri");
                progressBar.setProgress(progress);

                // The literal Failed in the time extra marks a failed encode. A No space left on
                // device message gets a short dialog without a report button and changes no
                // counters.
                if (time.equals("Failed")) {
                    String errorMessage = extras.getString("errorMessage");
                    if (errorMessage.contains("No space left on device")) {
                        showErrorReportDialog(getResources().getString(R.string.episodic_disk_full), "", errorMessage, false);
                    } else {
                        // Other failures add one to FailedFiles with a synchronous commit, close
                        // the progress dialog and delete the partial output file before the report
                        // is built.
                        int failedFiles = prefs.getInt("FailedFiles", 0);
                        int successFiles = prefs.getInt("SuccessFiles", 0);
                        failedFiles++;
                        prefsEditor.putInt("FailedFiles", failedFiles);
                        prefsEditor.commit();
                        progressDialog.dismiss();
                        deleteFile(Uri.parse(pathVideo));

                        // Builds the diagnostic text from the input path, whether that file exists
                        // and is readable, the output directory's existence and access rights,
                        // both file counters and the raw error message. The text is logged and
                        // also becomes the body of the report email.
                        String sInputFilePath = videoPath;
                        File outputFileDirectory = new File(AppResources.getOutputDirectory(), "VideoWatermark");
                        String output_file_detail = "Input Path " + sInputFilePath + " Output Dir: " + outputFileDirectory.getAbsolutePath() + "\n";
                        if (sInputFilePath != null && !sInputFilePath.equals("")) {
                            File inputFile = new File(sInputFilePath);
                            if (inputFile.exists()) {
                                output_file_detail += " Input File Exists: " + inputFile.exists() + "\n Input File is Readable: " + inputFile.canRead();
                            } else {
                                output_file_detail += " Input File not Exists: " + sInputFilePath;
                            }
                        } else {
                            output_file_detail += " Can't create input file object. ";
                        }

                        if (outputFileDirectory.exists()) {
                            output_file_detail += "\n Output Directory Exists: " + outputFileDirectory.exists() + "\n Output Directory is Readable: " + outputFileDirectory.canRead() +
                                    "\n Output Directory is Writable: " + outputFileDirectory.canWrite();
                        } else {
                            output_file_detail += "\n Output Directory not Exists: " + outputFileDirectory.getAbsolutePath();
                        }
                        output_file_detail += "\n" + getResources().getString(R.string.episodic_no_of_files_failed) + " " +
                                failedFiles + "\n" + getResources().getString(R.string.episodic_no_of_files_created) + " " + successFiles
                                + "\n\n" + errorMessage;

                        ErrorLogger.logException(new RuntimeException(), output_file_detail);
                        showErrorReportDialog(getResources().getString(R.string.episodic_Sorry),
                                getResources().getString(R.string.episodic_the_application_failed_with_an_unknown_error),
                                output_file_detail, true);
                    }
                } else {
                    // Percent strings are replaced by the broadcast's integer progress, so
                    // progress 42 shows 42%. Any other string switches the dialog title to the
                    // encoding text and centers the progress text; comparing the current title
                    // first makes that switch happen once.
                    if (time.contains("%")) {
                        time = progress + "%";
                    } else {
                        if (!((TextView) progressDialog.findViewById(R.id.message)).getText().toString().equals(getResources().getString(R.string.ed8_encoding_mode))) {
                            Log.i("SingleUpdate", "SingleUpdate");
                            ((TextView) progressDialog.findViewById(R.id.message)).setText(getResources().getString(R.string.ed8_encoding_mode));
                            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) progressText.getLayoutParams();
                            params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                            params.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                            progressText.setLayoutParams(params);
                        }
                    }
                    progressText.setText(time);
                    // Completion needs both the completed string and progress 100. It counts a
                    // success, sets autoMute so the next preview starts muted, and opens
                    // ShareActivity with the output Uri, its file path and the mute state.
                    if (time.equals(getResources().getString(R.string.ed8_completed)) && progress == 100) {
                        int successFiles = prefs.getInt("SuccessFiles", 0);
                        successFiles = successFiles + 1;
                        prefsEditor.putInt("SuccessFiles", successFiles);
                        prefsEditor.commit();
                        progressText.setText(getResources().getString(R.string.ed8_completed));
                        progressDialog.dismiss();
                        autoMute = true;
                        Intent sendScreen = new Intent(AddWatermarkVideo.this, ShareActivity.class);
                        sendScreen.setData(uri);
                        sendScreen.putExtra("WhichActivity", "watermark");
                        sendScreen.putExtra("uri", pathVideo);
                        sendScreen.putExtra("isImage", false);
                        sendScreen.putExtra("isMediaPlayerMuted", muted);
                        startActivity(sendScreen);
                    }
                }
            }
        }
    };
    /**
     * Starts an encode. prepareForEncoding hides the border and controls, and resetPlayback stops
     * any preview and moves the watermark back to its saved spot, so collectWatermarkParams reads
     * the placed position rather than an animated start position.
     */
    View.OnClickListener applyClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            prepareForEncoding();
            resetPlayback();

            final WatermarkParams newParams = collectWatermarkParams();

            // The receiver is registered only when the service is not already running, which is
            // also the only case in which startVideoEncode starts a new encode rather than showing
            // the info dialog.
            boolean isMyServiceRunning = isServiceRunning(VideoEncodeService.class);
            if (!isMyServiceRunning) {
                receiverRegistered = true;
                ContextCompat.registerReceiver(getApplicationContext(), progressReceiver,
                        new IntentFilter("myBroadcastWatermark"), ContextCompat.RECEIVER_NOT_EXPORTED);
            }
            if (videoPath != null) {
                // Mode 0 encodes with a start of 0 and an end of 8, matching its fixed preview.
                // Other modes use the two text fields, with an empty start read as 0; the end
                // field is parsed as it stands.
                if (modeIndex == 0) {
                    renderWatermarkAndEncode(outputPath, newParams, 0, 8);

                } else {
                    String startSeconds = startTimeInput.getText().toString();
                    if (TextUtils.isEmpty(startSeconds)) startSeconds = String.valueOf(0);
                    String endSeconds = endTimeInput.getText().toString();

                    renderWatermarkAndEncode(outputPath, newParams, Integer.parseInt(startSeconds),
                            Integer.parseInt(endSeconds));
                }
            } else {
                showFatalErrorDialog();
            }
        }
    };

    /**
     * Replaces any animation on the container's first child with a linear TranslateAnimation that
     * repeats without end. Every caller passes ABSOLUTE pixel offsets measured from the view's
     * current x and y, and repeatMode is Animation.RESTART (1) or REVERSE (2) as chosen in
     * startPreview.
     */
    private void animateWatermark(int id, long startOffset, long duration, int repeatMode, int fromXType, float fromXValue,
                                  int toXType, float toXValue, int fromYType, float fromYValue, int toYType, float toYValue) {
        View imgView = (AnimatedView) watermarkContainer.getChildAt(0);
        imgView.setAnimation(null);
        TranslateAnimation anim = new TranslateAnimation(fromXType, fromXValue, toXType, toXValue, fromYType, fromYValue, toYType, toYValue);
        anim.setDuration(duration);
        anim.setRepeatCount(Animation.INFINITE);
        anim.setStartOffset(startOffset);
        anim.setRepeatMode(repeatMode);
        LinearInterpolator interpolator = new LinearInterpolator();
        anim.setInterpolator(interpolator);
        anim.setFillAfter(true);
        anim.setFillEnabled(true);
        imgView.startAnimation(anim);
    }

    /**
     * Two-phase vertical slide. The first leg takes 30% of duration, the second leg and the loop
     * take the remaining 40% each. Example: duration 10000 gives firstLegDuration = 3000 and
     * secondLegDuration = 4000.
     */
    final void slideInFromTop(long offset, long duration, int repeat, float unitsWidth, float unitsHeight, float resizedImageWidth, float resizedImageHeight, float left, float wmtop, float offSetX, float offSetY) {
        long sixtyPercent = (long) (duration * 0.6);
        long firstLegDuration = sixtyPercent / 2;
        long secondLegDuration = duration - sixtyPercent;

        // unitsHeight arrives as the image box's bottom inside the view, so startY puts the
        // image's lower edge at the container's top and startX puts its left edge at x 0. The
        // first leg then moves it down by the container height plus the image height.
        View child = watermarkContainer.getChildAt(0);

        startX = 0f - left;
        startY = 0f - unitsHeight;
        endX = startX;
        endY = watermarkContainer.getHeight() + resizedImageHeight;

        child.setX(startX);
        child.setY(startY);
        AnimatedView iv = (AnimatedView) child;
        iv.clearAnimation();
        Animation animTop = new TranslateAnimation(Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 0f,
                Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, endY);
        animTop.setDuration(firstLegDuration);
        animTop.setInterpolator(new LinearInterpolator());
        animTop.setStartOffset(offset);
        // The first leg's translation is dropped when it ends; its listener then starts the second
        // leg from the view's own position.
        animTop.setFillAfter(false);
        final Animation finalAnimBottom = animTop;
        final AnimatedView finalIv = iv;
        animTop.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {


                // These locals shadow the fields of the same name. resetAnimation receives them
                // together with the finished first leg, then ResizeAnimation runs from them for
                // secondLegDuration.
                float startX = 0f - unitsWidth;
                float startY = 0f - wmtop;
                float endX = left + resizedImageWidth / 2;
                float endY = wmtop + resizedImageHeight / 2;
                finalIv.resetAnimation(startX, startY, endX, endY, finalAnimBottom);


                ResizeAnimation map = new ResizeAnimation(finalIv, startX, startY, endX, endY);
                map.setDuration(secondLegDuration);
                // The second leg adds the first leg's length to the original offset. The chain
                // starts the delay from scratch rather than continuing from the first leg's end
                // time.
                map.setStartOffset(offset + firstLegDuration);
                map.setFillEnabled(true);
                map.setFillAfter(true);
                map.setInterpolator(new LinearInterpolator());
                map.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // After the second leg the view's animation resources are reset and the
                        // loop starts: a vertical move by the image height plus half of offSetY,
                        // repeating with the caller's repeat mode.
                        finalIv.resetAllAnimationResources(unitsWidth, unitsHeight,
                                resizedImageWidth, resizedImageHeight, left, wmtop, offSetX, offSetY, left, wmtop, 0);

                        animateWatermark(-9, offset + firstLegDuration, secondLegDuration, repeat, Animation.ABSOLUTE, 0,
                                Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, resizedImageHeight + offSetY / 2);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                finalIv.startAnimation(map);

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        iv.startAnimation(animTop);
    }

    /**
     * Upward counterpart of slideInFromTop with the same split of duration. startY puts the
     * image's top edge at the container's bottom, the first leg moves it up by the container
     * height plus the image height, and the final loop moves up by the image height plus half of
     * offSetY.
     */
    final void slideInFromBottom(long offset, long duration, int repeat, float unitsWidth, float unitsHeight, float resizedImageWidth, float resizedImageHeight, float left, float wmtop, float offSetX, float offSetY) {
        long sixtyPercent = (long) (duration * 0.6);
        long firstLegDuration = sixtyPercent / 2;
        long secondLegDuration = duration - sixtyPercent;

        View child = watermarkContainer.getChildAt(0);

        startX = 0f - left;
        startY = watermarkContainer.getHeight() - wmtop;
        endX = startX;
        endY = 0 - watermarkContainer.getHeight() - resizedImageHeight;

        child.setX(startX);
        child.setY(startY);
        AnimatedView iv = (AnimatedView) child;
        iv.clearAnimation();
        Animation animTop = new TranslateAnimation(Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, endY);
        animTop.setDuration(firstLegDuration);
        animTop.setStartOffset(offset);
        animTop.setInterpolator(new LinearInterpolator());
        animTop.setFillAfter(false);
        final Animation finalAnimBottom = animTop;
        final AnimatedView finalIv = iv;
        animTop.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                float startX = 0f - unitsWidth;
                float startY = 0f - unitsHeight;
                float endX = left + resizedImageWidth / 2;
                float endY = wmtop + resizedImageHeight / 2;
                finalIv.resetAnimation(startX, startY, endX, endY, finalAnimBottom);


                ResizeAnimation map = new ResizeAnimation(finalIv, startX, startY, endX, endY);
                map.setDuration(secondLegDuration);
                map.setFillEnabled(true);
                map.setFillAfter(true);
                map.setStartOffset(offset + firstLegDuration);
                map.setInterpolator(new LinearInterpolator());
                map.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        finalIv.resetAllAnimationResources(unitsWidth, unitsHeight,
                                resizedImageWidth, resizedImageHeight, left, wmtop, offSetX, offSetY, left, wmtop, 0);

                        animateWatermark(-10, offset + firstLegDuration, secondLegDuration, repeat, Animation.ABSOLUTE, 0,
                                Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0 - resizedImageHeight - offSetY / 2);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                finalIv.startAnimation(map);

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        iv.startAnimation(animTop);
    }

    /**
     * Places the view at x equal to the container width minus unitsWidth and y equal to minus
     * unitsHeight, then runs three stages: a vertical move of rtDuration by the container height
     * plus the image height, a ResizeAnimation of rtDuration starting at offset plus rbDuration,
     * and a repeating diagonal move of rbDuration by the image size plus the offsets, starting at
     * offset plus rbDuration plus rtDuration.
     */
    final void slideInFromTopRight(long offset, long duration, int repeat, long rtDuration, long rbDuration, float unitsWidth, float unitsHeight, float resizedImageWidth, float resizedImageHeight, float left, float wmtop, float offSetX, float offSetY) {

        View child = watermarkContainer.getChildAt(0);


        startX = watermarkContainer.getWidth() - unitsWidth;
        startY = 0f - unitsHeight;
        endX = 0f - left;
        endY = watermarkContainer.getHeight() + resizedImageHeight;

        child.setX(startX);
        child.setY(startY);
        AnimatedView iv = (AnimatedView) child;
        iv.clearAnimation();
        Animation animTopRight = new TranslateAnimation(Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, endY);
        animTopRight.setDuration(rtDuration);
        animTopRight.setInterpolator(new LinearInterpolator());
        animTopRight.setStartOffset(offset);
        animTopRight.setFillAfter(false);
        final Animation finalAnimTopRight = animTopRight;
        final AnimatedView finalIv = iv;
        animTopRight.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {


                float startX = 0f - left;
                float startY = 0f - wmtop;
                float endX = 0f - unitsWidth;
                float endY = left + resizedImageHeight / 2;
                finalIv.resetAnimation(startX, startY, endX, endY, finalAnimTopRight);


                ResizeAnimation map = new ResizeAnimation(finalIv, startX, startY, endX, endY);
                map.setDuration(rtDuration);
                map.setFillEnabled(true);
                map.setFillAfter(true);
                map.setStartOffset(offset + rbDuration);
                map.setInterpolator(new LinearInterpolator());
                map.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {

                        finalIv.resetAllAnimationResources(unitsWidth, unitsHeight,
                                resizedImageWidth, resizedImageHeight, left, wmtop, offSetX, offSetY, unitsWidth, wmtop, unitsWidth);
                        animateWatermark(-5, offset + rbDuration + rtDuration, rbDuration, repeat, Animation.ABSOLUTE, offSetX / 2,
                                Animation.ABSOLUTE, resizedImageWidth + offSetX, Animation.ABSOLUTE, wmtop / 2, Animation.ABSOLUTE, resizedImageHeight + offSetY);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                finalIv.startAnimation(map);

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        iv.startAnimation(animTopRight);
    }

    /**
     * Same three stages as slideInFromTopRight, except that the view starts at y equal to the
     * container height minus wmtop and the first leg moves it up by the container height plus the
     * image height.
     */
    final void slideInFromBottomRight(long offset, long duration, int repeat, long rtDuration, long rbDuration, float unitsWidth, float unitsHeight, float resizedImageWidth, float resizedImageHeight, float left, float wmtop, float offSetX, float offSetY) {

        View child = watermarkContainer.getChildAt(0);

        startX = watermarkContainer.getWidth() - unitsWidth;
        startY = watermarkContainer.getHeight() - wmtop;
        endX = 0f - left;
        endY = 0 - watermarkContainer.getHeight() - resizedImageHeight;

        child.setX(startX);
        child.setY(startY);
        AnimatedView iv = (AnimatedView) child;
        iv.clearAnimation();
        Animation animBottomRight = new TranslateAnimation(Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 0f,
                Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, endY);
        animBottomRight.setDuration(rtDuration);
        animBottomRight.setInterpolator(new LinearInterpolator());
        animBottomRight.setStartOffset(offset);
        animBottomRight.setFillAfter(false);
        final Animation finalAnimBottom = animBottomRight;
        final AnimatedView finalIv = iv;
        animBottomRight.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {


                float startX = 0f - unitsWidth;
                float startY = 0f - wmtop;
                float endX = 0f - left;
                float endY = left + resizedImageHeight / 2;
                finalIv.resetAnimation(startX, startY, endX, endY, finalAnimBottom);


                ResizeAnimation map = new ResizeAnimation(finalIv, startX, startY, endX, endY);
                map.setDuration(rtDuration);
                map.setFillEnabled(true);
                map.setFillAfter(true);
                map.setStartOffset(offset + rbDuration);
                map.setInterpolator(new LinearInterpolator());
                map.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        finalIv.resetAllAnimationResources(unitsWidth, unitsHeight,
                                resizedImageWidth, resizedImageHeight, left, wmtop, offSetX, offSetY, unitsWidth, wmtop, unitsWidth);
                        animateWatermark(-7, offset + rbDuration + rtDuration, rbDuration, repeat, Animation.ABSOLUTE, offSetX / 2,
                                Animation.ABSOLUTE, resizedImageWidth + offSetX, Animation.ABSOLUTE, wmtop / 2, Animation.ABSOLUTE, resizedImageHeight + offSetY);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                finalIv.startAnimation(map);

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        iv.startAnimation(animBottomRight);
    }

    /**
     * Blocking error dialog whose only button closes the screen. It is used when the video path or
     * metadata is missing, when the watermark cannot be built or saved, and when the apply step
     * finds no video path.
     */
    private void showFatalErrorDialog() {
        final Dialog deleteDialog = new Dialog(AddWatermarkVideo.this, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
        deleteDialog.setContentView(R.layout.ed8_dialog_file_operations_report);
        deleteDialog.setCancelable(false);

        TextView positiveButton, msg;

        positiveButton = deleteDialog.findViewById(R.id.message);
        msg = deleteDialog.findViewById(R.id.text);

        positiveButton.setTypeface(typeface);
        msg.setTypeface(typeface);

        Button dialogOkayButton = deleteDialog.findViewById(R.id.okay_button);
        dialogOkayButton.setTypeface(typeface);
        dialogOkayButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteDialog.dismiss();
                finish();
            }
        });


        deleteDialog.show();
    }

    /**
     * The report button's email carries the diagnostic text and device info.
     * Both buttons cancel notification 110; exit also closes the screen.
     */
    private void showErrorReportDialog(String messageStr, final String reportStr, final String output_file_detail, boolean showReportButton) {
        // The okay button is relabelled as exit and the cancel button as report, so the two
        // listeners below act under those labels.
        final Dialog reportDialog = new Dialog(AddWatermarkVideo.this, android.R.style.Theme_DeviceDefault_Dialog);
        reportDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        reportDialog.setCancelable(true);
        reportDialog.setContentView(R.layout.ed8_dialog_report_error);

        TextView positiveButton, msg;

        positiveButton = reportDialog.findViewById(R.id.message);
        msg = reportDialog.findViewById(R.id.text);

        positiveButton.setTypeface(typeface);
        msg.setTypeface(typeface);
        msg.setText(messageStr);

        Button dialogOkayButton = reportDialog.findViewById(R.id.okay_button);
        final Button dialogCancelButton = reportDialog.findViewById(R.id.cancel_button);

        dialogOkayButton.setTypeface(typeface);
        dialogCancelButton.setTypeface(typeface);
        dialogOkayButton.setText(getResources().getString(R.string.episodic_exit));
        dialogCancelButton.setText(getResources().getString(R.string.episodic_report_issue));
        dialogOkayButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                reportDialog.dismiss();
                finish();
                NotificationManager notificationManager = (NotificationManager)
                        getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);

                notificationManager.cancel(notificationId);
            }
        });
        dialogCancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                reportDialog.dismiss();
                NotificationManager notificationManager = (NotificationManager)
                        getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.cancel(notificationId);
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                emailIntent.setData(Uri.parse("mailto:"));
                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{getResources().getString(R.string.episodic_email_id)});
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.ed8_gallery_app_name) + " V2.4 16");
                emailIntent.putExtra(Intent.EXTRA_TEXT, reportStr + "\n\n" + output_file_detail + "\n\n" +
                        getResources().getString(R.string.ed8_billing_info_with_colon) + "\n" +
                        DensityUtils.getDeviceInfo(AddWatermarkVideo.this));
                // On a device with no app for mailto links the exception is only logged; the
                // dialog has already been dismissed.
                try {
                    startActivity(emailIntent);
                } catch (ActivityNotFoundException ex) {
                    if (logger != null) {
                        logger.logException(ex, "Exception");
                    }
                }
            }
        });

        // When reporting is not offered only the exit button stays visible, as in the disk-full
        // case.
        if (!showReportButton) {
            dialogOkayButton.setText(getResources().getString(R.string.episodic_exit));
            dialogCancelButton.setVisibility(View.GONE);
        } else {
            dialogCancelButton.setVisibility(View.VISIBLE);
        }
        reportDialog.show();
    }

    /**
     * Error dialog that only closes itself and leaves the screen open; shown when the preview
     * cannot start or fails while starting.
     */
    private void showErrorDialog() {
        final Dialog deleteDialog = new Dialog(AddWatermarkVideo.this, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
        deleteDialog.setContentView(R.layout.ed8_dialog_file_operations_report);

        deleteDialog.setCancelable(false);

        TextView positiveButton, msg;

        positiveButton = deleteDialog.findViewById(R.id.message);
        msg = deleteDialog.findViewById(R.id.text);

        positiveButton.setTypeface(typeface);
        msg.setTypeface(typeface);

        Button dialogOkayButton = deleteDialog.findViewById(R.id.okay_button);
        dialogOkayButton.setTypeface(typeface);
        dialogOkayButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteDialog.dismiss();
            }
        });
        deleteDialog.show();
    }

    /**
     * Explains why the notification permission is needed and asks for it once dismissed.
     * showProgressDialog opens it when the system says a rationale should be shown.
     */
    private void showPermissionRationaleDialog() {
        final Dialog deleteDialog = new Dialog(AddWatermarkVideo.this);
        deleteDialog.setContentView(R.layout.ed8_dialog_askto_export_images);

        deleteDialog.setCancelable(false);

        TextView positiveButton, msg;
        positiveButton = deleteDialog.findViewById(R.id.dialog_title);
        msg = deleteDialog.findViewById(R.id.dialog_message);

        positiveButton.setTypeface(typeface);
        msg.setTypeface(typeface);

        positiveButton.setText(getResources().getString(R.string.proccess_is_not_done));
        msg.setText(getResources().getString(R.string.notificaiton_permission_needed_for_the_process));

        Button okButton = deleteDialog.findViewById(R.id.button2);
        okButton.setTypeface(typeface);
        okButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteDialog.dismiss();
                requestNotificationPermission();
            }
        });
        deleteDialog.show();
    }

    /**
     * Shown by startVideoEncode instead of starting a second encode while the service is running;
     * its text comes from the layout.
     */
    private void showInfoDialog() {
        final Dialog deleteDialog = new Dialog(AddWatermarkVideo.this, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
        deleteDialog.setContentView(R.layout.ed8_dialog_show_info);

        deleteDialog.setCancelable(false);

        TextView positiveButton, msg;

        positiveButton = deleteDialog.findViewById(R.id.message);
        msg = deleteDialog.findViewById(R.id.text);

        positiveButton.setTypeface(typeface);
        msg.setTypeface(typeface);

        Button dialogOkayButton = deleteDialog.findViewById(R.id.okay_button);
        dialogOkayButton.setTypeface(typeface);
        dialogOkayButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteDialog.dismiss();
            }
        });


        deleteDialog.show();
    }

    /**
     * Shown by handleFfmpegLoad on failure; its button closes the screen.
     */
    private void showPermissionDeniedDialog() {
        final Dialog deleteDialog = new Dialog(AddWatermarkVideo.this, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
        deleteDialog.setContentView(R.layout.ed8_dialog_file_operations_report);
        deleteDialog.setCancelable(false);

        TextView positiveButton, msg;

        positiveButton = deleteDialog.findViewById(R.id.message);
        msg = deleteDialog.findViewById(R.id.text);

        positiveButton.setTypeface(typeface);
        msg.setTypeface(typeface);

        positiveButton.setText(getResources().getString(R.string.episodic_operation_denied));
        msg.setText(getResources().getString(R.string.please_provide_permissions));

        Button okButton = deleteDialog.findViewById(R.id.okay_button);
        okButton.setTypeface(typeface);
        okButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteDialog.dismiss();
                finish();
            }
        });
        deleteDialog.show();
    }

    /**
     * Gives every bordered watermark view a solid color. The hue bar goes back to 1 and the color
     * type becomes white, which later makes renderWatermarkAndEncode tint the saved image with
     * this color; views without a visible border are left alone.
     */
    private void applyColorToSelected(int color) {
        int count = watermarkContainer.getChildCount();
        for (int i = 0; i < count; i++) {
            View view = watermarkContainer.getChildAt(i);
            if (view instanceof AnimatedView) {
                AnimatedView iv = (AnimatedView) view;
                if (iv.getBorderVisbilty()) {
                    hueSeekBar.setProgress(1);
                    iv.setColorType("white");
                    iv.setColor(color);
                    watermarkColor = color;
                    colorPicker.setSelectedColor(color);
                }
            }
        }
    }

    /**
     * Adds the watermark view only while the container is empty. The saved file is decoded
     * unscaled just to record its pixel size in imageWidth and imageHeight, which later feed the
     * resize helper, and is then recycled. The view starts as a 140 dp square centered on the
     * preview: on a 1080 × 608 preview at density 3 its x is 540 − 210 = 330 and its y is 304 −
     * 210 = 94.
     */
    private void addWatermarkView(String path) {
        if (watermarkContainer.getChildCount() == 0) {
            final Bitmap childBitmap;
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inScaled = false;
            childBitmap = BitmapFactory.decodeFile(path, options);
            imageWidth = childBitmap.getWidth();
            imageHeight = childBitmap.getHeight();
            WatermarkComponentInfo componentInfo = new WatermarkComponentInfo();
            componentInfo.setPosX(videoDisplayWidth / 2f - DensityUtils.dpToPx(this, 70f));
            componentInfo.setPosY(videoDisplayHeight / 2f - DensityUtils.dpToPx(this, 70f));
            componentInfo.setWidth(DensityUtils.dpToPx(this, 140f));
            componentInfo.setHeight(DensityUtils.dpToPx(this, 140f));
            componentInfo.setRotation(0);
            componentInfo.setYRotation("0");
            componentInfo.setType("WATERMARK");
            componentInfo.setColorType("colored");
            componentInfo.setOpacity(100);
            componentInfo.setColor(0);
            componentInfo.setHueProgress(hueSeekBar.getProgress());
            componentInfo.setRotationXy("0,0");
            componentInfo.setXRotateProgress(45);
            componentInfo.setYRotateProgress(45);
            componentInfo.setZRotateProgress(180);
            componentInfo.setScaleProgress(10);
            componentInfo.setResPath(path);
            hueSeekBar.setProgress(1);
            alphaSeekBar.setProgress(100);


            AnimatedView iv = new AnimatedView(this);
            iv.setComponentInfo(componentInfo);
            iv.setContainerSize(watermarkContainer.getWidth(), watermarkContainer.getHeight());
            iv.setBorderVisibility(true);
            watermarkContainer.addView(iv);
            iv.setWatermarkViewListener(this);
            childBitmap.recycle();
        }
    }

    /**
     * Clears any animation, shows the border and controls again and, when a rest position was
     * stored, moves the view back there and marks the slot free. Any exception or error, such as
     * when no child exists yet, is logged rather than thrown.
     */
    private void restoreSelection() {
        try {
            AnimatedView iv;
            iv = (AnimatedView) watermarkContainer.getChildAt(0);
            iv.setAnimation(null);
            iv.setBorderVisibility(true);
            iv.setControlsVisible(true);
            if (!needsSavePosition) {
                iv.setX(savedX);
                iv.setY(savedY);
                needsSavePosition = true;
            }
        } catch (Exception | Error e) {
            e.printStackTrace();
            if (logger != null) {
                logger.logException(e, "Exception");
            }
        }

    }

    /**
     * Stores the watermark's x and y only when no position is held, so a second preview start, as
     * after a looped completion, keeps the original rest position instead of an animated start
     * point.
     */
    private void saveSelectionPosition() {
        AnimatedView iv;
        iv = (AnimatedView) watermarkContainer.getChildAt(0);
        iv.setAnimation(null);
        if (needsSavePosition) {
            savedX = iv.getX();
            savedY = iv.getY();
            needsSavePosition = false;
        }

    }

    /**
     * Reads the intent's video path, template id and data Uri, binds views and listeners, and
     * starts ResizeVideoTask. It returns early when the path is missing, leaving the views
     * unbound; a null result from readVideoMetadata shows the fatal dialog instead of setting
     * anything up.
     */
    private void init() {
        typeface = Typeface.createFromAsset(getResources().getAssets(), "OpenSans-Semibold.ttf");
        watermarkList = new ArrayList();
        videoPath = getIntent().getStringExtra("videoPath");
        templateId = getIntent().getIntExtra("templateId", 0);
        videoUri = getIntent().getData();

        if (videoPath == null) {
            showFatalErrorDialog();
            return;
        }

        logger = new ErrorLogger();
        rootLayout = findViewById(R.id.root_layout);
        videoContainer = findViewById(R.id.video_container);
        videoView = findViewById(R.id.video_view);
        backButton = findViewById(R.id.back_button);
        watermarkContainer = findViewById(R.id.watermark_container);
        timeText = findViewById(R.id.time_text);
        hueSeekBar = findViewById(R.id.seek_Size_text);
        alphaSeekBar = findViewById(R.id.seek_Alpha_text);
        controlsLayout = findViewById(R.id.rl_controls_layout);
        playPanel = findViewById(R.id.ll_play_panel);
        blockingPanel = findViewById(R.id.rl_blocking_panel);
        guidelineView = findViewById(R.id.ed8_fit_layout_guidelines);
        startTimeInput = findViewById(R.id.start_time_input);
        endTimeInput = findViewById(R.id.end_time_input);
        colorPicker = findViewById(R.id.line_color_picker_text);
        dimView = findViewById(R.id.dim_view);
        applyButton = findViewById(R.id.play_button);
        resetButton = findViewById(R.id.reset_button);
        muteButton = findViewById(R.id.mute_button);
        playButton = findViewById(R.id.playVideo);
        optionCheckBox = findViewById(R.id.option_checkbox);
        resetButton.setTypeface(typeface);
        muteButton.setTypeface(typeface);
        playButton.setTypeface(typeface);
        optionCheckBox.setTypeface(typeface);
        hueSeekBar.setProgress(1);
        hueSeekBar.setOnSeekBarChangeListener(this);
        alphaSeekBar.setProgress(100);
        alphaSeekBar.setOnSeekBarChangeListener(this);
        final float[] videoProperties = readVideoMetadata(videoPath);
        if (videoProperties != null) {
            videoRotation = videoProperties[2];
            // Rotations other than 0, 180 and 360 swap width and height, so a 1920 × 1080 stream
            // tagged 90 becomes 1080 wide and 1920 high, as it appears on screen.
            if (videoRotation == 0 || videoRotation == 180 || videoRotation == 360) {
                videoWidth = videoProperties[0];
                videoHeight = videoProperties[1];
            } else {
                videoWidth = videoProperties[1];
                videoHeight = videoProperties[0];
            }

            Size size = ImageUtils.getWindowSizeWithoutInset(AddWatermarkVideo.this);

            windowWidth = size.getWidth();
            windowHeight = size.getHeight();

            containerWidth = windowWidth;
            // Needs statusBarHeight, which onCreate sets before calling init. At density 3 on a
            // 2400 px high window with a 72 px status bar this gives 2400 − 753 − 72 = 1575.
            availableHeight = windowHeight - DensityUtils.dpToPx(this, 251.0f) - statusBarHeight;

            // The first watermark build may use the full window width; LoadWatermarkTask lowers
            // this value on each retry.
            watermarkSize = windowWidth;
            ffmpeg = JniUtils.printLogJni(AddWatermarkVideo.this, ffmpeg, "I am here.");

            final int k = colorHexValues.length;
            final int[] colorIntValues = new int[k];
            for (int pos = 0; pos < k; pos++)
                colorIntValues[pos] = Color.parseColor(colorHexValues[pos]);

            colorPicker.setColors(colorIntValues);
            colorPicker.setSelectedColor(watermarkColor);

            rootLayout.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return false;
                }
            });

            // Same behavior as onBackPressed: during a preview it stops playback, otherwise it
            // asks before leaving.
            backButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isStopped) {
                        showExitConfirmation();
                    } else {
                        resetPlayback();
                    }
                }
            });
            // An empty click listener makes the blocking panel take clicks, so they are consumed
            // there.
            blockingPanel.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });

            // Palette taps go through the same path as the color picker dialog's result.
            colorPicker.setOnColorChangedListener(new ColorChangeListener() {
                @Override
                public void onColorChanged(int selectedColor) {
                    applyColorToSelected(selectedColor);
                }
            });

            applyButton.setOnClickListener(applyClickListener);
            resetButton.setOnClickListener(resetClickListener);
            muteButton.setOnClickListener(muteClickListener);
            playButton.setOnClickListener(previewClickListener);
            // When playback ends with a player already captured, the preview restarts through
            // startPreview, so it loops until stopped. The first completion before prepare only
            // captures the player and resets.
            videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mp) {
                    timeText.setText("" + durationText);
                    videoView.pause();
                    videoView.seekTo(0);

                    if (mediaPlayer != null) {
                        startPreview();
                    } else {
                        mediaPlayer = mp;
                        resetPlayback();
                    }
                }
            });
            // Only checks that the start text parses as an int and marks the field otherwise;
            // startPreview refuses to animate while either field has an error set.
            startTimeInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (s.length() != 0) {
                        String startTimeS = s.toString();
                        try {
                            int startTime = Integer.parseInt(startTimeS);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                            if (logger != null) {
                                logger.logException(e, "Exception");
                            }
                            startTimeInput.setError(getResources().getString(R.string.episodic_add_watermark_time_format_error));
                        }

                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
            // An empty end field is marked as mandatory and a non-integer one as a format error.
            endTimeInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (s.length() == 0) {
                        endTimeInput.setError(getResources().getString(R.string.episodic_all_fields_are_mandatory_to_fill));
                    } else {
                        String endTimeS = s.toString();
                        try {
                            int endTime = Integer.parseInt(endTimeS);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                            if (logger != null) {
                                logger.logException(e, "Exception");
                            }
                            endTimeInput.setError(getResources().getString(R.string.episodic_add_watermark_time_format_error));
                        }
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
            modeSpinner = findViewById(R.id.text_font_spinner);
            modeNames = getResources().getStringArray(R.array.effect_array);
            // Mode 0 grays the dim view and makes it consume every touch; other modes clear both
            // its color and its touch listener.
            modeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    modeIndex = position;
                    if (modeIndex == 0) {
                        dimView.setBackgroundColor(getResources().getColor(R.color.ed8_gray));
                        dimView.setOnTouchListener(new OnTouchListener() {
                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                return true;
                            }
                        });
                    } else {
                        dimView.setBackgroundColor(0);
                        dimView.setOnTouchListener(null);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });

            // When the player reports that video is not playing, the view is resumed and redrawn.
            // Rendering start is marked handled, and other codes are left to the default handling.
            videoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                @Override
                public boolean onInfo(MediaPlayer mp, int what, int extra) {
                    Log.d("VIdeoVIew", "onInfo, what = " + what);
                    if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                        return true;
                    } else if (what == MediaPlayer.MEDIA_INFO_VIDEO_NOT_PLAYING) {
                        videoView.resume();
                        videoView.invalidate();
                        return true;
                    }
                    return false;
                }
            });
            spinnerAdapter = new CustomAdapter(this, iconResIds, modeNames);

            // The task sizes the preview and then starts LoadWatermarkTask itself.
            new ResizeVideoTask().execute();

            modeSpinner.setAdapter(spinnerAdapter);
            // Position 1 is the initial mode; the selection listener sets modeIndex from it.
            modeSpinner.setSelection(1, true);
        } else {
            showFatalErrorDialog();
        }
    }

    /**
     * An AsyncTask instance runs once, so each retry builds a new task with the same template id.
     */
    private void loadWatermarkImage() {
        loadTask = new LoadWatermarkTask(templateId);
        loadTask.execute();
    }

    /**
     * Maps the watermark from preview pixels to video pixels for the encoder, using the image box
     * inside the view rather than the view's own bounds.
     */
    private WatermarkParams collectWatermarkParams() {
        WatermarkParams params = new WatermarkParams();
        View child = watermarkContainer.getChildAt(0);
        AnimatedView iv = (AnimatedView) child;
        paddingPx = DensityUtils.dpToPx(this, 25f);
        // The 25 dp padding is taken off each side to get the box the AnimatedView draws its image
        // in.
        float left = child.getX() + paddingPx;
        float top = child.getY() + paddingPx;
        final float currentWidth = child.getWidth() - 2 * paddingPx;
        final float currentHeight = child.getHeight() - 2 * paddingPx;
        float rotation = child.getRotation();
        float scale = iv.getComponentInfo().getScale();
        // The helper's two results are used as the image size fitted into that box; left and top
        // then shift by half the leftover space to center it, so a 250 × 250 box holding a 250 ×
        // 125 image moves top down by 62.5.
        final float[] resizedImageDimens = JniUtils.getResizeDimensJni(this, imageWidth, imageHeight, currentWidth, currentHeight);
        float resizedWidth = resizedImageDimens[0];
        float resizedHeight = resizedImageDimens[1];
        left = (left + ((currentWidth - resizedWidth) / 2));
        top = (top + ((currentHeight - resizedHeight) / 2));

        float unitsWidth, unitsHeight;
        Matrix matrix = new Matrix();
        RectF rect = new RectF(left, top, left + resizedWidth, top + resizedHeight);
        // Rotating the centered rect about its own center and taking the bounding box gives the
        // area the rotated image covers; a 100 × 50 image turned 90 degrees covers 50 × 100.
        matrix.postRotate(rotation, left + resizedWidth / 2, top + resizedHeight / 2);
        matrix.mapRect(rect);
        float x1 = Math.min(rect.left, rect.right);
        float x2 = Math.max(rect.left, rect.right);
        float y1 = Math.min(rect.top, rect.bottom);
        float y2 = Math.max(rect.top, rect.bottom);
        // Scales the bounding box into video pixels: with a 540 px wide preview of a 1080 px wide
        // video, a 100 px box becomes 200.
        unitsWidth = ((x2 - x1) * videoWidth / videoDisplayWidth);
        unitsHeight = ((y2 - y1) * videoHeight / videoDisplayHeight);

        int hue = hueSeekBar.getProgress();
        // Alpha goes from percent to a fraction, so 75 becomes 0.75.
        float alpha = alphaSeekBar.getProgress() / 100f;

        final float[] resizeDimensReverseBitmap = JniUtils.getResizeDimensReverseJni(this, videoWidth, videoHeight, unitsWidth, unitsHeight);
        // The offsets are the differences between the reverse helper's result and the scaled size,
        // truncated to int.
        int resizeReverseWidth = (int) (resizeDimensReverseBitmap[0] - unitsWidth);
        int resizeReverseHeight = (int) (resizeDimensReverseBitmap[1] - unitsHeight);

        // Left and top come from the rotated bounding box's corner, scaled the same way as its
        // size.
        params.setLeft(x1 * videoWidth / videoDisplayWidth);
        params.setTop(y1 * videoHeight / videoDisplayHeight);
        params.setWidth(unitsWidth);
        params.setHeight(unitsHeight);
        params.setRotation(rotation);
        params.setScale(scale);
        params.setHue(hue);
        params.setScaleType(1);
        params.setOverlayType(0);
        params.setAlpha(alpha);
        params.setOffsetX(resizeReverseWidth);
        params.setOffsetY(resizeReverseHeight);

        return params;
    }

    /**
     * Deletes the file at the Uri's path and asks the media scanner to rescan that path so media
     * listings drop it; returns false when the file does not exist.
     */
    private boolean deleteFile(final Uri photoUri) {
        File deleted = new File(photoUri.getPath());
        if (deleted.exists()) {
            boolean result = deleted.delete();
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(deleted)));
            return result;
        } else {
            return false;
        }
    }

    /**
     * Packs the placement, timing, quality and source details into a VideoProperty and starts
     * VideoEncodeService with it, then shows the progress dialog that progressReceiver updates.
     * When the service is already running nothing is started and the info dialog appears instead.
     */
    private void startVideoEncode(final int mode, final WatermarkParams params, final int start, final int end) {
        File dir = new File(AppResources.getOutputDirectory(), "VideoWatermark");
        // A directory that cannot be created only produces a toast; the encode still proceeds with
        // a path inside it.
        if (!dir.exists()) {
            if (!dir.mkdirs()) Toast.makeText(getApplicationContext(), getResources().getString(R.string.episodic_failed_to_create_dir), Toast.LENGTH_LONG).show();
        }
        String source = videoPath;
        // Names carry the current time in milliseconds; if that name is taken, a second timestamp
        // is tried once.
        File dest = new File(dir, "video_watermark" + System.currentTimeMillis() + ".mp4");

        if (dest.exists())
            dest = new File(dir, "video_watermark" + System.currentTimeMillis() + ".mp4");
        String watermarkFile = outputPath;

        String destFile = dest.getAbsolutePath();
        // The option checkbox sends quality 2 when ticked and 1 otherwise; the same checkbox picks
        // the preview's repeat mode in startPreview.
        int quality = optionCheckBox.isChecked() ? 2 : 1;
        int duration = (int) this.durationSeconds;

        VideoProperty videoProperty = new VideoProperty();
        videoProperty.setInputPath(source);
        videoProperty.setWatermarkPath(watermarkFile);
        videoProperty.setOutputPath(destFile);
        videoProperty.setLeft(params.getLeft());
        videoProperty.setTop(params.getTop());
        videoProperty.setWidth(params.getWidth());
        videoProperty.setHeight(params.getHeight());
        videoProperty.setRotation(params.getRotation());
        videoProperty.setScale(params.getScale());
        videoProperty.setHue(params.getHue());
        videoProperty.setScaleType(params.getScaleType());
        videoProperty.setOverlayType(params.getOverlayType());
        videoProperty.setAlpha(params.getAlpha());
        videoProperty.setDuration(duration);
        videoProperty.setMode(mode);
        videoProperty.setStartTime(start);
        videoProperty.setEndTime(end);
        videoProperty.setOffsetX(params.getOffsetX());
        videoProperty.setOffsetY(params.getOffsetY());
        videoProperty.setQuality(quality);
        videoProperty.setOddDimensions(hasOddDimensions);
        watermarkList.add(videoProperty);
        if (!isServiceRunning(VideoEncodeService.class)) {
            Intent videoEncodeService = new Intent(this, VideoEncodeService.class);
            videoEncodeService.putExtra("videoProperty", videoProperty);
            startService(videoEncodeService);
            showProgressDialog();
        } else {
            showInfoDialog();

        }
    }

    /**
     * Returns width, height and rotation as floats, or null when the retriever fails or any value
     * is missing or unparsable. On success it also sets durationSeconds, durationText,
     * hasOddDimensions and the time label.
     */
    private float[] readVideoMetadata(String path) {
        try {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(path);
            String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            String width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            String height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            String rotation = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            retriever.release();
            Log.i("videoProperties", width + " " + height + "   " + rotation);
            long timeInMillisec = Long.parseLong(time);
            durationSeconds = TimeUnit.MILLISECONDS.toSeconds(timeInMillisec);
            // Formats hours, minutes and seconds, so 125500 ms shows as 00:02:05.
            durationText = String.format("%02d:%02d:%02d",
                    TimeUnit.MILLISECONDS.toHours(timeInMillisec),
                    TimeUnit.MILLISECONDS.toMinutes(timeInMillisec) % TimeUnit.HOURS.toMinutes(1),
                    TimeUnit.MILLISECONDS.toSeconds(timeInMillisec) % TimeUnit.MINUTES.toSeconds(1));
            // A width of 1081 leaves 1 after % 2, which marks the video as having an odd
            // dimension.
            if (Float.parseFloat(width) % 2 > 0 || Float.parseFloat(height) % 2 > 0)
                hasOddDimensions = true;
            timeText.setText("" + durationText);
            return new float[]{Float.parseFloat(width), Float.parseFloat(height), Float.parseFloat(rotation)};
        } catch (Exception | Error e) {
            e.printStackTrace();
            if (logger != null) {
                logger.logException(e, "Exception");
            }
        }
        return null;
    }

    private void hideKeyboard() {
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            if (imm != null)
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Pads the view by the system bar insets only when both the top and bottom insets are
     * positive; otherwise the fixed padding set in onCreate stays. The insets are returned
     * unconsumed.
     */
    private static WindowInsetsCompat applyWindowInsets(View v, WindowInsetsCompat insets) {
        Insets i = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        if (i.top > 0 && i.bottom > 0) v.setPadding(i.left, i.top, i.right, i.bottom);
        return insets;
    }

    /**
     * The permission is checked directly rather than read from the result map. When it is granted
     * and an encode is running, the service is started again with a Notification extra; afterwards
     * the screen leaves for MainActivity whenever an encode is running.
     */
    private void onPermissionResult(Map<String, Boolean> result) {
        if (PermissionHelper.hasPermission(this, PermissionHelper.PermissionType.NOTIFICATION) && isServiceRunning(VideoEncodeService.class)) {
            Intent videoEncodeService = new Intent(this, VideoEncodeService.class);
            videoEncodeService.putExtra("Notification", true);
            startService(videoEncodeService);
        }
        returnToMainIfEncoding();
    }

    /**
     * Only while the encode service is running, clears the back stack down to MainActivity and
     * closes this screen.
     */
    private void returnToMainIfEncoding() {
        if (isServiceRunning(VideoEncodeService.class)) {
            Intent mainIntent = new Intent(getApplicationContext(), MainActivity.class);
            mainIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(mainIntent);
            finish();
        }
    }

    /**
     * Creates the dialog whose progress text and bar progressReceiver writes into. Its cancel
     * button closes the dialog and then goes straight to MainActivity when notifications are
     * allowed, or otherwise through the rationale dialog or a direct permission request.
     */
    private void showProgressDialog() {
        progressDialog = new Dialog(AddWatermarkVideo.this, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
        progressDialog.setContentView(R.layout.ed8_progress_dialog);
        progressDialog.setCancelable(false);
        TextView textView = progressDialog.findViewById(R.id.message);
        textView.setTypeface(typeface);
        progressText = progressDialog.findViewById(R.id.progress_text);
        progressText.setTypeface(typeface);
        progressBar = progressDialog.findViewById(R.id.progressBar);
        progressBar.setProgress(0);
        progressBar.setMax(100);
        textView.setText(getResources().getString(R.string.message));
        Button button = progressDialog.findViewById(R.id.dialogCancelButton);
        button.setTypeface(typeface);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                progressDialog.dismiss();
                if (PermissionHelper.hasPermission(AddWatermarkVideo.this, PermissionHelper.PermissionType.NOTIFICATION)) {
                    returnToMainIfEncoding();
                } else {
                    if (PermissionHelper.shouldShowRationale(AddWatermarkVideo.this, PermissionHelper.PermissionType.NOTIFICATION)) {
                        showPermissionRationaleDialog();
                    } else {
                        requestNotificationPermission();
                    }
                }
            }
        });

        progressDialog.show();
    }

    /**
     * The runtime POST_NOTIFICATIONS request exists only from API 33; older versions go straight
     * on to MainActivity when an encode is running.
     */
    private void requestNotificationPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            permissionLauncher.launch(new String[]{"android.permission.POST_NOTIFICATIONS"});
        } else {
            returnToMainIfEncoding();
        }
    }

    /**
     * Saves under a fixed name in the Watermarks folder and stores the returned path in outputPath
     * as a side effect; returns false when no path comes back or saving throws.
     */
    private boolean saveWatermarkImage(Activity activity, final Bitmap bitmap, boolean isPng) {
        try {
            String name = (isPng) ? "video_watermark" + ".png"
                    : "video_watermark" + ".jpg";
            outputPath = ImageSaver.saveBitmap(this, bitmap, name, "Watermarks", logger);
            return outputPath != null;
        } catch (Exception e) {
            e.printStackTrace();
            if (logger != null) {
                logger.logException(e, "Exception");
            }
            return false;
        }
    }

    /**
     * Runs before every encode: a worker thread decodes the saved watermark at path, tints it when
     * the view's color type is white, saves the result and dismisses the blocking dialog. The
     * dismiss listener then starts the encode when saving worked and shows the fatal dialog
     * otherwise; the one-element array carries the result out of the thread.
     */
    private void renderWatermarkAndEncode(final String path, final WatermarkParams params, final int start, final int end) {
        final boolean[] saved = {false};
        final ProgressDialog dialog = ProgressDialog.show(AddWatermarkVideo.this, "",
                DensityUtils.getStyledMessage(AddWatermarkVideo.this, typeface, getString(R.string.video_loading_msg)), true);
        dialog.setCancelable(false);
        Thread thread = new Thread(new Runnable() {
            public void run() {
                try {
                    View child = watermarkContainer.getChildAt(0);
                    Bitmap childBitmap;
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inScaled = false;
                    childBitmap = BitmapFactory.decodeFile(path, options);
                    try {
                        Bitmap finalBitmap = watermarkBitmap;
                        if (((AnimatedView) child).getColorType().equals("white")) {
                            // LightingColorFilter with multiplier 0 and the chosen color as addend
                            // turns every pixel's RGB into that color while alpha stays, so the
                            // shape keeps its transparency. Views whose type is not white reuse
                            // watermarkBitmap unchanged.
                            finalBitmap = Bitmap.createBitmap(childBitmap.getWidth(), childBitmap.getHeight(), childBitmap.getConfig());
                            Canvas canvas = new Canvas(finalBitmap);
                            Paint p = new Paint();
                            p.setAntiAlias(true);
                            p.setFilterBitmap(true);
                            LightingColorFilter colorFilter = new LightingColorFilter(0x000000, ((AnimatedView) child).getColor());
                            p.setColorFilter(colorFilter);
                            canvas.drawBitmap(childBitmap, 0, 0, p);
                        }

                        saved[0] = saveWatermarkImage(AddWatermarkVideo.this, finalBitmap, true);
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (logger != null) {
                            logger.logException(e, "Exception");
                        }
                    }
                    // Keeps the loading dialog up for two more seconds after saving.
                    Thread.sleep(2000);
                } catch (Exception e) {
                    if (logger != null) {
                        logger.logException(e, "Exception");
                    }
                }
                dialog.dismiss();
            }
        });
        thread.start();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (saved[0]) {
                    startVideoEncode(modeIndex, params, start, end);
                } else {
                    showFatalErrorDialog();
                }
            }
        });
    }

    /**
     * Starts the preview motion for a mode number: 0 keeps the watermark still, 1 to 4 move it
     * straight across, 5 to 8 diagonally, and 9 and 10 use the two-stage slides. The image box
     * inside the view and the offsets are derived first, and the rest position is saved before any
     * move.
     */
    public void playWatermarkAnimation(int id, long startOffset, long duration, int repeatMode) {
        View child = watermarkContainer.getChildAt(0);
        paddingPx = DensityUtils.dpToPx(this, 25f);
        float width = child.getWidth(), height = child.getHeight();
        final float[] resizedImageDimens = JniUtils.getResizeDimensJni(this, imageWidth, imageHeight,
                width - 2 * paddingPx, height - 2 * paddingPx);
        float resizedImageWidth, resizedImageHeight;
        float left, top, right, bottom;
        int offSetX, offSetY;
        resizedImageWidth = resizedImageDimens[0];
        resizedImageHeight = resizedImageDimens[1];

        // Insets of the fitted image inside the view: a 300 × 300 view with a 250 × 125 image
        // gives left 25, top 87.5, right 275 and bottom 212.5.
        left = (width - resizedImageWidth) / 2;
        top = (height - resizedImageHeight) / 2;

        right = left + resizedImageWidth;
        bottom = top + resizedImageHeight;
        final float[] resizeDimensReverseBitmap =
                JniUtils.getResizeDimensReverseJni(this, watermarkContainer.getWidth(),
                        watermarkContainer.getHeight(), resizedImageWidth, resizedImageHeight);
        // Truncated differences between the reverse helper's result for the container and the
        // fitted image size; the diagonal and slide modes add them, or half of them, to their
        // start and end points.
        offSetX = (int) (resizeDimensReverseBitmap[0] - resizedImageWidth);
        offSetY = (int) (resizeDimensReverseBitmap[1] - resizedImageHeight);
        // Saved before the view is hidden and moved, so resetPlayback can put it back.
        saveSelectionPosition();
        AnimatedView iv = (AnimatedView) child;
        iv.setBorderVisibility(false);
        iv.setControlsVisible(false);
        switch (id) {
            case 0:
                // Mode 0 returns the view to rest, then hides the border and controls that
                // restoreSelection just showed.
                restoreSelection();
                iv.setBorderVisibility(false);
                iv.setControlsVisible(false);
                break;
            case 1: {
                // The image's right edge starts at the container's left edge and travels the
                // container width plus the image width; y stays at the saved rest value.
                float startX = 0f - right;
                float endX = watermarkContainer.getWidth() + resizedImageWidth;
                if (!needsSavePosition) {
                    child.setX(startX);
                    child.setY(savedY);
                }
                animateWatermark(1, startOffset, duration, repeatMode, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, endX, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0);
                break;
            }
            case 2: {
                // Mirror of mode 1: the image's left edge starts at the container's right edge and
                // moves left.
                float startX = watermarkContainer.getWidth() - left;
                float endX = 0 - watermarkContainer.getWidth() - resizedImageWidth;
                if (!needsSavePosition) {
                    child.setX(startX);
                    child.setY(savedY);
                }
                animateWatermark(2, startOffset, duration, repeatMode, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, endX, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0);
                break;
            }
            case 3: {
                // The vertical modes keep the saved x. This one starts with the image's bottom at
                // the container's top and moves down; mode 4 starts with its top at the
                // container's bottom and moves up.
                float startY = 0f - bottom;
                float endY = watermarkContainer.getHeight() + resizedImageHeight;

                if (!needsSavePosition) {
                    child.setX(savedX);
                    child.setY(startY);
                }
                animateWatermark(3, startOffset, duration, repeatMode, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, endY);
                break;
            }
            case 4: {
                float startY = watermarkContainer.getHeight() - top;
                float endY = 0 - watermarkContainer.getHeight() - resizedImageHeight;

                if (!needsSavePosition) {
                    child.setX(savedX);
                    child.setY(startY);
                }
                animateWatermark(4, startOffset, duration, repeatMode, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, endY);
                break;
            }
            case 5: {
                // Diagonal from the top left: the start point lies past the corner by half the
                // offsets, and the travel adds the full offsets to the container and image sizes.
                float startX = 0f - (right + offSetX / 2);
                float startY = 0f - (bottom + offSetY / 2);
                float endX = watermarkContainer.getWidth() + resizedImageWidth + offSetX;
                float endY = watermarkContainer.getHeight() + resizedImageHeight + offSetY;

                child.setX(startX);
                child.setY(startY);
                animateWatermark(5, startOffset, duration, repeatMode, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, endX, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, endY);

                break;
            }
            case 6: {
                // Modes 6, 7 and 8 start past the top right, bottom left and bottom right corners
                // in turn and travel toward the opposite corner, with signs flipped on the axes
                // that move left or up.
                float startX = watermarkContainer.getWidth() + offSetX / 2 - left;
                float startY = 0f - (bottom + offSetY / 2);
                float endX = 0 - watermarkContainer.getWidth() - resizedImageWidth - offSetX;
                float endY = watermarkContainer.getHeight() + resizedImageHeight + offSetY;

                child.setX(startX);
                child.setY(startY);
                animateWatermark(6, startOffset, duration, repeatMode, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, endX, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, endY);

                break;
            }
            case 7: {
                float startX = 0f - (right + offSetX / 2);
                float startY = watermarkContainer.getHeight() + offSetY / 2 - top;
                float endX = watermarkContainer.getWidth() + resizedImageWidth + offSetX;
                float endY = -watermarkContainer.getHeight() - offSetY - resizedImageHeight;

                child.setX(startX);
                child.setY(startY);
                animateWatermark(7, startOffset, duration, repeatMode, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, endX, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, endY);
                break;
            }
            case 8: {
                float startX = watermarkContainer.getWidth() + offSetX / 2 - left;
                float startY = watermarkContainer.getHeight() + offSetY / 2 - top;
                float endX = 0 - watermarkContainer.getWidth() - resizedImageWidth - offSetX;
                float endY = 0 - watermarkContainer.getHeight() - resizedImageHeight - offSetY;

                child.setX(startX);
                child.setY(startY);
                animateWatermark(8, startOffset, duration, repeatMode, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, endX, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, endY);
                break;
            }
            case 9:
                // The slides get the image box's right and bottom edges as unitsWidth and
                // unitsHeight and its left and top as left and wmtop.
                slideInFromTop(startOffset, duration, repeatMode, right, bottom, resizedImageWidth,
                        resizedImageHeight, left, top, offSetX, offSetY);
                break;
            case 10:
                slideInFromBottom(startOffset, duration, repeatMode, right, bottom, resizedImageWidth,
                        resizedImageHeight, left, top, offSetX, offSetY);
                break;
            default:
                break;
        }
    }

    @Override
    public String saveSticker(Bitmap stickerBitmap) {
        // Sticker files get a millisecond timestamp name in the stickers folder; an IOException
        // returns null after logging.
        String fileName = "stkr_" + System.currentTimeMillis() + ".png";
        try {
            return ImageSaver.saveBitmap(this, stickerBitmap, fileName, "stickers", logger);
        } catch (IOException e) {
            if (logger != null) {
                logger.logException(e, "Exception");
            }
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Exit dialog: yes marks playback stopped and closes the screen, no only closes the dialog.
     */
    public void showExitConfirmation() {
        final Dialog quitDialog = new Dialog(AddWatermarkVideo.this, android.R.style.Theme_DeviceDefault_Dialog);
        quitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        quitDialog.setCancelable(true);
        quitDialog.setContentView(R.layout.ed8_dailog_exit);

        TextView titleView, messageView;
        Button noButton, yesButton;
        titleView = quitDialog.findViewById(R.id.message);
        messageView = quitDialog.findViewById(R.id.exit_text);
        noButton = quitDialog.findViewById(R.id.no_button);
        yesButton = quitDialog.findViewById(R.id.yes_button);

        titleView.setTypeface(typeface);
        messageView.setTypeface(typeface);
        noButton.setTypeface(typeface);
        yesButton.setTypeface(typeface);

        String messageString = getResources().getString(R.string.ed8_are_you_sure_you_want_to_exit);
        String titleString = getResources().getString(R.string.exit_title);
        messageView.setText(messageString);
        titleView.setText(titleString);

        noButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                quitDialog.dismiss();
            }
        });


        yesButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                isStopped = true;
                quitDialog.dismiss();
                finish();
            }
        });
        quitDialog.getWindow().getAttributes().windowAnimations = R.style.DialogSlideAnim;
        quitDialog.show();
    }

    @Override
    public byte[] getStickerBytes(Context context, String asset) {
        return new byte[0];
    }

    /**
     * Stops the preview: setting isStopped ends PlaybackTimerTask's loop, the controls come back,
     * the video rewinds to 0 and the watermark returns to its saved rest position.
     */
    public void resetPlayback() {
        isStopped = true;
        applyButton.setVisibility(View.GONE);
        controlsLayout.setVisibility(View.VISIBLE);
        playPanel.setVisibility(View.GONE);
        resetButton.setVisibility(View.GONE);
        muteButton.setVisibility(View.GONE);
        videoView.pause();
        videoView.seekTo(0);
        restoreSelection();
    }

    /**
     * Checks the timing fields, then starts both the time display task and the watermark motion.
     */
    public void startPreview() {
        String startSeconds = startTimeInput.getText().toString();
        String endSeconds = endTimeInput.getText().toString();

        // 2 and 1 are Animation.REVERSE and RESTART, so a ticked option makes the motion go back
        // and forth.
        int repeatMode = optionCheckBox.isChecked() ? 2 : 1;

        if (TextUtils.isEmpty(startSeconds))
            startSeconds = String.valueOf(0L);

        if (modeIndex != 0) {

            if (TextUtils.isEmpty(endSeconds)) {
                endTimeInput.setError(getResources().getString(R.string.episodic_all_fields_are_mandatory_to_fill));
                resetPlayback();
            } else {
                if (startTimeInput.getError() == null && endTimeInput.getError() == null) {
                    // Both fields are seconds turned into milliseconds; start becomes the
                    // animation's start delay and end its duration, so 3 and 5 give a 3000 ms
                    // delay and 5000 ms passes.
                    long startTimeInMillisec = Integer.parseInt(startSeconds) * 1000L;
                    long endTimeInMillisec = Integer.parseInt(endSeconds) * 1000L;
                    new PlaybackTimerTask().execute();
                    playWatermarkAnimation(modeIndex, startTimeInMillisec, endTimeInMillisec, repeatMode);
                } else {
                    resetPlayback();
                }
            }

        } else {
            new PlaybackTimerTask().execute();
            // Mode 0 previews with no start delay and a fixed 8000 ms duration, matching the 0 and
            // 8 seconds that applyClickListener sends to the encoder for that mode.
            playWatermarkAnimation(modeIndex, 0L, 8000, repeatMode);
        }
    }

    /**
     * Stops the preview and puts the total duration back in the time label.
     */
    OnClickListener resetClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            resetPlayback();
            timeText.setText("" + durationText);
        }
    };
    /**
     * Mute and unmute swap the button's listener between each other, so one button toggles; a
     * missing player only gets logged.
     */
    OnClickListener muteClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            try {
                mediaPlayer.setVolume(0f, 0f);
                muted = true;
                muteButton.setBackgroundResource(R.drawable.ed8_mute_off);
                muteButton.setOnClickListener(unmuteClickListener);
            } catch (Exception e) {
                if (logger != null) {
                    logger.logException(e, "Exception");
                }
            }
        }
    };
    OnClickListener unmuteClickListener = new OnClickListener() {
        @Override
        public void onClick(final View view) {
            try {
                mediaPlayer.setVolume(1f, 1f);
                muted = false;
                muteButton.setBackgroundResource(R.drawable.ed8_unmute_off);
                muteButton.setOnClickListener(muteClickListener);
            } catch (Exception e) {
                if (logger != null) {
                    logger.logException(e, "Exception");
                }
            }
        }
    };
    /**
     * Waits 500 ms after hiding the keyboard, then switches to playback controls and starts the
     * preview. The first preview after launch or after a completed encode is muted through
     * autoMute, and any failure shows the error dialog.
     */
    OnClickListener previewClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            hideKeyboard();
            if (mediaPlayer != null) {
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        applyButton.setVisibility(View.VISIBLE);
                        resetButton.setVisibility(View.VISIBLE);
                        muteButton.setVisibility(View.VISIBLE);

                        controlsLayout.setVisibility(View.GONE);
                        playPanel.setVisibility(View.VISIBLE);
                        isStopped = false;

                        try {
                            if (autoMute) {
                                muted = true;
                                mediaPlayer.setVolume(0f, 0f);
                                muteButton.setBackgroundResource(R.drawable.ed8_mute_off);
                                muteButton.setOnClickListener(unmuteClickListener);
                                autoMute = false;
                            }
                            startPreview();
                        } catch (Exception | Error e) {
                            e.printStackTrace();
                            if (logger != null) {
                                logger.logException(e, "Exception");
                            }
                            showErrorDialog();
                        }
                    }
                }, 500);
            } else {
                showErrorDialog();
            }
        }
    };
    /**
     * Registered in onCreate; requestNotificationPermission launches it and onPermissionResult
     * handles the answer.
     */
    private ActivityResultLauncher<String[]> permissionLauncher;
    /**
     * Set by onCreate before init uses it for availableHeight.
     */
    float statusBarHeight;

    /**
     * Applies a color reported by the watermark view at index colorPos; a color of 0 is ignored.
     * The border is switched on before the border check that guards the color change.
     */
    @Override
    public void onWatermarkColorChanged(int color, String backgroundColor, int colorPos) {
        if (color != 0) {
            View v = watermarkContainer.getChildAt(colorPos);
            if (v instanceof AnimatedView) {
                ((AnimatedView) watermarkContainer.getChildAt(colorPos)).setBorderVisibility(true);
                AnimatedView iv = (AnimatedView) v;
                if (iv.getBorderVisbilty()) {
                    hueSeekBar.setProgress(1);
                    iv.setColorType("white");
                    iv.setColor(color);
                    watermarkColor = color;
                    colorPicker.setSelectedColor(color);
                }
            }
        }
    }

    /**
     * Reads the platform's status_bar_height dimension; returns 0 when the resource is not found.
     */
    public float getStatusBarHeight() {
        float result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * During a preview back stops it; otherwise it asks before leaving.
     */
    @Override
    public void onBackPressed() {
        if (isStopped) {
            showExitConfirmation();
        } else {
            resetPlayback();
        }
    }

    /**
     * Each centering callback from the watermark view tells the guideline view which of its two
     * guides to show.
     */
    @Override
    public void onCenterX(View view) {
        guidelineView.showGuidelines(true, false);
    }

    @Override
    public void onCenterXY(View view) {
        guidelineView.showGuidelines(true, true);
    }

    @Override
    public void onCenterY(View view) {
        guidelineView.showGuidelines(false, true);
    }

    @Override
    public void onOtherXY(View view) {
        guidelineView.showGuidelines(false, false);
    }

    /**
     * Remove color returns the bordered first child to its own colors with hue 1 and color 0 and
     * clears the palette selection. The picker button opens a dialog seeded with watermarkColor
     * that applies its result like a palette tap.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_remove_color) {
            View child = watermarkContainer.getChildAt(0);
            if (child instanceof AnimatedView) {
                AnimatedView iv = (AnimatedView) child;
                if (iv.getBorderVisbilty()) {
                    colorPicker.setColorSelected(false);
                    iv.setColorType("colored");
                    hueSeekBar.setProgress(1);
                    iv.setHueProgW(1);
                    iv.setColor(0);
                }
            }
        } else if (id == R.id.btn_color_picker) {
            new AmbilWarnaDialog(this, watermarkColor, new AmbilWarnaDialog.OnAmbilWarnaListener() {
                @Override
                public void onOk(AmbilWarnaDialog dialog, int color) {
                    applyColorToSelected(color);
                }

                @Override
                public void onCancel(AmbilWarnaDialog dialog) {
                }
            }).show();
        }
    }

    /**
     * Builds the watermark bitmap off the main thread, saves it and then adds the view; on failure
     * it retries with smaller sizes.
     */
    private class LoadWatermarkTask extends AsyncTask<String, Void, Boolean> {
        ProgressDialog progressDialog;
        /**
         * Shadows the activity's templateId with the value the task was built with.
         */
        int templateId;

        public LoadWatermarkTask(int templateId) {
            this.templateId = templateId;
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(AddWatermarkVideo.this, R.style.Progressbar);
            progressDialog.setMessage(DensityUtils.getStyledMessage(AddWatermarkVideo.this, typeface, getResources().getString(R.string.video_loading_msg)));
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Boolean doInBackground(String... strings) {
            Bitmap bitmap = null;
            boolean saved = false;
            try {
                // Template id -1 with a data Uri loads the user's image within watermarkSize by
                // availableHeight, and an image smaller than both limits is resized to them. Other
                // ids build a square template bitmap of watermarkSize.
                if (templateId == -1 && videoUri != null) {
                    bitmap = BitmapLoader.loadBitmap(AddWatermarkVideo.this, videoUri, watermarkSize, availableHeight, logger);
                    if (watermarkSize > bitmap.getWidth() && availableHeight > bitmap.getHeight()) {
                        bitmap = ImageUtils.resizeBitmap(AddWatermarkVideo.this, bitmap, (int) watermarkSize, (int) availableHeight);
                    }
                } else {
                    PosterViewResourceBuilder bitmapLoader = new PosterViewResourceBuilder(AddWatermarkVideo.this, windowWidth, windowWidth, watermarkSize, watermarkSize, null, false, DisplayMetrics.DENSITY_DEFAULT);
                    bitmap = bitmapLoader.build(templateId);
                }
                if (bitmap != null) {
                    // The trimmed bitmap is kept in watermarkBitmap for encodes without a tint and
                    // also saved to outputPath.
                    watermarkBitmap = ImageUtils.cropBitmapTransparency(bitmap);
                    saved = saveWatermarkImage(AddWatermarkVideo.this, watermarkBitmap, true);
                } else {
                    showFatalErrorDialog();
                }
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                if (logger != null) {
                    logger.logException(e, "Exception");
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (logger != null) {
                    logger.logException(e, "Exception");
                }
            }
            return saved;
        }

        @Override
        protected void onPostExecute(Boolean saved) {
            super.onPostExecute(saved);
            progressDialog.dismiss();
            AppResources.releaseResources();
            if (saved) {
                addWatermarkView(outputPath);
            } else {
                // A failed build retries up to four times, each at 80% of the previous width: 1080
                // becomes 864, 691.2, 552.96 and 442.368 before the fifth failure shows the fatal
                // dialog.
                if (retryCount == 0) {
                    retryCount += 1;
                    watermarkSize = (watermarkSize * 80) / 100;
                    loadWatermarkImage();
                } else if (retryCount < 4) {
                    retryCount += 1;
                    watermarkSize = (watermarkSize * 80) / 100;
                    loadWatermarkImage();
                } else {
                    showFatalErrorDialog();
                }
            }
        }
    }

    /**
     * The alpha bar sets opacity on the shown-border view. The bar held in hueSeekBar drives hue
     * progress and switches that view back to color type "colored".
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only views with a visible border change, so moving either bar while a preview runs
        // leaves the watermark as it was.
        int id = seekBar.getId();
        if (id == R.id.seek_Alpha_text) {
            for (int i = 0; i < watermarkContainer.getChildCount(); i++) {
                View v = watermarkContainer.getChildAt(i);
                if (v instanceof AnimatedView) {
                    AnimatedView iv = (AnimatedView) v;
                    if (iv.getBorderVisbilty()) {
                        iv.setAlphaProg(progress);
                    }
                }
            }
        } else if (id == R.id.seek_Size_text) {
            for (int i = 0; i < watermarkContainer.getChildCount(); i++) {
                View v = watermarkContainer.getChildAt(i);
                if (v instanceof AnimatedView) {
                    AnimatedView iv = (AnimatedView) v;
                    if (iv.getBorderVisbilty()) {
                        iv.setColorType("colored");
                        iv.setHueProgW(progress);
                    }
                }
            }
        }
    }

    /**
     * Touching the hue bar clears the palette selection, since that bar switches the view back to
     * its own colors.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        if (seekBar.getId() == R.id.seek_Size_text) {
            colorPicker.setColorSelected(false);
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onDelete() {
        if (pendingText != null) {
            pendingText = null;
        }
    }

    /**
     * Tears down in order: unregister the progress receiver if registered, cancel a pending or
     * running load task, free the watermark bitmap and the player, clear Glide's caches and
     * release shared resources.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            if (progressReceiver != null && receiverRegistered) {
                getApplicationContext().unregisterReceiver(progressReceiver);
                receiverRegistered = false;
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            if (logger != null) {
                logger.logException(e, "Exception");
            }
        }

        if (loadTask != null) {
            if (loadTask.getStatus() == AsyncTask.Status.PENDING) {
                loadTask.cancel(true);
            }
            if (loadTask.getStatus() == AsyncTask.Status.RUNNING) {
                loadTask.cancel(true);
            }
        }
        if (watermarkBitmap != null) {
            watermarkBitmap.recycle();
            watermarkBitmap = null;
        }
        if (mediaPlayer != null) {
            try {
                mediaPlayer.release();
                mediaPlayer = null;
            } catch (Exception e) {
                e.printStackTrace();
                if (logger != null) {
                    logger.logException(e, "Exception");
                }
            }
        }

        try {
            // Glide's disk cache has to be cleared off the main thread and its memory cache on it,
            // which is why the two calls run on different threads.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Glide.get(AddWatermarkVideo.this).clearDiskCache();
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        if (logger != null) {
                            logger.logException(e, "Exception");
                        }
                    }
                }
            }).start();
            Glide.get(AddWatermarkVideo.this).clearMemory();
        } catch (Error | Exception e) {
            e.printStackTrace();
            if (logger != null) {
                logger.logException(e, "Exception");
            }
        }
        AppResources.releaseResources();
    }

    /**
     * Leaving the screen stops a running preview and puts the watermark back; onResume does the
     * same on return.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (!isStopped) {
            resetPlayback();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!isStopped) {
            resetPlayback();
        }
    }

    /**
     * Guidelines show while the watermark is being touched and hide on release.
     */
    @Override
    public void onTouchDown(View view) {
        bordersHidden = false;
        if (guidelineView.getVisibility() == View.GONE) {
            guidelineView.setVisibility(View.VISIBLE);
        }
        hideKeyboard();
    }

    @Override
    public void onTouchUp(View view) {
        if (guidelineView.getVisibility() == View.VISIBLE) {
            guidelineView.setVisibility(View.GONE);
        }
    }

    /**
     * Looks the class up among running services by name. On recent Android versions
     * getRunningServices reports only the caller's own services, which covers VideoEncodeService.
     */
    public boolean isServiceRunning(Class serviceClass) {
        ActivityManager manager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo info : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(info.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * A failed ffmpeg load shows the denied dialog, which closes the screen.
     */
    public void handleFfmpegLoad(boolean success) {
        if (!success) {
            showPermissionDeniedDialog();
        }
    }

    /**
     * Hides the watermark border, guidelines, controls and keyboard before an encode starts.
     */
    public void prepareForEncoding() {
        int count = watermarkContainer.getChildCount();
        for (int i = 0; i < count; i++) {
            View view = watermarkContainer.getChildAt(i);
            if (view instanceof AnimatedView) {
                ((AnimatedView) view).setBorderVisibility(false);
            }
        }
        if (guidelineView.getVisibility() == View.VISIBLE) {
            guidelineView.setVisibility(View.GONE);
        }
        controlsLayout.setVisibility(View.GONE);
        bordersVisible = false;
        bordersHidden = true;
        hideKeyboard();
    }

    @Override
    public void onRotateDown(View view) {
    }

    @Override
    public void onRotateMove(View view) {
    }

    @Override
    public void onRotateUp(View view) {
    }

    @Override
    public void onScaleDown(View view) {
    }

    @Override
    public void onScaleMove(View view) {
    }

    @Override
    public void onScaleUp(View view) {
    }

    @Override
    public void onTouchMove(View view) {
    }

    /**
     * Configures the window before setContentView, then sets statusBarHeight before init reads it.
     * The preferences are opened after init, before any broadcast can use them, and the permission
     * launcher is registered here because registerForActivityResult has to be called before the
     * activity starts.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = getWindow();
        window.setNavigationBarColor(ContextCompat.getColor(this, R.color.ed8_bg_body));
        // From API 35 the window draws edge to edge with light bar icons; older versions hide the
        // title and go fullscreen, which has to happen before setContentView.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            WindowCompat.setDecorFitsSystemWindows(window, false);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.ed8_bg_body));
            //Retrieve current Window appearance settings.
            WindowInsetsControllerCompat insetsController = new WindowInsetsControllerCompat(window, window.getDecorView());
            insetsController.setAppearanceLightStatusBars(true);
            insetsController.setAppearanceLightNavigationBars(true);
        }else {requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        setContentView(R.layout.ed8_activity_add_watermark_video);


        // Check build version and handle edge-to-edge for Android 15+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            // Fixed 24 dp top and 16 dp bottom padding stand until applyWindowInsets replaces them
            // with the real bar insets.
            View rootView = findViewById(R.id.add_watermark_video_layout);
            // Add padding for the status and navigation bar
            rootView.setPadding(0, DensityUtils.dpToPx(this,24f), 0,
                    DensityUtils.dpToPx(this,16f));

            // Use modern WindowInsetsCompat listener for Android 15+
            ViewCompat.setOnApplyWindowInsetsListener(rootView, AddWatermarkVideo::applyWindowInsets);
            ViewCompat.requestApplyInsets(rootView);
        }

        statusBarHeight = getStatusBarHeight();
        Log.i("status height", "init: " + statusBarHeight);
        init();
        prefsEditor = getSharedPreferences("MY_PREFS_NAME", MODE_PRIVATE).edit();
        prefs = getSharedPreferences("MY_PREFS_NAME", MODE_PRIVATE);
        permissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), v -> onPermissionResult(v));
    }

    /**
     * Works out the preview size for the video, applies it to the container and VideoView, loads
     * the video, and then starts the watermark load, or shows an error and closes when no size
     * comes back.
     */
    private class ResizeVideoTask extends AsyncTask<String, Void, float[]> {
        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(AddWatermarkVideo.this, R.style.Progressbar);
            progressDialog.setMessage(DensityUtils.getStyledMessage(AddWatermarkVideo.this, typeface, getResources().getString(R.string.video_loading_msg)));
            progressDialog.setCancelable(false);
            progressDialog.setIndeterminate(true);
            progressDialog.show();
        }

        @Override
        protected float[] doInBackground(String... params) {
            // Fits the rotated video size into the space computed in init.
            return JniUtils.getResizeDimensJni(AddWatermarkVideo.this, videoWidth, videoHeight, containerWidth, availableHeight);
        }

        @Override
        protected void onPostExecute(float[] dims) {
            super.onPostExecute(dims);
            progressDialog.dismiss();
            // Both posts queue the layout change on the main thread behind pending work on the
            // root and the container.
            rootLayout.post(new Runnable() {
                @Override
                public void run() {
                    videoContainer.post(new Runnable() {
                        @Override
                        public void run() {
                            if (dims != null) {
                                float resizeVideoWidth = dims[0];
                                float resizeVideoHeight = dims[1];
                                // Width is truncated and height rounded, so 1080 and 607.5 make a
                                // 1080 × 608 container while setSize and setFixedSize get 607
                                // after the int cast.
                                RelativeLayout.LayoutParams videoParam = new RelativeLayout.LayoutParams((int) resizeVideoWidth, Math.round(resizeVideoHeight));
                                videoParam.addRule(RelativeLayout.CENTER_IN_PARENT);
                                videoContainer.setLayoutParams(videoParam);
                                videoContainer.postInvalidate();
                                videoContainer.requestLayout();
                                videoView.setSize((int) resizeVideoWidth, (int) resizeVideoHeight);
                                videoView.getHolder().setFixedSize((int) resizeVideoWidth, (int) resizeVideoHeight);
                                videoView.setVideoURI(Uri.fromFile(new File(videoPath)));
                                videoView.seekTo(0);
                                // These preview sizes are what addWatermarkView and
                                // collectWatermarkParams scale against.
                                videoDisplayWidth = resizeVideoWidth;
                                videoDisplayHeight = resizeVideoHeight;
                                videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                    @Override
                                    public void onPrepared(MediaPlayer mp) {
                                        // The prepared player is kept for volume control, and the
                                        // video is held paused at the start.
                                        mediaPlayer = mp;
                                        videoView.pause();
                                        videoView.seekTo(0);
                                    }
                                });
                            }
                        }
                    });
                }
            });

            // The watermark load starts right away, not inside the posted code.
            if (dims != null) {
                loadTask = new LoadWatermarkTask(templateId);
                loadTask.execute();
            } else {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.episodic_generadl_error_message), Toast.LENGTH_LONG).show();
                finish();
            }
        }
    }


    /**
     * Starts the video and keeps the time label in step with the playback position until the
     * preview stops or the position passes the video length.
     */
    private class PlaybackTimerTask extends AsyncTask<Void, String, Void> {
        String timeInHHMMSSFormat;
        int currentPosition = 0;
        /**
         * Built from truncated seconds, so a 125.5 s video gives 125000.
         */
        long durationMillis = TimeUnit.SECONDS.toMillis(durationSeconds);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            videoView.start();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            do {
                try {
                    currentPosition = videoView.getCurrentPosition();
                } catch (Exception e) {
                    e.printStackTrace();
                    if (logger != null) {
                        logger.logException(e, "Exception");
                    }
                    currentPosition = 0;
                }
                // 65000 ms formats as 00:01:05.
                timeInHHMMSSFormat = String.format("%02d:%02d:%02d",
                        TimeUnit.MILLISECONDS.toHours(Long.parseLong(String.valueOf(currentPosition))),
                        TimeUnit.MILLISECONDS.toMinutes(Long.parseLong(String.valueOf(currentPosition))) % TimeUnit.HOURS.toMinutes(1),
                        TimeUnit.MILLISECONDS.toSeconds(Long.parseLong(String.valueOf(currentPosition))) % TimeUnit.MINUTES.toSeconds(1));
                System.out.println("videoDuration - " + durationMillis + " current- " + currentPosition + " timeInMillisec- " + Long.parseLong(String.valueOf(currentPosition)) + " hms- " + timeInHHMMSSFormat);
                try {
                    publishProgress(timeInHHMMSSFormat);
                    // Once resetPlayback sets isStopped, the loop writes the last position and
                    // exits.
                    if (isStopped) {
                        timeText.setText("" + timeInHHMMSSFormat);
                        break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (logger != null) {
                        logger.logException(e, "Exception");
                    }
                }
            } while (currentPosition <= durationMillis && !isStopped);

            return null;
        }

        /**
         * While playing the label shows position over total, such as 00:01:05/00:02:05; after
         * stopping it shows only the total.
         */
        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            System.out.println(values[0]);
            if (!isStopped)
                timeText.setText(values[0] + "/" + durationText);
            else
                timeText.setText("" + durationText);
        }
    }

}
