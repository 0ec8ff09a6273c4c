/*
 * Builds a scaled single-line input field. The constructor inflates a layout into this
 * FrameLayout. initView looks up the container and the EditText and scales their text size, height
 * and padding through DeviceSizeUtil. initSize then applies a height, a white background and black
 * text. Callers use initEditInfo to set size, hint and input mode, and getText or clearText to
 * read or reset the content; subclasses change the layout or add views by overriding initLayout
 * and initView.
 */
package com.lormeza.ehelper.view.edittext;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.lormeza.ehelper.R;
import com.lormeza.ehelper.constants.Scale;
import com.zhy.android.screenscale.DeviceSizeUtil;
import com.zhy.android.screenscale.TextSize;

public class BaseEditText extends FrameLayout {

	//Content Layout
	protected FrameLayout fllayout;
	protected EditText edtCustom;

	protected Context mContext;

	/**
	 * Inflates nothing, so fllayout and edtCustom stay null; the null checks in the text and
	 * colour methods keep those calls from failing then.
	 */
	public BaseEditText(Context context) {
		super(context);
	}

	public BaseEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		// Runs during construction, so subclass overrides of initLayout and initView execute
		// before that subclass's own field initializers.
		initLayout(context, R.layout.baseedit); //布局
	}

	/** 基本布局 */
	protected void initLayout(Context context,int layout) {
		LayoutInflater.from(context).inflate(layout, this, true);
		initView();
		initSize();
	}

	/** 基本视图 */
	protected void initView() {
		fllayout = (FrameLayout)findViewById(R.id.fl_edit_custom);
		edtCustom = (EditText)findViewById(R.id.edt_custom);

		DeviceSizeUtil.getInstance().setTextSize(TextSize.TSSize48, edtCustom);
		DeviceSizeUtil.getInstance().setHeight(Scale.EdtCustomH, fllayout);
		DeviceSizeUtil.getInstance().setPadding(Scale.EdtCustomPL, 0, 0, 0, edtCustom);
		DeviceSizeUtil.getInstance().setPadding(Scale.NormalEdtMLR, 0, Scale.NormalEdtMLR, 0, fllayout);
	}

	/** 设置输入框文字 */
	private void setText(String value){
		if(edtCustom!=null&&value!=null){
			edtCustom.setText(value);
		}
	}

	/** 设置输入框提示文字 */
	private void setHintText(String value){
		if(edtCustom!=null&&value!=null){
			edtCustom.setHint(value);
		}
	}

	/** 基本状态 */
	protected void initSize() {
		initFlLayoutSize(0, Scale.EdtCustomH);
		initBackTextColorSize(R.color.white, R.color.black);
	}

	/** 初始化大小属性 */
	protected void initFlLayoutSize(int width,int height) {

		// Zero means keep the declared width: (0, h) sets only the height, while (600, h) sets
		// both width and height.
		if(width==0){
			DeviceSizeUtil.getInstance().setHeight(height, fllayout);
		}else{
			DeviceSizeUtil.getInstance().setWidthHeight(width, height, fllayout);
		}
	}

	/** 初始化左右内边距 */
	protected void initFlLayoutPadding(int left, int top, int right, int bottom) {
		DeviceSizeUtil.getInstance().setPadding(left, 0, right, 0, fllayout);
	}

	/** 初始化背景颜色和字体颜色 */
	protected void initBackTextColorSize(int rbgId,int rcolorId) {

		if(edtCustom!=null){
			edtCustom.setBackgroundResource(rbgId);
			edtCustom.setTextColor(getResources().getColor(rcolorId));
		}
	}

	/** 初始化具体信息_支持多属性 */
	public void initEditInfo(String hintEditText,EditMode mode,int ... size) {

		// One value is a width paired with Scale.BtnCustomThemeH, two values are width and height,
		// and none or more than two leave the size unchanged; e.g. a single 0 sets only the
		// height.
		if(size!=null&&size.length==1){
			initFlLayoutSize(size[0],Scale.BtnCustomThemeH);
		}else if(size!=null&&size.length==2){
			initFlLayoutSize(size[0], size[1]);
		}

		if(hintEditText!=null){
			setHintText(hintEditText);
		}
		// mode must not be null, since a switch on a null enum throws NullPointerException.
		initMode(mode);
	}

	/** 编辑框模式 */
	public enum EditMode {
		Normal,      //普通模式
		English,     //英文、数字模式
		Password     //密码模式
	}
	/** 根据模式意义调整编辑框模式 */
	private void initMode(EditMode mode){
		switch (mode) {
			case Normal:
				break;
			case English:
				edtCustom.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				break;
			case Password:
				edtCustom.setMaxEms(10);
				edtCustom.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
				break;
		}
	}

	/**
	 * 得到输入框文字--去除前后空格
	 */
	public String getText(){

		String svalue = "";
		if(edtCustom!=null&&edtCustom.getText()!=null){
			svalue = edtCustom.getText().toString();
		}
		// Returns empty text when the field is missing and strips surrounding whitespace, so "
		// abc " yields "abc".
		return svalue.trim();
	}

	/** 清空控件内容 */
	public void clearText(){

		if(edtCustom!=null){
			edtCustom.setText("");
		}
	}
}
