/*
 * Keeps ReadControlBar's flags in step with its slide animations. animationsEnabled is false while
 * any animation runs, which makes setControlsShown ignore calls, and controlsShown and bar
 * visibility change only when an animation ends.
 */
package com.lorraro.wefound.ui.ebook.reading;

import android.view.View;
import android.view.animation.Animation;

class ControlBarAnimationListener implements Animation.AnimationListener {
    final ReadControlBar bar;

    ControlBarAnimationListener(ReadControlBar bar) {
        this.bar = bar;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // The slider and title animations share this listener, so whichever ends first sets both
        // bars, and the second end repeats the same state.
        if (animation == bar.sliderExitAnim || animation == bar.titleExitAnim) {
            bar.sliderBar.setVisibility(View.INVISIBLE);
            bar.titleBar.setVisibility(View.INVISIBLE);
            bar.controlsShown = false;
        } else if (animation == bar.sliderEnterAnim || animation == bar.titleEnterAnim) {
            bar.sliderBar.setVisibility(View.VISIBLE);
            bar.titleBar.setVisibility(View.VISIBLE);
            bar.controlsShown = true;
        }
        bar.animationsEnabled = true;
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
        bar.animationsEnabled = false;
    }
}
