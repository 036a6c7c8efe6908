/*
 * Stateless static helpers that read the Context's display metrics or inspect Uris; nothing here
 * is cached.
 */
package utils;

import android.content.Context;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;
import android.util.DisplayMetrics;

/**
 * Screen-size helpers: dp to pixels, the device and display description for support e-mails,
 * and small text/Uri helpers the screens share.
 */
public class DensityUtils {

    public static int dpToPx(Context context, float dp) {
        // Rounds to the nearest pixel: 16 dp at density 2.625 gives 42 px, and 1 dp at 0.75 gives
        // 1.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static String getDeviceInfo(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Three lines ("Device: maker model", "Android: release (API level)" and "Screen: w x h
        // px, dpi"); the pixel sizes come from the current metrics, so they follow the
        // orientation.
        return "Device: " + Build.MANUFACTURER + " " + Build.MODEL
                + "\nAndroid: " + Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")"
                + "\nScreen: " + metrics.widthPixels + "x" + metrics.heightPixels + " px, " + metrics.densityDpi + " dpi";
    }

    /** The message drawn in the given typeface (for dialogs that take a CharSequence). */
    public static CharSequence getStyledMessage(Context context, final Typeface typeface, String message) {
        SpannableString styled = new SpannableString(message);
        // Setting the typeface in both updateMeasureState and updateDrawState keeps the measured
        // width in step with what is drawn; the span covers the whole string.
        styled.setSpan(new MetricAffectingSpan() {
            @Override
            public void updateMeasureState(TextPaint paint) {
                paint.setTypeface(typeface);
            }

            @Override
            public void updateDrawState(TextPaint paint) {
                paint.setTypeface(typeface);
            }
        }, 0, styled.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return styled;
    }

    /**
     * True for a content Uri of a provider that serves no local file (a cloud app such as
     * Google Photos or Drive), which must be copied before use.
     */
    public static boolean isCloudUri(Uri uri) {
        // The authority "media" and any authority starting with "com.android." give false, as do
        // file Uris and a null authority; any other content authority gives true.
        String authority = uri.getAuthority();
        return "content".equals(uri.getScheme()) && authority != null
                && !"media".equals(authority) && !authority.startsWith("com.android.");
    }
}
