/*
 * Keeps the view's two animation flags in step with its animations: markShowAnimation sets and
 * clears isNextAnimating, and every other animation sets and clears isRestoreAnimating.
 */
package com.lorraro.wefound.reading.widget;

import android.view.animation.Animation;

class AnimationStateListener implements Animation.AnimationListener
{
	final ReadingView view;

	AnimationStateListener(ReadingView view)
	{
		this.view = view;
	}

	@Override
	public void onAnimationEnd(Animation animation)
	{
		if (animation == view.markShowAnimation)
			view.isNextAnimating = false;
		else
			view.isRestoreAnimating = false;

		// Runs after either kind of animation, so every finished animation also ends the page
		// turn.
		view.endPageTurn(true);
	}

	@Override
	public void onAnimationRepeat(Animation animation)
	{
	}

	@Override
	public void onAnimationStart(Animation animation)
	{
		if (animation == view.markShowAnimation)
			view.isNextAnimating = true;
		else
			view.isRestoreAnimating = true;
	}
}
