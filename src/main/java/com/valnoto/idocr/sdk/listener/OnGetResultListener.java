/*
 * Abstract callback for a card read; subclasses must supply onSuccess and onFailed, while onStart,
 * onApdu and onCardState default to doing nothing.
 */
package com.valnoto.idocr.sdk.listener;

import com.valnoto.idocr.sdk.bean.EidlinkResult;

/**
 * 读证结果回调监听
 */
public abstract class OnGetResultListener{
	public void onStart(){

	}
	public void onApdu(){

	}
	public abstract void onSuccess(EidlinkResult result);
	public abstract void onFailed(int code,String message,String messageOutline);
	public void onCardState(int code){

	}
}
