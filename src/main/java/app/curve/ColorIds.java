/*
 * Aliases the generated color resource R.color.bar_color under the constant first.
 */
package app.curve;

import com.dalsarix.videowatermark.R;

public abstract class ColorIds {
    public static final int first = R.color.bar_color;
}
