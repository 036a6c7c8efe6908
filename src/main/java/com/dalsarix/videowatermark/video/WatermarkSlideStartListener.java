/*
 * Runs the first leg of a slide pattern once an earlier animation ends. It places the watermark
 * view past the bottom-left of the container, records start and end points in the owner's shared
 * startX/startY/endX/endY fields, and moves it linearly past the top-right.
 * WatermarkSlideMidListener then runs a downward vertical pass. WatermarkSlideLoopListener either
 * replays loopAnimation (mode 1) or calls owner.slideInFromBottomRight. All later steps read their
 * inputs back from this instance.
 */
package com.dalsarix.videowatermark.video;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;

import watermarkview.AnimatedView;

class WatermarkSlideStartListener implements Animation.AnimationListener {
    final AddWatermarkVideo owner;
    final float marginLeft;
    final float watermarkWidth;
    final float watermarkHeight;
    final float marginBottom;
    final float marginRight;
    final float marginTop;
    final View watermarkView;
    final long slideDuration;
    final float offsetY;
    final float offsetX;
    final long loopDuration;
    final int modeIndex;
    /**
     * Passed in ready-made and replayed by WatermarkSlideLoopListener when modeIndex is 1.
     */
    final TranslateAnimation loopAnimation;
    final long firstDelay;
    final long secondDelay;
    final AnimatedView animatedView;

    /**
     * Only stores values. firstDelay and secondDelay are only read by WatermarkSlideLoopListener
     * when it moves on to slideInFromBottomRight.
     */
    WatermarkSlideStartListener(AddWatermarkVideo addWatermarkVideo, float marginLeft, float width, float height, float marginBottom, float marginRight, float marginTop, View watermarkView, AnimatedView watermarkAnim, long slideDuration, float offsetY, float offsetX, long loopDuration, int mode, TranslateAnimation loopAnimation, long firstDelay, long secondDelay) {
        this.owner = addWatermarkVideo;
        this.marginLeft = marginLeft;
        this.watermarkWidth = width;
        this.watermarkHeight = height;
        this.marginBottom = marginBottom;
        this.marginRight = marginRight;
        this.marginTop = marginTop;
        this.watermarkView = watermarkView;
        this.animatedView = watermarkAnim;
        this.slideDuration = slideDuration;
        this.offsetY = offsetY;
        this.offsetX = offsetX;
        this.loopDuration = loopDuration;
        this.modeIndex = mode;
        this.loopAnimation = loopAnimation;
        this.firstDelay = firstDelay;
        this.secondDelay = secondDelay;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Example: container 1000x2000, watermark 200x100, marginLeft 50, marginBottom 40. startX
        // = -(50 + 100) = -150 and startY = 2000 + 50 - 40 = 2010, past the bottom-left corner.
        this.owner.startX = 0.0f - (this.marginLeft + (this.watermarkWidth / 2.0f));
        this.owner.startY = (this.owner.watermarkContainer.getHeight() + (this.watermarkHeight / 2.0f)) - (this.marginBottom);
        // With marginRight 50 and marginTop 40, endX = 1250 and endY = -2140. The view ends at x =
        // 1100, y = -130, past the top-right corner.
        this.owner.endX = this.owner.watermarkContainer.getWidth() + this.marginRight + this.watermarkWidth;
        this.owner.endY = (-this.owner.watermarkContainer.getHeight()) - this.watermarkHeight - this.marginTop;
        this.watermarkView.setX(this.owner.startX);
        this.watermarkView.setY(this.owner.startY);
        this.animatedView.clearAnimation();
        // With Animation.ABSOLUTE endX and endY are pixel deltas from the position set
        // just above, not screen coordinates.
        TranslateAnimation move = new TranslateAnimation(Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, this.owner.endX, Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, this.owner.endY);
        move.setDuration(this.slideDuration);
        move.setInterpolator(new LinearInterpolator());
        move.setStartOffset(0);
        // The transform is dropped at the end, so WatermarkSlideMidListener's setX/setY fix the
        // next starting place.
        move.setFillAfter(false);
        // The vertical pass starts only after this diagonal move ends.
        move.setAnimationListener(new WatermarkSlideMidListener(this));
        this.animatedView.startAnimation(move);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
