/*
 * A callback with one method for each clickable ActionBar area: left, right and title.
 */
package com.lorraro.widget;

/**
 * Told which part of an ActionBar was clicked.
 */
public interface ActionListener {
	void onLeftClick();

	void onRightClick();

	void onTitleClick();
}
