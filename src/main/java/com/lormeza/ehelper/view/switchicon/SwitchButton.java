/*
 * Switch drawn entirely in onDraw as a pill-shaped track two thumbs wide, with a white round thumb
 * on its left or right half. CompoundButton keeps the checked state and toggles it on click. The
 * size comes from the thumb size, which defaults to 26 dp square.
 */
package com.lormeza.ehelper.view.switchicon;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.CompoundButton;

import com.lormeza.ehelper.R;

/**
 * 开关: a drawn switch, a round thumb on a rounded track that is theme-coloured when checked.
 * A click toggles it (CompoundButton) before the click listener runs.
 */
public class SwitchButton extends CompoundButton {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private PointF thumbSize;

    public SwitchButton(Context context) {
        super(context);
        init();
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        float density = getResources().getDisplayMetrics().density;
        thumbSize = new PointF(26 * density, 26 * density);
        setClickable(true);
        // Removes the default check mark drawable and background so only the drawn track and thumb
        // show.
        setButtonDrawable(null);
        setBackgroundDrawable(null);
    }

    /** Thumb width and height in px; the track is two thumbs wide. */
    public void setThumbSize(PointF size) {
        thumbSize = new PointF(size.x, size.y);
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Example: at density 2 the 52 px thumb asks for 104 x 52 px plus padding; resolveSize
        // then fits this to the parent's spec.
        int w = (int) (thumbSize.x * 2) + getPaddingLeft() + getPaddingRight();
        int h = (int) thumbSize.y + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
        // Redraws so the thumb moves to the new side.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Centres the track in the area inside the padding, so a larger given size leaves it
        // centred rather than stretched.
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - thumbSize.x * 2) / 2;
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - thumbSize.y) / 2;
        float radius = thumbSize.y / 2;

        rect.set(left, top, left + thumbSize.x * 2, top + thumbSize.y);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(getResources().getColor(isChecked() ? R.color.theme_color : R.color.gray_holo_light));
        canvas.drawRoundRect(rect, radius, radius, paint);

        // The thumb is inset by a sixteenth of its height, at least 1 px: 3.25 px for a 52 px
        // thumb, leaving a rim of track around it.
        float inset = Math.max(1f, thumbSize.y / 16);
        float thumbLeft = isChecked() ? left + thumbSize.x : left;
        rect.set(thumbLeft + inset, top + inset, thumbLeft + thumbSize.x - inset, top + thumbSize.y - inset);
        paint.setColor(getResources().getColor(R.color.white));
        canvas.drawRoundRect(rect, radius - inset, radius - inset, paint);
    }
}
