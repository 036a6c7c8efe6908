/*
 * Final step of the chain started by WatermarkSlideStartListener, run when the vertical pass from
 * WatermarkSlideMidListener ends. In mode 1 it resets the view near the top-left and replays the
 * stored loopAnimation. Otherwise it forwards the starting listener's values to
 * owner.slideInFromBottomRight.
 */
package com.dalsarix.videowatermark.video;

import android.view.animation.Animation;

class WatermarkSlideLoopListener implements Animation.AnimationListener {
    final WatermarkSlideMidListener parent;

    WatermarkSlideLoopListener(WatermarkSlideMidListener midListener) {
        this.parent = midListener;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Mode 1 keeps replaying the loop animation; other modes move on to the next slide pattern.
        if (this.parent.parent.modeIndex == 1) {
            this.parent.parent.owner.startX = 0.0f - this.parent.parent.offsetX;
            // Places the view offsetX left of and offsetY above the container origin.
            this.parent.parent.owner.startY = 0.0f - this.parent.parent.offsetY;
            this.parent.parent.owner.endX = 0.0f - this.parent.parent.offsetX;
            // Downward offset of the full height plus marginTop: 2040 for height 2000 and
            // marginTop 40.
            this.parent.parent.owner.endY = this.parent.parent.owner.watermarkContainer.getHeight() + this.parent.parent.marginTop;
            this.parent.parent.watermarkView.setX(this.parent.parent.owner.startX);
            this.parent.parent.watermarkView.setY(this.parent.parent.owner.startY);
            this.parent.parent.animatedView.clearAnimation();
            // Offsets, duration and listener come from the loopAnimation instance given to
            // WatermarkSlideStartListener, not from this code.
            this.parent.parent.animatedView.startAnimation(this.parent.parent.loopAnimation);
            return;
        }
        // loopDuration takes the slot after modeIndex here. Because most arguments share a type,
        // only this order matches them to slideInFromBottomRight's parameters.
        this.parent.parent.owner.slideInFromBottomRight(this.parent.parent.firstDelay, this.parent.parent.secondDelay, this.parent.parent.modeIndex, this.parent.parent.loopDuration, this.parent.parent.slideDuration, this.parent.parent.marginLeft, this.parent.parent.offsetY, this.parent.parent.marginRight, this.parent.parent.marginTop, this.parent.parent.offsetX, this.parent.parent.marginBottom, this.parent.parent.watermarkWidth, this.parent.parent.watermarkHeight);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
