/*
 * Callback with two overloads: a boolean new-content flag, or varargs ids.
 */
package com.lormeza.ehelper.feedback;

public interface UpdateNewFlagCallBack {
	void onCallback(boolean isnew);
	void onCallback(String... gid);
}
