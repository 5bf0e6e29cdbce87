/*
 * Emulates in memory a passport chip reached through EidLinkReadCardCallBack, where every
 * transceive call lands in transmit. transmit answers in plain form until BAC's mutual
 * authentication has derived session keys, and through secure messaging after that. The
 * constructor derives the BAC keys from the MRZ fields, encodes DG1 from them, and builds a signed
 * SOD covering DG1 and a small DG2, storing all three by file id. plain() runs SELECT, GET
 * CHALLENGE and the mutual authentication, which must follow a challenge. secure() checks each
 * command's MAC, serves SELECT and READ BINARY from the stored files and protects the answer,
 * counting ssc up for both the command and the answer.
 */
package com.valnoto.idocr.sdk;

import com.valnoto.idocr.sdk.listener.EidLinkReadCardCallBack;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

import net.sf.scuba.data.Gender;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.jmrtd.Util;
import org.jmrtd.lds.SODFile;
import org.jmrtd.lds.icao.DG1File;
import org.jmrtd.lds.icao.MRZInfo;

/**
 * A travel-document chip (ICAO 9303) behind a host's reader: SELECT, GET CHALLENGE and BAC's
 * mutual authentication with the keys of its own MRZ, then secure-messaging SELECT and READ
 * BINARY (also by short file id) of its DG1 and of an SOD its own document signer signed.
 */
public class TravelChip implements EidLinkReadCardCallBack {
    /**
     * CBC with a zero IV, as BAC and secure messaging use.
     */
    private static final IvParameterSpec ZERO_IV = new IvParameterSpec(new byte[8]);
    private static final int OK = 0x9000;

    /**
     * Kept public so that tests can compare the uploaded DG1 with it.
     */
    public final byte[] dg1;
    private final Map<Integer, byte[]> files = new HashMap<>();
    private final SecretKey kEnc;
    private final SecretKey kMac;
    private final SecureRandom random = new SecureRandom();
    /**
     * The nonce from the last GET CHALLENGE; mutual authentication is refused until one exists.
     */
    private byte[] challenge;
    /**
     * Null until mutual authentication succeeds; transmit uses it to choose plain or secure
     * handling.
     */
    private SecretKey sEnc;
    private SecretKey sMac;
    /**
     * The send sequence counter, seeded by mutual authentication and raised once per command and
     * once per answer.
     */
    private long ssc;
    /**
     * The file chosen by the last SELECT or short-file-id READ BINARY; it is null when the id was
     * unknown.
     */
    private byte[] selected;

    public TravelChip(String documentNumber, String dateOfBirth, String dateOfExpiry) throws Exception {
        // This is the same key seed a reader computes from the MRZ, so only a reader given the
        // matching number and dates derives the same kEnc and kMac.
        byte[] seed = Util.computeKeySeed(documentNumber, dateOfBirth, dateOfExpiry, "SHA-1", true);
        kEnc = Util.deriveKey(seed, Util.ENC_MODE);
        kMac = Util.deriveKey(seed, Util.MAC_MODE);
        dg1 = new DG1File(new MRZInfo("P", "CHN", "ZHANG", "SAN", documentNumber, "CHN", dateOfBirth, Gender.MALE,
                dateOfExpiry, "")).getEncoded();
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair signer = generator.generateKeyPair();
        X500Name name = new X500Name("CN=Document Signer,C=CN");
        // The document signer certificate is self-signed and valid from a minute before creation
        // to a day after.
        long now = System.currentTimeMillis();
        // A portrait group too (an SOD lists at least two), read only when a portrait is asked for.
        byte[] dg2 = new byte[]{0x75, 0x03, 0x7F, 0x61, 0x00};
        MessageDigest sha256 = MessageDigest.getInstance("SHA-256");
        // The SOD maps data group numbers to SHA-256 digests of the stored bytes, so a reader can
        // check DG1 against it.
        byte[] sod = new SODFile("SHA-256", "SHA256withRSA", Map.of(1, sha256.digest(dg1), 2, sha256.digest(dg2)),
                signer.getPrivate(), new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(
                        name, BigInteger.ONE, new Date(now - 60000), new Date(now + 86400000L), name,
                        signer.getPublic()).build(new JcaContentSignerBuilder("SHA256withRSA").build(signer.getPrivate()))))
                .getEncoded();
        // Files are keyed by their ICAO file ids: 0101 is DG1, 0102 is DG2 and 011D is the SOD.
        files.put(0x0101, dg1);
        files.put(0x0102, dg2);
        files.put(0x011D, sod);
    }

    @Override
    public byte[] transmit(byte[] apdu) {
        try {
            // Any exception, such as an APDU too short to hold its instruction byte, becomes
            // status 6F00 instead of reaching the reader.
            return sEnc == null ? plain(apdu) : secure(apdu);
        } catch (Exception e) {
            return status(0x6F00);
        }
    }

    @Override
    public byte[] transceiveTypeA(byte[] apdu) {
        return transmit(apdu);
    }

    @Override
    public byte[] transceiveTypeB(byte[] apdu) {
        return transmit(apdu);
    }

    private byte[] plain(byte[] apdu) throws Exception {
        // Without session keys, only SELECT (always answered with 9000), GET CHALLENGE and mutual
        // authentication are served; anything else gets 6982.
        int ins = apdu[1] & 0xFF;
        if (ins == 0xA4) {
            return status(OK);
        }
        if (ins == 0x84) {
            challenge = new byte[8];
            random.nextBytes(challenge);
            return concat(challenge, status(OK));
        }
        // Mutual authentication needs a prior challenge and at least 45 bytes: 5 header bytes, a
        // 32-byte cryptogram and its 8-byte MAC.
        if (ins == 0x82 && challenge != null && apdu.length >= 45) {
            byte[] eIfd = Arrays.copyOfRange(apdu, 5, 37);
            // The decrypted block holds the reader's nonce in bytes 0-7, the chip's challenge
            // echoed in bytes 8-15 and the reader's key half in bytes 16-31.
            byte[] s = des(Cipher.DECRYPT_MODE, kEnc, eIfd);
            if (!Arrays.equals(mac(kMac, eIfd), Arrays.copyOfRange(apdu, 37, 45))
                    || !Arrays.equals(Arrays.copyOfRange(s, 8, 16), challenge)) {
                // A wrong MAC or a challenge that is not echoed, as happens with keys from another
                // MRZ, gives 6300 and no session.
                return status(0x6300);
            }
            byte[] kIcc = new byte[16];
            random.nextBytes(kIcc);
            // The answer holds the challenge, the reader's nonce and the chip's own 16-byte key
            // half, encrypted and then MACed with the BAC keys.
            byte[] eIcc = des(Cipher.ENCRYPT_MODE, kEnc, concat(challenge, Arrays.copyOfRange(s, 0, 8), kIcc));
            // The session keys come from the two key halves XORed byte by byte.
            byte[] seed = Arrays.copyOfRange(s, 16, 32);
            for (int i = 0; i < 16; i++) {
                seed[i] ^= kIcc[i];
            }
            sEnc = Util.deriveKey(seed, Util.ENC_MODE);
            sMac = Util.deriveKey(seed, Util.MAC_MODE);
            // The SSC starts as the last 4 bytes of the chip's challenge followed by the last 4
            // bytes of the reader's nonce.
            ssc = ByteBuffer.wrap(concat(Arrays.copyOfRange(challenge, 4, 8), Arrays.copyOfRange(s, 4, 8))).getLong();
            return concat(eIcc, mac(kMac, eIcc), status(OK));
        }
        return status(0x6982);
    }

    /** A protected command: its MAC checked, its data decrypted, the answer protected in turn. */
    private byte[] secure(byte[] apdu) throws Exception {
        // The command is counted before its MAC is checked, and the answer is counted again below.
        ssc++;
        // The body is the Lc bytes that follow the 5-byte header.
        byte[] body = Arrays.copyOfRange(apdu, 5, 5 + (apdu[4] & 0xFF));
        byte[] data = new byte[0];
        int le = 256;
        int macAt = -1;
        // Walks the body's data objects. A length byte above 0x80 says how many of the following
        // bytes hold the length, so 81 C8 means 200.
        for (int i = 0; i < body.length; ) {
            int tag = body[i] & 0xFF;
            int start = i;
            int len = body[++i] & 0xFF;
            if (len > 0x80) {
                int n = len & 0x7F;
                len = new BigInteger(1, Arrays.copyOfRange(body, i + 1, i + 1 + n)).intValue();
                i += n;
            }
            byte[] value = Arrays.copyOfRange(body, i + 1, i + 1 + len);
            i += 1 + len;
            if (tag == 0x87) {
                // DO87's first byte is the padding indicator, which is skipped before decrypting
                // and unpadding.
                data = Util.unpad(des(Cipher.DECRYPT_MODE, sEnc, Arrays.copyOfRange(value, 1, value.length)));
            } else if (tag == 0x97) {
                // DO97 carries Le, where 00 means 256.
                le = value[0] == 0 ? 256 : value[0] & 0xFF;
            } else if (tag == 0x8E && Arrays.equals(value, mac(sMac, concat(counter(),
                    Util.pad(Arrays.copyOf(apdu, 4), 8), Arrays.copyOf(body, start))))) {
                macAt = start;
            }
        }
        // A missing or wrong MAC drops the session keys, so later commands go back to plain
        // handling; this command is answered with 6988.
        if (macAt < 0) {
            sEnc = null;
            return status(0x6988);
        }
        byte[] answer = new byte[0];
        int sw = OK;
        if (apdu[1] == (byte) 0xA4) {
            // The decrypted SELECT data is the file id, so 01 1D selects the SOD; an unknown id
            // gives 6A82.
            selected = files.get(new BigInteger(1, data).intValue());
            sw = selected == null ? 0x6A82 : OK;
        } else if (apdu[1] == (byte) 0xB0) {
            // The offset is P1-P2 unless P1's top bit is set. Then P1's low 5 bits are a short
            // file id, with 0x81 selecting 0x0101 (DG1), and the offset is P2 alone.
            int offset = (apdu[2] & 0xFF) << 8 | (apdu[3] & 0xFF);
            if ((apdu[2] & 0x80) != 0) {
                selected = files.get(0x0100 | (apdu[2] & 0x1F));
                offset = apdu[3] & 0xFF;
            }
            // An offset past the end gives 6B00, while an offset equal to the length returns no
            // data with 9000. At most le bytes are returned.
            if (selected == null || offset > selected.length) {
                sw = selected == null ? 0x6A82 : 0x6B00;
            } else {
                answer = Arrays.copyOfRange(selected, offset, Math.min(offset + le, selected.length));
            }
        } else {
            sw = 0x6D00;
        }
        ssc++;
        // Data goes back as DO87 (the byte 01, then the padded and encrypted answer), the real
        // status as DO99, and a MAC over the counter, DO87 and DO99 as DO8E. The outer status of
        // these protected answers is 9000.
        byte[] do87 = answer.length == 0 ? new byte[0]
                : tlv(0x87, concat(new byte[]{1}, des(Cipher.ENCRYPT_MODE, sEnc, Util.pad(answer, 8))));
        byte[] do99 = tlv(0x99, Arrays.copyOfRange(status(sw), 0, 2));
        return concat(do87, do99, tlv(0x8E, mac(sMac, concat(counter(), do87, do99))), status(OK));
    }

    private byte[] counter() {
        // The counter as 8 big-endian bytes, which starts every secure-messaging MAC input.
        return ByteBuffer.allocate(8).putLong(ssc).array();
    }

    private static byte[] des(int mode, SecretKey key, byte[] data) throws Exception {
        // This cipher adds no padding: callers pad to 8-byte blocks themselves or pass whole
        // blocks.
        Cipher cipher = Cipher.getInstance("DESede/CBC/NoPadding");
        cipher.init(mode, key, ZERO_IV);
        return cipher.doFinal(data);
    }

    private static byte[] mac(SecretKey key, byte[] data) throws Exception {
        // A retail MAC (ISO 9797-1 algorithm 3) over the data padded to a multiple of 8 bytes.
        return Util.getMac("ISO9797Alg3Mac", key).doFinal(Util.pad(data, 8));
    }

    private static byte[] tlv(int tag, byte[] value) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(tag);
        // BER length rules: under 128 takes one byte, up to 255 is written as 81 xx, and more as
        // 82 xx xx, so 300 bytes give 82 01 2C. write keeps only the low 8 bits of its argument.
        if (value.length > 0xFF) {
            out.write(0x82);
            out.write(value.length >> 8);
        } else if (value.length > 0x7F) {
            out.write(0x81);
        }
        out.write(value.length);
        out.writeBytes(value);
        return out.toByteArray();
    }

    private static byte[] status(int sw) {
        // Two status bytes, high byte first.
        return new byte[]{(byte) (sw >> 8), (byte) sw};
    }

    private static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            out.writeBytes(part);
        }
        return out.toByteArray();
    }
}
