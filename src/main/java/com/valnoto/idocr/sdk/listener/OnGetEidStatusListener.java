package com.valnoto.idocr.sdk.listener;

/**
 * Outcome of the eID status check.
 */
public interface OnGetEidStatusListener {
	void isOpened();

	void onFailed(String message);
}
