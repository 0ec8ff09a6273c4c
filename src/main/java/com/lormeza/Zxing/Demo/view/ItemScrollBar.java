/*
 * Draws a vertical index bar of labels from 1 to count with dots between them, thinning the labels
 * to fit the height. Touches become an item index that is passed to the registered
 * IScrollBarListener. onDraw caches the view size, which mapToItemIdx then uses, so touch mapping
 * depends on an earlier draw. Pressing darkens the background and releasing restores it.
 */
package com.lormeza.Zxing.Demo.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

public class ItemScrollBar extends View implements View.OnTouchListener{
	
	private static final String TAG = ItemScrollBar.class.getName();
	private Paint paint;
	private int count = 19;
	private int textHeight = 10;
	private int radius = 3;
	private int minPadding = 8;
	private int margin = 10;
	
	private int color = 0xFF2175BF;
	
	private int fontsize = 10;
	
	private int width;
	
	private int height;
	
	private IScrollBarListener scrollBarListener;
	
	public ItemScrollBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint = new Paint();
		float scale = getResources().getDisplayMetrics().density;
		//转换单位
		textHeight = (int) (textHeight * scale);
		fontsize = (int) (fontsize * scale);
		
		Typeface tf = Typeface.create("Helvetica", Typeface.BOLD);
		paint.setTypeface(tf);
		paint.setTextSize(fontsize);
		paint.setColor(color);
		paint.setTextAlign(Paint.Align.CENTER);
		
		setBackgroundColor(0xFFE8E8E8);
		setOnTouchListener(this);
	}
	
	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if(count == 0){
			return;
		}
		width = getWidth();
		height = getHeight();
		int margin = (int) (height * 0.1);
		int tHeight = height - margin * 2;
		// Counts how many label-and-dot units fit, capped at count. A bar too short for one unit
		// draws no labels.
		int avaUnit = (tHeight - textHeight)/(minPadding * 2 + radius * 2 + textHeight);
		// Height 400 at density 2 (textHeight 20) gives margin 40, tHeight 320 and a unit of 42,
		// so (320 - 20) / 42 = 7 units.
		if(avaUnit < 1){
			return;
		}
		if(avaUnit > count){
			avaUnit = count;
		}
		// Spreads the leftover height evenly around each dot. When avaUnit is 1 the division by
		// zero gives a non-finite value, but the loop then never runs, so only label 1 is drawn.
		double padding = (double) (tHeight - textHeight - (radius * 2 + textHeight) * avaUnit)/(avaUnit - 1)/2d;
		int center = width / 2;
		int step = count / avaUnit;
		// Labels from index largeStep on advance by step + 1, and the last label is forced to
		// count: count 19 with avaUnit 5 gives step 3, largeStep 0 and labels 1, 5, 9, 13, 19.
		int largeStep = avaUnit - count + (step * avaUnit) -1;
		//初始化
		int value = 1;
		int position = margin + textHeight;
		canvas.drawText(value + "", center, position, paint);
		for(int i = 1; i < avaUnit; i++){
			position += radius + padding;
			canvas.drawCircle(center, position, radius, paint);
			position += textHeight + padding;
			if(i == avaUnit - 1){
				value = count;
			} else {
				if(i >= largeStep){
					value += step + 1;
				} else {
					value += step;
				}
			}
			canvas.drawText(value + "", center, position, paint);
		}
	}
	
	public void setCount(int count){
		this.count = count;
		invalidate();
	}

	/**
	 * Returns the base View handling of the event; under Android touch dispatch, the onTouchEvent
	 * override below runs only when this returns false.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return super.onTouchEvent(event);
	}
	
	public int mapToItemIdx(float y){
		// Uses the fixed margin field, not the 10 percent margin from onDraw, and does not clamp:
		// with height 400, y 190 gives 190 / 380 * 19 = 9, and y past 380 yields count or more.
		return (int) (y / (height - margin * 2) * count);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent e) {
		switch(e.getAction()){
		case MotionEvent.ACTION_DOWN:
			float y = e.getY();
			int idx = mapToItemIdx(y);
			if(scrollBarListener != null){
				scrollBarListener.scroll(idx);
			}
			setBackgroundColor(0xFFD6D6D6);
			Log.d(TAG, "touch down : " + idx);
			break;
		case MotionEvent.ACTION_UP:
			Log.d(TAG, "touch cancle");
			setBackgroundColor(0xFFE8E8E8);
			break;
		case MotionEvent.ACTION_MOVE:
			y = e.getY();
			idx = mapToItemIdx(y);
			if(scrollBarListener != null){
				scrollBarListener.scroll(idx);
			}
			Log.d(TAG, "touch move : " + idx);
			break;
		}
		// Returning true for every action keeps the following move and up events coming to this
		// view.
		return true;
	}
	
	public void setOnScrollBarListener(IScrollBarListener scrollBarListener){
		this.scrollBarListener = scrollBarListener;
	}
	
	
}
