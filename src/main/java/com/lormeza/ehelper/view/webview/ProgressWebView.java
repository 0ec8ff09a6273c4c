/*
 * WebView that draws its own thin progress bar across the top in the theme color, fades it as a
 * page loads and hides it at 100. The chrome client is installed in the constructor, but the page
 * client is installed only when the no-argument setWebViewClient is called. Until then, page
 * start, finish and error events reach no listener. Scroll changes move the bar along with the
 * content offset and report the direction to the listener.
 */
package com.lormeza.ehelper.view.webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

import com.lormeza.ehelper.R;
import com.lormeza.ehelper.util.CusLog;

@SuppressLint("RtlHardcoded")
public class ProgressWebView extends WebView {

    private static String TAG = ProgressWebView.class.getName();

    private ProgressBar progressbar;

    private ITYXTWebViewListener listener;

    public ProgressWebView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The bar height comes from a dimension resource; the cast drops any fraction of a pixel.
        int h = (int) getResources().getDimension(R.dimen.webview_progress_size);
        progressbar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressbar.setLayoutParams(new AbsoluteLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, h, 0, 0));
        // The ClipDrawable reveals the solid color from the left in proportion to the progress
        // level, so the bar fills left to right.
        ClipDrawable d = new ClipDrawable(new ColorDrawable(getResources()
                .getColor(R.color.theme_color)), Gravity.LEFT,
                ClipDrawable.HORIZONTAL);
        progressbar.setProgressDrawable(d);
        addView(progressbar);

        setWebChromeClient(new ProgressChromeClient());
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt)
    {
        // The bar is a child placed by absolute x and y, so moving it to the new scroll offsets
        // keeps it at the visible top-left corner instead of scrolling away with the page.
        LayoutParams lp = (LayoutParams) progressbar.getLayoutParams();
        lp.x = l;
        lp.y = t;
        progressbar.setLayoutParams(lp);
        super.onScrollChanged(l, t, oldl, oldt);

        if (listener != null) {
            // A growing vertical offset reports scrollUp; a shrinking or unchanged one, such as a
            // horizontal-only scroll, reports scrollDown.
            if ((t - oldt) > 0) {
                listener.scrollUp();
            } else {
                listener.scrollDown();
            }
        }
    }

    // open url in webview
    public void setWebViewClient() {
        setWebViewClient(new ProgressWebViewClient());
    }

    public void setWebViewListener(ITYXTWebViewListener listener) {
        this.listener = listener;
    }

    public void executeCommand(String command) {
        this.loadUrl("javascript:" + command);
    }

    public class ProgressWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loading the URL in this view and returning true keeps link navigation inside it.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (listener != null) {
                listener.postRendering();
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Reset to opaque and visible here because the previous page ended with the bar
            // hidden.
            progressbar.setAlpha(1.0f);
            progressbar.setVisibility(View.VISIBLE);
            super.onPageStarted(view, url, favicon);
            if (listener != null) {
                listener.preRendering();
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            if (listener != null) {
                listener.receivedError(view, errorCode, description, failingUrl);
            }
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url)
        {
            CusLog.d(TAG, "shouldInterceptRequest = " + url);
            return super.shouldInterceptRequest(view, url);
        }

        @Override
        public void onLoadResource(WebView view, String url)
        {
            CusLog.d(TAG, "onLoadResource = " + url);
            super.onLoadResource(view, url);
        }


    }

    public class ProgressChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Example: at 30, 30*2/3 is 20 in integer math, so alpha is 0.8; at 99 it is 0.34; at
            // 100 the bar is hidden outright.
            if (newProgress == 100) {
                progressbar.setAlpha(0f);
                progressbar.setVisibility(View.INVISIBLE);
            } else {
                // A new load after an earlier one finished starts with the bar invisible, so it is
                // shown again here.
                if (progressbar.getVisibility() == INVISIBLE) {
                    progressbar.setVisibility(View.VISIBLE);
                    progressbar.setAlpha(1.0f);
                }
                float alpha = (float) (100 - (newProgress * 2 / 3)) / (float) 100;
                progressbar.setAlpha(alpha);
                progressbar.setProgress(newProgress);
            }

            CusLog.d(TAG, "onProgressChanged = " + newProgress);

            super.onProgressChanged(view, newProgress);
        }
    }

}
