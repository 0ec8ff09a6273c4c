/*
 * Adds a visibility toggle to the base input field by swapping in a layout with an extra TextView,
 * then scaling and styling that view. Each tap flips the EditText between hidden and shown text
 * and recolours the toggle to mark the state. It also puts the cursor back at the end of the text.
 */
package com.lormeza.ehelper.view.edittext;

import android.content.Context;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.lormeza.ehelper.R;
import com.lormeza.ehelper.constants.Scale;
import com.lormeza.ehelper.util.TypefacesUtil;
import com.zhy.android.screenscale.DeviceSizeUtil;
import com.zhy.android.screenscale.TextSize;

public class EditTextWithEye extends BaseEditText {

	//声明
	private TextView tvWatch;
	/**
	 * Field initializers run after the base constructor has called initView, so tvWatch must keep
	 * having no initializer or the view found there would be reset; this true is set afterwards
	 * and means text starts hidden.
	 */
	private boolean isPasswordHidden = true;

	public EditTextWithEye(Context context) {
		super(context);
	}

	public EditTextWithEye(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void initLayout(Context context, int layout) {
		// Ignores the layout passed by the base constructor and always inflates the eye variant.
		super.initLayout(context, R.layout.edit_with_eye);
	}

	@Override
	protected void initView() {
		super.initView();
		tvWatch = (TextView)findViewById(R.id.tv_watch);
		DeviceSizeUtil.getInstance().setMargins(0,0,Scale.EditActionMR, 0, tvWatch);
		DeviceSizeUtil.getInstance().setPadding(Scale.EditActionPLR,Scale.EditActionPTB,Scale.EditActionPLR,Scale.EditActionPTB,
		                                        tvWatch);
		DeviceSizeUtil.getInstance().setTextSize(TextSize.TSSize68, tvWatch);
		tvWatch.setTypeface(TypefacesUtil.get(mContext));
		tvWatch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isPasswordHidden) {
					edtCustom.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
					tvWatch.setTextColor(mContext.getResources().getColor(R.color.theme_color));
				} else {
					edtCustom.setTransformationMethod(PasswordTransformationMethod.getInstance());
					tvWatch.setTextColor(mContext.getResources().getColor(R.color.hint_color_gray));
				}
				isPasswordHidden = !isPasswordHidden;

				CharSequence charSequence = edtCustom.getText();
				if (charSequence instanceof Spannable) {
					Spannable spanText = (Spannable) charSequence;
					// Places the cursor after the last character once the transformation has
					// changed.
					Selection.setSelection(spanText, charSequence.length());
				}
			}
		});
	}
}
