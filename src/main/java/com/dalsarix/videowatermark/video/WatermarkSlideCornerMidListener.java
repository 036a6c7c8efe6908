/*
 * Middle step of the corner chain. After the diagonal slide ends, it puts the watermark view at x
 * = -marginLeft, y = -offsetY. It then runs a purely vertical linear move for midDuration and
 * hands off to WatermarkSlideCornerLoopListener.
 */
package com.dalsarix.videowatermark.video;

import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;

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
        this.parent.owner.startY = 0.0f - this.parent.offsetY;
        this.parent.owner.endX = 0.0f - this.parent.marginLeft;
        // endY is a downward offset. With container height 2000 and marginBottom 40 it is 2040, so
        // the view ends 2040 - offsetY below the top edge.
        this.parent.owner.endY = this.parent.owner.watermarkContainer.getHeight() + this.parent.marginBottom;
        this.parent.watermarkView.setX(this.parent.owner.startX);
        this.parent.watermarkView.setY(this.parent.owner.startY);
        this.parent.animatedView.clearAnimation();
        // The X offset is zero, so the view stays in one column, matching endX being set equal to
        // startX.
        TranslateAnimation move = new TranslateAnimation(Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, this.parent.owner.endY);
        move.setDuration(this.parent.midDuration);
        move.setStartOffset(0);
        move.setInterpolator(new LinearInterpolator());
        move.setFillAfter(false);
        move.setAnimationListener(new WatermarkSlideCornerLoopListener(this));
        this.parent.animatedView.startAnimation(move);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
