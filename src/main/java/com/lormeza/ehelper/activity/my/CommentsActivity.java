/*
 * Collects free-text feedback and posts it with the token, app version and a block of device
 * details through NetworkService.sendFeedback. The text is checked twice: afterTextChanged trims
 * input beyond wordMaxLimitation as it is typed, and the confirm click rejects trimmed text
 * shorter than wordLimitation before sending. The over-length warning goes through myHandler to
 * handlerCallBack. onDestroy cancels the request by TAG and nulls edtComments so that later text
 * callbacks do nothing.
 */
package com.lormeza.ehelper.activity.my;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Response;
import com.lormeza.ehelper.R;
import com.lormeza.ehelper.activity.BaseActivity;
import com.lormeza.ehelper.app.EHelperApplication;
import com.lormeza.ehelper.constants.Scale;
import com.lormeza.ehelper.network.NetworkService;
import com.lormeza.ehelper.network.NewHttpManager;
import com.lormeza.ehelper.singleton.UserCenter;
import com.lormeza.ehelper.util.DeviceUtil;
import com.lormeza.ehelper.util.DialogUtil;
import com.lormeza.ehelper.util.ToastUtil;
import com.lormeza.ehelper.view.systembar.StatusBarHelper;
import com.zhy.android.screenscale.DeviceSizeUtil;
import com.zhy.android.screenscale.TextSize;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentsActivity extends BaseActivity implements View.OnClickListener, TextWatcher {
	private static final String TAG = CommentsActivity.class.getName();
	/**
	 * Minimum trimmed length for submission (10) and maximum raw length kept in the field (240),
	 * both counted as Java String length.
	 */
	private final static int wordLimitation = 10;
	private final static int wordMaxLimitation = 240;
	private EditText edtComments;
	private Dialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_comments);
		dialog = null;

		initView();
	}

	@Override
	protected void changeSystemStatus() {
		StatusBarHelper.getInstance().setSystemBar(this, R.color.theme_color);
	}

	private void initView() {
		if (titleBar != null) {
			titleBar.setText(this.getString(R.string.typeface_back), this.getString(R.string.activity_comments_title),
					this.getString(R.string.activity_comments_title_right));

			titleBar.setOnClickListener(this);
		}

		edtComments = (EditText) findViewById(R.id.edt_comments);

		DeviceSizeUtil.getInstance().setHeight(Scale.CommentsContentH, edtComments);
		DeviceSizeUtil.getInstance().setTextSize(TextSize.TSSize48, edtComments);
		DeviceSizeUtil.getInstance().setPadding(Scale.CommentsContentPL, Scale.CommentsContentPT,
				Scale.CommentsContentPR, 0, edtComments);

		edtComments.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Focus is forced on every touch; returning false leaves the touch unconsumed, so
				// the EditText still handles it as usual.
				v.setFocusable(true);
				v.setFocusableInTouchMode(true);
				v.requestFocus();
				v.requestFocusFromTouch();
				return false;
			}

		});
		edtComments.addTextChangedListener(this);

		TextView tvSizeLimit = (TextView) findViewById(R.id.tv_comments_size_limit);

		DeviceSizeUtil.getInstance().setHeight(Scale.CommentsSizeLimitH, tvSizeLimit);
		DeviceSizeUtil.getInstance().setTextSize(TextSize.TSSize34, tvSizeLimit);
		DeviceSizeUtil.getInstance().setPadding(0, 0, Scale.CommentsSizeLimitPR, 0, tvSizeLimit);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);

		switch (v.getId()) {
		case R.id.typeface_confirm:
			String text = edtComments.getText().toString().trim();

			// Length is measured after trim, so "   abc   " counts as 3; only the warning toast is
			// shown and no request is sent.
			if (text.length() < wordLimitation) {
				ToastUtil.showShortToast(getResources().getString(R.string.activity_comments_warning));
				break;
			}

			String token = UserCenter.getInstance().getToken();
			// end_identity carries a multi-line text built from the os.version system property and
			// android.os.Build: incremental build, API level, device, model and product.
			String s = "Debug-infos:";
			s += "\n OS Version: " + System.getProperty("os.version") + "(" + android.os.Build.VERSION.INCREMENTAL
					+ ")";
			s += "\n OS API Level: " + android.os.Build.VERSION.SDK;
			s += "\n Device: " + android.os.Build.DEVICE;
			s += "\n Model (and Product): " + android.os.Build.MODEL + " (" + android.os.Build.PRODUCT + ")";

			JSONObject obj = new JSONObject();
			try {
				obj.put("access_token", token);
				obj.put("end_identity", s);
				obj.put("message", text);
				obj.put("version", DeviceUtil.getAppVersion());
				obj.put("type", "1");
			} catch (JSONException e) {
				e.printStackTrace();
			}

			NetworkService.sendFeedback(TAG, obj, new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject obj) {
					ToastUtil.showShortToast(
							CommentsActivity.this.getResources().getString(R.string.activity_comments_submit_successful));

					// Clearing the text fires afterTextChanged with an empty Editable, which the
					// length check in updateEdtTxtContent ignores.
					edtComments.setText("");
					goBack();
				}
			}, new Response.Listener<Integer>() {
				@Override
				public void onResponse(Integer response) {

					// The third listener reports 0 to show and 1 to dismiss the loading dialog,
					// which is created on the first 0 and reused afterwards.
					if (response == 0) {
						if (dialog == null) {
							dialog = DialogUtil.createLoadingDialog(CommentsActivity.this,
									EHelperApplication.getAppContext().getResources().getString(R.string.submitting));
						}

						dialog.show();
					} else if (response == 1) {
						if (dialog != null) {
							dialog.dismiss();
						}
					}
				}
			});

			break;

		default:
			break;
		}
	}

	@Override
	public void onDestroy() {
		NewHttpManager.getInstance().cancelByTag(TAG);

		super.onDestroy();
		// Nulling edtComments makes updateEdtTxtContent skip any text change that arrives after
		// destruction.
		edtComments = null;

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable s) {
		updateEdtTxtContent(s);
	}

	private void updateEdtTxtContent(Editable s) {
		if (edtComments != null) {
			boolean nOverMaxLength = false;

			int nSelStart = edtComments.getSelectionStart();
			int nSelEnd = edtComments.getSelectionEnd();

			// Only text longer than 240 chars is trimmed, by deleting from one char before the
			// selection start up to the selection end. Typing a 241st char at the end gives
			// selection 241..241, so [240, 241) is removed and the length returns to 240.
			if (s != null && s.length() > 0) {
				if (s.length() > wordMaxLimitation) {
					nOverMaxLength = true;
				}

				if (nOverMaxLength) {
					// The warning is posted through the handler as MSG_COMMENTS_LIMIT, and
					// handlerCallBack shows the toast.
					myHandler.sendEmptyMessage(MyHandler.MSG_COMMENTS_LIMIT);

					s.delete(nSelStart - 1, nSelEnd);
					// setTextKeepState writes the shortened text back while keeping the cursor
					// position.
					edtComments.setTextKeepState(s);
				}
			}
		}
	}

	@Override
	protected void handlerCallBack(int what) {
		super.handlerCallBack(what);

		// Other message codes are left to the super call.
		switch (what) {
		case MyHandler.MSG_COMMENTS_LIMIT:
			ToastUtil.showShortToast(getResources().getString(R.string.activity_comments_max_warning));
			break;
		default:
			break;
		}
	}
}
