package com.lormeza.ehelper.util;

import android.graphics.Matrix;

/**
 * Matrix helpers for the page crop.
 */
public class MatrixUtil {

    /**
     * The perspective transform mapping the four source corners onto the four destination
     * corners (each array holds x0,y0 .. x3,y3 in the same corner order).
     */
    public static Matrix getPerspectiveMatrix(float[] src, float[] dst) {
        Matrix matrix = new Matrix();
        // Both arrays need at least eight floats; with four points the matrix is a full
        // perspective mapping.
        matrix.setPolyToPoly(src, 0, dst, 0, 4);
        return matrix;
    }
}
