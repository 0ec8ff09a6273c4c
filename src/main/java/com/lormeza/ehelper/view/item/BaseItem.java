/*
 * Base class for a settings-style row: a LinearLayout that inflates a layout with a name label on
 * the left, a value label on the right and a flag view. The constructors that take attributes
 * first read the BaseItem styled attributes into fields. Then initLayout inflates the layout and
 * runs initView, initSize and initData in that order, so each step can use what the one before it
 * set. Subclasses override initLayout to pick another layout, or override the three hooks to find
 * more views or change sizes. The one-argument constructor does none of this, so the view fields
 * stay null.
 */
package com.lormeza.ehelper.view.item;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lormeza.ehelper.R;
import com.lormeza.ehelper.constants.Scale;
import com.lormeza.ehelper.feedback.ControllerCallBack;
import com.lormeza.ehelper.singleton.FlagNewCenter;
import com.lormeza.ehelper.util.TypefacesUtil;
import com.lormeza.ehelper.view.textview.FlagTextView;
import com.zhy.android.screenscale.DeviceSizeUtil;
import com.zhy.android.screenscale.TextSize;

/**
 * 系统item基类
 */
public class BaseItem extends LinearLayout {
    protected Context context;
    //成员变量
    protected LinearLayout llItem;
    protected TextView tvName;
    protected TextView tvValue;
    protected FlagTextView flagTextView;
    //回调
    protected ControllerCallBack callBack;
    //形参变量
    protected boolean iconFont;//item右侧是否是icon
    protected boolean iconLeftFont;//item左侧是否是icon
    protected boolean isAloneNext;//右侧图标是否在textview外
    protected boolean isSwitch;//是否是switchitem
    protected String textLeft;//item左侧内容,text【text】
    protected int textLeftSize;
    protected int textColorRight;//item右侧字体颜色,color【color】
    protected String textRight;//item右侧内容,text【text】

    //构造函数
    public BaseItem(Context context) {
        super(context);
        this.context = context;
    }

    public BaseItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // init must run first, because initSize and initData read the fields it fills. initLayout
        // is called from this constructor, so a subclass override runs before the subclass's own
        // field initializers.
        init(context, attrs);
        initLayout(context, R.layout.item_normal);
    }

    public BaseItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        init(context, attrs);
        initLayout(context, R.layout.item_normal);
    }

    /**
     * 布局初始化
     *
     * @param context
     * @param layoutId
     */
    protected void initLayout(Context context, int layoutId) {
        LayoutInflater.from(context)
                .inflate(layoutId, this, true);
        initView();
        initSize();
        initData();
    }

    /**
     * 1、取出属性值
     * 2、初始化属性值
     *
     * @param context
     * @param attrs
     */
    private void init(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                R.styleable.BaseItem);
        textLeft = (String) typedArray.getText(R.styleable.BaseItem_textLeft);
        textRight = (String) typedArray.getText(R.styleable.BaseItem_textRight);
        // Missing attributes fall back to opaque gray for the right text color, false for every
        // flag, and 0 for textLeftSize, which initSize reads as "keep the default size".
        textColorRight = typedArray.getColor(R.styleable.BaseItem_textColorRight, 0xff808080);
        isSwitch = typedArray.getBoolean(R.styleable.BaseItem_isSwitch, false);
        iconFont = typedArray.getBoolean(R.styleable.BaseItem_iconFont, false);
        iconLeftFont = typedArray.getBoolean(R.styleable.BaseItem_iconLeftFont, false);
        isAloneNext = typedArray.getBoolean(R.styleable.BaseItem_isAloneNext, false);
        textLeftSize = typedArray.getInt(R.styleable.BaseItem_textLeftSize, 0);

        //释放
        typedArray.recycle();
    }

    /**
     * 在显示内容框外增添显示icon
     */
    private void addAloneNextIcon() {
        TextView aloneNextIcon = new TextView(getContext());
        // Inserted at index getChildCount(), after every child the layout already holds, so the
        // icon sits outside and after tvValue.
        llItem.addView(aloneNextIcon, llItem.getChildCount());
        aloneNextIcon.setText(getResources().getString(R.string.typeface_next_1));
        aloneNextIcon.setTextColor(getResources().getColor(R.color.hint_color_gray));
        aloneNextIcon.setBackgroundResource(R.color.transparent);
        DeviceSizeUtil.getInstance().setTextSize(TextSize.TSSize48, aloneNextIcon);
        aloneNextIcon.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

        DeviceSizeUtil.getInstance().setWidthHeight(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT,
                aloneNextIcon);

        //设置字体
        Typeface typeface = TypefacesUtil.get(getContext());
        aloneNextIcon.setTypeface(typeface);
    }

    /**
     * 初始化ID
     */
    protected void initView() {
        llItem = (LinearLayout) findViewById(R.id.ll_item);
        tvName = (TextView) findViewById(R.id.tv_item_name);
        tvValue = (TextView) findViewById(R.id.tv_item_value);
        flagTextView = (FlagTextView) findViewById(R.id.tv_item_flag_new);
    }

    /**
     * 尺寸初始化
     */
    protected void initSize() {
        DeviceSizeUtil.getInstance().setHeight(Scale.ItemNormalH, llItem);
        DeviceSizeUtil.getInstance().setTextSize(TextSize.TSSize48, tvName, tvValue);
        DeviceSizeUtil.getInstance().setPadding(Scale.NormalPLR, 0, Scale.NormalPLR, 0, llItem);
        DeviceSizeUtil.getInstance().setPadding(0, 0, Scale.ItemNormaNamePR, 0, tvName);

        // Runs after the TSSize48 call above, so a size given in XML replaces the default for the
        // name label only.
        if (textLeftSize != 0) {
            DeviceSizeUtil.getInstance().setTextSize(textLeftSize, tvName);
        }
    }

    /**
     * 初始化数据
     */
    protected void initData() {
        if (tvValue != null) {
            if (iconFont) {//右侧文字
                Typeface typeface = TypefacesUtil.get(getContext());
                tvValue.setTypeface(typeface);
            }

            // A switch row hides the value with INVISIBLE rather than GONE, so the hidden label
            // still takes up its space in the row.
            if (isSwitch) {//判断是否显示
                tvValue.setVisibility(View.INVISIBLE);
            } else {
                tvValue.setVisibility(View.VISIBLE);
            }

            if (isAloneNext) {//在显示内容框外增添显示icon
                addAloneNextIcon();
            }

            // colorId 0 leaves the color unchanged here, and the next line always applies
            // textColorRight, so the XML attribute sets the starting right text color.
            this.setText(tvValue, textRight, 0);
            tvValue.setTextColor(textColorRight);
        }

        if (iconLeftFont) {//左侧文字
            Typeface typeface = TypefacesUtil.get(getContext());
            tvName.setTypeface(typeface);
        }
        this.setText(tvName, textLeft, 0);
    }

    /**
     * 点击事件协议,注册回调
     *
     * @param callBack
     */
    public void setItemOnClickListener(final ControllerCallBack callBack) {
        // The listener reads the field at click time, so calling this again swaps the callback
        // without adding a new listener. Without llItem, as after the one-argument constructor,
        // the callback is stored but never attached.
        this.callBack = callBack;
        if (llItem != null) {
            llItem.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (BaseItem.this.callBack != null) {
                        BaseItem.this.callBack.onCallback(v);
                    }
                }
            });
        }
    }

    /**
     * 设置显示内容
     *
     * @param tvText
     * @param colorId
     */
    private void setText(TextView tvText, String content, int colorId) {
        // colorId is a color value passed to setTextColor, not a resource id. 0 means keep the
        // current color, so fully transparent cannot be set through these helpers. Null content is
        // shown as an empty string.
        if (tvText != null) {
            tvText.setText(content == null ? "" : content);
            if (colorId != 0)
                tvText.setTextColor(colorId);
        }
    }

    /**
     * 设置富文本内容
     *
     * @param tvText
     * @param spannable
     * @param colorId
     */
    private void setText(TextView tvText, SpannableString spannable, int colorId) {
        if (tvText != null) {
            tvText.setText(spannable == null ? "" : spannable, TextView.BufferType.SPANNABLE);
            if (colorId != 0)
                tvText.setTextColor(colorId);
        }
    }

    /**
     * 重新显示右侧item内容
     *
     * @param content
     * @param colorId
     */
    public void setRightValue(String content, int colorId) {
        setText(tvValue, content, colorId);
    }

    /**
     * 重新显示右侧textview内容
     *
     * @param spannable
     * @param colorId
     */
    public void setRightValue(SpannableString spannable, int colorId) {
        setText(tvValue, spannable, colorId);
    }

    /**
     * 重新显示左侧item内容
     *
     * @param content
     */
    public void setLeftValue(String content) {
        // Unlike the two-argument form, this always turns the left text black.
        setText(tvName, content, Color.BLACK);
    }

    /**
     * 重新显示左侧item内容
     *
     * @param content
     */
    public void setLeftValue(String content, int colorId) {
        setText(tvName, content, colorId);
    }

    /**
     * 重新显示右侧item内容
     *
     * @param content
     */
    @Deprecated
    public void setRightValue(String content) {
        setText(tvValue, content, 0);
    }

    /**
     * 初始化头条回调
     *
     * @param type
     */
    public void initFlagNewCallBack(FlagNewCenter.FLAG_MODE type) {
        // Does nothing when no flag view was found, for example after the one-argument
        // constructor.
        if (flagTextView != null)
            flagTextView.initFlagCallBack(type);
    }
}
