/*
 * Video view whose measured size comes only from setSize, ignoring the layout's measure specs.
 */
package com.dalsarix.videowatermark.video;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

// VideoView that always measures itself to the explicitly set size
public class VideoViewCustom extends VideoView {

    private int height = 0;
    private int width = 0;

    public VideoViewCustom(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoViewCustom(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Only stores the values and requests no layout, so the new size takes effect at the next
     * measure pass.
     */
    public void setSize(int newWidth, int newHeight) {
        height = newHeight;
        width = newWidth;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Before setSize is called, both fields are 0, so the view measures 0 by 0.
        setMeasuredDimension(width, height);
    }
}
