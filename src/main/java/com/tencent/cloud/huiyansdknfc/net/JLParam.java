/*
 * Holds six public, mutable string settings, among them the NFC service address, port, mode and
 * card type, with no validation. toString builds a single-quoted field listing and passes the
 * builder, cardType and the closing text to f_2.m, then returns its result.
 */
package com.tencent.cloud.huiyansdknfc.net;

import com.tencent.cloud.huiyansdkface.facelight.config.cdn.f_2;

public class JLParam {
    public String nfcAppId;
    public String nfcServiceIp;
    public String nfcServicePort;
    public String envCode;
    public String mode;

    public String cardType;

    @Override
    public String toString() {
        return f_2.m(new StringBuilder("JLParam{nfcAppId='").append(nfcAppId)
                .append("', nfcServiceIp='").append(nfcServiceIp)
                .append("', nfcServicePort='").append(nfcServicePort)
                .append("', envCode='").append(envCode)
                .append("', mode='").append(mode)
                .append("', cardType='"), cardType, "'}");
    }

}
