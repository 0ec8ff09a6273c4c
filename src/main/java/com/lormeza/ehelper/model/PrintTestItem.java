/*
 * Holds one question region of a printed test as areas, each made of corner points that a shared
 * android Matrix can transform. generatePrintTestItemFronJSONObject turns a server rectangle
 * (left, top, width, height) into one four-point area: it shifts left by a fixed offset and flips
 * top against pHeight. setMatrix then hands the same matrix to every area.
 */
package com.lormeza.ehelper.model;

import android.graphics.Matrix;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PrintTestItem {
	private static float pWidth = 210;
	private static float pHeight = 297;
	
	private int idx;
	private String type;
	private List<PrintTestItemArea> areas = new ArrayList<PrintTestItemArea>();
	
	public int getIdx() {
		return idx;
	}
	public void setIdx(int idx) {
		this.idx = idx;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	
	public List<PrintTestItemArea> getAreas() {
		return areas;
	}
	public void setAreas(List<PrintTestItemArea> areas) {
		this.areas = areas;
	}
	
	public void setMatrix(Matrix m) {
		for (PrintTestItemArea area: this.areas) {
			area.setMatrix(m);
		}
	}
	
	/**
	 * Reads idx and type from a JSON string, and requires an "areas" array; if any of the three is
	 * missing it throws JSONException.
	 */
	public static PrintTestItem parseJSONString(String str) throws JSONException {
		PrintTestItem pti = new PrintTestItem();
		JSONObject obj = new JSONObject(str);
		
		int idx = obj.getInt("idx");
		pti.setIdx(idx);
		String type = obj.getString("type");
		pti.setType(type);
		
		JSONArray areasArr = obj.getJSONArray("areas");
		for (int i = 0, len = areasArr.length(); i < len; i++) {
		}
		return pti;
	}
	
	public static PrintTestItem generatePrintTestItemFronJSONObject(JSONObject obj) throws JSONException {
		PrintTestItem item = new PrintTestItem();
		
		String type = obj.getJSONObject("test_item_type").getString("GID");
		item.setType(type);
		
		// Example: left 30, top 100, width 20 and height 10 give l ≈ 4.31 and t = 297 − 100 − 5.56
		// ≈ 191.44, so the corners are (4.31, 191.44), (24.31, 191.44), (24.31, 201.44) and (4.31,
		// 201.44).
		double l = obj.getDouble("left") - 25.69f;
		double t = pHeight - obj.getDouble("top") - 5.56f;
		double w = obj.getDouble("width");
		double h = obj.getDouble("height");
		
		PrintTestItemArea area = new PrintTestItemArea();
		// The corners go around the rectangle in order, and each point has a third component of 1
		// so the matrix can be applied to it.
		area.addPoint(new float[]{(float) l, (float) t, 1});
		area.addPoint(new float[]{(float) (l + w), (float) t, 1});
		area.addPoint(new float[]{(float) (l + w), (float) (t + h), 1});
		area.addPoint(new float[]{(float) l, (float) (t + h), 1});
		
		item.getAreas().add(area);
		return item;
	}
}
