/*
 * Holds at most one NfcB and one IsoDep connection in static fields shared by every caller.
 * hasNfcB and hasIsoDep check a tag's tech list, connectCard opens the chosen technology,
 * transceive exchanges raw bytes over it, and closeNfc closes and clears both. transceive only
 * works between a successful connectCard and the next closeNfc.
 */
package com.valnoto.idocr.eid;

import android.annotation.SuppressLint;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.nfc.tech.NfcB;

import java.io.IOException;

public class NfcCardReader extends EidResultReporter {
    public static NfcCardReader instance;
    public static NfcB nfcB;
    public static IsoDep isoDep;

    public static NfcCardReader getInstance() {
        if (instance == null) {
            synchronized (NfcCardReader.class) {
                if (instance == null) {
                    instance = new NfcCardReader();
                }
            }
        }
        return instance;
    }

    @SuppressLint("MissingPermission")
    public int connectCard(CardType NfcModuleType, Tag tag) {
        try {
            // NfcB.get and IsoDep.get return null when the tag lacks that technology. The
            // resulting NullPointerException, like any failed connect, is caught and returned as
            // -53002.
            switch (NfcModuleType) {
                case NFC_B:
                    nfcB = NfcB.get(tag);
                    nfcB.connect();
                    break;
                case NFC_ISO_DEP:
                    isoDep = IsoDep.get(tag);
                    isoDep.connect();
                    // Only IsoDep gets a 15-second transceive timeout, and NfcB keeps the platform
                    // default.
                    isoDep.setTimeout(15000);
                    break;
            }
            return 0;
        } catch (Exception e) {
            return -53002;
        }
    }

    public void closeNfc() {
        try {
            if (nfcB != null) {
                if (nfcB.isConnected()) {
                    nfcB.close();
                }
            }
            if (isoDep != null) {
                if (isoDep.isConnected()) {
                    isoDep.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The fields are cleared in finally, so even a failed close leaves no stale connection
            // for the next connectCard.
            if (nfcB != null)
                nfcB = null;
            if (isoDep != null)
                isoDep = null;
            AppLog.log("closeNFC", AppLog.nfcTag);
        }
    }

    public boolean hasNfcB(Tag tag) {
        // getTechList returns fully qualified class names, so the loop compares against
        // NfcB.class.getName().
        for (int i = 0; i < tag.getTechList().length; i++) {
            if (tag.getTechList()[i].equals(NfcB.class.getName())) {
                return true;
            }
        }
        return false;
    }
    public boolean hasIsoDep(Tag tag) {
        for (int i = 0; i < tag.getTechList().length; i++) {
            if (tag.getTechList()[i].equals(IsoDep.class.getName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * With no connection for the chosen type, this throws like a lost tag does.
     */
    @SuppressLint("MissingPermission")
    public byte[] transceive(CardType NfcModuleType, byte[] data) throws IOException {
        switch (NfcModuleType) {
            case NFC_B:
                if (nfcB != null) {
                    AppLog.log("-----发出指令了----", AppLog.nfcTag);
                    return nfcB.transceive(data);
                }
                break;
            case NFC_ISO_DEP:
                if (isoDep != null) {
                    return isoDep.transceive(data);
                }
                break;
        }
        // The message names the requested type, for example "no NFC_B connection".
        throw new IOException("no " + NfcModuleType + " connection");
    }
}
