/*
 * A text view that loads the OpenSans-Semibold.ttf asset into a new Typeface in its constructor
 * and applies it, so a layout that inflates it shows that font.
 */
package com.dalsarix.videowatermark.video.textstyling;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

public class HeaderFontTextview extends AppCompatTextView {

    Typeface myFont;

    public HeaderFontTextview(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        myFont = Typeface.createFromAsset(getResources().getAssets(), "OpenSans-Semibold.ttf");
        setTypeface(myFont);
    }
}
