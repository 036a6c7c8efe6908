/*
 * Middle step of the diagonal chain. After the diagonal move ends, it places the watermark view
 * near the bottom-right of the container. It then runs a purely vertical upward move for
 * midDuration and hands off to WatermarkSlideDiagonalLoopListener.
 */
package com.dalsarix.videowatermark.video;

import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;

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
        // Example: container 1000x2000, marginLeft 50. startX = 950 and startY = 2000 - offsetY.
        this.parent.owner.startX = this.parent.owner.watermarkContainer.getWidth() - this.parent.marginLeft;
        this.parent.owner.startY = this.parent.owner.watermarkContainer.getHeight() - this.parent.offsetY;
        // Upward offset of the full height plus marginBottom: -2040 for height 2000 and
        // marginBottom 40.
        this.parent.owner.endY = (0 - this.parent.owner.watermarkContainer.getHeight()) - this.parent.marginBottom;
        this.parent.watermarkView.setX(this.parent.owner.startX);
        this.parent.watermarkView.setY(this.parent.owner.startY);
        this.parent.animatedView.clearAnimation();
        // The X offset is zero, so the view rises in a single column.
        TranslateAnimation move = new TranslateAnimation(Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, this.parent.owner.endY);
        move.setDuration(this.parent.midDuration);
        move.setStartOffset(0);
        move.setInterpolator(new LinearInterpolator());
        move.setFillAfter(false);
        move.setAnimationListener(new WatermarkSlideDiagonalLoopListener(this));
        this.parent.animatedView.startAnimation(move);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
