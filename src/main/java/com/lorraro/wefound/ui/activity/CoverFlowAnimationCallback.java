/*
 * Receives notice when a cover flow scale animation starts and ends.
 */
package com.lorraro.wefound.ui.activity;

public interface CoverFlowAnimationCallback
{
  void onStart();

  void onEnd();
}
