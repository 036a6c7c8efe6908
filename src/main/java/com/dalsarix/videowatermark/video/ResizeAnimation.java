/*
 * Animation that moves an AnimatedView by setting its x and y on every frame instead of applying a
 * matrix, so the end point becomes the view's real position. The interpolator's output drives each
 * step: for example, start 0, end 200 at 0.25 gives x 50.
 */
package com.dalsarix.videowatermark.video;

import android.view.animation.Animation;
import android.view.animation.Transformation;

import watermarkview.AnimatedView;

/**
 * Moves the watermark view itself (its x and y) in a straight line from the start point to the
 * end point, so it stays where the animation left it.
 */
public class ResizeAnimation extends Animation {
    private final AnimatedView view;
    private final float startX, startY, endX, endY;

    public ResizeAnimation(AnimatedView view, float startX, float startY, float endX, float endY) {
        this.view = view;
        this.startX = startX;
        this.startY = startY;
        this.endX = endX;
        this.endY = endY;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        view.setX(startX + (endX - startX) * interpolatedTime);
        view.setY(startY + (endY - startY) * interpolatedTime);
    }

    @Override
    public boolean willChangeBounds() {
        // Tells the framework that the view's bounds change while this runs.
        return true;
    }
}
