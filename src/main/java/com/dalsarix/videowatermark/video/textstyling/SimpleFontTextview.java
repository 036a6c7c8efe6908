/*
 * An AppCompat text view that creates a Typeface from the OpenSans-Semibold.ttf asset in its
 * inflation constructor and sets it, so every instance renders in that font.
 */
package com.dalsarix.videowatermark.video.textstyling;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

public class SimpleFontTextview extends androidx.appcompat.widget.AppCompatTextView {

    Typeface myFont;

    public SimpleFontTextview(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        myFont = Typeface.createFromAsset(getResources().getAssets(), "OpenSans-Semibold.ttf");
        setTypeface(myFont);
    }

}
