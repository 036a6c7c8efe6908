/*
 * Last link of the chain started by WatermarkSlideEndListener. When the vertical move ends, it
 * forwards that listener's stored values to owner.slideInFromTop.
 */
package com.dalsarix.videowatermark.video;

import android.view.animation.Animation;

class WatermarkSlideLoopEndListener implements Animation.AnimationListener {
    final WatermarkSlideMidEndListener parent;

    WatermarkSlideLoopEndListener(WatermarkSlideMidEndListener watermarkSlideMidEndListener) {
        this.parent = watermarkSlideMidEndListener;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Most arguments are floats, so only this order ties watermarkHeight, the margins, offsetY
        // and watermarkWidth to slideInFromTop's parameters.
        this.parent.parent.owner.slideInFromTop(this.parent.parent.firstDelay, this.parent.parent.secondDelay, this.parent.parent.modeIndex, this.parent.parent.startOffset, this.parent.parent.watermarkHeight, this.parent.parent.marginRight, this.parent.parent.marginBottom, this.parent.parent.marginLeft, this.parent.parent.offsetY, this.parent.parent.watermarkWidth, this.parent.parent.marginTop);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
