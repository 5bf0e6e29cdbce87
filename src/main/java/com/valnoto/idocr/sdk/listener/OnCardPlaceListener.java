/*
 * Callback for the environment check: a success code, or a failure code with its message.
 */
package com.valnoto.idocr.sdk.listener;

/**
 * 环境检测结果监听
 */
public interface OnCardPlaceListener {
	void onSuccess(int code);

	void onFailed(int code,String message);
}
