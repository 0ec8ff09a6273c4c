/*
 * Same pattern as the plain base activity, built on a support FragmentActivity: the status bar is
 * set in onCreate, the title bar is padded after each setContentView, and the back key or back
 * button posts a delayed MSG_GO_BACK that handlerCallBack turns into finish. Its handler defines
 * only the go-back code, with the same value as the other base class, and subclasses extend
 * handlerCallBack for their own codes.
 */
package com.lormeza.ehelper.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;

import com.lormeza.ehelper.R;
import com.lormeza.ehelper.view.systembar.StatusBarHelper;
import com.lormeza.ehelper.view.titlebar.TitleBar;

import java.lang.ref.WeakReference;

public abstract class BaseFragmentActivity extends FragmentActivity implements View.OnClickListener {
	
	protected TitleBar titleBar;
	protected MyHandler myHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate( savedInstanceState );

		changeSystemStatus();

		myHandler = new MyHandler(this);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();

		// Removes pending messages so a delayed go-back cannot run after destruction.
		if ( myHandler != null )
			myHandler.removeCallbacksAndMessages(null);
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);

		initTitleBar();
	}

	protected void changeSystemStatus() {
		StatusBarHelper.getInstance().setSystemBar(this, R.color.transparent);
	}
	
	private void initTitleBar(){
		titleBar = (TitleBar)findViewById(R.id.view_title_bar);
		
		if(titleBar!=null && StatusBarHelper.getInstance().getIsNeedSetStatusBar()) {
			titleBar.addTitleBarPaddingTop(StatusBarHelper.getInstance().getStatusBarHeight());
		}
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
		// Fixed 100 ms delay; unlike the other base class there is no overload that takes a
		// duration.
		myHandler.sendEmptyMessageDelayed(MyHandler.MSG_GO_BACK, 100);
	}

	public static class MyHandler extends Handler {

		public static final int MSG_GO_BACK = 1002;

		/**
		 * The weak reference lets a collected activity drop late messages instead of being kept
		 * alive by the message queue.
		 */
		WeakReference<BaseFragmentActivity> mActivity;

		public MyHandler(BaseFragmentActivity activity) {
			mActivity = new WeakReference<BaseFragmentActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			BaseFragmentActivity theActivity = mActivity.get();
			if (theActivity != null) {
				theActivity.handlerCallBack(msg.what);
			}
		}
	}
}
