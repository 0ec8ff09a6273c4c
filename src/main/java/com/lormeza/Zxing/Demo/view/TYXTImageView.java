/*
 * An ImageView that holds a TestTaskPaper and a sample width and height set through setters;
 * onDraw only delegates to ImageView, so these values do not change what is drawn.
 */
package com.lormeza.Zxing.Demo.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.lormeza.ehelper.model.TestTaskPaper;

public class TYXTImageView extends ImageView{

	private TestTaskPaper testTaskPaper;
	
	private Paint paint;
	
	private int sampleWidth;
	
	private int sampleHeight;
	
	/**
	 * Leaves paint null; only the attribute constructor sets up the red 2-pixel stroke paint.
	 */
	public TYXTImageView(Context context) {
		super(context);
	}
	
	public TYXTImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint = new Paint();
		paint.setStyle(Paint.Style.STROKE);//设置空心
		paint.setStrokeWidth(2f);//设置画笔宽度
		paint.setColor(Color.RED);//设置颜色
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

	public void setTestTaskPaper(TestTaskPaper testTaskPaper){
		this.testTaskPaper = testTaskPaper;
	}

	public void setSampleWidth(int width) {
		this.sampleWidth = width;
	}

	public void setSampleHeight(int height) {
		this.sampleHeight = height;
	}
	
}
