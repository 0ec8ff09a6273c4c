/*
 * Callbacks from a web view to its host: page start and finish, load errors, scroll direction.
 */
package com.lormeza.ehelper.view.webview;

import android.webkit.WebView;

public interface ITYXTWebViewListener {
    void preRendering();

    void postRendering();

    void receivedError(WebView view, int errorCode, String description, String failingUrl);

    void scrollDown();

    void scrollUp();
}
