/*
 * Draws a horizontal line on the bottom pixel row after the normal text, inset by a scaled margin
 * on both sides when the view is wide enough. The stroke paint is built once at construction.
 */
package com.lormeza.ehelper.view.textview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import com.lormeza.ehelper.R;
import com.zhy.android.screenscale.DeviceSizeUtil;

public class LineTextView extends TextView {
    private Paint mPaint;

    public LineTextView(Context context) {
        super(context);
        init();
    }

    public LineTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }


    private void init() {
        mPaint = new Paint();
        // The stroke is centered on the line, so part of it falls below the view's bottom edge.
        mPaint.setStrokeWidth(DeviceSizeUtil.getInstance().getWidthByScale(6));
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(getResources().getColor(R.color.item_pressed));
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int plr = DeviceSizeUtil.getInstance().getWidthByScale(10);
        // If plr is 10 and the width is 100, the line runs from x=10 to x=89. At a width of 11 or
        // less it spans from 0 to width-1.
        if (getWidth() > plr + 1) {
            canvas.drawLine(plr, getHeight() - 1, getWidth() - plr - 1, getHeight() - 1, mPaint);
        } else {
            canvas.drawLine(0, getHeight() - 1, getWidth() - 1, getHeight() - 1, mPaint);
        }


    }
}
