package com.valnoto.idocr.eid;

import com.valnoto.idocr.sdk.bean.IdentityBean;

import java.nio.charset.StandardCharsets;

/**
 * Reads the text record of a resident ID card: 256 bytes of UTF-16LE in fixed-width fields,
 * given as hex, bare or after the reader's 14-byte frame header.
 */
public class IdentityParser {
    private static final String FRAME = "AAAAAA9669050800009001000400";
    /** Field widths in characters: name, sex, nation, birth, address, number, issuer, start, end. */
    private static final int[] WIDTHS = {15, 1, 2, 8, 35, 18, 15, 8, 8};

    /**
     * Returns null when the hex holds less than a full record.
     */
    public static IdentityBean parse(String hex) {
        if (hex == null) {
            return null;
        }
        if (hex.regionMatches(true, 0, FRAME, 0, FRAME.length())) {
            hex = hex.substring(FRAME.length());
        }
        if (hex.length() < 512) {
            return null;
        }
        String text = new String(HexUtils.hexToBytes(hex.substring(0, 512)), StandardCharsets.UTF_16LE);
        String[] f = new String[WIDTHS.length];
        int at = 0;
        for (int i = 0; i < WIDTHS.length; i++) {
            f[i] = text.substring(at, at + WIDTHS[i]).trim();
            at += WIDTHS[i];
        }
        IdentityBean bean = new IdentityBean();
        bean.name = f[0];
        bean.sex = f[1];
        bean.nation = f[2];
        bean.birthDate = f[3];
        bean.address = f[4];
        bean.idnum = f[5];
        bean.signingOrganization = f[6];
        bean.beginTime = f[7];
        bean.endTime = f[8];
        return bean;
    }
}
