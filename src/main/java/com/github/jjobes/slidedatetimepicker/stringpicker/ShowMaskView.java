package com.github.jjobes.slidedatetimepicker.stringpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.github.jjobes.slidedatetimepicker.R;

/**
 * Guide mask: fills the view with a translucent colour except for one clear rectangle that shows
 * the control being explained.
 */
public class ShowMaskView extends View {

    private final Paint paint = new Paint();
    private final Rect hole = new Rect();

    public ShowMaskView(Context context) {
        super(context);
        paint.setColor(getResources().getColor(R.color.dialog_trans_bg));
    }

    public ShowMaskView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(getResources().getColor(R.color.dialog_trans_bg));
    }

    /** @param colorRes a colour resource id */
    public void setBgColor(int colorRes) {
        paint.setColor(getResources().getColor(colorRes));
    }

    /** The clear rectangle, in px relative to this view. */
    public void setRect(int left, int top, int right, int bottom) {
        // Replacing the rectangle does not redraw by itself; the new hole shows from the next
        // onDraw.
        hole.set(left, top, right, bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        // The initial rectangle and any rectangle with zero width or height count as empty, so the
        // whole view is masked.
        if (hole.isEmpty()) {
            canvas.drawRect(0, 0, w, h, paint);
            return;
        }
        // Four bands around the hole: full width above and below, then side strips only between
        // hole.top and hole.bottom. No area is painted twice, so the translucent colour stays
        // even.
        canvas.drawRect(0, 0, w, hole.top, paint);
        canvas.drawRect(0, hole.bottom, w, h, paint);
        canvas.drawRect(0, hole.top, hole.left, hole.bottom, paint);
        canvas.drawRect(hole.right, hole.top, w, hole.bottom, paint);
    }
}
