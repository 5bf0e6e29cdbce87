package com.valnoto.idocr.sdk;

import android.nfc.Tag;

import com.valnoto.idocr.sdk.listener.OnGetResultListener;

/**
 * The eID card reader as the NFC SDK uses it; EidLinkSEFactory makes it.
 */
public interface EidLinkSE {
    /** Reads a resident ID card or eID card from tag. */
    void readIDCard(Tag tag, OnGetResultListener listener);

    /** Reads a travel document chip with its number, birth date and expiry date (YYMMDD). */
    void readTravel(Tag tag, String idNum, String birthDate, String expiryDate, boolean readPortrait,
                    OnGetResultListener listener);

    /** Sends the travel read over HTTP on this port. */
    void setHttpReadTravelPort(int port);

    /** Stops the running read: no more callbacks, and the card is let go. */
    void stopReadingCard();

    /** Lets the card go so that the next tag can be read. */
    void release();
}
