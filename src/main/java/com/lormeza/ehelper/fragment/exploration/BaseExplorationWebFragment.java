/*
 * Base web fragment for the exploration pages: it skips URL loading during creation and exposes a
 * script bridge so the page can report taps. A tap packs its arguments into clickBundle and posts
 * message 1001 to myHandler, and subclasses act on that bundle in handlerCallBack. Tapping the
 * no-data image hides the placeholders, clears the web cache and reloads. postRendering is
 * forwarded to an optional callback.
 */
package com.lormeza.ehelper.fragment.exploration;

import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;

import com.lormeza.ehelper.R;
import com.lormeza.ehelper.fragment.BaseWebFragment;
import com.lormeza.ehelper.util.CusLog;
import com.lormeza.ehelper.view.webview.PostRenderingCallback;

public class BaseExplorationWebFragment extends BaseWebFragment {

    /**
     * Optional; while null, postRendering does nothing.
     */
    private PostRenderingCallback postRenderingCallback;

    /**
     * Replaced on every page tap; subclasses read it when message 1001 arrives.
     */
    protected Bundle clickBundle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Calls the base onCreateWithoutLoadUrl in place of the base onCreate.
        super.onCreateWithoutLoadUrl(savedInstanceState);
    }

    @Override
    protected void initView() {
        super.initView();
        // Page script reaches the bridge through the global name "JavaScriptInterface".
        wbProgress.addJavascriptInterface(new BaseExplorationJavaScriptInterface(),  "JavaScriptInterface");
    }

    @Override
    protected void getHtmlUrl() {
        super.getHtmlUrl();
    }

    @Override
    public void onClick(View v) {
        // The base class handles the click first; this switch adds only the retry case.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.fresco_no_data:
                if(flNoData != null) {
                    flNoData.setVisibility(View.INVISIBLE);
                }
                if(frescoNoData != null) {
                    frescoNoData.setVisibility(View.INVISIBLE);
                }
                // The cache is cleared before reloading so the retry fetches the page again.
                clearWebViewCache();
                loadUrl();
                break;
        }
    }

    @Override
    public void postRendering() {
        if (postRenderingCallback != null) {
            postRenderingCallback.postRendering();
        }
    }

    public void setPostRenderingCallback(PostRenderingCallback callback) {
        postRenderingCallback = callback;
    }

    private class BaseExplorationJavaScriptInterface extends BaseJavaScriptInterface {

        @JavascriptInterface
        public void click(String type_id, String title, String url, int bar_item, String category, String data) {
            CusLog.d("htmldata", type_id);
            CusLog.d("htmldata", title);
            CusLog.d("htmldata", url);
            CusLog.d("htmldata", "" + bar_item);
            CusLog.d("htmldata", category);
            CusLog.d("htmldata", data);

            // A fresh bundle each time, so values from an earlier tap never remain.
            clickBundle = new Bundle();
            clickBundle.putString("TypeId", type_id);
            clickBundle.putString("Title", title);
            clickBundle.putString("Url", url);
            clickBundle.putInt("BarItem", bar_item);
            clickBundle.putString("Category", category);
            clickBundle.putString("Data", data);

            // handled by subclasses in handlerCallBack
            myHandler.sendEmptyMessage(1001);
        }
    }
}
