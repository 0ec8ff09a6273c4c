package com.lormeza.ehelper.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.View;

import com.lormeza.ehelper.R;
import com.lormeza.ehelper.activity.BaseFragmentActivity;
import com.lormeza.ehelper.view.systembar.StatusBarHelper;
import com.lormeza.ehelper.view.titlebar.TitleBar;

import java.lang.ref.WeakReference;

/**
 * Base of the app's fragments: the view inflated once in onCreate (fragView), an optional title
 * bar, and a main-thread handler that turns messages (also sent from JavaScript threads) into
 * handlerCallBack calls.
 */
public class BaseFragment extends Fragment implements View.OnClickListener {

    protected View fragView;

    protected TitleBar titleBar;

    /**
     * MyHandler is static and holds the fragment weakly, so queued messages don't keep a destroyed
     * fragment alive.
     */
    protected Handler myHandler = new MyHandler(this);

    /**
     * Called when the fragment's tab is chosen; nothing to do by default.
     */
    public void onFocus() {
    }

    /**
     * Messages of myHandler; subclasses give the codes their meaning.
     */
    protected void handlerCallBack(int what) {
    }

    /**
     * Like BaseActivity: the title bar makes room for a translucent status bar.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A subclass must set titleBar before this point; if it is null, no padding is added.
        if (titleBar != null && StatusBarHelper.getInstance().getIsNeedSetStatusBar()) {
            titleBar.addTitleBarPaddingTop(StatusBarHelper.getInstance().getStatusBarHeight());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.typeface_back:
                // The back button acts only inside a BaseFragmentActivity and is ignored
                // elsewhere.
                if (getActivity() instanceof BaseFragmentActivity) {
                    ((BaseFragmentActivity) getActivity()).goBack();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops queued messages so handlerCallBack never runs after the fragment is destroyed.
        myHandler.removeCallbacksAndMessages(null);
    }

    private static class MyHandler extends Handler {

        private WeakReference<BaseFragment> mFragment;

        MyHandler(BaseFragment fragment) {
            // The main looper runs every message on the UI thread, even one posted from a
            // JavaScript thread, so callbacks may touch views.
            super(Looper.getMainLooper());
            mFragment = new WeakReference<BaseFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            BaseFragment fragment = mFragment.get();
            // If the fragment has already been collected, the message is dropped.
            if (fragment != null) {
                fragment.handlerCallBack(msg.what);
            }
        }
    }
}
