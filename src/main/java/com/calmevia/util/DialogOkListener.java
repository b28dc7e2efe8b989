package com.calmevia.util;

/**
 * 对话框点击确定之后的回调接口
 */
public interface DialogOkListener {
	/**
	 * 用来定义当对话框点击确定之后需要执行的操作
	 */
	void onOk();
}
