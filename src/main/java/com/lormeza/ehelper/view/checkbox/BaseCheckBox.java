/*
 * A composite view that shows a label beside a check glyph, whose text switches between two string
 * resources to show the selected state. The two- and three-argument constructors first read the
 * name and initial state from XML attributes. They then inflate the normal layout, and initLayout
 * looks up the child views, scales them and applies the typeface, state and label. The
 * one-argument constructor inflates nothing, so the child views stay null. Subclasses may pass
 * another layout id to initLayout, and initView looks up the same three ids in it.
 */
package com.lormeza.ehelper.view.checkbox;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lormeza.ehelper.R;
import com.lormeza.ehelper.constants.Scale;
import com.lormeza.ehelper.util.TypefacesUtil;
import com.zhy.android.screenscale.DeviceSizeUtil;
import com.zhy.android.screenscale.TextSize;

public class BaseCheckBox extends LinearLayout {

    protected Context context;
    protected LinearLayout llCheckBox;
    protected TextView tvName;
    protected TextView tvCheckBox;
    protected String textName;
    protected boolean isSelected;

    public BaseCheckBox(Context context) {
        super(context);
        this.context = context;
    }

    public BaseCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        // This must run before initLayout, because initData reads textName and isSelected.
        init(context, attrs);
        initLayout(context, R.layout.check_box_normal);
    }

    public BaseCheckBox(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;

        init(context, attrs);
        initLayout(context, R.layout.check_box_normal);
    }

    protected void initLayout(Context context, int layoutId) {
        // Attaching to this view makes the inflated children findable through findViewById on this
        // view.
        LayoutInflater.from(context).inflate(layoutId, this, true);
        // initView must run first because initSize and initData use the fields it fills.
        initView();
        initSize();
        initData();
    }

    private void init(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BaseCheckBox);
        // A missing state attribute defaults to selected.
        textName = (String) a.getText(R.styleable.BaseCheckBox_checkBoxName);
        isSelected = a.getBoolean(R.styleable.BaseCheckBox_checkBoxSelected, true);
        a.recycle();
    }

    protected void initView() {
        llCheckBox = (LinearLayout) findViewById(R.id.ll_check_box);
        tvName = (TextView) findViewById(R.id.tv_check_box_name);
        tvCheckBox = (TextView) findViewById(R.id.tv_check_box);
    }

    protected void initSize() {
        DeviceSizeUtil.getInstance().setHeight(Scale.ItemNormalH, llCheckBox);
        DeviceSizeUtil.getInstance().setTextSize(TextSize.TSSize48, tvName);
        DeviceSizeUtil.getInstance().setTextSize(TextSize.TSSize60, tvCheckBox);

        DeviceSizeUtil.getInstance().setPadding(Scale.ScreenSubmitNamePL, 0, 0, 0, tvName);
        DeviceSizeUtil.getInstance().setPadding(Scale.PopupScreenCourseGridPLR, 0,
                Scale.NormalPLR, 0, llCheckBox);
    }

    protected void initData() {
        if (tvCheckBox != null) {
            tvCheckBox.setTypeface(TypefacesUtil.get(getContext()));
        }
        changeSelected(isSelected);

        setText(tvName, textName, 0);
    }

    /**
     * This changes only the displayed glyph and leaves isSelected as it is.
     */
    public void changeSelected(boolean isSelect) {
        if (tvCheckBox != null) {
            if (isSelect) {
                tvCheckBox.setText(getResources().getString(R.string.typeface_determine));
            } else {
                tvCheckBox.setText(getResources().getString(R.string.typeface_frame));
            }
        }
    }

    /**
     * Only the view is updated, and textName keeps its earlier value.
     */
    public void setTextName(String name, int textColorResId) {
        setText(tvName, name, textColorResId);
    }

    private void setText(TextView tvText, String text, int textColorResId) {
        if (tvText != null) {
            // A null name is shown as an empty label.
            tvText.setText(text == null ? "" : text);
            if (textColorResId != 0) {
                // 0 means keep the current color.
                tvText.setTextColor(getResources().getColor(textColorResId));
            }
        }
    }

    /**
     * This flips the stored state and then the glyph. Starting from the default of true, the first
     * call shows the frame glyph and returns false.
     */
    public boolean changeSelected() {
        isSelected = !isSelected;
        changeSelected(isSelected);
        return isSelected;
    }
}
