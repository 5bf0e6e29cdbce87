/*
 * Callback for the first passport read step, receiving either a failure message or the resulting
 * TravelFirstRequest.
 */
package com.valnoto.idocr.sdk.listener;

import com.valnoto.idocr.sdk.bean.TravelFirstRequest;

/**
 * 护照读卡开始读证回调监听
 */
public interface OnTravelFirstListener {

	void onTravelFailed(String message);
	void onReadTravelSuccess(TravelFirstRequest request);
}
