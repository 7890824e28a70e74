/*
 * Turns each bitmap the subclass supplies into an ImageView. It caches one reflected copy per
 * source bitmap, so scrolling reuses the copy instead of redrawing it. The reflection setters
 * share that cache: each one empties it, as does notifyDataSetChanged. getView sizes every view
 * from the cover size, or from the maximum size while the cover size is 0, and stretches the
 * bitmap to fit.
 */
package com.lorraro.widget;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Shader;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Base adapter of a CoverFlow: one ImageView per item, showing the bitmap the subclass gives for
 * it, sized to the cover size (or to the flow's maximum size while no cover size is set), with an
 * optional mirrored reflection below it.
 */
public abstract class BaseImageAdapter extends BaseAdapter {
	private float maxWidth = 0;
	private float maxHeight = 0;
	/**
	 * 0 means unset, and getView then falls back to maxWidth and maxHeight.
	 */
	private int coverWidth = 0;
	private float coverHeight = 0;
	private boolean reflectionEnabled = false;
	private float reflectionGap = 4;
	/**
	 * At 0.4, a 200-pixel cover gets a reflection 80 pixels high.
	 */
	private float reflectionRatio = 0.4f;
	/**
	 * Radius in pixels for createRoundedBitmap; any value above 0 counts as rounded.
	 */
	private float cornerRadius = 8f;
	/** Reflected copies by source bitmap; emptied whenever the data or the sizes change. */
	private final Map<Bitmap, Bitmap> reflections = new WeakHashMap<Bitmap, Bitmap>();

	/** The bitmap to show at the position; never null for a position below getCount(). */
	protected abstract Bitmap getItemBitmap(int position);

	public void setMaxWidth(float maxWidth) {
		this.maxWidth = maxWidth;
	}

	public void setMaxHeight(float maxHeight) {
		this.maxHeight = maxHeight;
	}

	public void setReflectionEnabled(boolean reflectionEnabled) {
		this.reflectionEnabled = reflectionEnabled;
		reflections.clear();
	}

	/** The gap between a cover and its reflection, in pixels. */
	public void setReflectionGap(float reflectionGap) {
		this.reflectionGap = reflectionGap;
		reflections.clear();
	}

	/** The reflection's height as a part of the cover's height. */
	public void setReflectionRatio(float reflectionRatio) {
		this.reflectionRatio = reflectionRatio;
		reflections.clear();
	}

	public int getCoverWidth() {
		return coverWidth;
	}

	public void setCoverWidth(int coverWidth) {
		this.coverWidth = coverWidth;
	}

	public float getCoverHeight() {
		return coverHeight;
	}

	public void setCoverHeight(float coverHeight) {
		this.coverHeight = coverHeight;
	}

	protected boolean hasRoundedCorners() {
		return cornerRadius > 0;
	}

	/** A copy of the bitmap with its corners rounded; the source is left as it is. */
	protected Bitmap createRoundedBitmap(Bitmap source) {
		// ARGB_8888 keeps an alpha channel, so the cut-off corners stay transparent.
		Bitmap output = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		RectF rect = new RectF(0, 0, source.getWidth(), source.getHeight());
		canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);
		// SRC_IN draws the source only where the rounded rectangle above left opaque pixels.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(source, 0, 0, paint);
		return output;
	}

	/** The bitmap with a fading, mirrored copy of its lower part below it. */
	protected Bitmap createReflectedBitmap(Bitmap source) {
		int width = source.getWidth();
		int height = source.getHeight();
		int gap = (int) reflectionGap;
		// Example: a 100x200 cover with gap 4 and ratio 0.4 gives an 80-row mirror and a 100x284
		// output.
		int mirrorHeight = (int) (height * reflectionRatio);
		// A ratio that rounds down to no rows returns the source itself, not a copy. For example,
		// height 2 at 0.4 gives 0 rows.
		if (mirrorHeight <= 0)
			return source;

		Matrix flip = new Matrix();
		flip.preScale(1, -1);
		// Takes the bottom mirrorHeight rows, rows 120 to 199 in the example, flipped by the
		// matrix so the cover's lower edge sits at the top of the reflection.
		Bitmap mirror = Bitmap.createBitmap(source, 0, height - mirrorHeight, width, mirrorHeight, flip, false);

		Bitmap output = Bitmap.createBitmap(width, height + gap + mirrorHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		canvas.drawBitmap(source, 0, 0, null);
		canvas.drawBitmap(mirror, 0, height + gap, null);
		// The mirror is already drawn into output and is not needed again.
		mirror.recycle();

		Paint paint = new Paint();
		// The gradient runs from alpha 0x70 at the reflection's top to 0 at its bottom. DST_IN
		// multiplies the mirror's alpha by it, while the gap rows, never drawn, stay transparent.
		paint.setShader(new LinearGradient(0, height + gap, 0, output.getHeight(),
				0x70ffffff, 0x00ffffff, Shader.TileMode.CLAMP));
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		canvas.drawRect(0, height + gap, width, output.getHeight(), paint);
		return output;
	}

	@Override
	public void notifyDataSetChanged() {
		// Cleared before the views rebuild, so changed bitmaps get new reflections.
		reflections.clear();
		super.notifyDataSetChanged();
	}

	@Override
	public Object getItem(int position) {
		return getItemBitmap(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView;
		// Only an ImageView is reused; any other recycled view is dropped.
		if (convertView instanceof ImageView)
			imageView = (ImageView) convertView;
		else
			imageView = new ImageView(parent.getContext());

		Bitmap bitmap = getItemBitmap(position);
		// Recycled bitmaps are neither reflected nor shown.
		if (bitmap != null && !bitmap.isRecycled() && reflectionEnabled) {
			Bitmap reflected = reflections.get(bitmap);
			if (reflected == null) {
				reflected = createReflectedBitmap(bitmap);
				reflections.put(bitmap, reflected);
			}
			bitmap = reflected;
		}
		imageView.setImageBitmap(bitmap != null && !bitmap.isRecycled() ? bitmap : null);

		// CoverFlow turns each child around its centre from these layout sizes. A cover size, once
		// set, makes room for the reflection as CoverFlow does for its maximum height.
		int width = coverWidth > 0 ? coverWidth : (int) maxWidth;
		// Example: coverHeight 150 with ratio 0.4 gives 210 with reflection on and 150 with it
		// off. coverHeight 0 uses maxHeight.
		int height = coverHeight > 0
				? (int) (reflectionEnabled ? coverHeight * (1 + reflectionRatio) : coverHeight)
				: (int) maxHeight;
		// A size of 0 becomes WRAP_CONTENT.
		imageView.setLayoutParams(new Gallery.LayoutParams(
				width > 0 ? width : ViewGroup.LayoutParams.WRAP_CONTENT,
				height > 0 ? height : ViewGroup.LayoutParams.WRAP_CONTENT));
		// FIT_XY stretches the bitmap, reflection included, to the view, so a 100x284 bitmap fills
		// a 100x210 view.
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		return imageView;
	}
}
