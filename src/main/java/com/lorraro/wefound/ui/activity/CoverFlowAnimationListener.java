/*
 * Forwards the start and end of an animation to the controller's callback field, which is read
 * again at each event so a null callback is skipped; repeat events are ignored.
 */
package com.lorraro.wefound.ui.activity;

import android.view.animation.Animation;

class CoverFlowAnimationListener
  implements Animation.AnimationListener
{
  final CoverFlowLayoutController controller;

  CoverFlowAnimationListener(CoverFlowLayoutController controller)
  {
    this.controller = controller;
  }

  @Override
  public void onAnimationEnd(Animation animation)
  {
    if (this.controller.callback != null)
      this.controller.callback.onEnd();
  }

  @Override
  public void onAnimationRepeat(Animation animation)
  {
  }

  @Override
  public void onAnimationStart(Animation animation)
  {
    if (this.controller.callback != null)
      this.controller.callback.onStart();
  }
}
