/*
 * Holds a set of public static integer fields, each starting at the number in its own name, from
 * 18 up to 217.
 */
package com.zhy.android.screenscale;

public class TextSize {

	/**
	 * These fields are not final, so any code may reassign them, and then the name would no longer
	 * match the value.
	 */
	public static int TSSize18 = 18;

	public static int TSSize20 = 20;

	public static int TSSize22 = 22;

	public static int TSSize26 = 26;

	public static int TSSize30 = 30;

	public static int TSSize32 = 32;

	public static int TSSize34 = 34;

	public static int TSSize36 = 36;

	public static int TSSize38 = 38;

	public static int TSSize40 = 40;
	
	public static int TSSize42 = 42;
	
	public static int TSSize44 = 44;

	public static int TSSize46 = 46;

	public static int TSSize48 = 48;

	public static int TSSize50 = 50;

	public static int TSSize54 = 54;
	
	public static int TSSize56 = 56;

	public static int TSSize60 = 60;

	public static int TSSize64 = 64;

	public static int TSSize66 = 66;

	public static int TSSize68 = 68;

	public static int TSSize74 = 74;

	public static int TSSize86 = 86;

	public static int TSSize100 = 100;

	public static int TSSize217 = 217;

}
