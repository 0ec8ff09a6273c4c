package com.lormeza.Zxing.Demo.camera;

/**
 * The luminance (Y) plane of a YUV preview frame, cropped to the code frame; the Y bytes come
 * first in the formats CameraManager accepts.
 */
public final class PlanarYUVLuminanceSource {

	private final byte[] yuvData;
	private final int dataWidth;
	private final int dataHeight;
	private final int left;
	private final int top;
	private final int width;
	private final int height;

	public PlanarYUVLuminanceSource(byte[] yuvData, int dataWidth, int dataHeight, int left, int top,
			int width, int height) {
		// The crop must end inside the frame. For example, left 100 with width 500 needs dataWidth
		// of 600 or more.
		if (left + width > dataWidth || top + height > dataHeight) {
			throw new IllegalArgumentException("Crop rectangle does not fit within image data.");
		}
		// The frame array is held as given, not copied.
		this.yuvData = yuvData;
		this.dataWidth = dataWidth;
		this.dataHeight = dataHeight;
		this.left = left;
		this.top = top;
		this.width = width;
		this.height = height;
	}
}
