/*
 * Lists the five states a page drag can be in.
 */
package com.lorraro.widget;

enum DragState
{
  ABOUT_TO_ANIMATE, ANIMATING, READY, TRACKING, FLYING;
}
