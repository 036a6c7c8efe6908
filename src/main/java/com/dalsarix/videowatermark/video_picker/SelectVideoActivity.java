/*
 * A screen for choosing a video, acting as the PickerView half of a PickerPresenter that onCreate
 * builds last from the "templateId" intent extra. Button taps, back presses, activity results and
 * resume/destroy events are forwarded to the presenter, and the view methods it implements toggle
 * the permission prompt, show a three-step tutorial overlay, open the premium screen, host the
 * media picker view and show error dialogs. Each onResume re-checks the video permission and drops
 * the top banner once the user is premium. initViews must run before any of these view methods,
 * because they use the views it caches.
 */
package com.dalsarix.videowatermark.video_picker;

import mediapicker.PickerPresenter;
import mediapicker.PickerView;

import ads.AdBanner;

import utils.DensityUtils;
import utils.PermissionHelper;

import config.AdPlacement;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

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

public class SelectVideoActivity extends AppCompatActivity implements PickerView {

    /**
     * Set only when the Application is a VideoWatermarkApplication; every use checks for null, so
     * without it the ad setup and the premium checks are skipped.
     */
    private VideoWatermarkApplication app;
    private RelativeLayout permissionLayout;
    private TextView allowButton;
    private TextView pickButton;
    private ImageButton backButton;
    private View mainView;
    /**
     * Null until the end of onCreate, after initViews has already attached the click listeners, so
     * each listener checks it and ignores taps made before the presenter exists.
     */
    private PickerPresenter presenter;

    private Typeface typeface;
    private int templateId;

    /**
     * Current tutorial page, from 0 to 2. showTutorial never resets it, so reopening the tutorial
     * resumes on the last page viewed.
     */
    private int stepIndex = 0;
    private ImageView stepImage;
    private ImageButton previousButton;
    private ImageButton nextButton;
    private LinearLayout galleryButtonLayout;
    private TextView stepText;
    private ImageView stepDotImage1;
    private ImageView stepDotImage2;
    private ImageView stepDotImage3;
    /**
     * Null when no app is available, and set back to null after onResume removes it for premium
     * users, so later pause and destroy calls skip it.
     */
    private AdBanner topBanner = null;

    private LinearLayout overlayLayout;

    // Pads the view by the system bar insets, but only once both bars report a size.
    private static WindowInsetsCompat applyWindowInsets(final View view, final WindowInsetsCompat insets) {
        final Insets barInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        final int statusBar = barInsets.top;
        final int navBar = barInsets.bottom;

        // If either bar reports 0, the view keeps the 24dp top and 16dp bottom padding set in
        // onCreate.
        if (statusBar > 0 && navBar > 0) {
            view.setPadding(barInsets.left, statusBar, barInsets.right, navBar);
        }

        // The insets are returned unconsumed, so child views still receive them.
        return insets;
    }

    /**
     * Fills the tutorial for one page. The dot for the current page gets static_ellipse2 and the
     * other two get static_ellipse3. Previous is hidden on page 0 and Next on page 2. An index
     * outside 0..2 changes nothing.
     */
    private void showStep(int stepIndex) {
        switch (stepIndex) {
            case 0:
                stepImage.setImageResource(R.drawable.step_image1);
                stepDotImage1.setImageResource(R.drawable.static_ellipse2);
                stepDotImage2.setImageResource(R.drawable.static_ellipse3);
                stepDotImage3.setImageResource(R.drawable.static_ellipse3);
                stepText.setText(R.string.select_video_tutorial1);
                previousButton.setVisibility(View.GONE);
                nextButton.setVisibility(View.VISIBLE);
                break;
            case 1:
                stepImage.setImageResource(R.drawable.step_image2);
                stepDotImage1.setImageResource(R.drawable.static_ellipse3);
                stepDotImage2.setImageResource(R.drawable.static_ellipse2);
                stepDotImage3.setImageResource(R.drawable.static_ellipse3);
                stepText.setText(R.string.select_video_tutorial2);
                previousButton.setVisibility(View.VISIBLE);
                nextButton.setVisibility(View.VISIBLE);
                break;
            case 2:
                stepImage.setImageResource(R.drawable.step_image3);
                stepDotImage1.setImageResource(R.drawable.static_ellipse3);
                stepDotImage2.setImageResource(R.drawable.static_ellipse3);
                stepDotImage3.setImageResource(R.drawable.static_ellipse2);
                stepText.setText(R.string.select_video_tutorial3);
                previousButton.setVisibility(View.VISIBLE);
                nextButton.setVisibility(View.GONE);
                break;
        }
    }

    public void hidePermissionPrompt() {
        permissionLayout.setVisibility(View.GONE);
    }

    /**
     * Inflates the layout and caches every view this class touches. It must run after
     * requestWindowFeature in onCreate and before any method that uses these fields.
     */
    public void initViews() {
        setContentView(R.layout.activity_pick_video);
        mainView = findViewById(R.id.mainview);
        overlayLayout = findViewById(R.id.overlay_view_tutorial);
        stepImage = findViewById(R.id.image_view_step);
        previousButton = findViewById(R.id.previous_button);
        nextButton = findViewById(R.id.next_button);
        stepDotImage1 = findViewById(R.id.image_view_step_1);
        stepDotImage2 = findViewById(R.id.image_view_step_2);
        stepDotImage3 = findViewById(R.id.image_view_step_3);
        galleryButtonLayout = findViewById(R.id.linear_layout_gallery_button);
        stepText = findViewById(R.id.text_view_step_text);
        permissionLayout = findViewById(R.id.linear_layout_select_video);
        allowButton = findViewById(R.id.button_allow);
        pickButton = findViewById(R.id.button_pick);
        backButton = findViewById(R.id.back_button);

        allowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (presenter != null) {
                    presenter.onAllowClicked();
                }
            }
        });

        pickButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (presenter != null) {
                    presenter.onPickClicked();
                }
            }
        });

        galleryButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (presenter != null) {
                    presenter.onGalleryClicked();
                }
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (presenter != null) {
                    presenter.onBackButtonClicked();
                }
            }
        });
    }

    public void showPermissionPrompt() {
        permissionLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Calls super directly because this class's own onBackPressed hands the event to the
     * presenter, which would route it back into the presenter again.
     */
    @Override
    public void navigateBack() {
        super.onBackPressed();
    }

    /**
     * Closes the tutorial overlay and restores the main view; the result says whether anything was
     * closed (true) or the overlay was already hidden (false).
     */
    @Override
    public boolean hideOverlayIfShown() {
        if (overlayLayout.getVisibility() == View.VISIBLE) {
            overlayLayout.setVisibility(View.GONE);
            mainView.setVisibility(View.VISIBLE);
            return true;
        }
        return false;
    }

    /**
     * Each call replaces the Previous and Next listeners. Both read and update the shared
     * stepIndex field, so they stay in step with showStep.
     */
    @Override
    public void showTutorial() {
        overlayLayout.setVisibility(View.VISIBLE);
        mainView.setVisibility(View.GONE);

        showStep(stepIndex);

        previousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Keeps the index at 0 or above; for example, at page 0 a tap does nothing,
                // although the button is hidden there anyway.
                if (stepIndex > 0) {
                    stepIndex --;
                    showStep(stepIndex);
                }
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Caps the index at 2, the last page that showStep knows.
                if (stepIndex < 2) {
                    stepIndex++;
                    showStep(stepIndex);
                }
            }
        });

        galleryButtonLayout.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded, including request code 1030 from openPremium, so the
        // presenter can react when the premium screen closes.
        if (presenter != null) {
            presenter.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        if (presenter != null) {
            presenter.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();

        window.setNavigationBarColor(ContextCompat.getColor(this, R.color.white));
        // On API 35 and above the window draws edge to edge with white bars and dark bar icons.
        // Older versions go fullscreen instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            WindowCompat.setDecorFitsSystemWindows(window, false);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.white));
            WindowInsetsControllerCompat windowInsetsController =
                    new WindowInsetsControllerCompat(window, window.getDecorView());
            windowInsetsController.setAppearanceLightStatusBars(true);
            windowInsetsController.setAppearanceLightNavigationBars(true);
        } else {
            // requestWindowFeature must come before setContentView, which is why initViews runs
            // after this block.
            this.requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        initViews();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            View inset = findViewById(R.id.constraint_layout);
            // Sets a default padding first. The listener below replaces it with the real bar sizes
            // once both are non-zero, and requestApplyInsets asks for insets to be sent so that
            // the listener runs.
            inset.setPadding(0, DensityUtils.dpToPx(this, 24.0F), 0, DensityUtils.dpToPx(this, 16.0F));
            ViewCompat.setOnApplyWindowInsetsListener(inset, (v, windowInsets) -> {
                return applyWindowInsets(v, windowInsets);
            });
            ViewCompat.requestApplyInsets(inset);
        }

        if (getApplication() instanceof VideoWatermarkApplication) {
            app = (VideoWatermarkApplication) getApplication();
        }
        if (app != null) {
            // Passes the premium state to the ad manager before the banner is loaded, so that
            // loadBanner can use it.
            app.adManager.setPremium(app.isPremium());
        }
        if (app != null) {
            // The banner placement id comes from remote config and falls back to 0 when the key is
            // absent.
            int bannerId = app.remoteConfig.getInt(AdPlacement.SELECT_VIDEO_ACTIVITY_TOP_BANNER, 0);
            topBanner = app.adManager.loadBanner((ViewGroup) findViewById(R.id.layoutHasBanner), bannerId, true);
        }
        // Used only by the error dialog's title, message and button.
        typeface = Typeface.createFromAsset(getResources().getAssets(), "OpenSans-Semibold.ttf");
        templateId = getIntent().getIntExtra("templateId", 0);
        // Built last, after the views exist and the template id is known; until this line, taps on
        // the buttons are ignored.
        presenter = VideoPickerPresenter.builder(this).setTemplateId(templateId).build();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (topBanner != null) {
            topBanner.destroy();
        }
        if (presenter != null) {
            presenter.onDestroy();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (topBanner != null) {
            topBanner.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Checked on every resume, so granting the permission in system settings and returning
        // hides the prompt without restarting.
        if (PermissionHelper.hasPermission(SelectVideoActivity.this, PermissionHelper.PermissionType.VIDEO)) {
            hidePermissionPrompt();
        } else {
            showPermissionPrompt();
        }
        // Covers a purchase made while away, for example through openPremium. The banner is
        // removed and dropped, and is resumed only for non-premium users.
        if (app != null && app.isPremium()) {
            if (topBanner != null) {
                topBanner.remove();
                topBanner = null;
            }
        } else if (topBanner != null) {
            topBanner.resume();
        }
        if (presenter != null) {
            // Both calls happen on every resume, including the first one right after onCreate.
            presenter.onResume();
            presenter.refresh();
        }
    }

    @Override
    public void openPremium() {
        Intent intent = new Intent(this, PremiumActivity.class);
        intent.putExtra("showRewardVideoDialog", false);
        // Request code 1030 comes back through onActivityResult to the presenter.
        startActivityForResult(intent, 1030);
    }

    @Override
    public void setDisplayMediaPickerView(View view) {
        ((FrameLayout)findViewById(R.id.frame_layout_media_picker)).addView(view);
    }

    @Override
    public void showErrorDialog(String messageText, boolean finishOnDismiss) {
        // The dialog cannot be cancelled, so only the OK button closes it, and it also finishes
        // the activity when finishOnDismiss is true.
        final Dialog dialog = new Dialog(this, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
        dialog.setContentView(R.layout.dialog_custom);
        dialog.setCancelable(false);

        TextView title = dialog.findViewById(R.id.title3);
        title.setTypeface(typeface);
        TextView message = dialog.findViewById(R.id.message);
        message.setText(messageText);
        message.setTypeface(typeface);
        Button okButton = dialog.findViewById(R.id.close_button);
        okButton.setTypeface(typeface);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                if (finishOnDismiss) {
                    finish();
                }
            }
        });
        dialog.show();
    }

}
