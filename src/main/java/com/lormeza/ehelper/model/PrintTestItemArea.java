package com.lormeza.ehelper.model;

import android.graphics.Matrix;

import java.util.ArrayList;
import java.util.List;

/**
 * One area of a printed test item: its corner points in page units, each {x, y, 1}, and the
 * matrix that maps page units onto the photographed page.
 */
public class PrintTestItemArea {

	/**
	 * Points keep the order they were added. Each array is stored as passed, not copied.
	 */
	private List<float[]> points = new ArrayList<float[]>();
	private Matrix matrix;

	public void addPoint(float[] point) {
		points.add(point);
	}

	public void setMatrix(Matrix m) {
		this.matrix = m;
	}
}
