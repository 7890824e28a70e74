/*
 * Draws a wrapped drawable through an optional Animation, applying the animation's current matrix
 * to the canvas on each frame.
 */
package com.lorraro.widget;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;

public class AnimatedDrawableWrapper extends DrawableWrapper
{
    private Animation animation;
    /**
     * Reused on every frame instead of being allocated on each draw.
     */
    private Transformation transformation = new Transformation();

    public AnimatedDrawableWrapper(Drawable original)
    {
        super(original);
    }

    public AnimatedDrawableWrapper(Drawable original, Animation animation)
    {
        super(original);
        this.animation = animation;
    }

    /**
     * Returns true while the animation reports more frames, so the caller knows to redraw. With no
     * wrapped drawable or no animation it returns false. Save and restoreToCount keep the
     * animation matrix from staying on the canvas.
     */
    public boolean drawWithAnimation(Canvas canvas)
    {
        boolean hasMoreFrames = false;
        Drawable original = getWrapped();

        if (original != null) {
            int count = canvas.save();

            if (animation != null) {
                long millis = AnimationUtils.currentAnimationTimeMillis();
                hasMoreFrames = animation.getTransformation(millis, transformation);
                canvas.concat(transformation.getMatrix());
            }

            original.draw(canvas);
            canvas.restoreToCount(count);
        }

        return hasMoreFrames;
    }

    @Override
    public void draw(Canvas canvas)
    {
        // The more-frames result is dropped here.
        drawWithAnimation(canvas);
    }
}
