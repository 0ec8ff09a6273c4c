package com.zhy.android.screenscale;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * Scales design pixels (a screen BaseScale.HSPMW = 1080 wide) to the device by its screen width,
 * and applies them to views. Negative widths and heights (MATCH_PARENT, WRAP_CONTENT) are passed
 * through unscaled; negative margins are scaled like positive ones.
 */
public class DeviceSizeUtil {

	private static DeviceSizeUtil mInstance;

	/**
	 * Stays 0 until init runs; every non-zero design value then scales to 1 or -1.
	 */
	private int deviceWidth;

	private int deviceHeight;

	private DeviceSizeUtil() {
	}

	/**
	 * synchronized so that threads racing on first use get one instance.
	 */
	public static synchronized DeviceSizeUtil getInstance() {
		if (mInstance == null) {
			mInstance = new DeviceSizeUtil();
		}
		return mInstance;
	}

	/**
	 * Reads the screen size; called by the Application before any view is scaled.
	 */
	public void init(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// The short side is taken as the width, so the same design value scales alike in portrait
		// and landscape.
		deviceWidth = Math.min(dm.widthPixels, dm.heightPixels);
		deviceHeight = Math.max(dm.widthPixels, dm.heightPixels);
	}

	public int getDeviceWidth() {
		return deviceWidth;
	}

	public int getDeviceHeight() {
		return deviceHeight;
	}

	/**
	 * Design pixels to device pixels. A non-zero value never becomes 0, so thin lines stay
	 * visible.
	 */
	public int getWidthByScale(int designPx) {
		if (designPx == 0) {
			return 0;
		}
		// Float division before rounding. For example, design 3 on a 720-wide screen is 3 * 720 /
		// 1080 = 2, and design 1 on a 480-wide screen is 0.44, which rounds to 0.
		int px = Math.round(designPx * (float) deviceWidth / BaseScale.HSPMW);
		if (px == 0) {
			// The sign is kept: design -1 on a 480-wide screen rounds to 0 and becomes -1.
			px = designPx > 0 ? 1 : -1;
		}
		return px;
	}

	/** Sizes: MATCH_PARENT and WRAP_CONTENT stay as they are. */
	private int scaleSize(int size) {
		// MATCH_PARENT (-1) and WRAP_CONTENT (-2) pass through unchanged, and 0 stays 0.
		return size < 0 ? size : getWidthByScale(size);
	}

	private ViewGroup.LayoutParams getLayoutParams(View view) {
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		if (lp == null) {
			// A view not yet in a parent has no params. New ones default to WRAP_CONTENT both ways
			// and are set on the view by the caller.
			lp = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		return lp;
	}

	public void setWidthHeight(int width, int height, View... views) {
		for (View view : views) {
			ViewGroup.LayoutParams lp = getLayoutParams(view);
			lp.width = scaleSize(width);
			lp.height = scaleSize(height);
			view.setLayoutParams(lp);
		}
	}

	public void setWidth(int width, View... views) {
		for (View view : views) {
			ViewGroup.LayoutParams lp = getLayoutParams(view);
			lp.width = scaleSize(width);
			view.setLayoutParams(lp);
		}
	}

	public void setHeight(int height, View... views) {
		for (View view : views) {
			ViewGroup.LayoutParams lp = getLayoutParams(view);
			lp.height = scaleSize(height);
			view.setLayoutParams(lp);
		}
	}

	/**
	 * Uses getWidthByScale, not scaleSize, so negative padding is scaled rather than passed
	 * through.
	 */
	public void setPadding(int left, int top, int right, int bottom, View... views) {
		for (View view : views) {
			view.setPadding(getWidthByScale(left), getWidthByScale(top),
					getWidthByScale(right), getWidthByScale(bottom));
		}
	}

	/**
	 * Edits the view's MarginLayoutParams whatever its parent is; plain LayoutParams are turned
	 * into MarginLayoutParams first.
	 */
	public void setMargins(int left, int top, int right, int bottom, View... views) {
		for (View view : views) {
			ViewGroup.LayoutParams lp = getLayoutParams(view);
			ViewGroup.MarginLayoutParams mlp;
			if (lp instanceof ViewGroup.MarginLayoutParams) {
				mlp = (ViewGroup.MarginLayoutParams) lp;
			} else {
				// The copy keeps width and height from the old params. It replaces them on the
				// view below.
				mlp = new ViewGroup.MarginLayoutParams(lp);
			}
			mlp.setMargins(getWidthByScale(left), getWidthByScale(top),
					getWidthByScale(right), getWidthByScale(bottom));
			view.setLayoutParams(mlp);
		}
	}

	/** Text size in device pixels. */
	public void setTextSize(int size, TextView... views) {
		for (TextView view : views) {
			// The pixel unit keeps the scaled value from being multiplied again by density or font
			// scale.
			view.setTextSize(TypedValue.COMPLEX_UNIT_PX, getWidthByScale(size));
		}
	}

	public void setDividerHeight(ListView listView, int height) {
		listView.setDividerHeight(getWidthByScale(height));
	}

	public void setMinHeight(View view, int height) {
		view.setMinimumHeight(getWidthByScale(height));
	}

	/**
	 * Scaled like setWidthHeight, for views added in code to a LinearLayout.
	 */
	public LinearLayout.LayoutParams initLayout(int width, int height) {
		return new LinearLayout.LayoutParams(scaleSize(width), scaleSize(height));
	}
}
