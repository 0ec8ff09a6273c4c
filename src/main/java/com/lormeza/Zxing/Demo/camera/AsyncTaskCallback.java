/*
 * Receives a result Bundle once background work has finished.
 */
package com.lormeza.Zxing.Demo.camera;

import android.os.Bundle;

public interface AsyncTaskCallback {
	void callback(Bundle bundle);
}
