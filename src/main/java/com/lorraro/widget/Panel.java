/*
 * Opening and closing run through setOpen. It checks the state machine (READY, ABOUT_TO_ANIMATE,
 * ANIMATING), makes the content visible when opening, and then either finishes at once or posts
 * startSlide. startSlide waits for a layout so the content has a size, then translates the whole
 * panel, handle included. finishSlide runs after the animation ends or on cancel; it returns to
 * READY and hides the content when closing. closing carries the direction from setOpen to both.
 */
package com.lorraro.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

/**
 * A sliding drawer: a handle that is always shown and a content view that slides in and out
 * beside it, on the side given by the position (TOP, BOTTOM, LEFT or RIGHT of the screen).
 * Tapping the handle opens or closes it. The listener hears onPanelShown / onPanelHidden when the
 * content starts to come in or go out, and onPanelOpened / onPanelClosed when that has finished.
 */
public class Panel extends LinearLayout {
	public static final int TOP = 0;
	public static final int BOTTOM = 1;
	public static final int LEFT = 2;
	public static final int RIGHT = 3;

	/**
	 * Milliseconds; 0 or less makes every setOpen finish at once without a slide.
	 */
	private long duration = 750;
	private int position = BOTTOM;
	/**
	 * Background resource ids; 0 means updateHandle leaves the handle's background alone.
	 */
	private int openedHandleBackground = 0;
	private int closedHandleBackground = 0;
	private View handle;
	private View content;
	private PanelListener panelListener;
	/**
	 * Anything but READY makes setOpen refuse, so clicks during a slide are ignored.
	 */
	private DragState state = DragState.READY;
	/**
	 * Direction of the current or last change, read by startSlide and finishSlide.
	 */
	private boolean closing = false;
	/**
	 * One instance so cancelAnimation can remove it if it has not run yet.
	 */
	private final Runnable startAnimation = new Runnable() {
		@Override
		public void run() {
			startSlide();
		}
	};

	public Panel(Context context) {
		super(context);
	}

	public Panel(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAnimationDuration(long duration) {
		this.duration = duration;
	}

	/**
	 * Finds the handle and content among the children and starts closed. The two backgrounds are
	 * the handle's look while open and while closed (0 keeps the handle's own).
	 */
	public void init(int handleId, int contentId, int position, int openedHandleBackground, int closedHandleBackground) {
		this.position = position;
		this.openedHandleBackground = openedHandleBackground;
		this.closedHandleBackground = closedHandleBackground;
		// Stacks handle and content along the sliding axis.
		setOrientation(position == LEFT || position == RIGHT ? HORIZONTAL : VERTICAL);

		// Both are searched among this view's descendants, so init comes after they exist. A
		// missing content id leaves content null, and setOpen then always returns false.
		handle = findViewById(handleId);
		content = findViewById(contentId);
		if (handle != null) {
			handle.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Toggling through setOpen, so a click during a slide does nothing.
					setOpen(!isOpen(), true);
				}
			});
		}
		if (content != null)
			content.setVisibility(GONE);
		updateHandle();
	}

	public void setOnPanelListener(PanelListener listener) {
		panelListener = listener;
	}

	public boolean isOpen() {
		// The content stays VISIBLE until a closing slide finishes, so the panel counts as open
		// during both opening and closing slides.
		return content != null && content.getVisibility() == VISIBLE;
	}

	/**
	 * Opens or closes the panel. Returns true when this changes its state, that is when it was
	 * open and is asked to close or the other way round; false while it is sliding or already so.
	 */
	public boolean setOpen(boolean open, boolean animate) {
		if (content == null || state != DragState.READY || isOpen() == open)
			return false;

		closing = !open;
		if (open) {
			// Shown before the slide so the next layout measures it and startSlide gets a real
			// size.
			content.setVisibility(VISIBLE);
			updateHandle();
			if (panelListener != null)
				panelListener.onPanelShown(this);
		} else if (panelListener != null) {
			panelListener.onPanelHidden(this);
		}

		if (animate && duration > 0) {
			// Blocks other setOpen calls until finishSlide resets it to READY.
			state = DragState.ABOUT_TO_ANIMATE;
			// The content's size is known only after the next layout.
			post(startAnimation);
		} else {
			// Reports onPanelOpened or onPanelClosed right after onPanelShown or onPanelHidden.
			finishSlide();
		}
		return true;
	}

	/** Ends any slide at once, then opens or closes as setOpen does. */
	public void setState(boolean open, boolean animate) {
		cancelAnimation();
		setOpen(open, animate);
	}

	/** Stops a slide in progress and puts the panel in the state the slide was heading for. */
	public void cancelAnimation() {
		// In READY there is nothing to stop, so the call does nothing.
		if (state == DragState.ABOUT_TO_ANIMATE || state == DragState.ANIMATING) {
			removeCallbacks(startAnimation);
			Animation animation = getAnimation();
			// Detached so the finished animation does not post its end handler.
			if (animation != null)
				animation.setAnimationListener(null);
			clearAnimation();
			// Uses closing, so the panel lands in the state the slide was heading for.
			finishSlide();
		}
	}

	private void startSlide() {
		// A cancel between the post and this run has already set READY, so the slide is skipped.
		if (state != DragState.ABOUT_TO_ANIMATE)
			return;
		// Example at BOTTOM with a 200 px high content: opening slides from 200 to 0 and closing
		// from 0 to 200. At TOP the values are -200 instead.
		int distance = (position == LEFT || position == RIGHT) ? content.getWidth() : content.getHeight();
		// The content lies on the inner side of the handle: it comes in from the panel's edge.
		if (position == TOP || position == LEFT)
			distance = -distance;
		float from = closing ? 0 : distance;
		float to = closing ? distance : 0;
		TranslateAnimation animation = (position == LEFT || position == RIGHT)
				? new TranslateAnimation(from, to, 0, 0)
				: new TranslateAnimation(0, 0, from, to);
		animation.setDuration(duration);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation a) {
			}

			@Override
			public void onAnimationRepeat(Animation a) {
			}

			@Override
			public void onAnimationEnd(Animation a) {
				// Deferred to the next message, and skipped if a cancel already finished the
				// slide.
				post(new Runnable() {
					@Override
					public void run() {
						if (state == DragState.ANIMATING) {
							clearAnimation();
							finishSlide();
						}
					}
				});
			}
		});
		// Set before starting, so the end handler's check sees ANIMATING.
		state = DragState.ANIMATING;
		startAnimation(animation);
	}

	private void finishSlide() {
		// READY first, so a listener may call setOpen again from onPanelOpened or onPanelClosed.
		state = DragState.READY;
		if (closing) {
			content.setVisibility(GONE);
			// After GONE, so isOpen is false and the closed background is chosen.
			updateHandle();
			if (panelListener != null)
				panelListener.onPanelClosed(this);
		} else if (panelListener != null) {
			panelListener.onPanelOpened(this);
		}
	}

	private void updateHandle() {
		if (handle == null)
			return;
		int background = isOpen() ? openedHandleBackground : closedHandleBackground;
		if (background != 0)
			handle.setBackgroundResource(background);
	}
}
