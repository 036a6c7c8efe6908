/*
 * Static holder of shared UI resources. The typefaces are built lazily from the asset font on
 * first request and cached in static fields until releaseResources clears them. The bold face is
 * derived from the regular one, so asking for bold also creates regular. Animations are loaded
 * anew on each call, and the drawable arrays are fixed lists of poster backgrounds and textures.
 */
package common;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Environment;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.dalsarix.videowatermark.R;

import java.io.File;

/**
 * Resources the screens share: the app's typefaces (from the asset font, created once), the
 * slide animations and the public folder the app saves its images and videos in.
 */
public class AppResources {

    /**
     * Asset path relative to the assets folder; it is the only font file loaded.
     */
    private static final String FONT = "OpenSans-Semibold.ttf";

    /** The poster editor's backgrounds (drawn stretched) and textures (tiled); 12 and up are locked. */
    public static final Integer[] backgrounds = {R.drawable.poster_bg_01, R.drawable.poster_bg_02,
            R.drawable.poster_bg_03, R.drawable.poster_bg_04, R.drawable.poster_bg_05, R.drawable.poster_bg_06,
            R.drawable.poster_bg_07, R.drawable.poster_bg_08, R.drawable.poster_bg_09, R.drawable.poster_bg_10,
            R.drawable.poster_bg_11, R.drawable.poster_bg_12, R.drawable.poster_bg_13};
    public static final Integer[] TEXTURES = {R.drawable.poster_texture_01, R.drawable.poster_texture_02,
            R.drawable.poster_texture_03, R.drawable.poster_texture_04, R.drawable.poster_texture_05,
            R.drawable.poster_texture_06, R.drawable.poster_texture_07, R.drawable.poster_texture_08,
            R.drawable.poster_texture_09, R.drawable.poster_texture_10, R.drawable.poster_texture_11,
            R.drawable.poster_texture_12, R.drawable.poster_texture_13};
    /**
     * Null until first requested, and null again after releaseResources.
     */
    private static Typeface regularTypeface;
    private static Typeface boldTypeface;

    public static Typeface getRegularTypeface(Context context) {
        if (regularTypeface == null) {
            // createFromAsset throws when the asset cannot be found.
            regularTypeface = Typeface.createFromAsset(context.getAssets(), FONT);
        }
        return regularTypeface;
    }

    public static Typeface getBoldTypeface(Context context) {
        if (boldTypeface == null) {
            // With only the one font file loaded, Typeface.create with BOLD renders a synthetic
            // bold over it.
            boldTypeface = Typeface.create(getRegularTypeface(context), Typeface.BOLD);
        }
        return boldTypeface;
    }

    /** Drops the cached typefaces; they are created again on the next use. */
    public static void releaseResources() {
        regularTypeface = null;
        boldTypeface = null;
    }

    public static Animation loadSlideInAnimation(Context context) {
        // A new Animation on every call, so two views animating at the same time share no state.
        return AnimationUtils.loadAnimation(context, R.anim.slide_in_up);
    }

    public static Animation loadSlideOutAnimation(Context context) {
        return AnimationUtils.loadAnimation(context, R.anim.slide_out_down);
    }

    /** The public folder the app saves into (its videos in the VideoWatermark folder in it). */
    public static File getOutputDirectory() {
        // This is always the shared DCIM folder, not app-private storage; ImageSaver.getVideos
        // resolves its folder names beneath it.
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
    }
}
