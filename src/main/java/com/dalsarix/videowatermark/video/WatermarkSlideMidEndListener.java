package com.dalsarix.videowatermark.video;

import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;

/**
 * Middle step of this chain. It moves the watermark straight up near the left edge.
 * WatermarkSlideLoopEndListener runs next.
 */
class WatermarkSlideMidEndListener implements Animation.AnimationListener {
    final WatermarkSlideEndListener parent;

    WatermarkSlideMidEndListener(WatermarkSlideEndListener watermarkSlideEndListener) {
        this.parent = watermarkSlideEndListener;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        this.parent.owner.startX = 0.0f - this.parent.marginLeft;
        // Starts offsetY above the container bottom. Height 1920 and offsetY 300 give 1620.
        this.parent.owner.startY = this.parent.owner.watermarkContainer.getHeight() - this.parent.offsetY;
        this.parent.owner.endX = 0.0f - this.parent.marginLeft;
        // A delta of minus the container height minus the bottom margin carries the view past the
        // top from that start.
        this.parent.owner.endY = (-this.parent.owner.watermarkContainer.getHeight()) - this.parent.marginBottom;
        this.parent.watermarkView.setX(this.parent.owner.startX);
        this.parent.watermarkView.setY(this.parent.owner.startY);
        this.parent.animatedView.clearAnimation();
        // Only Y changes, so X stays at the value set above.
        TranslateAnimation animation2 = new TranslateAnimation(0, 0.0f, 0, 0.0f, 0, 0.0f, 0, this.parent.owner.endY);
        animation2.setDuration(this.parent.midDuration);
        animation2.setStartOffset(0);
        animation2.setInterpolator(new LinearInterpolator());
        animation2.setFillAfter(false);
        animation2.setAnimationListener(new WatermarkSlideLoopEndListener(this));
        this.parent.animatedView.startAnimation(animation2);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
