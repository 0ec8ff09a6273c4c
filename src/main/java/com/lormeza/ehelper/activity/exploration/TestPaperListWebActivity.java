/*
 * Shows the test-paper list page. initView reads the "BarItem" and "Title" extras, falls back to
 * the test-paper string for the title, sets the confirm text and registers the bridge. When the
 * page reports a click in the "detail" category, the bridge copies the click's fields into a
 * Bundle and starts TestPaperDetailWebActivity for a result. The page's screenCallBack updates
 * barItem and the confirm text through the base handler.
 */
package com.lormeza.ehelper.activity.exploration;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.JavascriptInterface;

import com.lormeza.ehelper.R;
import com.lormeza.ehelper.constants.Constants;
import com.lormeza.ehelper.util.ActivityUtil;

public class TestPaperListWebActivity extends BaseExplorationWebActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initView() {
        Bundle bundle = getIntent().getExtras();

        if (titleBar != null) {
            if (bundle != null) {
                // barItem must be set before updateConfirm below. A missing extra gives 0, which
                // clears the confirm text.
                barItem = bundle.getInt("BarItem", 0);
                strHtmlTitle = bundle.getString("Title", getString(R.string.fragment_exploration_test_paper));
            }

            if (strHtmlTitle == null || "".equals(strHtmlTitle)) {
                strHtmlTitle = getString(R.string.fragment_exploration_test_paper);
            }

            titleBar.setText(getString(R.string.typeface_back), strHtmlTitle, "");
            updateConfirm();
            titleBar.setOnClickListener(this);
        }

		// The base initView runs between the title setup and the bridge registration.
		super.initView();

		// The page calls native code through this name.
		wbProgress.addJavascriptInterface(new JavaScriptInterface(), "JavaScriptInterface");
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

	private class JavaScriptInterface extends BaseExplorationJavaScriptInterface {

        @Override
        @JavascriptInterface
        public void click(String type_id, String title, String url, int bar_item, String category, String data) {
            // The base method only logs the click.
            super.click(type_id, title, url, bar_item, category, data);

            Bundle bundle = new Bundle();

            bundle.putString("TypeId", type_id);
            bundle.putString("Title", title);
            bundle.putString("Url", url);
            bundle.putInt("BarItem", bar_item);
            bundle.putString("Category", category);
            // "Url" becomes the detail page's address through
            // TestPaperDetailWebActivity.getHtmlUrl. "Data" is what that page's setCourseList
            // returns.
            bundle.putString("Data", data);

            // Only clicks in the "detail" category open a page. The detail is started for a result
            // so the base onActivityResult can respond when it closes.
            if (category.equals("detail")) {
                ActivityUtil.startActivityResultWithoutDismiss(TestPaperListWebActivity.this, TestPaperDetailWebActivity.class, bundle);
            }
        }

        @Override
        @JavascriptInterface
        public void screenCallBack(int barItem) {
            super.screenCallBack(barItem);
        }

        @Override
        @JavascriptInterface
        public String setCourseList(){
            // Returns this list's own "Data" extra, or "" when there is none.
            return super.setCourseList();
        }
    }

	@Override
	protected void getHtmlUrl() {
        Bundle bundle = getIntent().getExtras();
        String url = "";

        if (bundle != null) {
            url = bundle.getString("Url");
        }

        // Unlike the detail page, this always puts Constants.ExplorationUrl in front of the "Url"
        // extra.
        strHtmlUrl = Constants.ExplorationUrl + url;
	}
}
