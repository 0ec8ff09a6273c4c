/*
 * WebView with JavaScript enabled and no vertical scrollbar. Its own client forwards only page
 * start and finish to the listener, so receivedError is never called from here. Scroll direction
 * is reported the same way as in ProgressWebView.
 */
package com.lormeza.ehelper.view.webview;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class TYXTWebView extends WebView {

    private static final String TAG = TYXTWebView.class.getName();

    private ITYXTWebViewListener listener;

    public TYXTWebView(Context context, AttributeSet attrs) {
        super(context, attrs);

        WebSettings settings = this.getSettings();
        settings.setJavaScriptEnabled(true);

        // Installed in the constructor; a caller that sets another client replaces it, and the
        // listener then stops receiving page events.
        this.setWebViewClient(new TYXTWebViewClient());
        this.setVerticalScrollBarEnabled(false);
    }

    public void executeCommand(String command) {
        Log.d(TAG, "execute command: " + command);
        // Relies on the JavaScript enabled in the constructor to run the command as a javascript:
        // URL.
        this.loadUrl("javascript:" + command);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (listener != null) {
            // An unchanged vertical offset, as in a horizontal-only scroll, falls to scrollDown.
            if ((t - oldt) > 0) {
                listener.scrollUp();
            } else {
                listener.scrollDown();
            }
        }
    }

    public void setWebViewListener(ITYXTWebViewListener listener) {
        this.listener = listener;
    }

    private class TYXTWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            if (listener != null) {
                listener.preRendering();
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            if (listener != null) {
                listener.postRendering();
            }
        }
    }

}
