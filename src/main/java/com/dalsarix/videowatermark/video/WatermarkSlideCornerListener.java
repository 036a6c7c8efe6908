/*
 * Starts the first leg of the corner slide once an earlier animation ends. It places the watermark
 * view past the bottom-right of the container, records the start and end points in the owner's
 * shared startX/startY/endX/endY fields, and runs a linear move toward the top-left. When that
 * move ends, WatermarkSlideCornerMidListener runs a vertical pass, and
 * WatermarkSlideCornerLoopListener then calls owner.slideInFromBottom. Every later step reads its
 * sizes, margins and durations back from this instance through its parent references.
 */
package com.dalsarix.videowatermark.video;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;

import watermarkview.AnimatedView;

class WatermarkSlideCornerListener implements Animation.AnimationListener {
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
    final long midDuration;
    final long firstDelay;
    final long secondDelay;
    final int modeIndex;
    final float startOffset;

    /**
     * Only stores values. firstDelay, secondDelay, modeIndex and startOffset are carried so the
     * last listener in the chain can pass them to slideInFromBottom.
     */
    WatermarkSlideCornerListener(AddWatermarkVideo addWatermarkVideo, float width, float marginLeft, float height, float marginTop, float marginRight, float marginBottom, View watermarkView, AnimatedView watermarkAnim, long slideDuration, float offsetY, long midDuration, long firstDelay, long secondDelay, int mode, float startOffset) {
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
        // Example: container 1000x2000, watermark 200x100, all margins 50 and 40. startX = 100 +
        // 1000 - 50 = 1050 and startY = 50 + 2000 - 40 = 2010, so the view starts past the
        // bottom-right edge.
        this.owner.startX = (this.watermarkWidth / 2.0f) + owner.watermarkContainer.getWidth() - this.marginLeft;
        this.owner.startY = (this.watermarkHeight / 2.0f) + owner.watermarkContainer.getHeight() - this.marginTop;
        // endX and endY are offsets, not positions. With the numbers above, endX = -1000 - 50 -
        // 200 = -1250, so the view ends at x = -200, fully off the left edge. endY = -2000 - 40 -
        // 100 = -2140, so the view ends at y = -130, above the top.
        this.owner.endX = (0 - owner.watermarkContainer.getWidth()) - this.marginRight - this.watermarkWidth;
        this.owner.endY = (0 - owner.watermarkContainer.getHeight()) - this.marginBottom - this.watermarkHeight;
        this.watermarkView.setX(this.owner.startX);
        this.watermarkView.setY(this.owner.startY);
        // Drops any animation still attached, so the new move starts from the position just set.
        this.animatedView.clearAnimation();
        // With Animation.ABSOLUTE both deltas are pixels from the position set above.
        TranslateAnimation move = new TranslateAnimation(Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, this.owner.endX, Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, this.owner.endY);
        move.setDuration(this.slideDuration);
        move.setInterpolator(new LinearInterpolator());
        move.setStartOffset(0);
        // With fill-after off, the translation is discarded when the move ends. The next
        // listener's setX/setY decide where the view sits.
        move.setFillAfter(false);
        // Chains the next step. The vertical pass starts only when this diagonal move ends.
        move.setAnimationListener(new WatermarkSlideCornerMidListener(this));
        this.animatedView.startAnimation(move);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
