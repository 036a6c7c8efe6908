/*
 * Runs the first leg of another slide pattern once an earlier animation ends. It places the
 * watermark view past the top-right of the container, records start and end points in the owner's
 * shared fields, and moves it linearly past the bottom-left. WatermarkSlideMidEndListener then
 * runs an upward vertical pass. WatermarkSlideLoopEndListener then calls owner.slideInFromTop with
 * the values stored here, which later steps reach through parent references.
 */
package com.dalsarix.videowatermark.video;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;

import watermarkview.AnimatedView;

class WatermarkSlideEndListener implements Animation.AnimationListener {
    final AddWatermarkVideo owner;
    final float watermarkWidth;
    final float marginLeft;
    final float watermarkHeight;
    final float marginTop;
    final float marginRight;
    final float marginBottom;
    final View watermarkView;
    final AnimatedView animatedView;
    final long slideDuration;
    final float offsetY;
    final float startOffset;
    final long midDuration;
    final long firstDelay;
    final long secondDelay;
    final int modeIndex;

    /**
     * Only stores values. firstDelay, secondDelay, modeIndex and startOffset are only carried
     * forward for the slideInFromTop call at the end of the chain.
     */
    WatermarkSlideEndListener(AddWatermarkVideo addWatermarkVideo, float width, float marginLeft, float height, float marginTop, float marginRight, float marginBottom, View watermarkView, AnimatedView watermarkAnim, long slideDuration, float offsetY, long midDuration, long firstDelay, long secondDelay, int mode, float startOffset) {
        this.owner = addWatermarkVideo;
        this.watermarkWidth = width;
        this.marginLeft = marginLeft;
        this.watermarkHeight = height;
        this.marginTop = marginTop;
        this.marginRight = marginRight;
        this.marginBottom = marginBottom;
        this.watermarkView = watermarkView;
        this.animatedView = watermarkAnim;
        this.slideDuration = slideDuration;
        this.offsetY = offsetY;
        this.midDuration = midDuration;
        this.firstDelay = firstDelay;
        this.secondDelay = secondDelay;
        this.modeIndex = mode;
        this.startOffset = startOffset;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Example: container 1000x2000, watermark 200x100, marginLeft 50. startX = 1000 + 100 - 50
        // = 1050, past the right edge.
        this.owner.startX = owner.watermarkContainer.getWidth() + (this.watermarkWidth / 2.0f) - this.marginLeft;
        // Half of marginTop is used here, e.g. marginTop 40 gives startY = -100 - 20 = -120, above
        // the top edge.
        this.owner.startY = (0.0f - this.watermarkHeight) - (this.marginTop / 2.0f);
        // With marginRight 50, endX = -1250, so the view ends at x = -200. With marginBottom 40,
        // endY = 2140, so it ends at y = 2020, past the bottom.
        this.owner.endX = (0 - owner.watermarkContainer.getWidth()) - this.marginRight - this.watermarkWidth;
        this.owner.endY = owner.watermarkContainer.getHeight() + this.marginBottom + this.watermarkHeight;
        this.watermarkView.setX(this.owner.startX);
        this.watermarkView.setY(this.owner.startY);
        this.animatedView.clearAnimation();
        // With Animation.ABSOLUTE both deltas are pixels from the position set just
        // above.
        TranslateAnimation move = new TranslateAnimation(Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, this.owner.endX, Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, owner.endY);
        move.setDuration(this.slideDuration);
        move.setInterpolator(new LinearInterpolator());
        move.setStartOffset(0);
        // The transform is dropped at the end, so the next listener's setX/setY decide the view's
        // place.
        move.setFillAfter(false);
        // The vertical pass starts only after this diagonal move ends.
        move.setAnimationListener(new WatermarkSlideMidEndListener(this));
        this.animatedView.startAnimation(move);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
