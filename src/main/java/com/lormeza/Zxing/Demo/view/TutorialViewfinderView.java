/*
 * Overlays four gray circles near the corners of the screen, each clipped so it shows only the
 * part of the dashed framing rectangle and its corner marks that falls inside it. Each draw reads
 * the framing rectangle and the screen resolution from CameraManager, and nothing is drawn until
 * both exist. The circles are placed from the screen resolution and the density-scaled paddings,
 * not from the view's own size. For each circle the one shared Path is reset, and the canvas is
 * saved and clipped, then restored before the next circle.
 */
package com.lormeza.Zxing.Demo.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import com.lormeza.Zxing.Demo.camera.CameraManager;
import com.lormeza.ehelper.R;

public class TutorialViewfinderView extends View {

    /**
     * Color of the corner of the frame
     */
    private final int cornerColor;

    /**
     * Color of the frame
     */
    private final int frameColor;

    /**
     * Paint of the corner
     */
    private Paint paint;

    /**
     * Paint of the cycle frame
     */
    private Paint circlePaint;

    /**
     * Paint of the dash frame
     */
    private Paint dashPaint;

    /**
     * The padding of all the items
     */
    private final int topPadding, bottomPadding, framePadding;

    /**
     * The length of the corner
     */
    private final int corner;

    /**
     * Circle radius in pixels, 40 dp; each circle touches the left or right edge of the screen.
     */
    private final int radius;

    private final Path path;

    public TutorialViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);

        //For the corner line
        Resources resources = getResources();
        cornerColor = resources.getColor(R.color.viewfinder_corner);
        frameColor = resources.getColor(R.color.viewfinder_frame);

        paint = new Paint();
        paint.setColor(cornerColor);
        paint.setPathEffect(null);
        paint.setStrokeWidth(2);

        //For the circle
        circlePaint = new Paint();
        // Left at the default fill style, so each circle is a solid gray disc drawn under the
        // frame lines.
        circlePaint.setColor(0xFF9E9E9E);

        //For the dash frame
        dashPaint = new Paint();
        dashPaint.setColor(frameColor);
        dashPaint.setStyle(Paint.Style.STROKE);
        // Two pixels on and two off, with a phase of 1.
        dashPaint.setPathEffect(new DashPathEffect(new float[]{2, 2}, 1));

        DisplayMetrics dm = getResources().getDisplayMetrics();
        float density = dm.density;

        // Density 2 gives topPadding 80, bottomPadding 100, corner 50 and radius 80 pixels.
        topPadding = (int) (40 * density);
        bottomPadding = (int) (50 * density);
        framePadding = (int) (18 * density);
        corner = (int) (25 * density);
        radius = (int) (40 * density);
        
        path = new Path();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        Rect frame = CameraManager.get().getFramingRect();
        Point originalScreenResolution = CameraManager.get().getOriginalScreenResolution();
        if (frame == null || originalScreenResolution == null) {
            return;
        }

        //draw top left cycle
        path.reset();
        path.addCircle(radius, topPadding + radius, radius, Path.Direction.CW);
        // Each save is matched by the restore after its circle; without it the clips would
        // intersect and later circles would draw nothing.
        canvas.save();
        canvas.clipPath(path);

        canvas.drawCircle(radius, topPadding + radius, radius, circlePaint);
        canvas.drawRect(frame, dashPaint);
        //draw corner
        canvas.drawLine(frame.left, frame.top, frame.left + corner, frame.top, paint);
        canvas.drawLine(frame.left, frame.top, frame.left, frame.top + corner, paint);

        canvas.restore();

        //draw top right circle
        path.reset();
        // Measured from the screen resolution width: width 1080 with radius 80 gives center x
        // 1000.
        path.addCircle(originalScreenResolution.x - radius, topPadding + radius, radius, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(path);

        //circle
        canvas.drawCircle(originalScreenResolution.x - radius, topPadding + radius, radius, circlePaint);
        //dash
        canvas.drawRect(frame, dashPaint);
        //corner
        canvas.drawLine(frame.right, frame.top, frame.right - corner, frame.top, paint);
        canvas.drawLine(frame.right, frame.top, frame.right, frame.top + corner, paint);

        canvas.restore();

        //draw the bottom corner
        path.reset();
        // Bottom circles sit bottomPadding above the screen height: height 1920, bottomPadding 100
        // and radius 80 give center y 1740.
        path.addCircle(radius, originalScreenResolution.y - bottomPadding - radius, radius, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(path);

        canvas.drawCircle(radius, originalScreenResolution.y - bottomPadding - radius, radius, circlePaint);
        canvas.drawRect(frame, dashPaint);
        canvas.drawLine(frame.left, frame.bottom, frame.left, frame.bottom - corner, paint);
        canvas.drawLine(frame.left, frame.bottom, frame.left + corner, frame.bottom, paint);

        canvas.restore();

        //draw the bottom right cycle
        path.reset();
        path.addCircle(originalScreenResolution.x - radius, originalScreenResolution.y - bottomPadding - radius,
                radius, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(path);

        canvas.drawCircle(originalScreenResolution.x - radius, originalScreenResolution.y - bottomPadding - radius,
                radius, circlePaint);
        canvas.drawRect(frame, dashPaint);
        canvas.drawLine(frame.right, frame.bottom, frame.right, frame.bottom - corner, paint);
        canvas.drawLine(frame.right, frame.bottom, frame.right - corner, frame.bottom, paint);

        canvas.restore();
    }
}
