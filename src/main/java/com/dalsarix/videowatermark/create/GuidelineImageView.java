/*
 * showGuidelines stores which centre lines to show and calls invalidate. onDraw then paints those
 * lines over the image after the superclass has drawn it.
 */
package com.dalsarix.videowatermark.create;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Draws the vertical and/or horizontal centre line while a watermark sits on it.
 */
public class GuidelineImageView extends AppCompatImageView {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean centerX, centerY;

    public GuidelineImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.rgb(255, 64, 129));
        // The stroke width is 2dp, scaled by screen density, so the line has the same thickness on
        // every screen.
        paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    public void showGuidelines(boolean centerX, boolean centerY) {
        this.centerX = centerX;
        this.centerY = centerY;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Halving the width and height as floats keeps odd sizes exactly centred; width 301, for
        // example, gives x 150.5.
        if (centerX) canvas.drawLine(getWidth() / 2f, 0, getWidth() / 2f, getHeight(), paint);
        if (centerY) canvas.drawLine(0, getHeight() / 2f, getWidth(), getHeight() / 2f, paint);
    }
}
