/*
 * Shows the media comment web page for a test item, whose URL carries the user's token and the
 * media list passed in the launching intent. A JavaScript bridge lets the page open a video link
 * in a full-screen player.
 */
package com.lormeza.ehelper.activity.homework;

import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;

import com.lormeza.ehelper.R;
import com.lormeza.ehelper.activity.BaseWebActivity;
import com.lormeza.ehelper.constants.Constants;
import com.lormeza.ehelper.singleton.UserCenter;

import fm.jiecao.jcvideoplayer_lib.JCFullScreenActivity;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

public class TestItemMediaCommentActivity extends BaseWebActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        if (titleBar != null) {
            // The title bar is set before the base view setup, with no right-hand button.
            titleBar.setText(getString(R.string.typeface_back), getString(R.string.activity_test_item_media_comment_title), null);
            titleBar.setOnClickListener(this);
        }

        super.initView();

        // The page's scripts call the bridge methods under the name "JavaScriptInterface".
        wbProgress.addJavascriptInterface(new JavaScriptInterface(), "JavaScriptInterface");
    }

    @Override
    protected void getHtmlUrl() {
        String token = UserCenter.getInstance().getToken();
        // Expects the launching intent to carry extras; the "medias" value is appended to the URL
        // as given.
        String medias = this.getIntent().getExtras().getString("medias");
        // e.g. base URL, then "?access_token=" plus the token, then "&medias=" plus the medias
        // value.
        strHtmlUrl = Constants.testItemMediaComment + "?access_token=" + token + "&medias=" + medias;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // Tapping the no-data view retries: it hides the placeholders, clears the WebView
            // cache so the page is fetched again, and reloads the URL.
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

    private class JavaScriptInterface extends BaseJavaScriptInterface {
        @JavascriptInterface
        public void setStudentStandardAnswerCount(final int count){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                }
            });
        }

        @JavascriptInterface
        public void handlerImgClick(final String res_gid){
        }

        @JavascriptInterface
        public void requestFullScreen(final String uriLink) {
            JCFullScreenActivity.toActivity(TestItemMediaCommentActivity.this, uriLink, JCVideoPlayerStandard.class, "试题解析");
        }
    }
}
