/*
 * Tests how EidCardReader reads one file from an eID card with SELECT and READ BINARY commands,
 * checks status words, and uploads the body. FileCard fakes the card on the type A channel. setUp
 * starts a one-connection socket server on the loopback address. It reads frames made of a kind
 * byte, a 4-byte length and a payload, appends each payload to uploaded, and answers "000000" to
 * kind 'S' and secondHalfReply to anything else. ApduSender is connected to that server and the
 * SdkConfig statics are reset before each test. 999 is the return value these tests expect from a
 * completed read.
 */
package com.valnoto.idocr.eid;

import static org.junit.Assert.assertEquals;

import android.util.Base64;

import com.valnoto.idocr.sdk.listener.EidLinkReadCardCallBack;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The eID card file read: the READ BINARY commands, the status words, and what reaches the server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(manifest = Config.NONE)
public class EidCardReaderTest {
    private ServerSocket server;
    private final StringBuilder uploaded = new StringBuilder();
    /**
     * volatile because the server thread reads it while the test thread changes it between reads.
     */
    private volatile String secondHalfReply = "ffffff000c8600900021fefe";

    /** A card holding one file (2-byte length, then the body) that answers SELECT and READ BINARY. */
    static class FileCard implements EidLinkReadCardCallBack {
        /**
         * A big-endian 2-byte length followed by the body, so a 300-byte body starts 0x01 0x2C.
         */
        final byte[] file;
        final List<String> apdus = new ArrayList<>();
        /**
         * Fields are left non-final so a test can swap in a failing SELECT reply or READ BINARY
         * status.
         */
        byte[] selectReply = {(byte) 0x90, 0x00};
        byte[] status = {(byte) 0x90, 0x00};

        FileCard(int bodyLength) {
            file = new byte[bodyLength + 2];
            file[0] = (byte) (bodyLength >> 8);
            file[1] = (byte) bodyLength;
            for (int i = 2; i < file.length; i++) {
                file[i] = (byte) (i * 7 + 1);
            }
            // Status-word lookalikes inside the data.
            file[12] = (byte) 0x90;
            file[13] = 0x00;
            file[14] = 0x00;
        }

        byte[] body() {
            return Arrays.copyOfRange(file, 2, file.length);
        }

        @Override
        public byte[] transceiveTypeA(byte[] apdu) {
            apdus.add(HexUtils.bytesToHex(apdu));
            // INS byte A4 is SELECT. Every other command is treated as READ BINARY.
            if (apdu[1] == (byte) 0xA4) {
                return selectReply;
            }
            // The offset is P1 P2 read as a big-endian number. An Le of 0 means 256 bytes, as in
            // ISO 7816.
            int offset = (apdu[2] & 0xFF) << 8 | (apdu[3] & 0xFF);
            int le = apdu[4] == 0 ? 256 : apdu[4] & 0xFF;
            // An offset at or past the end gets 6B 00, so a read beyond the file would show up as
            // a failure.
            if (offset >= file.length) {
                return new byte[]{0x6B, 0x00};
            }
            // The data is cut at the end of the file, so the last block can be short.
            byte[] data = Arrays.copyOfRange(file, offset, Math.min(offset + le, file.length));
            byte[] reply = Arrays.copyOf(data, data.length + 2);
            System.arraycopy(status, 0, reply, data.length, 2);
            return reply;
        }

        @Override
        public byte[] transmit(byte[] apdu) {
            throw new UnsupportedOperationException();
        }

        @Override
        public byte[] transceiveTypeB(byte[] apdu) {
            throw new UnsupportedOperationException();
        }
    }

    @Before
    public void setUp() throws Exception {
        server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        Thread thread = new Thread(() -> {
            // Accepts a single connection. The loop ends when the test closes the server socket
            // and a read throws.
            try (Socket socket = server.accept()) {
                DataInputStream in = new DataInputStream(socket.getInputStream());
                DataOutputStream out = new DataOutputStream(socket.getOutputStream());
                while (true) {
                    char kind = (char) in.readByte();
                    byte[] payload = new byte[in.readInt()];
                    in.readFully(payload);
                    // The append is made under the lock on uploaded, because the test thread reads
                    // it.
                    synchronized (uploaded) {
                        uploaded.append(new String(payload, "UTF-8"));
                    }
                    // The first half is acknowledged with "000000", the second with the success marker.
                    byte[] reply = (kind == 'S' ? "000000" : secondHalfReply).getBytes("UTF-8");
                    out.writeInt(reply.length);
                    out.write(reply);
                    out.flush();
                }
            } catch (Exception e) {
                // the test closed the server
            }
        });
        // A daemon thread cannot keep the JVM alive if accept is still blocking.
        thread.setDaemon(true);
        thread.start();
        ApduSender.host = "127.0.0.1";
        ApduSender.port = server.getLocalPort();
        ApduSender.getInstance().connect();
        // These SdkConfig fields are static, so each test sets them again instead of inheriting
        // the previous test's values.
        SdkConfig.autoReconnect = false;
        SdkConfig.readProgress = 2;
        SdkConfig.authenticated = false;
    }

    @After
    public void tearDown() throws Exception {
        // Closing the socket makes the server thread's accept or read throw, which ends its loop.
        server.close();
        ApduSender.host = null;
        ApduSender.port = 0;
    }

    private int read(FileCard card) throws Exception {
        SdkConfig.readCardCallback = card;
        // Passes the body length, without the 2-byte header, so no SELECT or header read is sent.
        return EidCardReader.getInstance().readCardData(card.file.length - 2, "IN");
    }

    private String upload(FileCard card) {
        // The expected upload is "IN;" followed by the body in Base64 with no line breaks.
        return "IN;" + Base64.encodeToString(card.body(), Base64.NO_WRAP);
    }

    @Test
    public void readBinaryBlocksCoverTheFileExactly() throws Exception {
        // 100 bytes: one short block at offset 2, whose P1 P2 still take four digits.
        FileCard small = new FileCard(100);
        SdkConfig.readCardCallback = small;
        assertEquals(999, EidCardReader.getInstance().readCipherData("IN"));
        assertEquals(Arrays.asList("00A40000024001", "00B0000002", "00B0000264"), small.apdus);
        assertEquals(upload(small), uploaded.toString());

        // 300 bytes: two full 128-byte blocks and a last one of 44.
        uploaded.setLength(0);
        FileCard large = new FileCard(300);
        assertEquals(999, read(large));
        // Blocks start at offsets 2, 0x82 (130) and 0x102 (258), reading 0x80, 0x80 and 0x2C
        // bytes: 128 + 128 + 44 = 300.
        assertEquals(Arrays.asList("00B0000280", "00B0008280", "00B001022C"), large.apdus);
        assertEquals(upload(large), uploaded.toString());

        // 256 bytes, a multiple of 128: no read past the end of the file.
        uploaded.setLength(0);
        FileCard even = new FileCard(256);
        assertEquals(999, read(even));
        // Offsets 2 and 130, 128 bytes each, reach the end exactly. A third command would get 6B
        // 00.
        assertEquals(Arrays.asList("00B0000280", "00B0008280"), even.apdus);
        assertEquals(upload(even), uploaded.toString());
    }

    @Test
    public void statusWordIsTakenFromTheEndOfTheReply() throws Exception {
        // A data byte 90 before an error status is no success.
        FileCard card = new FileCard(100);
        // The status is the last two bytes, 6A 82, so the read stops after SELECT even though the
        // reply begins with 90.
        card.selectReply = new byte[]{(byte) 0x90, 0x6A, (byte) 0x82};
        SdkConfig.readCardCallback = card;
        assertEquals(-13012, EidCardReader.getInstance().readCipherData("IN"));
        assertEquals(1, card.apdus.size());

        // Data holding 90 00 with the status 6A 82 after it fails the read.
        FileCard failing = new FileCard(100);
        // The body contains 90 00 00 at bytes 12 to 14, but each block ends with 6A 82, so the
        // read fails.
        failing.status = new byte[]{0x6A, (byte) 0x82};
        assertEquals(-13012, read(failing));
        assertEquals("", uploaded.toString());

        // The server refusing the second half with a bare code fails the read.
        secondHalfReply = "22003";
        // The bare code string "22003" is returned as the negative number -22003.
        assertEquals(-22003, read(new FileCard(100)));
        secondHalfReply = "20002";
        assertEquals(-20002, read(new FileCard(100)));
    }
}
