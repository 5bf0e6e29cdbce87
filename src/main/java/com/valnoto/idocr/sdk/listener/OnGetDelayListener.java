package com.valnoto.idocr.sdk.listener;

/**
 * Outcome of the latency probe: the average round trip in ms, or a negative error code.
 */
public interface OnGetDelayListener {
	void onSuccess(int delay);

	void onFailed(int code);
}
