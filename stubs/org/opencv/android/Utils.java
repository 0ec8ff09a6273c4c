package org.opencv.android;

import android.graphics.Bitmap;

import org.opencv.core.CvType;
import org.opencv.core.Mat;

/**
 * Stand-in for OpenCV's org.opencv.android.Utils, which only the Android build of OpenCV holds;
 * here OpenCV is Debian's desktop build (opencv.jar, libopencv_java). It copies a bitmap's pixels
 * into a Mat the way the page-adjust screens expect: 8-bit RGBA, four channels, one row per bitmap
 * row.
 */
public class Utils {

    public static void bitmapToMat(Bitmap bitmap, Mat mat) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        mat.create(height, width, CvType.CV_8UC4);
        // Row by row, so a full-size photo never needs a second whole copy in memory.
        int[] argb = new int[width];
        byte[] rgba = new byte[width * 4];
        for (int y = 0; y < height; y++) {
            bitmap.getPixels(argb, 0, width, 0, y, width, 1);
            for (int x = 0; x < width; x++) {
                int pixel = argb[x];
                rgba[4 * x] = (byte) (pixel >> 16);
                rgba[4 * x + 1] = (byte) (pixel >> 8);
                rgba[4 * x + 2] = (byte) pixel;
                rgba[4 * x + 3] = (byte) (pixel >>> 24);
            }
            mat.put(y, 0, rgba);
        }
    }
}
