package com.valnoto.idocr.sdk.listener;

import com.valnoto.idocr.sdk.bean.TravelIdentityBean;

/**
 * Outcome of sending the travel-document data.
 */
public interface OnHttpTravelListener {
	void onReadTravelSuccess(TravelIdentityBean bean);

	void onTravelFailed(String message);
}
