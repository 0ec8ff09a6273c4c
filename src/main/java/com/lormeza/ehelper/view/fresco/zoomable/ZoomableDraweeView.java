package com.lormeza.ehelper.view.fresco.zoomable;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.facebook.drawee.view.SimpleDraweeView;

/**
 * A Fresco image view whose picture zooms: pinch to zoom (up to 4x), drag the zoomed picture,
 * double-tap to zoom in 2x or back to the fitted size. At the fitted size drags are left to the
 * parent, so a pager around it still swipes.
 */
public class ZoomableDraweeView extends SimpleDraweeView {

	private static final float MAX_SCALE = 4f;

	private final Matrix transform = new Matrix();
	private final ScaleGestureDetector scaleDetector;
	private final GestureDetector gestureDetector;

	public ZoomableDraweeView(Context context) {
		super(context);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				zoom(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// When zoomed, the factor 1/scale returns to the fitted size; for example, 1/3 at
				// scale 3. Otherwise the picture zooms to 2x at the tap point.
				zoom(getScale() > 1f ? 1f / getScale() : 2f, e.getX(), e.getY());
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// distanceX/Y are the previous position minus the current one, so they are negated
				// to move the picture with the finger.
				transform.postTranslate(-distanceX, -distanceY);
				constrain();
				return true;
			}
		});
	}

	/** The zoom factor: 1 at the fitted size. */
	public float getScale() {
		float[] values = new float[9];
		transform.getValues(values);
		// The scale is uniform, so the x scale alone gives the zoom.
		return values[Matrix.MSCALE_X];
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		// The gesture detector is skipped during a pinch, so two fingers do not also drag or count
		// as a double tap.
		if (!scaleDetector.isInProgress()) {
			gestureDetector.onTouchEvent(event);
		}
		// The parent may intercept only at the fitted size with a single finger. Zoomed drags and
		// pinches stay with this view.
		getParent().requestDisallowInterceptTouchEvent(getScale() > 1f || event.getPointerCount() > 1);
		return true;
	}

	private void zoom(float factor, float x, float y) {
		// Clamps the resulting zoom to the range 1 to 4. At scale 3 with factor 2, min(6, 4) = 4,
		// so f = 4/3.
		float f = Math.max(1f, Math.min(getScale() * factor, MAX_SCALE)) / getScale();
		transform.postScale(f, f, x, y);
		constrain();
	}

	/** Keeps the zoomed picture over the whole view: no empty edge is dragged in. */
	private void constrain() {
		RectF rect = new RectF(0, 0, getWidth(), getHeight());
		transform.mapRect(rect);
		// At scale 1 or more the mapped rect is at least as big as the view, so only one edge per
		// axis can be inside it. That edge is pulled back to the view's edge.
		float dx = rect.left > 0 ? -rect.left : Math.max(0, getWidth() - rect.right);
		float dy = rect.top > 0 ? -rect.top : Math.max(0, getHeight() - rect.bottom);
		transform.postTranslate(dx, dy);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The matrix moves only the drawing. Touch coordinates are view coordinates and are not
		// mapped back.
		int saved = canvas.save();
		canvas.concat(transform);
		super.onDraw(canvas);
		canvas.restoreToCount(saved);
	}
}
