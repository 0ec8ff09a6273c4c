/*
 * Callbacks fired when the view starts and ends a handle or shape drag.
 */
package com.lormeza.ehelper.view.detectorview;

public interface  IAvaliableAreaDetectorListener {
	void  touchstart();//开始拖动坐标点
	void  touchend();//结束拖动坐标点
}
