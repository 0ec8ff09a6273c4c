/*
 * Base activity that sets the status bar in onCreate, pads the title bar found after each
 * setContentView by the status bar height, and routes back navigation through a handler. Both the
 * back key and the back button in the title bar call goBack, which posts MSG_GO_BACK with a delay.
 * The handler passes each message code to handlerCallBack, which finishes the activity on
 * MSG_GO_BACK, and subclasses override handlerCallBack to react to their own codes. Pending
 * messages are removed in onDestroy.
 */
package com.lormeza.ehelper.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;

import com.lormeza.ehelper.R;
import com.lormeza.ehelper.view.systembar.StatusBarHelper;
import com.lormeza.ehelper.view.titlebar.TitleBar;

import java.lang.ref.WeakReference;

public class BaseActivity extends Activity implements View.OnClickListener{

	protected TitleBar titleBar;
	protected MyHandler myHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Subclasses override changeSystemStatus to pick another bar colour; it runs here, before
		// any subclass calls setContentView.
		this.changeSystemStatus();

		// goBack dereferences this field, so it must not be called before onCreate has run.
		myHandler = new MyHandler(this);
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);

		// Each layout set through this method gets its title bar looked up, leaving titleBar null
		// when the layout has no view_title_bar.
		initTitleBar();
	}

	protected void changeSystemStatus() {
		StatusBarHelper.getInstance().setSystemBar(this, R.color.transparent);
	}
	
	private void initTitleBar(){
		titleBar = (TitleBar)findViewById(R.id.view_title_bar);
		
		// Padding is added only when the status bar helper reports it is needed and the layout has
		// a title bar.
		if(titleBar!=null && StatusBarHelper.getInstance().getIsNeedSetStatusBar()) {
			titleBar.addTitleBarPaddingTop(StatusBarHelper.getInstance().getStatusBarHeight());
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();

		// Removes all pending messages, so a queued MSG_GO_BACK cannot reach handlerCallBack after
		// the activity is destroyed.
		if ( myHandler != null )
			myHandler.removeCallbacksAndMessages(null);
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
	public void onClick(View v) {

		switch (v.getId())
		{
		case R.id.typeface_back:
			goBack();
			break;
		default:
			break;
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes the back key and uses the delayed goBack instead of the default handling, so
		// the finish always passes through handlerCallBack.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	protected void handlerCallBack(int what) {

		switch (what) {
		case MyHandler.MSG_GO_BACK:
			finish();
			break;
		default:
			break;
		}
	}

	public void goBack() {
		// Default delay of 100 ms before the activity finishes.
		this.goBack(100);
	}
	
	public void goBack(int dur) {
		this.myHandler.sendEmptyMessageDelayed(MyHandler.MSG_GO_BACK, dur);
	}

	/**
	 * Holds the activity weakly so queued delayed messages do not keep a destroyed activity in
	 * memory; messages that arrive after it is collected are dropped.
	 */
	public static class MyHandler extends Handler {

		public static final int MSG_SPLASH               = 1000; 
		public static final int MSG_COMMENTS_LIMIT       = 1001;
		public static final int MSG_GO_BACK              = 1002;
		public static final int MSG_CHOICE_IS_ALL_FINISH = 1003;
		public static final int MSG_WEB_ERROR            = 1004;
		public static final int MSG_GALLERY_SHOW         = 1005;

		//js交互操作消息定义
		public static final int MSG_JS_SCREEN_SHOW      = 1006;//全屏
		public static final int MSG_JS_SHARE_SHOW       = 1007;//分享
		public static final int MSG_JS_KEYBOARD_SHOW    = 1008;//键盘调起
		public static final int MSG_JS_KEYBOARD_HIDE    = 1009;//键盘消失
		public static final int MSG_JS_TO_LOGIN    		= 1010;//去登录


		WeakReference<BaseActivity> mActivity;

		public MyHandler(BaseActivity activity) {
			mActivity = new WeakReference<BaseActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			BaseActivity theActivity = mActivity.get();
			if (theActivity != null) {
				theActivity.handlerCallBack(msg.what);
			}
		}
	}
}
