/*
 * Draws an autofocus indicator in three states: status -1 draws nothing, 1 draws a square while
 * focusing, and 2 draws the square plus a cross if focus succeeded. startAutoFocus reads the
 * center and half-size from a Bundle and enters state 1, and endAutoFocus reads the result and
 * enters state 2. A state-2 draw schedules a redraw one second later, which resets to -1 and
 * clears the indicator.
 */
package com.lormeza.Zxing.Demo.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;

import com.lormeza.ehelper.constants.Constants;

public class AutoFocusView extends View{

	private static final String TAG = AutoFocusView.class.getName();
	private int status;
	private int lastStatus;
	private final int strokeColor = 0xFFFFA003;
	private int startAutoFocusPointX;
	private int startAutoFocusPointY;
	private int focusSmallAreaRadius = -1;
	private boolean focusResult;
	private int crossRadius = 10;
	
	/**
	 * Static, so one Paint is shared by every instance; each constructor sets the same style and
	 * color on it.
	 */
	private static Paint focusSmallAreaPaint = new Paint();
	
	public AutoFocusView(Context context, AttributeSet attrs) {
		super(context, attrs);
		focusSmallAreaPaint.setStyle(Paint.Style.STROKE);
		focusSmallAreaPaint.setColor(strokeColor);
		status = -1;
		lastStatus = status;
	}
	
	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Only the draw after a state-2 frame resets; startAutoFocus overwrites lastStatus, so a
		// pending delayed redraw cannot clear a new focusing square.
		if(lastStatus == 2){
			status = -1;
		}
		if(status == 1){
			canvas.drawRect(
					startAutoFocusPointX - focusSmallAreaRadius, 
					startAutoFocusPointY - focusSmallAreaRadius, 
					startAutoFocusPointX + focusSmallAreaRadius, 
					startAutoFocusPointY + focusSmallAreaRadius, 
					focusSmallAreaPaint
			);
		} else if(status == 2){
			if(focusResult){
				canvas.drawLine(
					startAutoFocusPointX, 
					startAutoFocusPointY - crossRadius, 
					startAutoFocusPointX, 
					startAutoFocusPointY + crossRadius, 
					focusSmallAreaPaint
				);
				canvas.drawLine(
					startAutoFocusPointX - crossRadius, 
					startAutoFocusPointY, 
					startAutoFocusPointX + crossRadius, 
					startAutoFocusPointY, 
					focusSmallAreaPaint
				);
			}
			
			canvas.drawRect(
				startAutoFocusPointX - focusSmallAreaRadius, 
				startAutoFocusPointY - focusSmallAreaRadius, 
				startAutoFocusPointX + focusSmallAreaRadius, 
				startAutoFocusPointY + focusSmallAreaRadius, 
				focusSmallAreaPaint
			);
			focusResult = false;
			postInvalidateDelayed(1000L);
		}
		lastStatus = status;
	}
	
	public void startAutoFocus(Bundle data){
		status = 1;
		lastStatus = status;
		startAutoFocusPointX = data.getInt(Constants.StartAutoFocusPointX);
		startAutoFocusPointY = data.getInt(Constants.StartAutoFocusPointY);
		// Half the side length: center (100, 200) with 30 gives a square from (70, 170) to (130,
		// 230).
		focusSmallAreaRadius = data.getInt(Constants.AutoFocusDetectorArea);
		invalidate();
	}
	
	public void endAutoFocus(Bundle data){
		status = 2;
		focusResult = data.getBoolean(Constants.AutoFocusResult);
		invalidate();
	}
}
