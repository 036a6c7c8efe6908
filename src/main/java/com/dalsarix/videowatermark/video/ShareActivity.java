/*
 * Shows a finished photo or video and lets the user share it, return home, send feedback or open
 * store pages. onCreate sets up the window, the preferences, the application reference and the
 * premium result launcher, then initViews reads the intent's data URI and isImage extra to pick
 * either the image viewer or a looping, optionally muted video player. Sharing goes through
 * showInterstitialOrShare: premium users, and runs without a VideoWatermarkApplication, go
 * straight to shareMedia, while others are handed to the ad manager with this activity as its
 * VideoActionListener. The stored feedBack flag decides whether the feedback prompt or the bottom
 * banner is shown, and the lifecycle methods pause, resume or destroy that banner and the video
 * player.
 */
package com.dalsarix.videowatermark.video;

import config.AdPlacement;

import callbacks.VideoActionListener;

import ads.AdBanner;
import ads.BannerStyle;

import utils.BitmapLoader;
import utils.DensityUtils;
import utils.ImageSaver;

import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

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

import com.dalsarix.videowatermark.R;
import com.dalsarix.videowatermark.main.PremiumActivity;
import com.dalsarix.videowatermark.main.VideoWatermarkApplication;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import logging.ErrorLogger;

public class ShareActivity extends AppCompatActivity implements View.OnClickListener, VideoActionListener {

    /**
     * Three slots each, all filled in initViews; showPanel, highlightTab and the tab cases in
     * onClick index these arrays, so every slot must be set before any tab click.
     */
    View[] tabIndicators = new View[3];
    RelativeLayout[] tabPanels = new RelativeLayout[3];
    TextView[] tabLabels = new TextView[3];

    /**
     * Passed with the tag "Video" to NotificationManager.cancel when the WhichActivity extra is
     * "watermark".
     */
    int notificationId = 110;
    /**
     * Read from the isImage extra in initViews; it picks the image or video branch there and the
     * MediaType in shareMedia.
     */
    boolean isImage = false;
    String whichActivity;
    /**
     * Data URI of the launching intent, shown in the viewer and handed to BitmapLoader.share;
     * cleared in onDestroy.
     */
    private Uri mediaUri = null;
    private SubsamplingScaleImageView imageView;
    private VideoView videoView;
    private MediaController mediaController;
    private Button muteButton;
    private TextView titleView;
    /**
     * Starts from the isMediaPlayerMuted extra and is flipped by muteListener and unmuteListener.
     */
    private boolean isMuted = false;
    /**
     * Set true before preparation so the delayed start in onPrepared plays the video; onPause then
     * records whether it was playing, so onResume restarts only a video that was running.
     */
    private boolean wasPlaying = false;
    LinearLayout feedbackLayout;
    LinearLayout optionsLayout;
    /**
     * Elapsed-realtime stamp for the 1000 ms debounce on the home and feedback buttons. It is set
     * at the end of onCreate, so those taps are ignored during the first second as well: created
     * at 5000 ms, a tap at 5600 ms gives 600 < 1000 and is dropped.
     */
    private long lastClickTime = 0;
    SharedPreferences.Editor prefsEditor;
    SharedPreferences prefs;
    Typeface typeface;


    /**
     * Stays null until onPrepared stores the prepared player; muteListener checks it for null and
     * onDestroy releases it.
     */
    MediaPlayer mediaPlayer;
    ErrorLogger errorReporter;

    // Monetization
    private VideoWatermarkApplication application;
    /**
     * Only assigned in initViews when the feedBack flag is true, and set back to null in onResume
     * once premium is active.
     */
    private AdBanner bannerAd = null;
    /**
     * Registered in onCreate because registerForActivityResult must be called before the activity
     * starts; openPremiumScreen launches through it.
     */
    private ActivityResultLauncher<Intent> premiumLauncher;

    /**
     * Shares only when the premium screen returns RESULT_OK; a cancelled result does nothing.
     */
    private void onPremiumResult(ActivityResult result) {
        if (result.getResultCode() == RESULT_OK) {
            shareMedia();
        }
    }

    /**
     * In the non-premium path shareMedia is not called here; the ad manager gets the remote-config
     * placement, with 0 as the fallback, and this activity as its listener.
     */
    private void showInterstitialOrShare() {
        if (application != null && !application.isPremium()) {
            int placement = application.remoteConfig.getInt(AdPlacement.SHARE_ACTIVITY_INTERSTITIAL, 0);
            application.adManager.showInterstitial(this, placement, this);
        } else {
            shareMedia();
        }
    }

    /**
     * Builds a mailto URI from string resources, with subject and body run through Uri.encode so
     * spaces and punctuation survive in the query. Request code 2299 lets onActivityResult hide
     * the feedback prompt on return; when no mail app exists, a toast is shown and the exception
     * is logged.
     */
    private void sendFeedbackEmail() {
        String uriText = "mailto:" + getResources().getString(R.string.admob_user_id) + "?cc=" + "" + "&subject=" + Uri.encode(getResources().getString(R.string.app_heading) + " V2.4 16") + "&body=" + Uri.encode(getResources().getString(R.string.mail_text));
        Uri uri = Uri.parse(uriText);

        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(uri);

        try {
            startActivityForResult(intent, 2299);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, getResources().getString(R.string.no_email_apps), Toast.LENGTH_SHORT).show();
            if (errorReporter != null) {
                errorReporter.log(e, "Exception");
            }
        }
    }

    /**
     * A null URI closes the screen after a toast. An OutOfMemoryError while setting the image is
     * caught and logged, leaving the viewer empty instead of crashing.
     */
    private void showImage(Uri source) {
        if (source == null) {
            Toast.makeText(this, getResources().getString(R.string.status_cannot_load_image), Toast.LENGTH_SHORT).show();
            this.finish();
        } else {
            try {
                imageView.setImage(ImageSource.uri(source));
            } catch (OutOfMemoryError error) {
                error.printStackTrace();
                if (errorReporter != null) {
                    errorReporter.log(error, "Exception");
                }
            }
        }
    }

    /**
     * Must run after setContentView and after prefs and application are assigned, because it reads
     * both; onCreate keeps that order.
     */
    public void initViews() {

        typeface = Typeface.createFromAsset(getResources().getAssets(), "OpenSans-Semibold.ttf");

        videoView = findViewById(R.id.videoView);
        imageView = findViewById(R.id.imageView);
        muteButton = findViewById(R.id.muteButton);
        titleView = findViewById(R.id.title);

        mediaUri = getIntent().getData();
        isImage = getIntent().getBooleanExtra("isImage", false);

        if (isImage) {
            titleView.setText(getResources().getString(R.string.title_activity_share_photo));

            imageView.setVisibility(View.VISIBLE);
            muteButton.setVisibility(View.GONE);
            videoView.setVisibility(View.GONE);

            showImage(mediaUri);

        } else {
            titleView.setText(getResources().getString(R.string.title_activity_share_video));

            imageView.setVisibility(View.GONE);
            muteButton.setVisibility(View.VISIBLE);
            videoView.setVisibility(View.VISIBLE);

            whichActivity = getIntent().getStringExtra("WhichActivity");
            isMuted = getIntent().getBooleanExtra("isMediaPlayerMuted", false);

            wasPlaying = true;
            // Video branch only: when opened with WhichActivity "watermark", the notification with
            // tag "Video" and notificationId is cancelled.
            if (whichActivity.equals("watermark")) {
                NotificationManager notificationManager = (NotificationManager) (getApplicationContext()
                        .getSystemService(Context.NOTIFICATION_SERVICE));
                notificationManager.cancel("Video", notificationId);
            }

            mediaController = new MediaController(this);
            videoView.setVideoURI(mediaUri);
            // Once the video is prepared, the player is kept for mute control and onDestroy, set
            // to loop, and isMuted decides the volume, the button icon and which listener the mute
            // button gets.
            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    ShareActivity.this.mediaPlayer = mediaPlayer;
                    mediaPlayer.setLooping(true);

                    // Playback starts 1000 ms later through a handler on this thread. The
                    // isFinishing check stops a start after the user has left, and when wasPlaying
                    // is false the controller is shown instead.
                    final Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!isFinishing()) {
                                if (wasPlaying) {
                                    videoView.start();
                                } else {
                                    mediaController.show();
                                }
                            }
                        }
                    }, 1000);

                    if (isMuted) {
                        mediaPlayer.setVolume(0, 0);
                        muteButton.setBackgroundResource(R.drawable.ic_mute);
                        muteButton.setOnClickListener(unmuteListener);
                    } else {
                        mediaPlayer.setVolume(1.0F, 1.0F);

                        muteButton.setBackgroundResource(R.drawable.ic_volumeup);
                        muteButton.setOnClickListener(muteListener);
                    }
                }
            });

            // Returning true marks an event as handled. When the player reports that video is not
            // playing, resume and invalidate try to restart rendering; other codes fall through
            // with false.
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


            // The controller is positioned relative to videoView, the anchor set here, before it
            // is attached to the view.
            mediaController.setAnchorView(videoView);
            videoView.setMediaController(mediaController);
        }


        findViewById(R.id.backButton).setOnClickListener(this);
        findViewById(R.id.homeButton).setOnClickListener(this);
        findViewById(R.id.shareButton).setOnClickListener(this);
        findViewById(R.id.moreAppsButton).setOnClickListener(this);

        // Banner ad on Share screen
        BannerStyle.Builder style = new BannerStyle.Builder();
        style.titleColor = getResources().getColor(R.color.ad_title_color);
        style.iconColor = getResources().getColor(R.color.ad_title_color_2);
        style.backgroundColor = getResources().getColor(R.color.primaryColor);
        style.accentColor = getResources().getColor(R.color.ternaryColor);
        style.regularFont = "OpenSans-Semibold.ttf";
        style.boldFont = "OpenSans-Semibold.ttf";
        // Only with a VideoWatermarkApplication; the style above supplies the colors and fonts for
        // the banner in adHolder.
        if (application != null) {
            application.adManager.showBanner(this, (ViewGroup) findViewById(R.id.adHolder), style);
        }


        // Tabs
        RelativeLayout tabShare = findViewById(R.id.shareTab);
        // Six tab views and the three panels all route to onClick, where each pair of tab cases
        // selects one indicator, one label and one panel from the arrays filled below.
        tabShare.setOnClickListener(this);
        RelativeLayout tabInstagram = findViewById(R.id.instagramTab);
        tabInstagram.setOnClickListener(this);
        RelativeLayout tabTiktok = findViewById(R.id.tiktokTab);
        tabTiktok.setOnClickListener(this);
        RelativeLayout tabSnapchat = findViewById(R.id.snapchatTab);
        tabSnapchat.setOnClickListener(this);
        RelativeLayout tabFacebook = findViewById(R.id.facebookTab);
        tabFacebook.setOnClickListener(this);
        RelativeLayout tabYoutube = findViewById(R.id.youtubeTab);
        tabYoutube.setOnClickListener(this);

        tabIndicators[0] = findViewById(R.id.shareTabIndicator);
        tabIndicators[1] = findViewById(R.id.instagramTabIndicator);
        tabIndicators[2] = findViewById(R.id.facebookTabIndicator);

        tabLabels[0] = findViewById(R.id.shareTabLabel);
        tabLabels[1] = findViewById(R.id.instagramTabLabel);
        tabLabels[2] = findViewById(R.id.facebookTabLabel);

        tabPanels[0] = findViewById(R.id.sharePanel);
        tabPanels[1] = findViewById(R.id.tiktokPanel);
        tabPanels[2] = findViewById(R.id.instagramPanel);

        tabPanels[0].setOnClickListener(this);
        tabPanels[1].setOnClickListener(this);
        tabPanels[2].setOnClickListener(this);

        feedbackLayout = findViewById(R.id.feedbackLayout);
        optionsLayout = findViewById(R.id.layout10);

        // A true feedBack flag means the prompt was already used: it is hidden, adHolder is shown
        // and the bottom banner is loaded with its remote-config placement. Otherwise the prompt
        // takes the place of the ad area.
        if (prefs.getBoolean("feedBack", false)) {
            feedbackLayout.setVisibility(View.GONE);
            findViewById(R.id.adHolder).setVisibility(View.VISIBLE);
            if (application != null) {
                int bannerPlacement = application.remoteConfig.getInt(AdPlacement.SHARE_ACTIVITY_BOTTOM_BANNER, 0);
                bannerAd = application.adManager.loadBanner(
                        (ViewGroup) findViewById(R.id.adLayout), bannerPlacement, false);
            }
        } else {
            feedbackLayout.setVisibility(View.VISIBLE);
            findViewById(R.id.adHolder).setVisibility(View.GONE);
        }

        RelativeLayout emailButton = findViewById(R.id.emailButton);
        emailButton.setOnClickListener(this);

        RelativeLayout feedbackButton = findViewById(R.id.linearLayout1);
        feedbackButton.setOnClickListener(this);

        RelativeLayout reviewButton = findViewById(R.id.reviewButton);
        reviewButton.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // ── System bar colors ──
        Window window = getWindow();
        window.setNavigationBarColor(ContextCompat.getColor(this, R.color.ternaryColor));

        // ── Android 15+ edge-to-edge ──
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            // From Android 15 the window draws edge to edge with light status and navigation bar
            // icons.
            WindowCompat.setDecorFitsSystemWindows(window, false);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.ternaryColor));
            WindowInsetsControllerCompat controller =
                    new WindowInsetsControllerCompat(window, window.getDecorView());
            controller.setAppearanceLightStatusBars(true);
            controller.setAppearanceLightNavigationBars(true);
        } else {
            // Older versions drop the title and go full screen instead; requestWindowFeature has
            // to come before setContentView.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        setContentView(R.layout.activity_share);

        // Apply window insets on Android 15+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            View rootView = findViewById(R.id.rootLayout);
            // The fixed dp padding keeps content off the bars until insets arrive.
            // applySystemBarInsets replaces it only when both the top and bottom insets are
            // non-zero, and requestApplyInsets asks for that pass right away.
            rootView.setPadding(0, DensityUtils.dpToPx(this, 24.0F), 0, DensityUtils.dpToPx(this, 16.0F));
            ViewCompat.setOnApplyWindowInsetsListener(rootView, ShareActivity::applySystemBarInsets);
            ViewCompat.requestApplyInsets(rootView);
        }

        errorReporter = new ErrorLogger();

        // The editor and the reader point at the same private preferences file: onClick writes
        // feedBack through the editor and initViews reads it through prefs.
        prefsEditor = getSharedPreferences("MY_PREFS_NAME", MODE_PRIVATE).edit();
        prefs = getSharedPreferences("MY_PREFS_NAME", MODE_PRIVATE);

        // application stays null when the Application is another type. Every later use checks for
        // null, and shareMedia then treats the user as not premium.
        if (getApplication() instanceof VideoWatermarkApplication) {
            application = (VideoWatermarkApplication) getApplication();
        }

        // Register premium activity result launcher
        premiumLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    ShareActivity.this.onPremiumResult(result);
                }
        );

        // Sync premium state to ad manager
        if (application != null) {
            // Pushes the current premium state to the ad manager before initViews asks it for
            // banners.
            application.adManager.setPremium(application.isPremium());
        }

        initViews();
        lastClickTime = SystemClock.elapsedRealtime();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Destroy banner ad
        if (bannerAd != null) {
            bannerAd.destroy();
        }

        // The player stored in onPrepared is released and the field cleared; failures are logged
        // so the rest of teardown still runs.
        try {
            if (mediaPlayer != null) {
                try {
                    mediaPlayer.release();
                    mediaPlayer = null;
                } catch (Exception e) {
                    e.printStackTrace();
                    if (errorReporter != null) {
                        errorReporter.log(e, "Exception");
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (errorReporter != null) {
                errorReporter.log(e, "Exception");
            }

        }

        mediaUri = null;
        imageView = null;
        System.gc();
        Runtime.getRuntime().gc();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pause banner ad
        if (bannerAd != null) {
            bannerAd.pause();
        }
        if (videoView != null) {
            // For a photo the video is never started, so this stays false and onResume starts
            // nothing.
            wasPlaying = videoView.isPlaying();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Check if user purchased premium
        if (application != null && application.isPremium()) {
            if (bannerAd != null) {
                bannerAd.hide();
                bannerAd.destroy();
                bannerAd = null;
            }
        } else {
            // Resume banner ad
            if (bannerAd != null) {
                bannerAd.resume();
            }
        }
        if (wasPlaying && videoView != null) {
            videoView.start();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The feedback email and the store review intent both use request code 2299. Any result
        // code hides the feedback prompt and shows adHolder.
        if (requestCode == 2299) {
            feedbackLayout.setVisibility(View.GONE);
            findViewById(R.id.adHolder).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Mutes only while the player exists and is playing, then swaps in unmuteListener so the one
     * button works as a toggle.
     */
    View.OnClickListener muteListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (mediaPlayer != null
                    && mediaPlayer.isPlaying()) {
                try {
                    mediaPlayer.setVolume(0.0F, 0.0F);
                    muteButton.setBackgroundResource(R.drawable.ic_mute);
                    muteButton.setOnClickListener(unmuteListener);
                    isMuted = true;
                } catch (Exception e) {
                    e.printStackTrace();
                    ErrorLogger.log(e, "Exception");
                }
            }

        }
    };

    /**
     * Restores full volume and gives the button back to muteListener. It is only attached after
     * mediaPlayer has been set, either in onPrepared or by muteListener.
     */
    View.OnClickListener unmuteListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            mediaPlayer.setVolume(1.0F, 1.0F);
            muteButton.setBackgroundResource(R.drawable.ic_volumeup);
            muteButton.setOnClickListener(muteListener);
            isMuted = false;
        }
    };

    @Override
    public void shareMedia() {
        // Without a VideoWatermarkApplication the share runs as non-premium. The message is the
        // store-link string, a space, the app heading, a period and a space, the description, and
        // two newlines.
        boolean isPremium = application != null ? application.isPremium() : false;
        String appName = getResources().getString(R.string.app_heading);
        String googlePlayLink = getResources().getString(R.string.google_play_link) + " "
                + getResources().getString(R.string.app_heading) + ". "
                + getResources().getString(R.string.google_play_link_desc) + "\n\n";
        BitmapLoader.share(this, mediaUri, appName, googlePlayLink, isPremium,
                isImage ? ImageSaver.MediaType.IMAGE : ImageSaver.MediaType.VIDEO,
                errorReporter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.homeButton: {
                // Taps within 1000 ms of the last accepted tap, or of creation, are ignored.
                // NEW_TASK with CLEAR_TASK clears the existing task, so MainActivity becomes its
                // only activity.
                if ((SystemClock.elapsedRealtime() - lastClickTime) < 1000) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                Intent intent = new Intent(ShareActivity.this.getApplicationContext(), MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                ShareActivity.this.startActivity(intent);
                finish();
                break;
            }

            case R.id.shareButton: {
                showInterstitialOrShare();
                break;
            }

            case R.id.backButton: {
                finish();
                break;
            }

            case R.id.emailButton:
            case R.id.linearLayout1: {
                if ((SystemClock.elapsedRealtime() - lastClickTime) < 1000) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                // commit writes synchronously, so the flag is stored before the mail app takes
                // over, and the next creation of this screen hides the prompt.
                prefsEditor.putBoolean("feedBack", true);
                prefsEditor.commit();

                sendFeedbackEmail();

                break;
            }

            case R.id.reviewButton: {
                // Sets the same flag as the feedback buttons, then opens the store page for this
                // package with request code 2299 so the prompt is hidden on return.
                prefsEditor.putBoolean("feedBack", true);
                prefsEditor.commit();

                String uriText = "https://play.google.com/store/apps/details?id=" + ShareActivity.this.getPackageName();
                Uri uri = Uri.parse(uriText);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(uri);
                startActivityForResult(intent, 2299);

                break;
            }

            case R.id.moreAppsButton: {
                // Developer page built from a string resource and started without expecting a
                // result.
                String uriText = "https://play.google.com/store/apps/developer?id=" + ShareActivity.this.getResources().getString(R.string.developer_info_1);
                Uri uri = Uri.parse(uriText);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(uri);
                startActivity(intent);

                break;
            }


            case R.id.instagramTab:
            case R.id.facebookTab: {
                // Each tab case hides optionsLayout, gives one indicator its selected drawable and
                // resets the other two, then highlights one label and shows one panel.
                optionsLayout.setVisibility(View.GONE);
                tabIndicators[0].setBackgroundResource(R.drawable.transparent_left_selected);
                tabIndicators[1].setBackgroundResource(R.drawable.transparent_right);
                tabIndicators[2].setBackgroundResource(R.drawable.transparent_middle);

                highlightTab(R.id.shareTabLabel);
                showPanel(R.id.sharePanel);
                break;
            }


            case R.id.tiktokTab:
            case R.id.youtubeTab: {
                optionsLayout.setVisibility(View.GONE);
                tabIndicators[0].setBackgroundResource(R.drawable.transparent_left);
                tabIndicators[1].setBackgroundResource(R.drawable.transparent_right);
                tabIndicators[2].setBackgroundResource(R.drawable.transparent_middle_selected);

                highlightTab(R.id.facebookTabLabel);
                showPanel(R.id.instagramPanel);
                break;
            }


            case R.id.shareTab:
            case R.id.snapchatTab: {
                optionsLayout.setVisibility(View.GONE);
                tabIndicators[0].setBackgroundResource(R.drawable.transparent_left);
                tabIndicators[1].setBackgroundResource(R.drawable.transparent_right_selected);
                tabIndicators[2].setBackgroundResource(R.drawable.transparent_middle);

                highlightTab(R.id.instagramTabLabel);
                showPanel(R.id.tiktokPanel);
                break;
            }

            default:
                break;
        }
    }

    /**
     * Shows the panel whose id matches and hides the rest; an id that is not in tabPanels hides
     * all three.
     */
    public void showPanel(int panelId) {
        for (int i = 0; i < tabPanels.length; i++) {
            if (tabPanels[i].getId() == panelId) {
                tabPanels[i].setVisibility(View.VISIBLE);
            } else {
                tabPanels[i].setVisibility(View.GONE);
            }
        }
    }

    /**
     * Gives the matching label the selected color and every other label the secondary color; an
     * unknown id leaves all three in the secondary color.
     */
    public void highlightTab(int labelId) {
        for (int i = 0; i < tabLabels.length; i++) {
            if (tabLabels[i].getId() == labelId) {
                tabLabels[i].setTextColor(ContextCompat.getColor(this, R.color.selectedTabColor));
            } else {
                tabLabels[i].setTextColor(ContextCompat.getColor(this, R.color.textColorSecondary));
            }
        }
    }

    @Override
    public void openPremiumScreen() {
        Intent intent = new Intent(this, PremiumActivity.class);
        intent.putExtra("showRewardVideoDialog", false);
        premiumLauncher.launch(intent);
    }

    // ── Android 15+ helpers ──

    private static WindowInsetsCompat applySystemBarInsets(View v, WindowInsetsCompat insets) {
        // The insets are returned unconsumed, so child views still receive them. For example, a
        // top inset of 80 and a bottom inset of 48 pad the root to those values plus the side
        // insets, while a bottom of 0 keeps the dp padding from onCreate.
        Insets systemBarInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        // Only apply when both top and bottom insets are present
        if (systemBarInsets.top > 0 && systemBarInsets.bottom > 0) {
            v.setPadding(systemBarInsets.left, systemBarInsets.top, systemBarInsets.right, systemBarInsets.bottom);
        }
        return insets;
    }
}
