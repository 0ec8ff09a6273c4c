/*
 * Base fragment that shows one web page in a ProgressWebView inflated from fragment_webview.
 * onCreate inflates the layout, configures the WebView, reads the target URL from the host
 * activity's intent and loads it. onCreateWithoutLoadUrl does the same setup but leaves loading to
 * a later loadUrl call. Load errors and a page script's re-login request are both turned into
 * message codes on myHandler, and the matching codes are handled in handlerCallBack.
 */
package com.lormeza.ehelper.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.lormeza.ehelper.R;
import com.lormeza.ehelper.activity.login.LoginActivity;
import com.lormeza.ehelper.app.EHelperApplication;
import com.lormeza.ehelper.singleton.UserCenter;
import com.lormeza.ehelper.util.ActivityUtil;
import com.lormeza.ehelper.util.CusLog;
import com.lormeza.ehelper.util.ToastUtil;
import com.lormeza.ehelper.view.webview.ITYXTWebViewListener;
import com.lormeza.ehelper.view.webview.ProgressWebView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.zhy.android.screenscale.DeviceSizeUtil;

/**
 * 网页Fragment 基类
 */
public class BaseWebFragment extends BaseFragment implements ITYXTWebViewListener {
    @SuppressWarnings("unused")
    private static final String TAG = BaseWebFragment.class.getName();
    protected ProgressWebView wbProgress;
    protected SimpleDraweeView frescoNoData;
    protected FrameLayout flNoData;

    /**
     * Stays empty when the intent carries no KeyWebUrl extra, and then loadUrl loads nothing.
     */
    protected String strHtmlUrl = "";
    protected String strHtmlTitle = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initLayout(R.layout.fragment_webview);
        initView();
        getHtmlUrl();
        loadUrl();
    }

    public void onCreateWithoutLoadUrl(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initLayout(R.layout.fragment_webview);
        initView();
        getHtmlUrl();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // fragView is inflated once in onCreate and returned on every onCreateView. Clearing any
        // earlier parent first avoids adding a view that already has a parent, which Android
        // rejects with IllegalStateException.
        ViewGroup parent = (ViewGroup) fragView.getParent();
        if (parent != null)
            parent.removeAllViewsInLayout();
        return fragView;
    }

    public void initLayout(int resource) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // The pager is passed only to supply layout params; attachToRoot is false, so the view is
        // not added to it here.
        fragView = inflater.inflate(resource, //
                (ViewGroup) getActivity().findViewById(R.id.viewpager_exploration), false);
    }

    @SuppressWarnings("deprecation")
    public void clearWebViewCache() {
        // 清除cookie
        CookieSyncManager.createInstance(EHelperApplication.getAppContext());
        CookieManager.getInstance().removeAllCookie();
    }

    protected void getHtmlUrl() {
        Bundle bundle = getActivity().getIntent().getExtras();
        if (bundle != null && bundle.getString("KeyWebUrl") != null) {
            strHtmlUrl = bundle.getString("KeyWebUrl");
        }
    }

    protected void initView() {
        initWebView();
    }

    private void initWebView() {
        flNoData = (FrameLayout) fragView.findViewById(R.id.fl_no_data);
        if (flNoData != null) {
            flNoData.setVisibility(View.INVISIBLE);
        }
        frescoNoData = (SimpleDraweeView) fragView.findViewById(R.id.fresco_no_data);
        if (frescoNoData != null) {
            frescoNoData.setVisibility(View.INVISIBLE);
            DeviceSizeUtil.getInstance().setWidthHeight(994, 696, frescoNoData);
            frescoNoData.setOnClickListener(this);
        }

        // The layout must contain wb_progress, since the settings below are applied without a null
        // check.
        wbProgress = (ProgressWebView) fragView.findViewById(R.id.wb_progress);
        WebSettings webSettings = wbProgress.getSettings();
        // 支持javascript
        webSettings.setJavaScriptEnabled(true);
        // 不显示内置缩放控件
        webSettings.setBuiltInZoomControls(false);

        // 自适应屏幕
        webSettings.setUseWideViewPort(false);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setAllowFileAccess(true);
        // Every load goes to the network, and text zoom 100 keeps the page from following the
        // system font scale.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setTextZoom(100);

        wbProgress.setWebViewClient();
        // 取消滚动条
        wbProgress.setVerticalScrollBarEnabled(false);

        // 加载监听
        wbProgress.setWebViewListener(this);
    }

    protected void loadUrl() {
        if (strHtmlUrl != null && !strHtmlUrl.equals("")) {
            wbProgress.loadUrl(strHtmlUrl);
        }
    }

    public class BaseJavaScriptInterface {
        protected BaseJavaScriptInterface() {
        }

        @SuppressWarnings("unused")
        @JavascriptInterface
        public void toLogin() {
            CusLog.d("htmlLogin", "errorcode ==1 to login");
            // JavaScript interface methods run on a WebView background thread, so the request is
            // posted to the handler as code 1002 instead of starting an activity here.
            myHandler.sendEmptyMessage(1002);
        }

    }

    @Override
    public void scrollUp() {
    }

    @Override
    public void scrollDown() {
    }

    @Override
    public void preRendering() {
    }

    @Override
    public void postRendering() {
    }

    @Override
    public void receivedError(WebView view, int errorCode, String description, String failingUrl) {
        Log.e("webviewerror", "errorCode = " + errorCode + "," + description + "," + failingUrl);
        // Loading an empty URL replaces the broken page before the no-data frame is shown.
        view.loadUrl("");
        if (getActivity() != null) {
            ToastUtil.showNetworkErrorToast(getActivity());
        }
        if (flNoData != null) {
            flNoData.setVisibility(View.VISIBLE);
        }
        // 1000: 网页加载出错
        myHandler.sendEmptyMessageDelayed(1000, 1500);
    }

    @Override
    protected void handlerCallBack(int method) {
        super.handlerCallBack(method);
        switch (method) {
            case 1000:
                if (frescoNoData != null) {
                    frescoNoData.setVisibility(View.VISIBLE);
                }
                break;
            case 1002:
                // 网页要求重新登录
                if (UserCenter.getInstance().isLogin()) {
                    UserCenter.getInstance().LoginOut();
                    ActivityUtil.startNewStackActivity(EHelperApplication.getAppContext(), LoginActivity.class);
                }
                break;
            default:
                break;
        }
    }
}
