package com.valnoto.idocr.sdk.listener;

/**
 * Outcome of the reader init.
 */
public interface OnEidInitListener {
	void onSuccess();

	void onFailed(int code);
}
