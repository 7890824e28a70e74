/*
 * Wraps another Drawable and forwards drawing, sizing, opacity, alpha, color filter, dither and
 * bitmap filtering to it, so the wrapped drawable can be handed out under a plain Drawable type.
 * The wrapped drawable may be null, in which case each forwarded call does nothing or reports an
 * empty default.
 */
package com.lorraro.widget;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

public class DrawableWrapper extends Drawable {
	/**
	 * May be null; every override checks it before forwarding.
	 */
	private Drawable wrapped;

	private boolean mutated;

	public DrawableWrapper(Drawable drawable) {
		wrapped = drawable;
	}

	public Drawable getWrapped() {
		return wrapped;
	}

	@Override
	public void draw(Canvas canvas) {
		if (wrapped != null)
			wrapped.draw(canvas);
	}

	@Override
	public int getIntrinsicHeight() {
		// -1 is the Drawable convention for having no intrinsic size.
		return (wrapped != null) ? wrapped.getIntrinsicHeight() : -1;
	}

	@Override
	public int getIntrinsicWidth() {
		return (wrapped != null) ? wrapped.getIntrinsicWidth() : -1;
	}

	@Override
	public int getOpacity() {
		// With nothing wrapped, the wrapper reports itself as fully transparent.
		return (wrapped != null) ? wrapped.getOpacity() : PixelFormat.TRANSPARENT;
	}

	@Override
	public Drawable mutate() {
		// The wrapped drawable is mutated at most once. The flag stops repeated calls from
		// mutating it again, and the super.mutate() check follows the base class result.
		if (wrapped != null && !mutated && super.mutate() == this) {
			wrapped.mutate();
			mutated = true;
		}
		return this;
	}

	@Override
	public void setAlpha(int alpha) {
		if (wrapped != null)
			wrapped.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		if (wrapped != null)
			wrapped.setColorFilter(cf);
	}

	@Override
	public void setDither(boolean dither) {
		if (wrapped != null)
			wrapped.setDither(dither);
	}

	@Override
	public void setFilterBitmap(boolean filter) {
		if (wrapped != null)
			wrapped.setFilterBitmap(filter);
	}
}
