/*
 * Checks HexUtils conversions both ways: bytes to uppercase hex and back, text through UTF-8 hex,
 * and the fixed 20-character FAB padding.
 */
package com.valnoto.idocr.eid;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The hex and padding rules that every frame to the card and the server is built with. */
public class HexUtilsTest {
    @Test
    public void hexTextAndPaddingRules() throws Exception {
        byte[] bytes = {0x00, 0x0A, (byte) 0x90, (byte) 0xFF};
        assertEquals("000A90FF", HexUtils.bytesToHex(bytes));
        assertArrayEquals(bytes, HexUtils.hexToBytes("000a90ff"));
        assertEquals("", HexUtils.bytesToHex(null));

        // Text goes through UTF-8: 'A' is the single byte 41 and 中 is the three bytes E4B8AD.
        assertEquals("41E4B8AD", HexUtils.textToHex("A中"));
        assertEquals("A中", HexUtils.hexToText("41E4B8AD"));

        assertEquals("fabfa", HexUtils.repeatLowerFab(5));
        assertEquals("", HexUtils.repeatLowerFab(0));
        // The 8 characters plus twelve of FABFAB… make 20; the 21-character input loses its first
        // character and keeps the last 20.
        assertEquals("12345678FABFABFABFAB", HexUtils.padOrTrim("12345678"));
        assertEquals("BCDEFGHIJKLMNOPQRSTU", HexUtils.padOrTrim("ABCDEFGHIJKLMNOPQRSTU"));
    }
}
