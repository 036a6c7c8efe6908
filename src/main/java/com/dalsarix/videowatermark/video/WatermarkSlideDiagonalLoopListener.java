/*
 * Final step of the diagonal chain, run when the vertical pass from
 * WatermarkSlideDiagonalMidListener ends. In mode 1 it resets the view and replays the stored
 * loopAnimation. Otherwise it forwards the values stored in WatermarkSlideDiagonalListener to
 * owner.slideInFromTopRight.
 */
package com.dalsarix.videowatermark.video;

import android.view.animation.Animation;

class WatermarkSlideDiagonalLoopListener implements Animation.AnimationListener {
    final WatermarkSlideDiagonalMidListener parent;

    WatermarkSlideDiagonalLoopListener(WatermarkSlideDiagonalMidListener watermarkSlideDiagonalMidListener) {
        this.parent = watermarkSlideDiagonalMidListener;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Mode 1 keeps replaying the loop animation; other modes move on to the next slide pattern.
        if (this.parent.parent.modeIndex == 1) {
            this.parent.parent.owner.startX = 0.0f - this.parent.parent.offsetX;
            // Places the view offsetY above the container's bottom edge, e.g. y = 2000 - offsetY
            // for height 2000.
            this.parent.parent.owner.startY = this.parent.parent.owner.watermarkContainer.getHeight() - this.parent.parent.offsetY;
            this.parent.parent.owner.endX = 0.0f - this.parent.parent.offsetX;
            // Upward offset: with height 2000 and marginBottom 40, endY = -2040.
            this.parent.parent.owner.endY = -this.parent.parent.owner.watermarkContainer.getHeight() - this.parent.parent.marginBottom;
            this.parent.parent.watermarkView.setX(this.parent.parent.owner.startX);
            this.parent.parent.watermarkView.setY(this.parent.parent.owner.startY);
            this.parent.parent.animatedView.clearAnimation();
            // The loopAnimation's offsets, duration and listener are not set here. They are
            // whatever the instance handed to WatermarkSlideDiagonalListener already carries.
            this.parent.parent.animatedView.startAnimation(this.parent.parent.loopAnimation);
            return;
        }
        // midDuration and slideDuration are passed before the margins. Most arguments share a
        // type, so only this order matches them to slideInFromTopRight's parameters.
        this.parent.parent.owner.slideInFromTopRight(this.parent.parent.firstDelay, this.parent.parent.secondDelay, this.parent.parent.modeIndex, this.parent.parent.midDuration, this.parent.parent.slideDuration, this.parent.parent.marginLeft, this.parent.parent.marginTop, this.parent.parent.marginRight, this.parent.parent.marginBottom, this.parent.parent.offsetX, this.parent.parent.offsetY, this.parent.parent.watermarkWidth, this.parent.parent.watermarkHeight);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
