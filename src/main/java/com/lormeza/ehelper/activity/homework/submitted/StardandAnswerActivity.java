/*
 * Deprecated reference-answer page that adds a bottom index bar to the base web view. It swaps in
 * its own layout, sets the title bar, looks up the container and scroll bar, hides the bar and
 * sets its width, then lets the base class finish setup. The page reports its answer count through
 * a JavaScript bridge, which makes the bar visible. Picking an entry in the bar scrolls the page
 * through a script command, and postRendering shows the container and bar once loading is done.
 */
package com.lormeza.ehelper.activity.homework.submitted;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.RelativeLayout;

import com.lormeza.Zxing.Demo.view.IScrollBarListener;
import com.lormeza.Zxing.Demo.view.ItemScrollBar;
import com.lormeza.ehelper.R;
import com.lormeza.ehelper.activity.BaseWebActivity;
import com.lormeza.ehelper.constants.Constants;
import com.lormeza.ehelper.singleton.UserCenter;
import com.lormeza.ehelper.util.ActivityUtil;
import com.zhy.android.screenscale.DeviceSizeUtil;

/**
 * Description：参考答案
 *
 */
@Deprecated
public class StardandAnswerActivity extends BaseWebActivity implements IScrollBarListener
{

    private ItemScrollBar scrollbar;
    private RelativeLayout rlContainer;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }


    @Override
    public void initLayout(int layoutResID)
    {
        // The passed layout id is ignored, and activity_webview_reference is always used so the
        // container and scroll bar views exist.
        super.initLayout(R.layout.activity_webview_reference);
    }

    @Override
    protected void initView()
    {

        if (titleBar != null)
        {
            titleBar.setText(getString(R.string.typeface_back), getString(R.string.activity_standard_answer_title), getString(R.string.activity_standard_answer_my_homework));
            titleBar.setOnClickListener(this);
        }
        // These lookups run before super.initView; the bar stays hidden until the page reports a
        // count or finishes rendering.
        rlContainer = ((RelativeLayout) findViewById(R.id.container_answerlist));
        scrollbar = (ItemScrollBar) findViewById(R.id.itemscrollbar);
        scrollbar.setVisibility(View.GONE);
        scrollbar.setOnScrollBarListener(StardandAnswerActivity.this);
        // Fixes the bar's width at 64 units through DeviceSizeUtil.
        DeviceSizeUtil.getInstance().setWidth(64,scrollbar);

        super.initView();
        // Registered after super.initView so wbProgress exists; scripts call it as
        // "JavaScriptInterface".
        wbProgress.addJavascriptInterface(new JavaScriptInterface(), "JavaScriptInterface");

    }

    private class JavaScriptInterface
    {
        @JavascriptInterface
        public void setStudentStandardAnswerCount(final int standardCount)
        {
            // Bridge calls arrive off the UI thread, so the count and visibility are set inside
            // runOnUiThread; standardCount is final so the anonymous Runnable can capture it.
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    // The count sets how many entries the bar offers before it is shown.
                    scrollbar.setCount(standardCount);
                    scrollbar.setVisibility(View.VISIBLE);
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
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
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
        switch (v.getId())
        {
            case R.id.fresco_no_data://重新加载数据
                // Hides the bar on retry, so it returns only after the reloaded page reports again
                // or finishes rendering.
                scrollbar.setVisibility(View.GONE);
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
                ActivityUtil.startActivityWithoutDismiss(this, FullScreenImageGalleryActivity.class, getIntent().getExtras());
                break;
        }
    }

    @Override
    protected void getHtmlUrl()
    {
        //主体内容
        String token = UserCenter.getInstance().getToken();
        String testTaskUserGID=getIntent().getExtras().getString("TestTaskUserGID");
        String testTaskPaperGID=getIntent().getExtras().getString("TestTaskPaperGID");
        // Unlike the PDF screen, this URL is keyed by the paper GID and has no type parameter:
        // "p1" and "t" give StardandAnswerUrl + "p1?access_token=t".
        strHtmlUrl = Constants.StardandAnswerUrl+testTaskPaperGID + "?access_token=" + token;
    }

    @Override
    public void scroll(int position)
    {
        // The position is quoted as a string literal, so a tap on entry 3 runs scrollToItem('3')
        // in the page.
        wbProgress.executeCommand("scrollToItem('" + position + "')");
    }

    /**
     * web页面完全加载完毕后显示底部索引条
     */
    @Override
    public void postRendering()
    {
        // Shows the bar even if the page never reported a count.
        rlContainer.setVisibility(View.VISIBLE);
        scrollbar.setVisibility(View.VISIBLE);
    }
}
