package com.lormeza.Zxing.Demo.camera;

import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.lormeza.ehelper.constants.Constants;

/**
 * 自动对焦回调: posts the focus result once to the handler that asked for it.
 */
final class AutoFocusCallback implements Camera.AutoFocusCallback {

	private Handler autoFocusHandler;
	private int autoFocusMessage;

	/**
	 * A null handler drops the result of a focus still running.
	 */
	void setHandler(Handler autoFocusHandler, int autoFocusMessage) {
		// Set before each focus request; the callback then answers that request once.
		this.autoFocusHandler = autoFocusHandler;
		this.autoFocusMessage = autoFocusMessage;
	}

	@Override
	public void onAutoFocus(boolean success, Camera camera) {
		if (autoFocusHandler != null) {
			Message message = autoFocusHandler.obtainMessage(autoFocusMessage);
			Bundle data = new Bundle();
			data.putBoolean(Constants.AutoFocusResult, success);
			message.setData(data);
			autoFocusHandler.sendMessage(message);
			// Cleared after sending, so a second callback for the same request posts nothing. Each
			// setHandler call gets exactly one message.
			autoFocusHandler = null;
		}
	}
}
