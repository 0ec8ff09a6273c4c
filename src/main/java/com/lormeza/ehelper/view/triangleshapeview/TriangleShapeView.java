/*
 * Draws a right triangle whose sides are the view's top and right edges, in the theme colour until
 * rePaint picks another; the shape follows the view's size at each draw.
 */
package com.lormeza.ehelper.view.triangleshapeview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.lormeza.ehelper.R;

/**
 * Fills the top-right half of its box (a corner triangle) in the given colour.
 */
public class TriangleShapeView extends View {

    /**
     * Anti-aliasing smooths the diagonal edge.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();

    public TriangleShapeView(Context context) {
        super(context);
        paint.setColor(getResources().getColor(R.color.theme_color));
    }

    public TriangleShapeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(getResources().getColor(R.color.theme_color));
    }

    /** @param colorRes a colour resource id */
    public void rePaint(int colorRes) {
        paint.setColor(getResources().getColor(colorRes));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Reset first, or each draw would add another triangle to the reused path. For a 40×20
        // view the corners are (0,0), (40,0) and (40,20).
        path.reset();
        path.moveTo(0, 0);
        path.lineTo(getWidth(), 0);
        path.lineTo(getWidth(), getHeight());
        path.close();
        canvas.drawPath(path, paint);
    }
}
