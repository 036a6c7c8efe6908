package com.dalsarix.videowatermark.video;

import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;

/**
 * Middle step of the corner chain. It moves the watermark straight down near the left edge.
 * WatermarkSlideCornerLoopListener runs next.
 */
class WatermarkSlideCornerMidListener implements Animation.AnimationListener {
    final WatermarkSlideCornerListener parent;

    WatermarkSlideCornerMidListener(WatermarkSlideCornerListener watermarkSlideCornerListener) {
        this.parent = watermarkSlideCornerListener;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        this.parent.owner.startX = 0.0f - this.parent.marginLeft;
        // Starts offsetY above the top edge.
        this.parent.owner.startY = 0.0f - this.parent.offsetY;
        this.parent.owner.endX = 0.0f - this.parent.marginLeft;
        // A delta of the container height plus marginBottom carries the view past the bottom from
        // above the top.
        this.parent.owner.endY = this.parent.owner.watermarkContainer.getHeight() + this.parent.marginBottom;
        this.parent.watermarkView.setX(this.parent.owner.startX);
        this.parent.watermarkView.setY(this.parent.owner.startY);
        this.parent.animatedView.clearAnimation();
        // Only Y changes, so X stays at the value set above.
        TranslateAnimation animation2 = new TranslateAnimation(0, 0.0f, 0, 0.0f, 0, 0.0f, 0, this.parent.owner.endY);
        animation2.setDuration(this.parent.midDuration);
        animation2.setStartOffset(0);
        animation2.setInterpolator(new LinearInterpolator());
        animation2.setFillAfter(false);
        animation2.setAnimationListener(new WatermarkSlideCornerLoopListener(this));
        this.parent.animatedView.startAnimation(animation2);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
