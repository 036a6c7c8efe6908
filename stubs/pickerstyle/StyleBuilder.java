// Stand-in for the media picker library's cell style builder.
package pickerstyle;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the media picker library's cell style builder. Every setter stores its values under
 * its name; the picker reads the ones it applies (placeholder, errorImage, scaleType, textColors,
 * textSize).
 */
public class StyleBuilder {

    public static StyleOptions with(Context context) {
        return new StyleOptions();
    }

    public static class StyleOptions {

        private final Map<String, Object> values = new HashMap<>();

        public Object get(String name) {
            return values.get(name);
        }

        private StyleOptions put(String name, Object... value) {
            values.put(name, value.length == 1 ? value[0] : value);
            return this;
        }

        public StyleOptions setShowText(boolean show) { return put("showText", show); }

        public StyleOptions setShowLabel(boolean show) { return put("showLabel", show); }

        public StyleOptions setTextGravity(int gravity) { return put("textGravity", gravity); }

        public StyleOptions setCornerRadius(int radius) { return put("cornerRadius", radius); }

        public StyleOptions setTextColors(int normal, int selected) { return put("textColors", normal, selected); }

        public StyleOptions setMaxLines(int lines) { return put("maxLines", lines); }

        public StyleOptions setTextSize(int sp) { return put("textSize", sp); }

        public StyleOptions setBorder(int normal, int selected, int width) { return put("border", normal, selected, width); }

        public StyleOptions setFont(String asset) { return put("font", asset); }

        public StyleOptions setErrorImage(String drawable) { return put("errorImage", drawable); }

        public StyleOptions setPlaceholder(String drawable, int width, int height) {
            return put("placeholder", drawable, width, height);
        }

        public StyleOptions setScaleType(ImageView.ScaleType scaleType) { return put("scaleType", scaleType); }

        public StyleOptions setIcon(int width, int height, int padding, Bitmap icon, int x, int y) {
            return put("icon", width, height, padding, icon, x, y);
        }

        public StyleOptions setBackgroundColors(int normal, int selected) { return put("backgroundColors", normal, selected); }

        public StyleOptions setCheckBox(boolean show, String checked, String unchecked, int width, int height,
                                        int padding, int margin) {
            return put("checkBox", show, checked, unchecked, width, height, padding, margin);
        }

        public StyleOptions setIconColors(int normal, int selected, int disabled) {
            return put("iconColors", normal, selected, disabled);
        }
    }
}
