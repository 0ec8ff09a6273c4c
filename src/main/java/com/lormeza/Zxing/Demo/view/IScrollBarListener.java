package com.lormeza.Zxing.Demo.view;

/**
 * Receives the item index picked by touching the scroll bar.
 */
public interface IScrollBarListener {
	/**
	 * Scroll callback event, idx refers to the selected item index
	 * @param idx
	 */
	void scroll(int idx);
}
