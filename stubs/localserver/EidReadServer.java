// Stand-in for the eID cloud read server that the eID reader's link (com.valnoto.idocr.eid.
// ApduSender) and the native reader (stubs/libeidjni readCardJNI) talk to, on 127.0.0.1. It
// speaks ApduSender's framed TCP format: a request is a kind byte, a 4-byte big-endian length and
// the payload; a reply is a 4-byte length and the payload (the reader sees it as hex).
//
// A resident-ID read ('S' frames, one session per connection): the first payload is the request
// id; the server answers with APDUs for the card (SELECT of the text file 0101, then READ BINARY
// in 128-byte blocks) and each following payload is the card's answer. When the 256-byte record
// is complete and its ID number passes the check digit (GB 11643), the reply is 000000, the
// ID-card frame header and the record, and the read is kept under its request id; otherwise the
// reply is an error code written as F and the digits (F93002: no ID file, F13012: a command
// failed, F93005: the record is not a valid ID card). Other kinds are answered F22003.
package localserver;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class EidReadServer implements Closeable {
    public static final int RECORD_LENGTH = 256;
    private static final int BLOCK = 128;
    private static final byte[] SELECT = {0x00, (byte) 0xA4, 0x00, 0x00, 0x02, 0x01, 0x01};
    private static final String FRAME = "AAAAAA9669050800009001000400";

    private final ServerSocket server;
    private final Map<String, byte[]> reads = new ConcurrentHashMap<>();

    public EidReadServer() throws IOException {
        server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket socket = server.accept();
                    Thread session = new Thread(() -> serve(socket), "eid-session");
                    session.setDaemon(true);
                    session.start();
                } catch (IOException e) {
                    // closed
                }
            }
        }, "eid-server");
        accept.setDaemon(true);
        accept.start();
    }

    public int port() {
        return server.getLocalPort();
    }

    /** The record (256 bytes) of the completed read with this request id, or null. */
    public byte[] record(String reqId) {
        return reqId == null ? null : reads.get(reqId);
    }

    @Override
    public void close() throws IOException {
        server.close();
    }

    private void serve(Socket socket) {
        try (Socket s = socket) {
            DataInputStream in = new DataInputStream(s.getInputStream());
            DataOutputStream out = new DataOutputStream(s.getOutputStream());
            String reqId = null;
            ByteArrayOutputStream record = new ByteArrayOutputStream();
            while (true) {
                char kind = (char) in.readUnsignedByte();
                byte[] payload = new byte[in.readInt()];
                in.readFully(payload);
                byte[] reply;
                boolean ends = true;
                if (kind != 'S') {
                    reply = error(22003);
                } else if (reqId == null) {
                    String id = new String(payload, StandardCharsets.US_ASCII);
                    reply = id.matches("[0-9A-Za-z]+") ? SELECT : error(13008);
                    if (reply == SELECT) {
                        reqId = id;
                        record.reset();
                        ends = false;
                    }
                } else if (!endsWithOk(payload)) {
                    reply = error(record.size() == 0 && payload.length == 2 && payload[0] == 0x6A ? 93002 : 13012);
                } else {
                    record.write(payload, 0, payload.length - 2);
                    ends = record.size() >= RECORD_LENGTH;
                    reply = ends ? finish(reqId, record.toByteArray()) : readBinary(record.size());
                }
                if (ends) {
                    // A result or an error ends the read; the next payload is a new request id.
                    reqId = null;
                }
                out.writeInt(reply.length);
                out.write(reply);
                out.flush();
            }
        } catch (IOException e) {
            // the reader closed the link
        }
    }

    private byte[] finish(String reqId, byte[] data) {
        if (data.length != RECORD_LENGTH || !validNumber(field(data, 61, 18))) {
            return error(93005);
        }
        reads.put(reqId, data);
        byte[] frame = hex("000000" + FRAME);
        byte[] reply = Arrays.copyOf(frame, frame.length + data.length);
        System.arraycopy(data, 0, reply, frame.length, data.length);
        return reply;
    }

    /** The text of a fixed-width field of the record: start and length in characters. */
    public static String field(byte[] record, int start, int length) {
        return new String(record, start * 2, length * 2, StandardCharsets.UTF_16LE).trim();
    }

    /** 17 digits and the ISO 7064 MOD 11-2 check character. */
    private static boolean validNumber(String number) {
        if (!number.matches("\\d{17}[0-9X]")) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (number.charAt(i) - '0') * ((1 << (17 - i)) % 11);
        }
        return "10X98765432".charAt(sum % 11) == number.charAt(17);
    }

    private static boolean endsWithOk(byte[] answer) {
        return answer.length >= 2 && answer[answer.length - 2] == (byte) 0x90 && answer[answer.length - 1] == 0x00;
    }

    private static byte[] readBinary(int offset) {
        return new byte[]{0x00, (byte) 0xB0, (byte) (offset >> 8), (byte) offset,
                (byte) Math.min(BLOCK, RECORD_LENGTH - offset)};
    }

    private static byte[] error(int code) {
        return hex("F" + code);
    }

    private static byte[] hex(String text) {
        byte[] bytes = new byte[text.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(text.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }
}
