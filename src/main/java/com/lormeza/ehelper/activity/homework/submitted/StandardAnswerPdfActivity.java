/*
 * Shows the reference answer for a submitted task in the web view set up by BaseWebActivity,
 * loading a URL that carries the user's access token. initView sets the title bar, lets the base
 * class finish, and then exposes a JavaScript bridge to the page. Clicking the no-data image hides
 * the empty state and reloads with a cleared cache. The right title button opens the full-screen
 * gallery of the student's own homework with the same extras.
 */
package com.lormeza.ehelper.activity.homework.submitted;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;

import com.lormeza.ehelper.R;
import com.lormeza.ehelper.activity.BaseWebActivity;
import com.lormeza.ehelper.constants.Constants;
import com.lormeza.ehelper.singleton.UserCenter;
import com.lormeza.ehelper.util.ActivityUtil;

public class StandardAnswerPdfActivity extends BaseWebActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        if (titleBar != null) {
            titleBar.setText(getString(R.string.typeface_back), getString(R.string.activity_standard_answer_title), getString(R.string.activity_standard_answer_my_homework));
            titleBar.setOnClickListener(this);
        }



        super.initView();
        // Registered after super.initView so wbProgress exists; page scripts reach the bridge
        // under the name "JavaScriptInterface", and only @JavascriptInterface methods are exposed.
        wbProgress.addJavascriptInterface(new JavaScriptInterface(), "JavaScriptInterface");

    }


    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    /**
     * Bridge methods run on a WebView background thread, so any UI work has to go through
     * runOnUiThread.
     */
    private class JavaScriptInterface extends BaseJavaScriptInterface
    {
        @JavascriptInterface
        public void setStudentStandardAnswerCount(int standardCount)
        {
            StandardAnswerPdfActivity.this.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {

                }
            });
        }

        @JavascriptInterface
        public void handlerImgClick(String imgSrc)
        {
            Bundle data = new Bundle();
            data.putString("ImgUrl", imgSrc);
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v)
    {
        super.onClick(v);
        switch (v.getId()) {
            // Retry: hides both empty-state views, then clears the cache before loading so the
            // page is fetched again rather than served from cache.
            case R.id.fresco_no_data://重新加载数据
                if (flNoData != null) {
                    flNoData.setVisibility(View.INVISIBLE);
                }
                if (frescoNoData != null) {
                    frescoNoData.setVisibility(View.INVISIBLE);
                }

                clearWebViewCache();
                loadUrl();
                break;
            //浏览我的作业图片
            case R.id.typeface_confirm:
                // Passes the same extras on, so the gallery receives the "answers" list and
                // "selectedPosition" that came with this screen.
                ActivityUtil.startActivityWithoutDismiss(this, FullScreenImageGalleryActivity.class, getIntent().getExtras());
                break;
        }
    }

    @Override
    protected void getHtmlUrl() {
        //主体内容
        String token = UserCenter.getInstance().getToken();
        String testTaskUserGID = getIntent().getExtras().getString("TestTaskUserGID");
        // With a GID of "g1" and a token "t", the URL is StardandAnswerUrl +
        // "g1?access_token=t&type=1".
        strHtmlUrl = Constants.StardandAnswerUrl + testTaskUserGID + "?access_token=" + token+"&type=1";
    }

}
