/*
 * Middle step of the chain started by WatermarkSlideEndListener. After the diagonal move ends, it
 * places the watermark view at x = -marginLeft near the bottom. It then runs a purely vertical
 * upward move for midDuration and hands off to WatermarkSlideLoopEndListener.
 */
package com.dalsarix.videowatermark.video;

import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;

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
        // Example: container height 2000 gives startY = 2000 - offsetY, offsetY above the bottom
        // edge.
        this.parent.owner.startY = this.parent.owner.watermarkContainer.getHeight() - this.parent.offsetY;
        this.parent.owner.endX = 0.0f - this.parent.marginLeft;
        // Upward offset: -2040 for height 2000 and marginBottom 40, carrying the view up past the
        // top.
        this.parent.owner.endY = (-this.parent.owner.watermarkContainer.getHeight()) - this.parent.marginBottom;
        this.parent.watermarkView.setX(this.parent.owner.startX);
        this.parent.watermarkView.setY(this.parent.owner.startY);
        this.parent.animatedView.clearAnimation();
        // The X offset is zero, so the view rises in one column.
        TranslateAnimation move = new TranslateAnimation(Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, this.parent.owner.endY);
        move.setDuration(this.parent.midDuration);
        move.setStartOffset(0);
        move.setInterpolator(new LinearInterpolator());
        move.setFillAfter(false);
        move.setAnimationListener(new WatermarkSlideLoopEndListener(this));
        this.parent.animatedView.startAnimation(move);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
