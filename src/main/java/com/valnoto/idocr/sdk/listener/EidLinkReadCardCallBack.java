package com.valnoto.idocr.sdk.listener;

/**
 * An external card reader supplied by the host app: each method sends one APDU to the card and
 * returns its response.
 */
public interface EidLinkReadCardCallBack {
	byte[] transmit(byte[] apdu);

	byte[] transceiveTypeA(byte[] apdu);

	byte[] transceiveTypeB(byte[] apdu);
}
