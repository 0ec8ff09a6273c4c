/*
 * Fits the image into the view on every new drawable or size change, and stores that scale as
 * fitScale. Pinch, double-tap and drag each change one shared matrix, and applyMatrix then pulls
 * the image back into place.
 */
package com.lormeza.Zxing.Demo.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Image view that fits its image to the view and lets the user pinch-zoom (up to 4x), drag the
 * zoomed image and double-tap to zoom in or back out; a single tap goes to the tap listener.
 */
public class ScaleImageView extends ImageView {

	private static final float MAX_SCALE = 4f;

	private final Matrix matrix = new Matrix();
	private final RectF rect = new RectF();
	/**
	 * Zoom stays between fitScale and fitScale * MAX_SCALE.
	 */
	private float fitScale = 1f;
	private IScaleImageViewTapListener tapListener;
	private ScaleGestureDetector scaleDetector;
	private GestureDetector gestureDetector;

	public ScaleImageView(Context context) {
		super(context);
		init(context);
	}

	public ScaleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				zoom(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				if (tapListener != null) {
					tapListener.tapHandler();
				}
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// The 5% margin stops rounding right after a fit from counting as zoomed in.
				if (getScale() > fitScale * 1.05f) {
					fitImage();
				} else {
					zoom(2f, e.getX(), e.getY());
				}
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// The scroll distances are the old position minus the new one, so they are
				// negated; applyMatrix then undoes any drag past an edge.
				matrix.postTranslate(-distanceX, -distanceY);
				applyMatrix();
				return true;
			}
		});
	}

	public void addScaleImageViewTapListener(IScaleImageViewTapListener listener) {
		this.tapListener = listener;
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		fitImage();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fitImage();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		// While a pinch runs, the gesture detector gets no events, so a two-finger move does not
		// also pan.
		if (!scaleDetector.isInProgress()) {
			gestureDetector.onTouchEvent(event);
		}
		return true;
	}

	/** Centres the whole image in the view. */
	private void fitImage() {
		Drawable d = getDrawable();
		// matrix is still null while ImageView's constructor sets an android:src image
		if (matrix == null || d == null || getWidth() == 0 || getHeight() == 0
				|| d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
			return;
		}
		rect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		// setRectToRect replaces the whole matrix, so any earlier zoom and pan are dropped.
		matrix.setRectToRect(rect, new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
		fitScale = getScale();
		setImageMatrix(matrix);
	}

	private float getScale() {
		float[] values = new float[9];
		matrix.getValues(values);
		// The X scale stands for the whole scale, because both fitting and zooming scale the two
		// axes equally.
		return values[Matrix.MSCALE_X];
	}

	private void zoom(float factor, float x, float y) {
		// For example, with fitScale 0.5, a current scale of 1.8 and a factor of 2, the target is
		// min(3.6, 2.0) = 2.0, and f = 2.0 / 1.8 ≈ 1.11.
		float target = Math.max(fitScale, Math.min(getScale() * factor, fitScale * MAX_SCALE));
		float f = target / getScale();
		matrix.postScale(f, f, x, y);
		applyMatrix();
	}

	/** Keeps the image over the view: centred when smaller, edges at the view edges when larger. */
	private void applyMatrix() {
		Drawable d = getDrawable();
		if (d == null) {
			return;
		}
		rect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		matrix.mapRect(rect);
		float dx = 0, dy = 0;
		if (rect.width() <= getWidth()) {
			// An image narrower than the view is centred: for a view 1000 wide and an image 600
			// wide with its left edge at 100, dx = 200 - 100 = 100.
			dx = (getWidth() - rect.width()) / 2 - rect.left;
		} else if (rect.left > 0) {
			// A wider image that leaves a gap on the left is moved so that its left edge meets the
			// view's left edge.
			dx = -rect.left;
		} else if (rect.right < getWidth()) {
			dx = getWidth() - rect.right;
		}
		if (rect.height() <= getHeight()) {
			dy = (getHeight() - rect.height()) / 2 - rect.top;
		} else if (rect.top > 0) {
			dy = -rect.top;
		} else if (rect.bottom < getHeight()) {
			dy = getHeight() - rect.bottom;
		}
		matrix.postTranslate(dx, dy);
		setImageMatrix(matrix);
	}
}
