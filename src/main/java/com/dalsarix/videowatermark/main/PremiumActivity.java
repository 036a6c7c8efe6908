/*
 * Shows a premium offer screen and reports back to its caller whether a rewarded ad was earned.
 * onCreate reads two intent extras and the app's remote config, builds the offer view inside
 * layoutRewardVideo, and prepares a reward dialog whose text depends on RewardDialogType. A back
 * press, from the system or from the view, either swaps the view for that dialog or ends the
 * screen. Rewarded-ad callbacks set isRewarded, and each exit path goes through finishWithResult,
 * which returns it as "isGetRewarded". If the Application is not a VideoWatermarkApplication, no
 * view or dialog is built; an error dialog offers a support email instead.
 */
package com.dalsarix.videowatermark.main;

import rewarddialog.RewardDialog;
import rewarddialog.RewardDialogBuilder;
import rewarddialog.RewardDialogContent;

import premiumview.PremiumView;
import premiumview.PremiumViewBuilder;

import rewardedad.RewardedAdListener;

import utils.DensityUtils;

import config.AdPlacement;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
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

import java.util.ArrayList;
import java.util.List;

import logging.ErrorLogger;

public class PremiumActivity extends AppCompatActivity implements PremiumView.Listener, RewardedAdListener {

    /**
     * Holds the two reward-dialog callbacks; it is assigned only on the path where app is
     * non-null.
     */
    private RewardDialog.Listener dialogListener;
    /**
     * Used both as the request code for the email intent and as the code shown in the error dialog
     * ("ERROR CODE:4444"), so changing it changes both.
     */
    private final int emailRequestCode = 4444;
    /**
     * Remains null when app is null, which is why every use is null-checked.
     */
    private PremiumView banner = null;
    /**
     * Set from the "showRewardVideoDialog" extra, false when absent. While false, back always
     * finishes at once.
     */
    private boolean showRewardDialog = false;
    /**
     * Becomes true only in onRewardEarned and is never reset; it is sent to the caller as
     * "isGetRewarded".
     */
    private boolean isRewarded = false;
    /**
     * Used when the "rewardVideoDialogType" extra is missing or holds something else.
     */
    private RewardDialogType rewardDialogType = RewardDialogType.STICKER;
    /**
     * Built together with banner, so it is non-null whenever app is non-null.
     */
    private RewardDialog rewardDialog = null;
    private VideoWatermarkApplication app = null;
    /**
     * The value 1 applies only when app is null. Otherwise it is replaced from remote config with
     * a default of 0, and 0 disables the reward-dialog path on back.
     */
    int rewardAttempts = 1;

    public enum RewardDialogType {
        STICKER, BACKGROUND, TEXTURE
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any return from the email app finishes the screen, whatever resultCode is.
        if (requestCode == emailRequestCode) {
            finishWithResult();
        }
    }

    /**
     * Replaces the padding only when both the top and bottom bar insets are positive. For example,
     * top 63 and bottom 0 leaves the 24dp/16dp padding from onCreate in place. The insets are
     * returned unconsumed so child views still receive them.
     */
    private static WindowInsetsCompat applySystemBarInsets(View view, WindowInsetsCompat insets) {
        Insets sysBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        int top = sysBars.top;
        int bottom = sysBars.bottom;

        if (top > 0 && bottom > 0) {
            view.setPadding(sysBars.left, top, sysBars.right, bottom);
        }

        return insets;
    }

    @Override
    public void onBackPressed() {

        if (app != null) {
            // Syncs the ad manager's premium flag before deciding, so a purchase made on this
            // screen stops further ads.
            app.adManager.setPremium(app.isPremium());
        }

        // Non-premium users may be offered a rewarded video before leaving
        if (app != null && !app.isPremium() && showRewardDialog && rewardAttempts != 0) {
            // Example: not premium, showRewardDialog true, rewardAttempts 2 shows the dialog,
            // while rewardAttempts 0 finishes. The check is != 0, so a negative config value also
            // shows it.
            hideBannerAndShowRewardDialog();
        } else {
            finishWithResult();
        }
    }

    /**
     * Always reports RESULT_OK, even with no reward, so the caller must read "isGetRewarded" to
     * learn the outcome.
     */
    private void finishWithResult() {

        if (banner != null) {
            banner.release();
        }

        Intent intent = new Intent();
        intent.putExtra("isGetRewarded", isRewarded);
        setResult(Activity.RESULT_OK, intent);
        finish();
        // Plays no enter animation (0) and the stay_right_out exit animation for the closing
        // screen.
        overridePendingTransition(0, R.anim.stay_right_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = getWindow();
        window.setNavigationBarColor(ContextCompat.getColor(this, R.color.backgroundColor));

        // From API 35 on, content draws behind the system bars with dark bar icons. Older versions
        // hide the title and go fullscreen instead; requestWindowFeature has to run before
        // setContentView or Android throws.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            WindowCompat.setDecorFitsSystemWindows(window, false);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.backgroundColor));
            WindowInsetsControllerCompat insetsController = new WindowInsetsControllerCompat(window, window.getDecorView());
            insetsController.setAppearanceLightStatusBars(true);
            insetsController.setAppearanceLightNavigationBars(true);
        } else {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        setContentView(R.layout.activity_premium);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            View root = findViewById(R.id.layoutMain);
            // These dp paddings stay in effect unless applySystemBarInsets sees both bars;
            // requestApplyInsets asks for an insets pass so the listener runs.
            root.setPadding(0, DensityUtils.dpToPx(this, 24.0f), 0, DensityUtils.dpToPx(this, 16.0f));
            ViewCompat.setOnApplyWindowInsetsListener(root, PremiumActivity::applySystemBarInsets);
            ViewCompat.requestApplyInsets(root);

        }

        // Portrait is locked only below API 26.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        if (getIntent() != null && getIntent().getExtras() != null) {
            showRewardDialog = getIntent().getBooleanExtra("showRewardVideoDialog", false);

            // A missing extra yields null, which fails the instanceof check, so the default type
            // stays.
            Object rewardDialogTypeObj = getIntent().getSerializableExtra("rewardVideoDialogType");

            if (rewardDialogTypeObj instanceof RewardDialogType) {
                rewardDialogType = (RewardDialogType) rewardDialogTypeObj;
            }

        }

        // When this fails, app stays null, and onCreate takes the error-dialog branch at the end.
        if (getApplication() instanceof VideoWatermarkApplication) {
            app = (VideoWatermarkApplication) getApplication();
        }

        if (app != null) {
            rewardAttempts = app.remoteConfig.getInt(AdPlacement.PREMIUM_ACTIVITY_REWARDED, 0);
        }

        // Four feature lines; the first is built from three strings, the third in parentheses.
        List<String> premiumMessages = new ArrayList<>();
        premiumMessages.add(getResources().getString(R.string.textNoAds) + " " + getResources().getString(R.string.textInAllFutureFreeUpdates) + " (" + getResources().getString(R.string.textAllWatermarkDrawn) + ").");
        premiumMessages.add(getResources().getString(R.string.textHavingtotallypourReklam));
        premiumMessages.add(getResources().getString(R.string.buyDesc));
        premiumMessages.add(getResources().getString(R.string.textitSupportsme));

        if (app != null) {

            // This activity serves as both the host and the PremiumView.Listener, so the view's
            // back and close actions arrive at onBackRequested.
            banner = PremiumViewBuilder.create(this, this, app.purchaseHelper)
                    .setTitle(getResources().getString(R.string.goPremium))
                    .setSubtitle(getResources().getString(R.string.pubg))
                    .setBackgroundColor(getResources().getColor(R.color.btnTransparentColor))
                    .setCloseIconTint(getResources().getColor(R.color.textColor))
                    .setCloseIconScaleType(ImageView.ScaleType.FIT_CENTER)
                    .setCloseIconName("ic_close_premium")
                    .setCloseIconSize(25, 25)
                    .setCloseIconPadding(5,5,5,5)
                    .setTitleBackgroundColor(getResources().getColor(R.color.backgroundTransparentColor))
                    .setTitleTextColor(getResources().getColor(R.color.textColor))
                    .setTitleTextSize(20)
                    .setTitleFont("OpenSans-Semibold.ttf")
                    .setDefaultFont("OpenSans-Semibold.ttf")
                    .setFeatureFont("OpenSans-Semibold.ttf")
                    .setFeatureTextColor(getResources().getColor(R.color.textColor))
                    .setFeatureBulletDrawable("premium_dot")
                    .setFeatureBulletColor(getResources().getColor(R.color.white))
                    .setOfferBannerTint(getResources().getColor(R.color.white))
                    .setOfferBannerDrawable("offer_banner")
                    .setOfferTextColor(getResources().getColor(R.color.white))
                    .setPriceTextColor(getResources().getColor(R.color.textColor))
                    .setOldPriceTextColor(getResources().getColor(R.color.textColor))
                    .setFooterTextColor(getResources().getColor(R.color.textColor))
                    .setDialogBackgroundColor(getResources().getColor(R.color.backgroundColor))
                    .setDialogTextColor(getResources().getColor(R.color.textColor))
                    .setDialogButtonDrawable("dialog_btn_bottom")
                    .setDialogTitleSize(18)
                    .setDialogTitleColor(getResources().getColor(R.color.white2))
                    .setDialogMessageSize(16)
                    .setDialogButtonTextSize(14)
                    .setDialogButtonHeight(30)
                    .setDialogButtonTextColor(getResources().getColor(R.color.white))
                    .setDialogButtonColor(getResources().getColor(R.color.backgroundTransparentColor))
                    .setSecondaryButtonDrawable("dialog_btn_bottom")
                    .setDialogButtonPadding(10, 10, 10, 10)
                    .setOptionCount(3)
                    .setOptionMarginLeft(5)
                    .setOptionMarginTop(5)
                    .setOptionMarginRight(5)
                    .setOptionMarginBottom(5)
                    .setWatchButtonText(getResources().getString(R.string.watch))
                    .setWatchButtonTextSize(20)
                    .setWatchButtonTextColor(getResources().getColor(R.color.white))
                    .setShowLoading(true)
                    .setLoadingColor(getResources().getColor(R.color.white))
                    .setLoadingBackgroundColor(getResources().getColor(R.color.imgLoadingTransColor))
                    .setProgressColor(getResources().getColor(R.color.white2))
                    .setProgressTextColor(getResources().getColor(R.color.white))
                    .setSupportEmail(getResources().getString(R.string.email))
                    .build();

            banner.setFeatures(premiumMessages);

            RelativeLayout layoutRewardVideo = findViewById(R.id.layoutRewardVideo);
            // hideBannerAndShowRewardDialog hides this container rather than the banner itself.
            layoutRewardVideo.addView(banner.getView());

            // Close ends the screen. Watch hands the activity to the ad manager as listener, so
            // the ad's outcome comes back through onRewardEarned, onDismissed or
            // onDismissWithMessage.
            dialogListener = new RewardDialog.Listener() {
                @Override
                public void onClose() {

                    if (rewardDialog != null) {
                        rewardDialog.dismiss();
                    }

                    finishWithResult();
                }

                @Override
                public void onWatchAd() {

                    if (rewardDialog != null) {
                        rewardDialog.dismiss();
                    }

                    if (app != null) {
                        app.adManager.showRewardedAd(PremiumActivity.this, rewardAttempts, PremiumActivity.this);
                    }

                }
            };

            rewardDialog = RewardDialogBuilder.create(this, dialogListener)
                    .setTitleFont("OpenSans-Semibold.ttf")
                    .setMessageFont("OpenSans-Semibold.ttf")
                    .setTitleColor(getResources().getColor(R.color.textColor))
                    .setTitleBackgroundColor(getResources().getColor(R.color.backgroundTransparentColor))
                    .setTitleSize(20)
                    .setMessageBackgroundColor(getResources().getColor(R.color.backgroundTransparentColor))
                    .setRadius(0)
                    .setMessageColor(getResources().getColor(R.color.white))
                    .setMessageSize(18)
                    .setBackgroundColor(getResources().getColor(R.color.backgroundColor))
                    .setButtonTextColor(getResources().getColor(R.color.textColor))
                    .setButtonTextSize(16)
                    .setButtonColor(getResources().getColor(R.color.backgroundTransparentColor))
                    .setPositiveButtonDrawable("dialog_btn_bottom")
                    .setNegativeButtonDrawable("dialog_btn_bottom")
                    .setButtonPadding(DensityUtils.dpToPx(this, 10.0f), DensityUtils.dpToPx(this, 5.0f), DensityUtils.dpToPx(this, 10.0f), DensityUtils.dpToPx(this, 5.0f))
                    .setButtonHeight(DensityUtils.dpToPx(this, 30.0f))
                    .build();

            RewardDialogContent rewardDialogData = new RewardDialogContent();
            rewardDialogData.setTitle(getResources().getString(R.string.textOoops));

            // The three branches cover every RewardDialogType value, so the message is always set.
            if (rewardDialogType == RewardDialogType.STICKER) {
                rewardDialogData.setMessage(getResources().getString(R.string.textWatchAnAdStock));
            } else if (rewardDialogType == RewardDialogType.BACKGROUND) {
                rewardDialogData.setMessage(getResources().getString(R.string.textWatchAnAdBck));
            } else if (rewardDialogType == RewardDialogType.TEXTURE) {
                rewardDialogData.setMessage(getResources().getString(R.string.textWatchAnAdTxt));
            }

            rewardDialogData.setButtonText(getResources().getString(R.string.word_close));
            rewardDialogData.setPremiumButtonText(getResources().getString(R.string.textGetPremiumContent));
            rewardDialog.setContent(rewardDialogData);
        } else {
            // Without the application object, no offer view or reward dialog exists; the user can
            // only close or email support, and both end the screen.
            showErrorDialog(getResources().getString(R.string.textExc), getResources().getString(R.string.sendMailMsg), "ERROR CODE:" + emailRequestCode);
        }

    }

    @Override
    public void onBackRequested() {
        // Sends the view's back request through the same reward or finish decision as the system
        // back button.
        onBackPressed();
    }

    @Override
    public void onRewardEarned() {
        // Does not finish; finishing happens when the ad is dismissed, and by then the flag is
        // set.
        isRewarded = true;
    }

    @Override
    public void onDismissed() {
        finishWithResult();
    }

    @Override
    public void onEmptyCallback() {}

    @Override
    public void onDismissWithMessage(String message) {
        // The message is ignored; this behaves exactly like onDismissed.
        finishWithResult();
    }

    @Override
    protected void onDestroy() {
        // finishWithResult has already called banner.release(); both calls happen on a normal
        // exit.
        if (banner != null) {
            banner.onDestroy();
        }

        super.onDestroy();
    }

    private void showErrorDialog(String excMsg, String excDesc, String additionalInfo) {
        // Not cancelable, so only its two buttons close it, and each of them dismisses it.
        final Dialog dialog = new Dialog(this, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_fail);
        TextView dialogMessage = dialog.findViewById(R.id.textCenterTitle);
        dialogMessage.setText(excMsg);
        TextView txtShareFailed = dialog.findViewById(R.id.txtShareFailed);
        txtShareFailed.setText(excDesc);
        Button btnNo = dialog.findViewById(R.id.btn_no);
        btnNo.setText(getResources().getString(R.string.word_close));
        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                finishWithResult();
            }
        });

        Button btnShareContact = dialog.findViewById(R.id.btn_share_contact);
        btnShareContact.setText(getResources().getString(R.string.shareContact));
        btnShareContact.setVisibility(View.VISIBLE);
        btnShareContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is dismissed before the email app is started. If no app can handle
                // the intent, the exception is logged and the screen stays open with no dialog.
                dialog.dismiss();
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                // ACTION_SENDTO with a "mailto:" URI limits the chooser to email apps.
                emailIntent.setData(Uri.parse("mailto:"));
                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] {getResources().getString(R.string.email)});
                // The subject is the app name plus a fixed suffix.
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name) + " V2.4 16");
                // The body holds the help message, additionalInfo (the error code), the module
                // string and the device information, separated by blank lines.
                emailIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.sendMailMsg) + "\n\n" + additionalInfo + "\n\n" + getResources().getString(R.string.module)+"\n"+ DensityUtils.getDeviceInfo(PremiumActivity.this));

                try {
                    startActivityForResult(emailIntent, emailRequestCode);
                } catch (ActivityNotFoundException ex) {
                    ErrorLogger.logException(ex, "Exception");
                }

            }
        });

        // getWindow() can return null, so styling is skipped in that case.
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.getWindow().getAttributes().windowAnimations = R.style.DialogLeftRight;
        }

        dialog.show();
    }

    /**
     * Only reached from onBackPressed when app is non-null, and rewardDialog is always built in
     * that case, so it is never null here.
     */
    private void hideBannerAndShowRewardDialog() {
        findViewById(R.id.layoutRewardVideo).setVisibility(View.GONE);
        rewardDialog.show();
    }
}
