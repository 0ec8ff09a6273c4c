/*
 * Callback receiving any number of message id strings, possibly none at all.
 */
package com.lormeza.ehelper.feedback;

public interface ReadMessageCallBack {
	void onCallback(String... messageids);
}
