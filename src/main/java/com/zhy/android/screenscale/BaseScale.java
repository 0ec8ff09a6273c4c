/*
 * Holds one mutable shared integer, HSPMW, starting at 1080.
 */
package com.zhy.android.screenscale;

public class BaseScale {

	// 设置宽高
	public static int HSPMW = 1080;
}
