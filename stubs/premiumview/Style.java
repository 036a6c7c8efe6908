// Stand-in for the premium UI library's style lookups (fonts from assets, drawables by name).
package premiumview;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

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
}
