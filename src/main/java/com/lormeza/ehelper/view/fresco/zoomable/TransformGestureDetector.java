package com.lormeza.ehelper.view.fresco.zoomable;

/**
 * The pinch/drag detector whose gesture a ZoomableController.Listener is told about; no
 * ZoomableController implementation uses it yet.
 */
public class TransformGestureDetector {
}
