package com.desmond.squarecamera;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

/**
 * Stand-in for SquareCamera's SquareCameraPreview, the surface the camera preview is drawn on. It
 * is placed in the app's camera layout; {@link CameraFragment} finds it there and shows the
 * camera's preview on it. It takes the preview's proportions within the space the layout gives it,
 * so the picture is not stretched.
 */
public class SquareCameraPreview extends SurfaceView {

    /**
     * Width over height of the preview as shown; 0 until a camera is set up.
     */
    private float aspectRatio;

    public SquareCameraPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    void setAspectRatio(float aspectRatio) {
        if (this.aspectRatio != aspectRatio) {
            this.aspectRatio = aspectRatio;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        if (aspectRatio <= 0 || width == 0 || height == 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        if (width > height * aspectRatio) {
            width = Math.round(height * aspectRatio);
        } else {
            height = Math.round(width / aspectRatio);
        }
        setMeasuredDimension(width, height);
    }
}
