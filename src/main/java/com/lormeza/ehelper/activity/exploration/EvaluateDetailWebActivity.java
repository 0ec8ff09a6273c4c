/*
 * Shows a single evaluation page. initView sets the title from the "Title" extra, runs the base
 * setup, and then registers the bridge under the name "JavaScriptInterface". getHtmlUrl builds the
 * address from the "Url" extra placed after Constants.ExplorationUrl. EvaluateListWebActivity
 * opens this activity when its page reports a click in the "detail" category.
 */
package com.lormeza.ehelper.activity.exploration;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.JavascriptInterface;

import com.lormeza.ehelper.R;
import com.lormeza.ehelper.constants.Constants;
import com.lormeza.ehelper.util.CusLog;

public class EvaluateDetailWebActivity extends BaseExplorationWebActivity {

	private static final String TAG = EvaluateDetailWebActivity.class.getName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initView() {
		Bundle bundle = getIntent().getExtras();

		if (titleBar != null) {
			if (bundle != null) {
				// The default passed to getString covers a missing key. The check below also
				// covers a key stored as null or as an empty string.
				strHtmlTitle = bundle.getString("Title", getString(R.string.fragment_exploration_evaluate));
			}

			if (strHtmlTitle == null || "".equals(strHtmlTitle)) {
				strHtmlTitle = getString(R.string.fragment_exploration_evaluate);
			}

			titleBar.setText(getString(R.string.typeface_back), strHtmlTitle, "");
			titleBar.setOnClickListener(this);
		}

		// The bridge is registered only after the base initView has run.
		super.initView();

		wbProgress.addJavascriptInterface(new JavaScriptInterface(), "JavaScriptInterface");
	}

	@Override
	public void initLayout(int layoutResID) {
		// Ignores layoutResID and always uses the layout that has sharing.
		setContentView(R.layout.activity_webview_with_share);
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
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Each override only calls the base method. screenCallBack, setCourseList,
	 * isAutoKeyBoardScroll and dismiss are inherited as they are.
	 */
	protected class JavaScriptInterface extends BaseExplorationJavaScriptInterface {

        @Override
		@JavascriptInterface
        public void click(String type_id, String title, String url, int bar_item, String category, String data) {
			super.click(type_id, title, url, bar_item, category, data);
        }

		@Override
		@JavascriptInterface
		public boolean share(String share_idx, String url, String title, String content, String thumbUrl, String image) {
			return super.share(share_idx, url, title, content, thumbUrl, image);
		}

		@Override
		@JavascriptInterface
		public void pay(String prdGID, String prdType, int prdNum, String payChannel) {
			super.pay(prdGID, prdType, prdNum, payChannel);
		}

		@Override
		@JavascriptInterface
		public void findMore() {
			super.findMore();
		}
    }

	@Override
	protected void getHtmlUrl() {
		Bundle bundle = getIntent().getExtras();
		String url = "";

		if (bundle != null) {
			url = bundle.getString("Url");
		}

		// Example: a "Url" of "evaluate/12" loads Constants.ExplorationUrl + "evaluate/12".
		strHtmlUrl = Constants.ExplorationUrl +url;
	}

	@Override
	public void postRendering() {
		CusLog.d("", "postRendering");
	}
}
