/*
 * Reads, writes and deletes boolean flags in one private preference file named by packagename,
 * opening that file from the given Context on each call.
 */
package com.github.jjobes.slidedatetimepicker.stringpicker.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferenceUtil {
	private static String packagename = "com.github.jjobes.slidedatetimepicker";
	/**
	 * Every method overwrites this before using it, so no method relies on it keeping a value
	 * between calls.
	 */
	private static SharedPreferences sharedPreferences;
	public static final String STORAGE_DIALOG_PAGE_NUM_AND_IMAGE_TYPE_FIRST_TIME = "dialog_page_num_and_image_type_first_time";
	public static final String STORAGE_SHOW_GRADE_TOAST = "show_grade_toast";

	public static boolean getBoolean(Context context, String field,boolean defaultValue) {
		sharedPreferences = context.getSharedPreferences(packagename,Context.MODE_PRIVATE);
			return sharedPreferences.getBoolean(field, defaultValue);	
	}

	public static void putBoolean(Context context, String field, boolean value) {
		sharedPreferences = context.getSharedPreferences(packagename,Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putBoolean(field, value);
		// commit stores the change synchronously before returning, so a getBoolean that follows
		// sees the new value.
		editor.commit();
	}

	public static void remove(Context context, String field) {
		sharedPreferences = context.getSharedPreferences(packagename,Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.remove(field);
		editor.commit();
	}

}
