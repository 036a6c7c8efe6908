/*
 * A Button that builds a Typeface from the OpenSans-Semibold.ttf asset when constructed and
 * applies it; it only offers the context-plus-attributes constructor that layout inflation uses.
 */
package com.dalsarix.videowatermark.video.textstyling;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

import androidx.annotation.Nullable;

public class SimpleFontButton extends Button {

    Typeface myFont;

    public SimpleFontButton(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        myFont = Typeface.createFromAsset(getResources().getAssets(), "OpenSans-Semibold.ttf");
        setTypeface(myFont);
    }

}
