/*
 * Callback for a tap, with no arguments or result.
 */
package com.lormeza.Zxing.Demo.view;

public interface IScaleImageViewTapListener {
	void tapHandler();
}
