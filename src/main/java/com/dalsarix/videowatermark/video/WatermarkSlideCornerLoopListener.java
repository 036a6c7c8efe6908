/*
 * Last link of the corner chain. When the vertical move from WatermarkSlideCornerMidListener ends,
 * it reaches through parent.parent to the values stored in WatermarkSlideCornerListener. It hands
 * them to owner.slideInFromBottom, so the next pattern reuses the same sizes, margins, durations
 * and mode.
 */
package com.dalsarix.videowatermark.video;

import android.view.animation.Animation;

class WatermarkSlideCornerLoopListener implements Animation.AnimationListener {
    final WatermarkSlideCornerMidListener parent;

    WatermarkSlideCornerLoopListener(WatermarkSlideCornerMidListener watermarkSlideCornerMidListener) {
        this.parent = watermarkSlideCornerMidListener;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Most arguments are floats, so only their order ties each value to the matching
        // slideInFromBottom parameter. Keep the order in step with that method's signature.
        this.parent.parent.owner.slideInFromBottom(this.parent.parent.firstDelay, this.parent.parent.secondDelay, this.parent.parent.modeIndex, this.parent.parent.startOffset, this.parent.parent.offsetY, this.parent.parent.marginRight, this.parent.parent.marginBottom, this.parent.parent.marginLeft, this.parent.parent.marginTop, this.parent.parent.watermarkWidth, this.parent.parent.watermarkHeight);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
