/*
 * Middle step of the chain started by WatermarkSlideStartListener. After the diagonal move ends,
 * it places the watermark view at the right side near the top. It then runs a purely vertical
 * downward move for loopDuration and hands off to WatermarkSlideLoopListener.
 */
package com.dalsarix.videowatermark.video;

import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;

class WatermarkSlideMidListener implements Animation.AnimationListener {
    final WatermarkSlideStartListener parent;

    WatermarkSlideMidListener(WatermarkSlideStartListener parentStartListener) {
        this.parent = parentStartListener;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Example: container width 1000 and marginLeft 50 give startX = 950. startY = -offsetY
        // puts the view above the top edge.
        this.parent.owner.startX = parent.owner.watermarkContainer.getWidth() - parent.marginLeft;
        this.parent.owner.startY = 0.0f - this.parent.offsetY;
        this.parent.owner.endX = 0.0f - this.parent.offsetX;
        // Downward offset of the full height plus marginTop: 2040 for height 2000 and marginTop
        // 40.
        this.parent.owner.endY = parent.owner.watermarkContainer.getHeight() + this.parent.marginTop;
        this.parent.watermarkView.setX(this.parent.owner.startX);
        this.parent.watermarkView.setY(this.parent.owner.startY);
        this.parent.animatedView.clearAnimation();
        // The X offset is zero, so the view moves straight down whatever value endX holds.
        TranslateAnimation move = new TranslateAnimation(Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, this.parent.owner.endY);
        // This pass uses loopDuration, while the first leg uses slideDuration.
        move.setDuration(this.parent.loopDuration);
        move.setStartOffset(0);
        move.setInterpolator(new LinearInterpolator());
        move.setFillAfter(false);
        move.setAnimationListener(new WatermarkSlideLoopListener(this));
        this.parent.animatedView.startAnimation(move);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
