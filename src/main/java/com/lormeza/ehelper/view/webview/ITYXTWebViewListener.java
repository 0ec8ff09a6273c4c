package com.lormeza.ehelper.view.webview;

import android.webkit.WebView;

public interface ITYXTWebViewListener {
    void preRendering();

    void postRendering();

    void receivedError(WebView paramWebView, int paramInt, String paramString1, String paramString2);

    void scrollDown();

    void scrollUp();
}
