/*
 * Single-method callback with no arguments, for the point after a page has rendered.
 */
package com.lormeza.ehelper.view.webview;

public interface PostRenderingCallback {
	void postRendering();
}
