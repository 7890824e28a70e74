/*
 * Turns a Gallery into a cover-flow strip. For each child, the static-transformation hook derives
 * a Y-axis angle from the child's horizontal distance to the gallery centre. applyTransform turns
 * that angle into a camera rotation plus a depth shift. Size and reflection settings reach the
 * adapter only when setAdapter runs, so they must be set first.
 */
package com.lorraro.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.SpinnerAdapter;

import com.lorraro.wefound.ResourceIds;

/**
 * A Gallery that rotates each child around the Y axis according to its distance from the centre.
 * Children must be ImageViews and the adapter must be a BaseImageAdapter.
 */
public class CoverFlow extends Gallery {
    private final Camera camera = new Camera();
    /**
     * Centre of the padded content area, refreshed in onSizeChanged; it is 0 until the first size
     * change.
     */
    private int centerX;
    private int maxAngle = 60;
    private int maxDepth = -120;
    private boolean reflectionEnabled;
    private float reflectionRatio;
    private float reflectionGap;
    private float maxWidth;
    private float maxHeight;
    float depthScale = 1f;

    /**
     * Skips readAttributes, so sizes stay 0 and reflection stays off unless setters are called.
     * Without static transformations enabled, Gallery never calls getChildStaticTransformation.
     */
    public CoverFlow(Context ctx) {
        super(ctx);
        setStaticTransformationsEnabled(true);
    }

    public CoverFlow(Context ctx, AttributeSet attrs) {
        this(ctx, attrs, android.R.attr.galleryStyle);
    }

    public CoverFlow(Context ctx, AttributeSet attrs, int defStyle) {
        super(ctx, attrs, defStyle);
        readAttributes(ctx, attrs);
        setStaticTransformationsEnabled(true);
    }

    private int computeCenterX() {
        return (getWidth() - getPaddingLeft() - getPaddingRight()) / 2 + getPaddingLeft();
    }

    private static int getViewCenter(View view) {
        return view.getLeft() + view.getWidth() / 2;
    }

    /**
     * Reads by index, falling back to defaults when absent: 0 width, 1 height, 2 reflection flag,
     * 3 gap, 4 ratio. The array is recycled even if a read throws.
     */
    private void readAttributes(Context ctx, AttributeSet attrs) {
        final TypedArray values = ctx.obtainStyledAttributes(attrs,
                ResourceIds.TAB_ATTRS);
        try {
            maxWidth = values.getDimension(0, 480);
            maxHeight = values.getDimension(1, 320);
            reflectionEnabled = values.getBoolean(2, false);
            reflectionRatio = values.getFloat(4, 0.4f);
            reflectionGap = values.getDimension(3, 4);
        } finally {
            values.recycle();
        }
    }

    private void applyTransform(ImageView child,
            Transformation transformation, int offset) {
        // The shared camera is saved here and restored at the end, so each child starts from the
        // same state.
        camera.save();

        final Matrix imageMatrix = transformation.getMatrix();
        final int imageHeight = child.getLayoutParams().height;
        final int imageWidth = child.getLayoutParams().width;
        final int rotation = Math.abs(offset);

        camera.translate(0.0f, 0.0f, 100.0f);

        // As the angle of the view gets less, zoom in
        if (rotation <= maxAngle) {
            // With maxDepth -120 and depthScale 1, angle 0 gives -120 (z -20 after the 100 above),
            // and angle 60 gives -30 (z 70).
            final float zoomAmount = (float) (maxDepth + rotation * 1.5D) * depthScale;
            camera.translate(0.0f, 0.0f, zoomAmount);
        }

        camera.rotateY(offset);
        camera.getMatrix(imageMatrix);
        // Shifting by half the layout size before and after the camera matrix makes the rotation
        // pivot on the image centre, not its top-left corner.
        imageMatrix.preTranslate(-(imageWidth / 2f), -(imageHeight / 2f));
        imageMatrix.postTranslate((imageWidth / 2f), (imageHeight / 2f));
        camera.restore();
    }

    public void setMaxHeight(float height) {
        maxHeight = height;
    }

    public void setReflectionEnabled(boolean enabled) {
        reflectionEnabled = enabled;
    }

    public void setMaxWidth(float width) {
        maxWidth = width;
    }

    public void setDepthScale(float scale) {
        depthScale = scale;
    }

    @Override
    protected boolean getChildStaticTransformation(View child,
            Transformation transformation) {
        final int childCenter = getViewCenter(child);
        final int childWidth = child.getWidth();

        transformation.clear();
        transformation.setTransformationType(Transformation.TYPE_MATRIX);

        if (childCenter == centerX) {
            applyTransform((ImageView) child, transformation, 0);
        } else {
            // The offset in child widths times maxAngle, truncated toward zero. With centerX 240,
            // a 200-wide child centred at 340 gives (240-340)/200*60 = -30. Centred at 540 it
            // gives -90, which is clamped to -60.
            int rotation = (int) ((float) (centerX - childCenter)
                    / childWidth * maxAngle);

            if (Math.abs(rotation) > maxAngle) {
                rotation = rotation < 0 ? -maxAngle : maxAngle;
            }
            applyTransform((ImageView) child, transformation, rotation);
        }

        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        centerX = computeCenterX();
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    public void setAdapter(SpinnerAdapter adapter) {
        // Only a BaseImageAdapter can take the size and reflection settings, so anything else is
        // rejected before Gallery sees it.
        if (!(adapter instanceof BaseImageAdapter))
            throw new IllegalArgumentException("The adapter should derive from "
                    + BaseImageAdapter.class.getName());

        final BaseImageAdapter coverFlowAdapter = (BaseImageAdapter) adapter;
        coverFlowAdapter.setMaxWidth(maxWidth);
        coverFlowAdapter.setMaxHeight(maxHeight);

        if (reflectionEnabled) {
            coverFlowAdapter.setReflectionEnabled(true);
            coverFlowAdapter.setReflectionGap(reflectionGap);
            coverFlowAdapter.setReflectionRatio(reflectionRatio);
            coverFlowAdapter.setMaxWidth(maxWidth);
            // The height limit also covers the reflection: maxHeight 320 with ratio 0.4 gives 448.
            coverFlowAdapter.setMaxHeight(maxHeight * (1 + reflectionRatio));
        }

        super.setAdapter(adapter);
    }
}
