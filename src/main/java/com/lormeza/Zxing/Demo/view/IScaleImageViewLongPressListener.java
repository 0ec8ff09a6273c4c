/*
 * Callback for a long press, with no arguments or result.
 */
package com.lormeza.Zxing.Demo.view;

public interface IScaleImageViewLongPressListener {
	void longPressHandler();
}
