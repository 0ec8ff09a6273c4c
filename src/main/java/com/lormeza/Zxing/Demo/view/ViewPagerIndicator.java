/*
 * Draws count dots in a horizontally centered row, the dot at idx white and the rest black.
 */
package com.lormeza.Zxing.Demo.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class ViewPagerIndicator extends View{

	private int count;
	private int idx = 0;
	private int size = 8;
	private int circlePadding = 8;
	private Paint paint;

	public ViewPagerIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint = new Paint();
		float scale = getResources().getDisplayMetrics().density;
		size = (int) (size * scale);
		circlePadding = (int) (circlePadding * scale);
	}
	
	@Override
	public void onDraw(Canvas canvas) {
		int cWidth = getWidth();
		int cHeight = getHeight();
		int cy = cHeight / 2;
		// Row width: count 3, size 16 and padding 16 give 80, so in a 200-pixel view start is 60
		// and the centers are 68, 100 and 132.
		int tWidth = size * count + circlePadding * (count - 1);
		int start = (cWidth - tWidth) / 2;
		int radius = size / 2;
		int cx = start + radius;
		for(int i = 0; i < count; i++){
			if(idx == i){
				paint.setColor(Color.WHITE);
			} else {
				paint.setColor(Color.BLACK);
			}
			canvas.drawCircle(cx, cy, radius, paint);
			cx += (size + circlePadding);
		}
	}
	
	/**
	 * Does not invalidate; the new count shows on the next redraw, such as one from
	 * setSelectedItem.
	 */
	public void setCircleCount(int count){
		this.count = count;
	}
	
	public void setSelectedItem(int idx){
		this.idx = idx;
		invalidate();
	}
	
	public void onDestroy(){
		// After this onDraw has no paint to draw with, so this must be the last call on the view.
		paint = null;
	}

}
