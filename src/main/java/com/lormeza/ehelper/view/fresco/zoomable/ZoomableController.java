package com.lormeza.ehelper.view.fresco.zoomable;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;

/**
 * A controller that calculates the matrix based on touch events.
 *
 * Calculates the transformation based on touch events. Also constrains and updates given matrix
 * if it's out of bounds.
 *
 */
public interface ZoomableController {

  /**
   * Turns touch handling on or off; while off, implementations are expected to leave the transform
   * unchanged.
   */
  void setEnabled(boolean enabled);

  /**
   * Whether the controller is enabled or not.
   */
  boolean isEnabled();

  /**
   * Sets a listener to listen for transformation changes.
   *
   * @param listener listener to notify.
   */
  void setListener(Listener listener);

  /**
   * Sets the maximum scale factor.
   *
   * @param maxScaleFactor used to limit scaling.
   */
  void setMaxScaleFactor(float maxScaleFactor);

  /**
   * Gets the scale factor.
   *
   * @return the scale factor.
   */
  float getScaleFactor();

  /**
   * Maps a point from view-absolute to image-relative coordinates.
   *
   * @param inputPoint Input point (view-absolute coordinates).
   * @return Point in image coordinate system.
   */
  PointF mapViewToImage(PointF inputPoint);

  /**
   * Sets the bounds for the image (only used to constrain matrix, not used for hit tests).
   *
   * @param imageBounds bounds of the image.
   */
  void setImageBounds(RectF imageBounds);

  /**
   * Sets the bounds for the view (used to detect taps).
   *
   * @param viewBounds bounds of the view.
   */
  void setViewBounds(RectF viewBounds);

  /**
   * Returns the image bounds that were previously set.
   *
   * @return the image bounds.
   */
  RectF getImageBounds();

  /**
   * Returns the computed transform.
   *
   * @return the current computed transform.
   */
  Matrix getTransform();

  /**
   * Handles touch events.
   *
   * @param event touch event.
   * @return true if event has been handled, false otherwise.
   */
  boolean onTouchEvent(MotionEvent event);

  /**
   * Zooms to the given scale around the given image point.
   *
   * @param scale target scale.
   * @param imagePoint point in image coordinates.
   */
  void zoomToImagePoint(float scale, PointF imagePoint);

  /**
   * Must be implemented to listen for controller updates.
   */
  interface Listener {

    /**
     * Called after each change of the transform. The matrix passed is the controller's current
     * transform, so listeners should copy it rather than keep or modify it.
     */
    void onTransformChanged(TransformGestureDetector detector, Matrix transform);
  }
}
