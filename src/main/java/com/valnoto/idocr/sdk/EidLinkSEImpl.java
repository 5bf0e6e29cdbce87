/*
 * Implements the eID reader on top of BaseEidReader. ID card reads go through its readCard, travel
 * reads through the TravelReader singleton, and stop and release close the NFC connection held by
 * the NfcCardReader singleton. The flags these methods set are static fields of SdkConfig and
 * BusinessDataClient, so they are shared by every instance and stay set until changed again.
 */
package com.valnoto.idocr.sdk;

import android.nfc.Tag;

import com.valnoto.idocr.eid.BaseEidReader;
import com.valnoto.idocr.eid.BusinessDataClient;
import com.valnoto.idocr.eid.TravelReader;
import com.valnoto.idocr.eid.NfcCardReader;
import com.valnoto.idocr.eid.SdkConfig;
import com.valnoto.idocr.sdk.listener.OnGetResultListener;

/**
 * The reader: BaseEidReader's card reads and callbacks, plus the travel read and the stop and
 * release of the NFC connection.
 */
class EidLinkSEImpl extends BaseEidReader {
    @Override
    public void readIDCard(Tag tag, OnGetResultListener listener) {
        readCard(0, tag, listener);
    }

    @Override
    public void readTravel(Tag tag, String idNum, String birthDate, String expiryDate, boolean readPortrait,
                           OnGetResultListener listener) {
        // The listener is stored before the read starts so that callbacks raised by TravelReader
        // reach this call's listener; the flag is cleared because an earlier stopReadingCard
        // leaves it set.
        setResultListener(listener);
        SdkConfig.readingStopped = false;
        TravelReader.getInstance().startNfcRead(tag, idNum, birthDate, expiryDate, readPortrait);
    }

    @Override
    public void setHttpReadTravelPort(int port) {
        // Both values are static, so the HTTP mode and port apply to every later travel read by
        // any reader.
        SdkConfig.travelOverHttp = true;
        BusinessDataClient.port = port;
    }

    @Override
    public void stopReadingCard() {
        // The stop flag is raised before the connection is closed.
        SdkConfig.readingStopped = true;
        NfcCardReader.getInstance().closeNfc();
        SdkConfig.cardInserted = false;
    }

    @Override
    public void release() {
        // Unlike stopReadingCard, release leaves readingStopped as it is.
        SdkConfig.cardInserted = false;
        NfcCardReader.getInstance().closeNfc();
    }
}
