package com.lormeza.Zxing.Demo.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import com.lormeza.Zxing.Demo.camera.CameraManager;
import com.lormeza.ehelper.R;

/**
 * This view is overlaid on top of the camera preview. It adds the viewfinder rectangle
 * and partial transparency outside it.
 */
public final class ViewfinderView extends View {

    /**
     * Color of the frame
     */
    private final int frameColor;

    /**
     * Color of the four corners
     */
    private final int cornerColor;

    /**
     * Paint corners and frame
     */
    private final Paint paint = new Paint();

    /**
     * The length of corner size
     */
    private final int corner;
    
    private final int cornerStrokeSize;

    /**
     * Gray paint
     */
    private final Paint grayPaint;
    
    private int screenWidth;
    
    private int screenHeight;

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);

        Resources resources = getResources();
        frameColor = resources.getColor(R.color.viewfinder_frame);
        cornerColor = resources.getColor(R.color.viewfinder_corner);

        grayPaint = new Paint();
        grayPaint.setStyle(Paint.Style.FILL);
        grayPaint.setColor(0x99000000);

        DisplayMetrics dm = resources.getDisplayMetrics();
        corner = (int) (25 * dm.density);
        cornerStrokeSize = (int) (3 * dm.density);
    }

    @Override
    public void onDraw(Canvas canvas) {
        Rect frame = CameraManager.get().getFramingRect();
        if (frame != null) {
            //draw frame
            paint.setColor(frameColor);
            paint.setStyle(Paint.Style.STROKE);
            // The dashed effect is cleared and the stroke widened before the corners, so the
            // shared paint must be reconfigured in this order on every draw.
            paint.setStrokeWidth(0);
            paint.setPathEffect(new DashPathEffect(new float[]{2, 2}, 1));
            canvas.drawRect(frame, paint);

            paint.setColor(cornerColor);
            paint.setPathEffect(null);
            paint.setStrokeWidth(cornerStrokeSize);

            //draw top left corner
            canvas.drawLine(frame.left, frame.top, frame.left + corner, frame.top, paint);
            canvas.drawLine(frame.left, frame.top, frame.left, frame.top + corner, paint);

            //draw top right corner
            canvas.drawLine(frame.right, frame.top, frame.right - corner, frame.top, paint);
            canvas.drawLine(frame.right, frame.top, frame.right, frame.top + corner, paint);

            //draw bottom left corner
            canvas.drawLine(frame.left, frame.bottom, frame.left, frame.bottom - corner, paint);
            canvas.drawLine(frame.left, frame.bottom, frame.left + corner, frame.bottom, paint);

            //draw bottom right corner
            canvas.drawLine(frame.right, frame.bottom, frame.right, frame.bottom - corner, paint);
            canvas.drawLine(frame.right, frame.bottom, frame.right - corner, frame.bottom, paint);

            //draw top bg
            screenWidth = getWidth();
            screenHeight = getHeight();
            canvas.drawRect(0.0f, 0.0f, screenWidth, frame.top, grayPaint);
            //draw right bg
            canvas.drawRect(frame.right, frame.top, screenWidth, frame.bottom, grayPaint);
            //draw bottom bg
            canvas.drawRect(0.0f, frame.bottom, screenWidth, screenHeight, grayPaint);
            //draw left bg
            canvas.drawRect(0.0f, frame.top, frame.left, frame.bottom, grayPaint);
        }
    }
}
