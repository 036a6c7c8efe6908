/*
 * Shows the template pages for one video in a swipeable pager with matching tabs, and sends the
 * user's choice on to AddWatermarkVideo. The pager and the tab host keep each other in step: a
 * page swipe selects its tab, and a tab tap scrolls the pager. A shared-preference flag
 * "isChanged" makes onResume, and the result for request 1124, rebuild the adapter and then clear
 * the flag. A top banner ad is loaded in onCreate, follows the pause, resume and destroy calls,
 * and is removed once the app reports premium.
 */
package com.dalsarix.videowatermark.main;

import config.AdPlacement;

import it.neokree.materialtabs.TabItem;
import template.TemplateEventListener;

import ads.AdBanner;

import utils.DensityUtils;

import it.neokree.materialtabs.TabSelectionListener;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.viewpager.widget.ViewPager;

import com.dalsarix.videowatermark.R;
import com.dalsarix.videowatermark.video.AddWatermarkVideo;

import it.neokree.materialtabs.MaterialTabHost;

import adapter.TemplatePagerAdapter;

import logging.ErrorLogger;

import common.AppResources;

import utils.BitmapLoader;

/**
 * Acts as the TemplateEventListener for picked videos and as the TabSelectionListener for every
 * tab it creates.
 */
public class TemplatesActivity extends AppCompatActivity implements TemplateEventListener, TabSelectionListener {
    /**
     * Mirrors the stored "isChanged" flag and is re-read in onCreate, onResume and
     * onActivityResult.
     */
    boolean isChanged = false;
    MaterialTabHost tabHost;
    ViewPager viewPager;
    TemplatePagerAdapter pagerAdapter;
    SharedPreferences prefs;
    private Typeface regularFont;
    private Typeface boldFont;
    private SharedPreferences.Editor prefsEditor;
    /**
     * Comes from the "path" extra, so it is null when that extra is absent, and it is handed to
     * every adapter built here.
     */
    private String videoPath;
    /**
     * Stays null when the Application is not a VideoWatermarkApplication, and all ad code checks
     * for that.
     */
    private VideoWatermarkApplication app;
    /**
     * Null until onCreate loads a banner, and set back to null after removal for premium users, so
     * each later call checks it first.
     */
    private AdBanner bannerAd = null;

    /**
     * Needs the content view inflated and videoPath already read, because the adapter is built
     * with that path.
     */
    private void setupTabs() {
        tabHost = findViewById(R.id.tabHost);

        viewPager = findViewById(R.id.viewPager);
        pagerAdapter = new TemplatePagerAdapter(this, getFragmentManager(), videoPath);
        pagerAdapter.notifyDataSetChanged();
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                tabHost.setSelectedNavigationItem(position);
            }
        });

        // Adds one tab per adapter page, using the adapter's titles, and registers this activity
        // as the listener so onTabSelected drives the pager.
        for (int i = 0; i < pagerAdapter.getCount(); i++) {
            tabHost.addTab(
                    tabHost.newTab().setText(pagerAdapter.getPageTitle(i))
                            .setTabListener(this)
            );
        }
    }

    @Override
    public void onTabSelected(TabItem tab) {
        // The null check covers calls that arrive after onDestroy has cleared viewPager.
        if (viewPager != null)
            viewPager.setCurrentItem(tab.getPosition(), true);
    }

    @Override
    public void onTabUnselected(TabItem tab) {
    }

    @Override
    public void onTabChanged(TabItem tab) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // BitmapLoader sees every result first, whatever its code, with this activity passed as
        // both context and listener.
        BitmapLoader.handleActivityResult(this, requestCode, resultCode, data, this, new ErrorLogger());

        if (resultCode == RESULT_OK) {
            if (requestCode == 1124) {
                isChanged = prefs.getBoolean("isChanged", false);

                // Setting a new adapter reloads the pages. Committing false right away means the
                // onResume that follows this result finds the flag cleared and does not rebuild
                // again.
                if (isChanged) {
                    tabHost.setSelectedNavigationItem(0);
                    pagerAdapter = new TemplatePagerAdapter(this, getFragmentManager(), videoPath);
                    pagerAdapter.notifyDataSetChanged();
                    viewPager.setAdapter(pagerAdapter);
                    viewPager.setCurrentItem(0, true);
                    prefsEditor.putBoolean("isChanged", false);
                    prefsEditor.commit();
                }
            }
            if (requestCode == 1125) {
                // templateId falls back to 0 when the result lacks it. The local videoPath hides
                // the field, so the path sent on is the one from the result.
                int templateId = data.getIntExtra("templateId", 0);
                String videoPath = data.getStringExtra("videoPath");

                Intent intent = new Intent(TemplatesActivity.this, AddWatermarkVideo.class);
                intent.putExtra("templateId", templateId);
                intent.putExtra("videoPath", videoPath);
                startActivity(intent);
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = getWindow();
        window.setNavigationBarColor(ContextCompat.getColor(this, R.color.background_color));

        int sdkInt = Build.VERSION.SDK_INT;
        // On this SDK level and newer the window draws edge to edge, and the insets listener set
        // after setContentView pads the layout.
        if (sdkInt >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            WindowCompat.setDecorFitsSystemWindows(window, false);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.background_color));
            WindowInsetsControllerCompat insetsController =
                    new WindowInsetsControllerCompat(window, window.getDecorView());
            insetsController.setAppearanceLightStatusBars(true);
            insetsController.setAppearanceLightNavigationBars(true);
        } else {
            // This branch hides the title and goes fullscreen instead; requestWindowFeature must
            // come before setContentView.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        setContentView(R.layout.activity_main);
        if (sdkInt >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            View mainLayout = findViewById(R.id.mainLayout);
            // The fixed 24dp top and 16dp bottom padding stays in place until applyInsets sees
            // both top and bottom insets.
            mainLayout.setPadding(0, DensityUtils.dpToPx(this, 24f),
                    0, DensityUtils.dpToPx(this, 16f));
            ViewCompat.setOnApplyWindowInsetsListener(mainLayout, (v, insets) -> applyInsets(v, insets));
            ViewCompat.requestApplyInsets(mainLayout);
        }
        regularFont = AppResources.getRegularTypeface(this);
        boldFont = AppResources.getBoldTypeface(this);

        // The preferences and their editor are shared by onResume and onActivityResult to read and
        // clear "isChanged".
        prefs = getSharedPreferences("MY_PREFS_NAME", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();

        isChanged = prefs.getBoolean("isChanged", false);

        videoPath = getIntent().getStringExtra("path");
        TextView pageTitle = findViewById(R.id.textAppName);
        pageTitle.setTypeface(boldFont);
        setupTabs();

        ((ImageButton) findViewById(R.id.imageBack)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        if (getApplication() instanceof VideoWatermarkApplication)
            app = (VideoWatermarkApplication) getApplication();

        if (app != null)
            app.adManager.setPremium(app.isPremium());

        if (app != null) {
            // The banner type comes from remote config and defaults to 0 when the key is absent.
            int topBannerType = app.remoteConfig.getInt(AdPlacement.TEMPLATES_ACTIVITY_TOP_BANNER, 0);
            bannerAd = app.adManager.loadBanner(findViewById(R.id.content_layout), topBannerType, true);
        }
    }

    /**
     * Replaces the padding only when both bars have height. With top 80 and bottom 0 the dp
     * padding is kept; with top 80 and bottom 48 the padding becomes left, 80, right, 48. The
     * insets are returned unconsumed so child views still receive them.
     */
    private static WindowInsetsCompat applyInsets(View v, WindowInsetsCompat insets) {
        androidx.core.graphics.Insets systemBars =
                insets.getInsets(WindowInsetsCompat.Type.systemBars());

        int topInset = systemBars.top;
        int bottomInset = systemBars.bottom;

        if (topInset > 0 && bottomInset > 0) {
            v.setPadding(systemBars.left, topInset,
                    systemBars.right, bottomInset);
        }
        return insets;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The banner is destroyed after super.onDestroy, and only if it was not already removed
        // for premium.
        if (bannerAd != null) {
            bannerAd.destroy();
        }

        // Clearing these references is also what makes onTabSelected's null check skip late tab
        // events.
        try {
            tabHost = null;
            viewPager = null;
            regularFont = null;
            boldFont = null;
            pagerAdapter = null;
        } catch (Exception e) {
            e.printStackTrace();
            ErrorLogger.logException(e, "Exception");
        }
        // Runs after the fields holding the typefaces from AppResources are cleared.
        AppResources.releaseResources();
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (bannerAd != null)
            bannerAd.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reading the flag again picks up changes made while another activity was in front.
        isChanged = prefs.getBoolean("isChanged", false);

        // Premium users lose the banner for good, since bannerAd becomes null; everyone else has
        // it resumed.
        if (app != null && app.isPremium()) {
            if (bannerAd != null) {
                bannerAd.remove();
                bannerAd = null;
            }
        } else {
            if (bannerAd != null)
                bannerAd.resume();
        }

        // Rebuild the template pages when the templates were changed elsewhere
        if (isChanged) {
            // Jumps to the first tab and rebuilds the pages in the same way as the 1124 result,
            // then clears the flag.
            tabHost.setSelectedNavigationItem(0);
            pagerAdapter = new TemplatePagerAdapter(this, getFragmentManager(), videoPath);
            pagerAdapter.notifyDataSetChanged();
            viewPager.setAdapter(pagerAdapter);
            viewPager.setCurrentItem(0, true);
            prefsEditor.putBoolean("isChanged", false);
            prefsEditor.commit();
        }
    }

    @Override
    public void onVideoPicked(Uri uri) {
        Intent intent = new Intent(TemplatesActivity.this, AddWatermarkVideo.class);
        // Sends -1 instead of a template id, with the picked uri as the intent data and this
        // activity's own video path.
        intent.putExtra("templateId", -1);
        intent.putExtra("videoPath", videoPath);
        intent.setData(uri);
        startActivity(intent);
    }
}
