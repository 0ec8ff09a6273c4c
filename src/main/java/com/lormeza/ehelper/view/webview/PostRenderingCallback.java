package com.lormeza.ehelper.view.webview;

public abstract interface PostRenderingCallback {
	public abstract void postRendering();
}
