package com.lorraro.wefound.ui.activity;

/**
 * Told when the cover flow scale animation starts and when it ends.
 */
public abstract interface CoverFlowAnimationCallback
{
  public abstract void onStart();

  public abstract void onEnd();
}
