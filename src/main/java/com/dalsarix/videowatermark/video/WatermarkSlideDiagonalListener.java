/*
 * Runs the first leg of the diagonal slide once an earlier animation ends. It places the watermark
 * view past the top-left of the container, records start and end points in the owner's shared
 * fields, and moves it linearly past the bottom-right. WatermarkSlideDiagonalMidListener then runs
 * a vertical pass. WatermarkSlideDiagonalLoopListener either replays loopAnimation (mode 1) or
 * calls owner.slideInFromTopRight. All later steps read their inputs from this instance through
 * parent references.
 */
package com.dalsarix.videowatermark.video;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;

import watermarkview.AnimatedView;

class WatermarkSlideDiagonalListener implements Animation.AnimationListener {
    final AddWatermarkVideo owner;
    final float marginLeft;
    final float watermarkWidth;
    final float marginTop;
    final float watermarkHeight;
    final float marginRight;
    final float marginBottom;
    final View watermarkView;
    final AnimatedView animatedView;
    final long slideDuration;
    final float offsetY;
    final long midDuration;
    final int modeIndex;
    final float offsetX;
    /**
     * Passed in ready-made and replayed by WatermarkSlideDiagonalLoopListener when modeIndex is 1.
     */
    final TranslateAnimation loopAnimation;
    final long firstDelay;
    final long secondDelay;

    /**
     * Only stores values for this step and for the two listeners chained after it.
     */
    WatermarkSlideDiagonalListener(AddWatermarkVideo addWatermarkVideo, float marginLeft, float width, float marginTop, float height, float marginRight, float marginBottom, View watermarkView, AnimatedView watermarkAnim, long slideDuration, float offsetY, long midDuration, int mode, float offsetX, TranslateAnimation loopAnimation, long firstDelay, long secondDelay) {
        this.owner = addWatermarkVideo;
        this.marginLeft = marginLeft;
        this.watermarkWidth = width;
        this.marginTop = marginTop;
        this.watermarkHeight = height;
        this.marginRight = marginRight;
        this.marginBottom = marginBottom;
        this.watermarkView = watermarkView;
        this.animatedView = watermarkAnim;
        this.slideDuration = slideDuration;
        this.offsetY = offsetY;
        this.midDuration = midDuration;
        this.modeIndex = mode;
        this.offsetX = offsetX;
        this.loopAnimation = loopAnimation;
        this.firstDelay = firstDelay;
        this.secondDelay = secondDelay;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Example: watermark 200x100, marginLeft 50, marginTop 40. startX = -(50 + 100) = -150 and
        // startY = -(40 + 50) = -90, so the view starts partly off the top-left corner.
        this.owner.startX = 0.0f - (this.marginLeft + (this.watermarkWidth / 2.0f));
        this.owner.startY = 0.0f - (this.marginTop + (this.watermarkHeight / 2.0f));
        // With container 1000x2000, marginRight 50 and marginBottom 40, endX = 1250 and endY =
        // 2140. The view ends at x = 1100, y = 2050, past the bottom-right corner.
        this.owner.endX = owner.watermarkContainer.getWidth() + this.marginRight + this.watermarkWidth;
        this.owner.endY = owner.watermarkContainer.getHeight() + this.marginBottom + this.watermarkHeight;
        this.watermarkView.setX(this.owner.startX);
        this.watermarkView.setY(this.owner.startY);
        this.animatedView.clearAnimation();
        // With Animation.ABSOLUTE both deltas are pixels from the position set above.
        TranslateAnimation move = new TranslateAnimation(Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, this.owner.endX, Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, this.owner.endY);
        move.setDuration(this.slideDuration);
        move.setInterpolator(new LinearInterpolator());
        move.setStartOffset(0);
        // The move's transform is dropped when it ends, so the next listener's setX/setY fix the
        // view's place.
        move.setFillAfter(false);
        // The vertical pass starts only after this diagonal move ends.
        move.setAnimationListener(new WatermarkSlideDiagonalMidListener(this));
        this.animatedView.startAnimation(move);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
