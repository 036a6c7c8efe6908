// Stand-in for the premium UI library's style helpers (fonts from assets, drawables by name, texts).
package premiumview;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.widget.TextView;

public final class Style {

    private Style() {}

    /** The asset font of that name, or null (the default font) when none is named. */
    public static Typeface font(Context context, String name) {
        return name == null ? null : Typeface.createFromAsset(context.getAssets(), name);
    }

    /** The app drawable of that name. */
    public static Drawable drawable(Context context, String name) {
        return context.getDrawable(context.getResources().getIdentifier(name, "drawable", context.getPackageName()));
    }

    /** A padded text view in the asset font, colour and size (sp) given. */
    public static TextView text(Context context, String font, int color, int size) {
        TextView text = new TextView(context);
        text.setTypeface(font(context, font));
        text.setTextColor(color);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        int h = Math.round(16 * context.getResources().getDisplayMetrics().density), v = h / 2;
        text.setPadding(h, v, h, v);
        return text;
    }
}
