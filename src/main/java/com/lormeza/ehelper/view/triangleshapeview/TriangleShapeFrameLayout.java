/*
 * Frame layout that inflates a triangle shape with a text label on top and sizes both through
 * DeviceSizeUtil. Callers can restyle it with a string resource and a color resource. Construction
 * inflates, then looks up the views, then sizes them, because the sizing calls need the found
 * views.
 */
package com.lormeza.ehelper.view.triangleshapeview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lormeza.ehelper.R;
import com.lormeza.ehelper.constants.Scale;
import com.zhy.android.screenscale.DeviceSizeUtil;
import com.zhy.android.screenscale.TextSize;

public class TriangleShapeFrameLayout extends FrameLayout {

    private FrameLayout mTriangleShapeLayout;
    private TriangleShapeView mTriangleShapeView;
    private TextView mTriangleShapeTextView;


    public TriangleShapeFrameLayout(Context context) {
        super(context);
        initLayout(context, R.layout.triangle_shape_view);
    }

    public TriangleShapeFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout(context, R.layout.triangle_shape_view);
    }

    /**
     * Called from both constructors, so a subclass that overrides initSize or initFlLayoutSize
     * runs its override before its own fields are initialized.
     */
    protected void initLayout(Context context, int resourceId) {
        LayoutInflater.from(context).inflate(resourceId, this, true);
        initView();
        initSize();
    }

    private void initView() {
        mTriangleShapeLayout = (FrameLayout) findViewById(R.id.triangle_shape_layout);
        mTriangleShapeView = (TriangleShapeView) findViewById(R.id.triangle_shape);
        mTriangleShapeTextView = (TextView) findViewById(R.id.triangle_shape_value);
    }

    protected void initSize() {
        // The same constant is passed as width and height, giving a square area.
        initFlLayoutSize(Scale.HomeWorkTestTaskTypeH, Scale.HomeWorkTestTaskTypeH);
        // 文字的margin（适配）
        DeviceSizeUtil.getInstance().setMargins(0, Scale.HomeWorkTestTaskTypeNameMT
                , Scale.HomeWorkTestTaskTypeNameMR, 0, mTriangleShapeTextView);
        // 文字的大小
        DeviceSizeUtil.getInstance().setTextSize(TextSize.TSSize32, mTriangleShapeTextView);
    }

    /**
     * 设置三角形布局的宽高（适配）
     */
    protected void initFlLayoutSize(int width, int height) {
        DeviceSizeUtil.getInstance().setWidthHeight(width, height, mTriangleShapeLayout);
    }

    /**
     * 重画样式，传递文字和图形的颜色id
     */
    public void triangleShapeRePaint(int textResourceId, int paintColorResourceId) {
        // Both arguments are resource ids: the first is resolved to a string, and the second is
        // passed on to the triangle view to repaint.
        mTriangleShapeTextView.setText(getResources().getString(textResourceId));
        mTriangleShapeView.rePaint(paintColorResourceId);
    }

}
