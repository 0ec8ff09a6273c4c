/*
 * Shows one message in the web view supplied by BaseWebActivity by overriding its hooks.
 * getHtmlUrl builds the page address from the message GID in the intent extras plus the current
 * user token. initView sets the title bar and registers a JavaScript interface, and postRendering
 * passes that GID to DataUpdateCenter.readedMessage. A tap on the no-data placeholder hides it,
 * clears the web view cache and loads the URL again.
 */
package com.lormeza.ehelper.activity.message;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.lormeza.ehelper.R;
import com.lormeza.ehelper.activity.BaseWebActivity;
import com.lormeza.ehelper.constants.Constants;
import com.lormeza.ehelper.singleton.DataUpdateCenter;
import com.lormeza.ehelper.singleton.UserCenter;

public class MessageDetailsWebActivity extends BaseWebActivity {
	private String msgGID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initView() {
		Bundle bundle = this.getIntent().getExtras();

		if (titleBar != null) {
			if (bundle != null && bundle.getString("KeyWebTitle") != null) {
				strHtmlTitle = bundle.getString("KeyWebTitle");
			}

			// A missing title is always replaced by the default, but an empty one only when
			// strHtmlUrl is already set; for example, an empty title with strHtmlUrl still null
			// stays empty.
			if (strHtmlTitle == null || (strHtmlUrl != null && "".equals(strHtmlTitle))) {
				strHtmlTitle = this.getString(R.string.activity_message_details_title);
			}

			titleBar.setText(this.getString(R.string.typeface_back), strHtmlTitle, "");

			titleBar.setOnClickListener(this);
		}

		super.initView();

		wbProgress.addJavascriptInterface(new BaseJavaScriptInterface(), "JavaScriptInterface");
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void getHtmlUrl() {
		Bundle bundle = this.getIntent().getExtras();

		// Without a KeyWebGID extra, neither strHtmlUrl nor msgGID is assigned here, so msgGID
		// stays null when postRendering passes it on.
		if (bundle != null && bundle.getString("KeyWebGID") != null) {
			String token = UserCenter.getInstance().getToken();
			msgGID = bundle.getString("KeyWebGID");
			strHtmlUrl = Constants.MessageDetailUrl + msgGID + "?access_token=" + token;
		}

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.fresco_no_data:
			if (flNoData != null) {
				flNoData.setVisibility(View.INVISIBLE);
			}

			if (frescoNoData != null) {
				frescoNoData.setVisibility(View.INVISIBLE);
			}

			clearWebViewCache();
			loadUrl();
			break;

		default:
			break;
		}

	}

	@Override
	public void postRendering() {
		DataUpdateCenter.getInstance().readedMessage(msgGID);
	}

}
