/*
 * Adapts a scuba CardService so that every command APDU goes to a callback instead of a local
 * reader. The open, close, connection-loss and ATR methods are fixed stubs, and isOpen always
 * reports true, so callers can transmit right after construction. transmit is the only working
 * path: it logs the command, passes its raw bytes to the callback, and tidies the reply. It then
 * wraps the reply as a ResponseAPDU, numbers it with the running counter and notifies APDU
 * listeners.
 */
package com.valnoto.idocr.eid;

import com.valnoto.idocr.sdk.listener.EidLinkReadCardCallBack;

import net.sf.scuba.smartcards.APDUEvent;
import net.sf.scuba.smartcards.CardService;
import net.sf.scuba.smartcards.CardServiceException;
import net.sf.scuba.smartcards.CommandAPDU;
import net.sf.scuba.smartcards.ResponseAPDU;

/**
 * Holds one callback and an exchange counter that starts at 0 and only grows with each successful
 * transmit.
 */
public class EidLinkCardChannel extends CardService {
    public int apduCounter;

    public EidLinkReadCardCallBack callback;

    @Override
    public void open() {

    }

    @Override
    public void close() {

    }

    @Override
    public boolean isConnectionLost(Exception e) {
        return false;
    }

    @Override
    public byte[] getATR() {
        return new byte[0];
    }

    @Override
    public boolean isOpen() {
        return true;
    }

    @Override
    public ResponseAPDU transmit(CommandAPDU command) throws CardServiceException {
        try {
            AppLog.log("TYDeviceApiService transmit  in :" + HexUtils.bytesToHex(command.getBytes()), AppLog.logMode);
            byte[] res = callback.transmit(command.getBytes());
            AppLog.log("TYDeviceApiService transmit out 1 :" + HexUtils.bytesToHex(res), AppLog.logMode);
            // drop the last byte when the hex form ends with 900000
            if (HexUtils.bytesToHex(res).endsWith("900000")) {
                byte[] response = new byte[res.length - 1];
                System.arraycopy(res, 0, response, 0, res.length - 1);
                res = response;
            }
            AppLog.log("TYDeviceApiService transmit out 2 :" + HexUtils.bytesToHex(res), AppLog.logMode);
            // A ResponseAPDU needs at least the two status bytes. A null reply reaches this check
            // because bytesToHex returns an empty string for null.
            if (res == null || res.length < 2) {
                throw new CardServiceException("Failed response", -1);
            }

            ResponseAPDU responseAPDU = new ResponseAPDU(res);
            // The counter is raised before notifying, so the first exchange is reported as number
            // 1.
            this.apduCounter++;
            notifyExchangedAPDU(new APDUEvent(this, "eidlink", this.apduCounter, command, responseAPDU));
            AppLog.log("  TYDeviceApiService transmit  end ", AppLog.logMode);
            return responseAPDU;
        } catch (Exception e) {
            AppLog.logException(e);
            throw new CardServiceException(e.getMessage(), -1);
        }
    }

    public EidLinkCardChannel(EidLinkReadCardCallBack callback) {
        this.callback = callback;
        this.apduCounter = 0;
    }
}
