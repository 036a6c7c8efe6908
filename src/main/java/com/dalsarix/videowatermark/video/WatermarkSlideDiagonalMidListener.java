package com.dalsarix.videowatermark.video;

import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;

/**
 * Second step of the diagonal chain. It moves the watermark straight up near the right edge.
 */
class WatermarkSlideDiagonalMidListener implements Animation.AnimationListener {
    final WatermarkSlideDiagonalListener parent;

    WatermarkSlideDiagonalMidListener(WatermarkSlideDiagonalListener watermarkSlideDiagonalListener) {
        this.parent = watermarkSlideDiagonalListener;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // marginLeft in from the right edge. Width 1080 and marginLeft 40 give 1040.
        this.parent.owner.startX = this.parent.owner.watermarkContainer.getWidth() - this.parent.marginLeft;
        this.parent.owner.startY = this.parent.owner.watermarkContainer.getHeight() - this.parent.offsetY;
        // A delta of minus the container height minus marginBottom takes the view past the top
        // from near the bottom.
        this.parent.owner.endY = (0 - this.parent.owner.watermarkContainer.getHeight()) - this.parent.marginBottom;
        this.parent.watermarkView.setX(this.parent.owner.startX);
        this.parent.watermarkView.setY(this.parent.owner.startY);
        this.parent.animatedView.clearAnimation();
        // Only the Y delta is nonzero, so X stays where it was set above.
        TranslateAnimation animation2 = new TranslateAnimation(0, 0.0f, 0, 0.0f, 0, 0.0f, 0, this.parent.owner.endY);
        animation2.setDuration(this.parent.midDuration);
        animation2.setStartOffset(0);
        animation2.setInterpolator(new LinearInterpolator());
        animation2.setFillAfter(false);
        animation2.setAnimationListener(new WatermarkSlideDiagonalLoopListener(this));
        this.parent.animatedView.startAnimation(animation2);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
