/*
 * Given the camera and the surface size, initCameraParameter records the preview format and picks
 * a preview size. setDesiredCameraParameters then writes that size, auto focus and a 90 degree
 * rotation. initCameraParameter must run first, or cameraResolution is still null when it is read.
 */
package com.lormeza.Zxing.Demo.camera;

import android.content.Context;
import android.graphics.Point;
import android.hardware.Camera;

import java.util.List;

/**
 * 相机参数: picks the preview size for the (portrait) surface and applies it with the portrait
 * display orientation and auto focus. Camera sizes are landscape: x is the long side.
 */
final class CameraConfigurationManager {

	private final Context context;
	private Point screenResolution;
	private Point cameraResolution;
	private int previewFormat;
	private String previewFormatString;

	CameraConfigurationManager(Context context) {
		this.context = context;
	}

	/**
	 * Reads the preview format and picks the supported preview size nearest the surface size.
	 */
	void initCameraParameter(Camera camera, int surfaceWidth, int surfaceHeight) {
		Camera.Parameters parameters = camera.getParameters();
		previewFormat = parameters.getPreviewFormat();
		previewFormatString = parameters.get("preview-format");
		// Only the first call sets the screen resolution from the surface; later calls keep it
		// unless setScreenResolution replaces it.
		if (screenResolution == null) {
			screenResolution = new Point(surfaceWidth, surfaceHeight);
		}
		// A portrait surface is matched against landscape sizes: for 1080x1920, size 1920x1080
		// scores 0 and 1280x720 scores 640 + 360 = 1000.
		int longSide = Math.max(surfaceWidth, surfaceHeight);
		int shortSide = Math.min(surfaceWidth, surfaceHeight);
		Camera.Size current = parameters.getPreviewSize();
		// The current preview size stays in use when the camera lists no supported sizes.
		cameraResolution = new Point(current.width, current.height);
		List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
		if (sizes != null) {
			int bestDiff = Integer.MAX_VALUE;
			for (Camera.Size size : sizes) {
				int diff = Math.abs(size.width - longSide) + Math.abs(size.height - shortSide);
				// The strict comparison keeps the first size in the list when two sizes tie.
				if (diff < bestDiff) {
					bestDiff = diff;
					cameraResolution = new Point(size.width, size.height);
				}
			}
		}
	}

	void setDesiredCameraParameters(Camera camera) {
		Camera.Parameters parameters = camera.getParameters();
		parameters.setPreviewSize(cameraResolution.x, cameraResolution.y);
		List<String> focusModes = parameters.getSupportedFocusModes();
		// Auto focus is set only when the camera lists it.
		if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
			parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
		}
		camera.setDisplayOrientation(90);
		camera.setParameters(parameters);
	}

	void setScreenResolution(int width, int height) {
		screenResolution = new Point(width, height);
	}

	Point getCameraResolution() {
		return cameraResolution;
	}

	Point getScreenResolution() {
		return screenResolution;
	}

	int getPreviewFormat() {
		return previewFormat;
	}

	String getPreviewFormatString() {
		return previewFormatString;
	}
}
