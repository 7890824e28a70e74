/*
 * Computes page-curl geometry from a touch point and draws the curled page onto a Canvas. setPages
 * must run first: it stores the view size and the two bitmaps, picks the corner nearest the touch,
 * and calls updateGeometry. setTouchPoint and advanceAnimation then move the touch point and
 * recompute the shared int fields, which every draw method reads. drawPage uses drawCurlPage while
 * the touch is strictly between the top and bottom edges and drawFlatPage once it sits on one of
 * them. frontPath and backPath are reused by several draw methods, and drawEdgeShadow stores an
 * angle that drawBackPage reads.
 */
package com.lorraro.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Region;
import android.graphics.drawable.GradientDrawable;
import android.widget.Scroller;

public class PageCurlView {

	private float angle;
	/**
	 * cornerX and cornerY are always 0 or the view size; updateGeometry sets downX and downY to
	 * the corner.
	 */
	int downX, downY, cornerX, cornerY, touchX, touchY;
	/**
	 * midX and midY are the midpoint between the touch point and the corner; foldCenterX and
	 * foldCenterY are midpoints between each curve point and its fold end.
	 */
	int midX, midY, foldCenterX, foldCenterY;
	/**
	 * The fold end on the corner's horizontal edge, 1.5 times as far from the corner as curveX.
	 */
	int foldX, foldY;
	int viewWidth, viewHeight;
	Bitmap frontPage;
	Bitmap backPage;
	Bitmap overlay;
	int shadowColor;
	int foldLength;
	/**
	 * curveX and curveY lie on the corner's horizontal edge, and curveX1 and curveY1 on its
	 * vertical edge, where the perpendicular bisector of touch and corner crosses them.
	 */
	int curveX, curveY, curveX1, curveY1;
	/**
	 * The t = 0.5 points of the two quadratic curves, filled by drawCurlPage.
	 */
	int ctrlX1, ctrlY1, ctrlX2, ctrlY2;
	/**
	 * Points on the fold line filled by calcBezierPoints, only while the touch is strictly inside
	 * the height.
	 */
	int edgeX1, edgeY1, edgeX2, edgeY2;
	int cornerStartX, cornerStartY;

	/**
	 * True for the bottom-left and top-right corners; it picks which mirrored shadow drawable each
	 * draw method uses.
	 */
	boolean fromLeft;

	Scroller scroller;
	/**
	 * Set by setPages and cleared by stopAnimation or when updateGeometry ends a scroll early.
	 */
	boolean animating;

	Paint bitmapPaint = new Paint();
	Path frontPath = new Path();
	Path backPath = new Path();
	Matrix shadowMatrix = new Matrix();
	/**
	 * Only entries 0, 1, 3 and 4 are rewritten by drawBackPage, so entries 2 and 5 stay 0 and
	 * entry 8 stays 1.
	 */
	float[] matrixValues = new float[] { 0, 0, 0, 0, 0, 0, 0, 0, 1.0F };

	Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	ColorMatrixColorFilter colorFilter;
	GradientDrawable backShadowRight, backShadowLeft;
	GradientDrawable leftEdgeShadow, rightEdgeShadow;
	int[] edgeColors;
	GradientDrawable leftShadow, rightShadow, topShadow, bottomShadow;
	int[] shadowColors;

	public PageCurlView() {
		paint.setStyle(Paint.Style.FILL);
		paint.setStrokeWidth(0f);
		initShadows();
		// Each RGB channel is scaled by 0.55 and offset by 80, and alpha is scaled by 0.2; for
		// example, a channel of 200 becomes 190.
		ColorMatrix colorMatrix = new ColorMatrix();
		colorMatrix.set(new float[] { 0.55F, 0.0F, 0.0F, 0.0F,
				80.0F, 0.0F, 0.55F, 0.0F, 0.0F, 80.0F,
				0.0F, 0.0F, 0.55F, 0.0F, 80.0F, 0.0F, 0.0F,
				0.0F, 0.2F, 0.0F });

		this.colorFilter = new ColorMatrixColorFilter(colorMatrix);
		this.paint.setStrokeWidth(0f);
		this.paint.setAntiAlias(true);
		// bitmapPaint draws the mirrored copies of the front page at alpha 64 out of 255.
		this.bitmapPaint.setAlpha(64);
	}

	public PageCurlView(Scroller scroller) {
		this();
		this.scroller = scroller;
	}

	private void setAngle(float angle) {
		this.angle = angle;
	}

	// Picks the page corner nearest to the touch point.
	private final void updateCornerFlags(float x, float y) {
		if (x < viewWidth / 2) {
			this.cornerX = 0;
		} else {
			this.cornerX = this.viewWidth;
		}
		if (y < viewHeight / 2) {
			this.cornerY = 0;
		} else {
			this.cornerY = this.viewHeight;
		}
		if ((this.cornerX == 0) && (this.cornerY == this.viewHeight)) {
			this.fromLeft = true;
		} else {
			if ((this.cornerY == 0) && (this.cornerX == this.viewWidth)) {
				this.fromLeft = true;
			} else {
				this.fromLeft = false;
			}
		}
	}

	/**
	 * Draws in this order: the front page outside the lifted region, the exposed back page under
	 * the curl, then the shadows and the back of the curl. drawBackPage reuses frontPath and the
	 * angle that drawEdgeShadow stores, so this order must be kept.
	 */
	private void drawCurlPage(Canvas canvas) {

		// frontPath outlines the lifted region: the two curves, the touch point and the corner.
		// The XOR clip draws the front page everywhere else.
		frontPath.reset();
		frontPath.moveTo(foldX, foldY);
		frontPath.quadTo(curveX, curveY, edgeX2, edgeY2);
		frontPath.lineTo(touchX, touchY);
		frontPath.lineTo(edgeX1, edgeY1);
		frontPath.quadTo(curveX1, curveY1, cornerStartX, cornerStartY);
		frontPath.lineTo(cornerX, cornerY);
		frontPath.close();
		canvas.save();
		canvas.clipPath(frontPath, Region.Op.XOR);
		canvas.drawBitmap(frontPage, 0, 0, paint);
		canvas.restore();

		// (P0 + 2·P1 + P2) / 4 is the point at t = 0.5 on a quadratic Bezier curve, so each ctrl
		// point lies midway along one curve.
		ctrlX1 = (curveX1 * 2 + edgeX1 + cornerStartX) / 4;
		ctrlY1 = (curveY1 * 2 + cornerStartY + edgeY1) / 4;
		ctrlX2 = (curveX * 2 + foldX + edgeX2) / 4;
		ctrlY2 = (curveY * 2 + foldY + edgeY2) / 4;

		backPath.reset();
		backPath.moveTo(cornerStartX, cornerStartY);
		backPath.lineTo(ctrlX1, ctrlY1);
		backPath.lineTo(ctrlX2, ctrlY2);
		backPath.lineTo(foldX, foldY);
		backPath.lineTo(cornerX, cornerY);
		backPath.close();

		// drawCornerShadow rotates the canvas without restoring it, so this save and restore undo
		// that rotation.
		canvas.save();
		canvas.clipPath(frontPath);
		canvas.clipPath(backPath, Region.Op.INTERSECT);
		canvas.drawBitmap(backPage, 0, 0, paint);
		float degrees = drawCornerShadow(canvas);
		canvas.restore();

		drawEdgeShadow(canvas, degrees);
		canvas.save();
		drawBackPage(canvas, degrees);
		canvas.restore();
	}

	// Intersects the fold line with the lines from the touch point to both
	// curve control points; both lines share one denominator because the
	// control points lie on a line parallel to the fold line.
	private void calcBezierPoints() {
		float foldDx = cornerStartX - foldX;
		float foldDy = cornerStartY - foldY;
		float dx1 = curveX1 - touchX;
		float dy1 = curveY1 - touchY;
		float denominator = foldDx * dy1 - foldDy * dx1;
		float foldCross = cornerStartX * foldY - cornerStartY * foldX;
		float cross1 = curveX1 * touchY - curveY1 * touchX;

		// The caller runs this only while touchY is strictly inside the height, when both curves
		// exist.
		edgeX1 = (int) ((dx1 * foldCross - cross1 * foldDx) / denominator);
		edgeY1 = (int) ((foldCross * dy1 - cross1 * foldDy) / denominator);

		float dx2 = curveX - touchX;
		float dy2 = curveY - touchY;
		float cross2 = curveX * touchY - curveY * touchX;

		edgeX2 = (int) ((dx2 * foldCross - foldDx * cross2) / denominator);
		edgeY2 = (int) ((foldCross * dy2 - foldDy * cross2) / denominator);
	}

	/**
	 * Derives every fold point from the touch point and the corner. For example, in a 1000 by 1000
	 * view with the corner at (1000,1000) and touch at (600,800): mid is (800,900), dx is -200 and
	 * dy is -100; curveX = 800 + 10000/-200 = 750 and foldX = 750 - 125 = 625; curveY1 = 900 +
	 * 40000/-100 = 500 and cornerStartY = 250.
	 */
	private void updateGeometry() {
		// Snapping within 10 px makes |touchY - cornerY| at least 10 whenever the touch stays
		// inside, so dy is at least 5 and the later division by dy cannot hit zero.
		if (this.touchY < 10) {
			this.touchY = 0;
		}
		if (this.touchY > viewHeight - 10) {
			this.touchY = viewHeight;
		}
		this.midX = ((this.touchX + this.cornerX) / 2);
		this.midY = ((this.touchY + this.cornerY) / 2);
		int dx = this.midX - this.cornerX;
		int dy = this.midY - this.cornerY;

		this.curveY = this.cornerY;
		// The perpendicular bisector meets y = cornerY where (x - midX)·dx = dy², which gives this
		// value.
		this.curveX = (this.midX + dy * dy / dx);

		this.foldY = this.cornerY;
		this.foldX = (this.curveX + (this.curveX - this.cornerX) / 2);
		boolean scrolling = isScrolling();

		// Outside a scroll, a fold that would pass a side edge is pulled back by moving the touch
		// point toward the corner. Both distances shrink by the same ratio, so the drag direction
		// is kept, and then curveX and foldX are recomputed.
		if ((!scrolling) && ((this.foldX < 0) || (this.foldX > this.viewWidth))) {

			if (this.foldX < 0) {
				// A negative foldX is mirrored past the width so that the ratio viewWidth / foldX
				// below stays under 1.
				this.foldX = (this.viewWidth - this.foldX);
			}
			int oldDistX = Math.abs(this.cornerX - this.touchX);
			this.touchX = Math.abs(this.cornerX - this.viewWidth * oldDistX
					/ this.foldX);
			int newDistX = Math.abs(this.cornerX - touchX);
			int distY = Math.abs(this.cornerY - this.touchY);
			this.touchY = Math.abs(this.cornerY - newDistX * distY / oldDistX);

			this.midX = ((this.touchX + this.cornerX) / 2);
			this.midY = ((this.touchY + this.cornerY) / 2);
			dx = this.midX - this.cornerX;
			dy = this.midY - this.cornerY;
			// The rescaled touch can land on the corner's column, so dx is forced to 1 before it
			// is used as a divisor.
			if (dx == 0) {
				dx = 1;
			}

			this.curveX = (this.midX + dy * dy / dx);
			this.foldX = (this.curveX + (this.curveX - this.cornerX) / 2);
		}

		this.curveX1 = this.cornerX;

		// With the touch on the top or bottom edge, both vertical-edge points move to the opposite
		// edge, which turns the fold into the vertical strip that drawFlatPage draws.
		if (touchY <= 0) {
			curveY1 = (this.viewHeight - this.touchY);
		} else if (touchY >= viewHeight) {
			curveY1 = (this.viewHeight - this.touchY);
		} else {
			curveY1 = (this.midY + dx * dx / dy);
		}

		this.cornerStartX = this.cornerX;
		if (touchY <= 0) {
			this.cornerStartY = (this.viewHeight - this.touchY);
		} else if (this.touchY >= this.viewHeight) {
			this.cornerStartY = (this.viewHeight - this.touchY);
		} else {
			this.cornerStartY = (this.curveY1 + (this.curveY1 - this.cornerY) / 2);
		}

		foldLength = ((int) Math.hypot(this.touchX - this.cornerX, this.touchY
				- this.cornerY));

		this.downX = this.cornerX;
		this.foldCenterY = ((this.curveY1 + this.cornerStartY) / 2);
		this.downY = this.cornerY;
		this.foldCenterX = ((this.curveX + this.foldX) / 2);
		if ((this.touchY > 0) && (this.touchY < this.viewHeight)) {
			calcBezierPoints();
		}

		// During a flip animation, the scroll ends once curveX has crossed the far side of the
		// view.
		if ((scrolling)
				&& (((this.cornerX <= 0) && (this.curveX >= this.viewWidth)) || ((this.cornerX > 0) && (this.curveX <= 0)))) {
			animating = false;
			scroller.abortAnimation();
		}
	}

	/**
	 * Builds mirrored pairs of linear gradients, each fading between an opaque and a transparent
	 * colour, so every draw method can pick the side its shadow falls on.
	 */
	private void initShadows() {
		int[] backColors = { 0x00444444, 0xa0444444 };

		this.backShadowLeft = new GradientDrawable(
				GradientDrawable.Orientation.RIGHT_LEFT,
				backColors);

		this.backShadowLeft.setGradientType(GradientDrawable.LINEAR_GRADIENT);

		this.backShadowRight = new GradientDrawable(
				GradientDrawable.Orientation.LEFT_RIGHT, backColors);

		this.backShadowRight.setGradientType(GradientDrawable.LINEAR_GRADIENT);
		edgeColors = new int[] { 0xff222222, 0x00222222 };
		this.leftEdgeShadow = new GradientDrawable(
				GradientDrawable.Orientation.RIGHT_LEFT, edgeColors);

		this.leftEdgeShadow.setGradientType(GradientDrawable.LINEAR_GRADIENT);

		this.rightEdgeShadow = new GradientDrawable(
				GradientDrawable.Orientation.LEFT_RIGHT, edgeColors);

		this.rightEdgeShadow.setGradientType(GradientDrawable.LINEAR_GRADIENT);

		shadowColors = new int[] { 0x80888888, 0x00888888 };
		this.leftShadow = new GradientDrawable(
				GradientDrawable.Orientation.LEFT_RIGHT, shadowColors);

		this.leftShadow.setGradientType(GradientDrawable.LINEAR_GRADIENT);

		this.rightShadow = new GradientDrawable(
				GradientDrawable.Orientation.RIGHT_LEFT, shadowColors);

		this.rightShadow.setGradientType(GradientDrawable.LINEAR_GRADIENT);

		this.topShadow = new GradientDrawable(
				GradientDrawable.Orientation.TOP_BOTTOM, shadowColors);

		this.topShadow.setGradientType(GradientDrawable.LINEAR_GRADIENT);

		this.bottomShadow = new GradientDrawable(
				GradientDrawable.Orientation.BOTTOM_TOP, shadowColors);

		this.bottomShadow.setGradientType(GradientDrawable.LINEAR_GRADIENT);
	}

	private float getAngle() {
		return this.angle;
	}

	/**
	 * The scroller is null when the no-argument constructor was used and startFlipAnimation has
	 * not run yet.
	 */
	public final void stopAnimation() {
		if (this.scroller != null)
			this.scroller.abortAnimation();
		this.animating = false;
	}

	public final void setTouchPoint(float x, float y) {
		// Keeps touchX 5 px inside both sides, as setPages does, so updateGeometry never divides by
		// a zero dx.
		if (x < 5) {
			x = 5.0f;
		}
		if (x >= viewWidth - 5) {
			x = viewWidth - 5.0f;
		}
		// touchY is not clamped here; updateGeometry snaps it to the top or bottom edge.
		this.touchX = (int) x;
		this.touchY = (int) y;
		updateGeometry();
	}

	/**
	 * Must run before setTouchPoint or drawPage, because it sets the size, the bitmaps and the
	 * corner that everything else reads.
	 */
	public final void setPages(float x, float y, int w, int h, Bitmap front,
			Bitmap back) {
		if (x < 5) {
			x = 5.0f;
		}
		if (x >= w - 5) {
			x = w - 5.0f;
		}
		viewWidth = w;
		viewHeight = h;
		touchX = (int) x;
		touchY = (int) y;

		animating = true;

		this.frontPage = front;
		this.backPage = back;

		// The corner is chosen from the clamped x, so a touch in the outer 5 px still picks the
		// nearest side.
		updateCornerFlags(x, y);
		updateGeometry();
	}

	/**
	 * Rewrites entries of the shared edgeColors and shadowColors arrays in place, choosing values
	 * by comparing color with fixed thresholds. It then derives shadowColor with the same 0.55
	 * scale and +80 offset as colorFilter's RGB rows; for example, a red of 100 becomes 135.
	 */
	public void applyColorTheme(int color)
	{
	    if (color == 2236962)
	    {
	      this.edgeColors[0] = -7829368;
	      this.edgeColors[1] = 8947848;
	    }
	    else if (this.edgeColors[0] != -14540254)
	    {
	      this.edgeColors[0] = -14540254;
	      this.edgeColors[1] = 2236962;
	    }
	    if (color <= 8947848)
	    {
	      this.shadowColors[0] = -2145246686;
	      this.shadowColors[1] = 2236962;
	    }
	    else if (this.shadowColors[0] != -2138535800)
	    {
	      this.shadowColors[0] = -2138535800;
	      this.shadowColors[1] = 8947848;
	    }
	    int red = Color.red(color);
	    int green = Color.green(color);
	    int blue = Color.blue(color);
	    this.shadowColor = (0xFF000000 | (0xFF & (int)(red * 0.55F + 80.0F)) << 16 | (0xFF & (int)(80.0F + green * 0.55F)) << 8 | (int)(80.0F + blue * 0.55F) & 0xFF);
	}

	/**
	 * The scroller is created the first time it is needed. advanceAnimation must then be called on
	 * each frame to move the touch point.
	 */
	public void startFlipAnimation(Context context, int duration)
	{
	    if (this.scroller == null)
	      this.scroller = new Scroller(context);
	    int startX = this.touchX;
	    int startY = this.touchY;
	    // The target x is one width past the far side: a right corner ends at -viewWidth and a
	    // left corner at 2·viewWidth. For example, with width 1000 and touchX 600 on a right
	    // corner, dx is -1600.
	    int dx = this.cornerX > 0 ? -(this.viewWidth + this.touchX) : 2 * this.viewWidth - this.touchX;
	    // Both branches end the scroll at y = cornerY, so the touch finishes on the corner's
	    // horizontal edge.
	    int dy = this.cornerY > 0 ? this.cornerY - this.touchY : -this.touchY;
	    this.scroller.startScroll(startX, startY, dx, dy, duration);
	}

	public void setOverlay(Bitmap bitmap) {
		overlay = bitmap;
	}

	public final void drawPage(Canvas canvas) {
		// Nothing is drawn until setPages has supplied both bitmaps.
		if ((this.frontPage == null) || (this.backPage == null))
			return;
		if ((this.touchY > 0) && (this.touchY < this.viewHeight)) {
			drawCurlPage(canvas);
			return;
		}
		drawFlatPage(canvas);
	}

	/**
	 * Used when the touch sits on the top or bottom edge, so the fold is a vertical line at foldX.
	 * It draws the back page between the corner side and foldX, then the front page from foldX to
	 * the far side, then shadows and a mirrored copy of the front page in the strip before touchX.
	 */
	private void drawFlatPage(Canvas canvas) {
		frontPath.reset();
		frontPath.moveTo(cornerX, cornerY);
		frontPath.lineTo(cornerX, cornerStartY);
		frontPath.lineTo(foldX, cornerStartY);
		frontPath.lineTo(foldX, foldY);
		frontPath.close();
		canvas.save();
		canvas.clipPath(frontPath);
		canvas.drawBitmap(backPage, 0, 0, paint);
		canvas.restore();

		int left = midX;
		int right = foldX;
		GradientDrawable edgeShadow = this.leftEdgeShadow;
		if (cornerX > 0) {
			left = foldX;
			right = midX;
			edgeShadow = rightEdgeShadow;
		}
		edgeShadow.setBounds(left, 0, right, viewHeight);
		edgeShadow.draw(canvas);

		frontPath.reset();
		frontPath.moveTo(foldX, 0.0F);
		frontPath.lineTo(viewWidth - cornerX, 0.0F);
		frontPath.lineTo(viewWidth - cornerX, viewHeight);
		frontPath.lineTo(foldX, viewHeight);
		canvas.save();
		canvas.clipPath(frontPath);
		canvas.drawBitmap(frontPage, 0, 0, paint);
		canvas.restore();

		// The shadow is one tenth of the drag length wide and lies on the side of touchX that
		// faces away from the corner.
		int shadowWidth = foldLength / 10;
		int shadowLeft = touchX;
		int shadowRight = shadowLeft + shadowWidth;
		GradientDrawable shadowDrawable = leftShadow;
		if (cornerX > 0) {
			shadowLeft = touchX - shadowWidth;
			shadowRight = touchX;
			shadowDrawable = rightShadow;
		}
		shadowDrawable.setBounds(shadowLeft, 0, shadowRight, viewHeight);
		shadowDrawable.draw(canvas);

		// backLeft lies halfway between foldX and midX, and the strip from there to touchX shows
		// the back of the lifted page.
		int backLeft = (foldX + midX) / 2;
		frontPath.reset();
		frontPath.moveTo(backLeft, 0.0F);
		frontPath.lineTo(touchX, 0.0F);
		frontPath.lineTo(touchX, viewHeight);
		frontPath.lineTo(backLeft, viewHeight);
		frontPath.lineTo(backLeft, 0.0F);
		canvas.save();
		canvas.clipPath(frontPath);
		paint.setStrokeWidth(0.0F);
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(shadowColor);
		Matrix matrix = new Matrix();
		matrix.postScale(1.0F, -1.0F);
		// Each branch flips the front page vertically, moves it and turns it 180 degrees about the
		// touch line, according to which corner is lifted.
		if (cornerX == viewWidth && cornerY == viewHeight) {
			matrix.postTranslate(touchX - viewWidth, touchY + viewHeight);
			matrix.postRotate(-180.0F, touchX, touchY);
		} else if (cornerX == viewWidth && cornerY == 0) {
			matrix.postTranslate(touchX - viewWidth, viewHeight + viewHeight);
			matrix.postRotate(-180.0F, touchX, viewHeight);
		} else if (cornerX == 0 && cornerY == 0) {
			matrix.postTranslate(touchX, touchY);
			matrix.postRotate(180.0F, touchX, touchY);
		} else if (cornerX == 0 && cornerY == viewHeight) {
			matrix.postTranslate(touchX, 0.0F);
			matrix.postRotate(180.0F, touchX, 0.0F);
		}
		if (overlay != null) {
			canvas.drawBitmap(overlay, 0, 0, paint);
		}
		canvas.drawBitmap(frontPage, matrix, bitmapPaint);
		canvas.scale(-1.0F, 1.0F);
		canvas.translate(-touchX - cornerX, 0.0F);
		paint.setColorFilter(colorFilter);
		paint.setColorFilter(null);
		canvas.restore();

		int backShadowRightEdge = (midX + touchX) / 2;
		GradientDrawable backShadow = this.backShadowLeft;
		int backShadowLeftEdge;
		if (cornerX > 0) {
			backShadowLeftEdge = (midX + touchX) / 2;
			backShadow = this.backShadowRight;
			backShadowRightEdge = backLeft;
		} else {
			backShadowLeftEdge = backLeft;
		}
		backShadow.setBounds(backShadowLeftEdge, 0, backShadowRightEdge, viewHeight);
		backShadow.draw(canvas);
	}

	/**
	 * Draws the back of the curl inside frontPath, which must still hold the outline built by
	 * drawCurlPage. The rotation uses the angle stored by drawEdgeShadow, offset by a multiple of
	 * 90 degrees that depends on the corner.
	 */
	public void drawBackPage(Canvas canvas, float angle) {
		// The shadow is as wide as the shorter gap between a curve point and its fold-centre
		// point, and as long as the fold line plus 1 px.
		int shadowWidth = Math.min(Math.abs(foldCenterX - curveX),
                Math.abs(foldCenterY - curveY1));
		int shadowLength = (int)(Math.hypot(cornerStartX - foldX, cornerStartY - foldY) + 1.0D);
		backPath.reset();
		// backPath is the quadrilateral between the two curve midpoints, the edge points and the
		// touch point.
		backPath.moveTo(ctrlX1, ctrlY1);
		backPath.lineTo(ctrlX2, ctrlY2);
		backPath.lineTo(edgeX2, edgeY2);
		backPath.lineTo(touchX, touchY);
		backPath.lineTo(edgeX1, edgeY1);
		backPath.close();

		int left, right, top, bottom;

		GradientDrawable shadowDrawable;
		if (fromLeft) {
			left = foldX;
			top = foldY;
			right = left + shadowWidth;
			bottom = top + shadowLength;
			shadowDrawable = backShadowRight;
		} else {
			left = foldX - shadowWidth;
			top = foldY;
			right = foldX;
			bottom = top + shadowLength;
			shadowDrawable = backShadowLeft;
		}

		canvas.save();
		canvas.clipPath(frontPath);
		canvas.clipPath(backPath, Region.Op.INTERSECT);
		paint.setColor(shadowColor);
		if (overlay != null) {
			canvas.drawBitmap(overlay, 0, 0, paint);
		}

		float rotation = getAngle();
		Matrix matrix = new Matrix();
		matrix.postScale(1.0F, -1.0F);

		if ((this.cornerX == this.viewWidth) && (this.cornerY == this.viewHeight)) {
			matrix.postTranslate(this.touchX - this.viewWidth, this.touchY
					+ this.viewHeight);
			rotation -= 90.0F;
		} else if ((this.cornerX == this.viewWidth) && (this.cornerY == 0)) {
			matrix.postTranslate(this.touchX - this.viewWidth, this.touchY);
			rotation += 90.0F;
		} else if ((this.cornerX == 0) && (this.cornerY == 0)) {
			matrix.postTranslate(this.touchX, this.touchY);
			rotation -= 270.0F;
		} else if ((this.cornerX == 0) && (this.cornerY == this.viewHeight)) {
			matrix.postTranslate(this.touchX, this.touchY + this.viewHeight);
			rotation += 270.0F;
		}

		matrix.postRotate(rotation, this.touchX, this.touchY);

		canvas.drawBitmap(this.frontPage, matrix, this.bitmapPaint);

		this.paint.setColorFilter(this.colorFilter);
		// (nx, ny) is the unit direction of the line from (curveX, curveY) to (cornerX, curveY1),
		// and the matrix below is 2·n·nᵀ − I, a reflection across that direction.
		float dx = this.cornerX - this.curveX;
		float dy = this.curveY1 - this.cornerY;
		float length = (float) Math.sqrt(dx * dx + dy * dy);

		float nx = dx / length;
		float ny = dy / length;

		// Reflection of the front page about the fold line
		this.matrixValues[0] = (1.0F - 2.0F * ny * ny);
		this.matrixValues[1] = (2.0F * ny * nx);
		this.matrixValues[3] = (2.0F * ny * nx);
		this.matrixValues[4] = (1.0F - nx * (nx * 2.0F));

		this.shadowMatrix.reset();
		this.shadowMatrix.setValues(this.matrixValues);

		// The translations move the pivot of the reflection to (curveX, curveY).
		this.shadowMatrix.preTranslate(-this.curveX, -this.curveY);
		this.shadowMatrix.postTranslate(this.curveX, this.curveY);

		canvas.drawBitmap(this.frontPage, this.shadowMatrix, this.paint);

		this.paint.setColorFilter(null);

		// This uses the angle argument, which drawCurlPage passes from drawCornerShadow, not the
		// stored angle used above.
		canvas.rotate(angle, foldX, foldY);
		shadowDrawable.setBounds(left - 2, top - 2, right + 2, bottom + 2);// 设置绘制边界
		shadowDrawable.draw(canvas);

		canvas.restore();
	}

	/**
	 * Rotates the canvas about (startX, curveY) to match the fold direction and draws an edge
	 * gradient there. It does not restore the canvas, so the caller must wrap it in save and
	 * restore, and it returns the angle for drawBackPage.
	 */
	public float drawCornerShadow(Canvas canvas) {
		float degrees = (float) Math.toDegrees(Math.atan2(this.curveX - this.cornerX,
				this.curveY1 - this.cornerY));
		int top = this.curveY;
		// startX and startY extend the curve points 1.5 times from the corner, the same way foldX
		// and cornerStartY do.
		int startY = this.curveY1 + (this.curveY1 - this.cornerY) / 2;
		int startX = this.curveX + (this.curveX - this.cornerX) / 2;
		// The +1 keeps the gradient at least 1 px wide when foldLength is below 4.
		int width = foldLength / 4 + 1;
		int bottom = (int) (1.0 + Math.hypot(this.curveX1 - startX, startY - top)) + top;

		GradientDrawable shadowDrawable;
		int left, right;
		if (this.fromLeft) {
			shadowDrawable = this.rightEdgeShadow;
			left = startX;
			right = startX + width;

		} else {
			shadowDrawable = this.leftEdgeShadow;
		    left = startX - width;
		    right = startX;
		}

		canvas.rotate(degrees, startX, top);

		shadowDrawable.setBounds(left, top, right, bottom);// 设置绘制边界

		shadowDrawable.draw(canvas);
		return degrees;
	}

	/**
	 * Draws two shadows along the edges of the curl, each clipped to a region between a point
	 * offset from the touch and one curve. It also stores the second rotation through setAngle for
	 * drawBackPage, so it must run before that method.
	 */
	public void drawEdgeShadow(Canvas canvas, float angle) {
		GradientDrawable shadowDrawable;
		int left, top, right, bottom;
		int width = foldLength / 10;
		if (width < 1) {
			width = 1;
		}

		// shadowX and shadowY sit one square diagonal of width plus 1 px from the touch point, at
		// 45 degrees from the direction toward curveX1 and curveY1. For example, a width of 10
		// gives an edge of 15.
		float edge = (int) (Math.hypot(width, width) + 1.0);
		double direction = Math.atan2(fromLeft ? curveY1 - touchY : touchY - curveY1,
				(touchX - curveX1)) + Math.PI / 4.0D;
		float shadowX = (float) (touchX + edge * Math.cos(direction));
		float offsetY = edge * (float) Math.sin(direction);
		float shadowY = fromLeft ? touchY - offsetY : offsetY + touchY;

		int lengthToCurve1 = (int) (1.0D + Math.hypot(shadowX - curveX1, shadowY - curveY1));
		int lengthToCurve = (int) (1.0D + Math.hypot(shadowX - curveX, shadowY - curveY));
		if (fromLeft) {
			shadowDrawable = rightShadow;
			left = curveX - width;
			top = curveY;
			right = curveX;
			bottom = curveY + lengthToCurve;
		} else {
			shadowDrawable = leftShadow;
			left = curveX;
			top = curveY;
			right = curveX + width;
			bottom = curveY + lengthToCurve;
		}

		backPath.reset();
		backPath.moveTo(shadowX, shadowY);
		backPath.lineTo(touchX, touchY);
		backPath.lineTo(edgeX2, edgeY2);
		backPath.quadTo(curveX, curveY, foldX, foldY);
		backPath.close();
		canvas.save();
		canvas.clipPath(backPath);
		canvas.rotate((float) Math.toDegrees(Math.atan2(curveX - touchX, touchY
				- curveY)), curveX, curveY);
		shadowDrawable.setBounds(left, top, right, bottom);
		shadowDrawable.draw(canvas);
		canvas.restore();

		backPath.reset();
		backPath.moveTo(shadowX, shadowY);
		backPath.lineTo(touchX, touchY);
		backPath.lineTo(edgeX1, edgeY1);
		backPath.quadTo(curveX1, curveY1, cornerStartX, cornerStartY);
		backPath.close();
		if (fromLeft) {
			shadowDrawable = topShadow;
			left = curveX1 - lengthToCurve1;
			top = curveY1;
			right = curveX1;
			bottom = curveY1 + width;
		} else {
			shadowDrawable = bottomShadow;
			left = curveX1 - lengthToCurve1;
			top = curveY1 - width;
			right = curveX1;
			bottom = curveY1;
		}
		canvas.save();
		canvas.clipPath(backPath);
		float degrees = (float) Math.toDegrees(Math.atan2(curveY1 - touchY, curveX1
				- touchX));
		canvas.rotate(degrees, curveX1, curveY1);
		setAngle(degrees);

		shadowDrawable.setBounds(left, top, right, bottom);
		shadowDrawable.draw(canvas);

		canvas.restore();
	}

	/**
	 * Reads the scroller's current position into the touch point and recomputes the geometry,
	 * which can end the scroll early. Unlike setTouchPoint it does not clamp touchX, and
	 * updateGeometry skips its fold clamp while scrolling.
	 */
	public final boolean advanceAnimation() {
		if (this.scroller != null) {
			scroller.computeScrollOffset();
			this.touchX = scroller.getCurrX();
			this.touchY = scroller.getCurrY();
			updateGeometry();
		}
		return isScrolling();
	}

	public final boolean isScrolling() {
		return (this.scroller != null) && (!this.scroller.isFinished());
	}

}
