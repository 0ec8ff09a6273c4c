/*
 * Base activity for a page shown in a progress web view. onCreate sets the web layout, configures
 * the view, reads the FAQ type and URL from the intent extras, then loads the URL. A web error
 * shows a network toast and the no-data frame at once, and MSG_WEB_ERROR shows the no-data image
 * 1.5 seconds later through handlerCallBack. A nested JavaScript bridge class posts
 * MSG_JS_TO_LOGIN from toLogin, which logs out a logged-in user and starts LoginActivity.
 */
package com.lormeza.ehelper.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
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

@SuppressLint("SetJavaScriptEnabled")
public class BaseWebActivity extends BaseActivity implements ITYXTWebViewListener {
	
	protected String   strHtmlUrl     = "";
	protected String   strHtmlTitle   = "";
	protected int faqURLType = 0;

	protected FrameLayout       flNoData;  
	protected SimpleDraweeView  frescoNoData; 
	protected ProgressWebView   wbProgress;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Goes through the overridable initLayout, whose setContentView also looks up and pads the
		// title bar.
		initLayout( R.layout.activity_webview );
		
		// The web view must be set up before loadUrl, which uses wbProgress.
		initView();
		
		Bundle bundle = getIntent().getExtras();
		if(bundle != null) {
			faqURLType = bundle.getInt( "FAQ_URL", 0 );
		}
		// Reads the extras again on its own; if KeyWebUrl is missing, strHtmlUrl stays empty and
		// loadUrl loads nothing.
		getHtmlUrl();
		loadUrl();		
	}

	public void initLayout(int layoutResID) {		
		setContentView( layoutResID );
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
    
	@Override
	public void onClick(View v) {
		super.onClick(v);
		
		switch(v.getId())
		{
		case R.id.fresco_no_data:
			break;
		}
	}
	
	public void clearWebViewCache(){  
		CookieSyncManager.createInstance(this);
		CookieManager.getInstance().removeAllCookie();
	}
	
	protected void getHtmlUrl(){
		Bundle bundle = getIntent().getExtras();
		if(bundle != null && bundle.getString("KeyWebUrl") != null){
			this.strHtmlUrl = bundle.getString("KeyWebUrl");            
		}
	}

	protected void initView() {
		initWebView();
	}
	
	private void initWebView() {		
		flNoData = (FrameLayout)findViewById( R.id.fl_no_data );
		if( flNoData != null ) {
			flNoData.setVisibility( View.INVISIBLE );
		}		
		
		frescoNoData = (SimpleDraweeView)findViewById( R.id.fresco_no_data );
		if( frescoNoData != null ) {
			frescoNoData.setVisibility( View.INVISIBLE );
			// Sizes the image from a 994 by 696 design size through the screen scaling helper.
			DeviceSizeUtil.getInstance().setWidthHeight( 994, 696, frescoNoData );
			frescoNoData.setOnClickListener( this );
		}
		
		wbProgress = (ProgressWebView)findViewById( R.id.wb_progress );

		// wbProgress is used without a null check, so every layout passed to initLayout must
		// contain wb_progress.
		WebSettings ws = wbProgress.getSettings();
		ws.setJavaScriptEnabled( true );
		ws.setBuiltInZoomControls(false);
		ws.setUseWideViewPort(false);
		ws.setLoadWithOverviewMode(true);
		ws.setAllowFileAccess(true);
		// Pages are always fetched without the cache, and text zoom is fixed at 100 percent.
		ws.setCacheMode(WebSettings.LOAD_NO_CACHE);
		ws.setTextZoom(100);

		wbProgress.setWebViewClient();
		wbProgress.setVerticalScrollBarEnabled(false);
		wbProgress.setWebViewListener(this);
	}
	
	protected void loadUrl(){
		/** 加载URl */
		if( strHtmlUrl != null && !strHtmlUrl.equals("") ) {
			wbProgress.loadUrl( strHtmlUrl );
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
		Log.e("webviewerror","errorCode = "+ errorCode+","+description+","+failingUrl);
		view.loadUrl("");
		ToastUtil.showNetworkErrorToast(this);
		if( flNoData != null ) {
			flNoData.setVisibility( View.VISIBLE );
		}
		// The image appears 1500 ms after the frame; if the activity is destroyed first, onDestroy
		// removes this message.
		myHandler.sendEmptyMessageDelayed(MyHandler.MSG_WEB_ERROR, 1500);
	}

	@Override
	protected void handlerCallBack(int msg) {
		// The base class handles MSG_GO_BACK; this switch adds the web error and login codes.
		super.handlerCallBack(msg);

		switch (msg) {
			case MyHandler.MSG_WEB_ERROR:
				if(frescoNoData != null) {
					frescoNoData.setVisibility( View.VISIBLE );
				}
				break;
			case MyHandler.MSG_JS_TO_LOGIN:
				// Acts only while a user is logged in, so repeated toLogin calls after logout do
				// nothing.
				if(UserCenter.getInstance().isLogin()) {
					UserCenter.getInstance().LoginOut();
					ActivityUtil.startNewStackActivity(EHelperApplication.getAppContext(), LoginActivity.class);
				}
				break;
		}
	}

	public class BaseJavaScriptInterface {

		public BaseJavaScriptInterface() {
		}

		/**
		 * 去登录
		 */
		@JavascriptInterface
		public void toLogin(){
			CusLog.d("htmlLogin","errorcode ==1 to login" );
			// JavaScript bridge methods are called off the main thread, so the work is posted to
			// the handler created in onCreate instead of being done here.
			myHandler.sendEmptyMessage(MyHandler.MSG_JS_TO_LOGIN);
		}
	}
}
