// Stand-in for the eID reader's framed TCP link to the eID cloud (vendor protocol). The wire
// format is this stand-in's own: a request is one byte naming its kind ('S' send, 'I' indexed
// send, 'C' command, 'T' transmit, 'P' session, 'O' open session, 'R' result over TCP, 'H' result
// of an HTTP read), a 4-byte big-endian length and the payload; a reply is a 4-byte length and the
// payload, handed to the caller as upper-case hex. The server is host:port when those are set (the
// setting for a local server stand-in), otherwise the host and port the reader was initialised
// with (SdkConfig.serverHost, SdkConfig.httpsPort).
package com.valnoto.idocr.eid;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;

public class ApduSender {
    public static String host = null;
    public static int port = 0;

    private static final ApduSender instance = new ApduSender();
    private Socket socket;
    private DataInputStream in;
    private DataOutputStream out;

    public static ApduSender getInstance() {
        return instance;
    }

    /**
     * Opens a new connection: 0, or -20003 on a timeout and -20004 on any other failure.
     */
    public synchronized int connect() {
        close();
        try {
            socket = new Socket();
            socket.connect(new InetSocketAddress(host != null ? host : SdkConfig.serverHost,
                    port != 0 ? port : SdkConfig.httpsPort), 3000);
            socket.setSoTimeout(15000);
            in = new DataInputStream(socket.getInputStream());
            out = new DataOutputStream(socket.getOutputStream());
            return 0;
        } catch (SocketTimeoutException e) {
            close();
            return -20003;
        } catch (Exception e) {
            close();
            return -20004;
        }
    }

    public int prepare() {
        return connect();
    }

    public int openSession(String cid, String reqid, String seid, long time, String type) {
        String reply = exchange('O', (cid + ";" + reqid + ";" + seid + ";" + time + ";" + type).getBytes());
        if (reply.startsWith("000000")) {
            return 0;
        }
        try {
            return Integer.parseInt(reply.replaceAll("F", "-"));
        } catch (NumberFormatException e) {
            return -20004;
        }
    }

    public String send(byte[] data) {
        return exchange('S', data);
    }

    public String sendIndexed(byte[] data) {
        return exchange('I', data);
    }

    public String sendCommand(byte[] data) {
        return exchange('C', data);
    }

    public String transmit(byte[] data) {
        return exchange('T', data);
    }

    public CardSession sendForSession(byte[] data) {
        return new CardSession(exchange('P', data));
    }

    public String reportResult(int code, String type) {
        return exchange('R', (code + ";" + type).getBytes());
    }

    public String sendTcpResult(int code, String type) {
        return exchange('R', (code + ";" + type).getBytes());
    }

    public String sendHttpResult(int code, String type) {
        return exchange('H', (code + ";" + type).getBytes());
    }

    /**
     * One request and its reply, connecting first when no connection is open; "" when the link
     * fails, after which the next call connects again.
     */
    private synchronized String exchange(char kind, byte[] payload) {
        if (socket == null && connect() != 0) {
            return "";
        }
        try {
            out.writeByte(kind);
            out.writeInt(payload.length);
            out.write(payload);
            out.flush();
            byte[] reply = new byte[in.readInt()];
            in.readFully(reply);
            return HexUtils.bytesToHex(reply);
        } catch (IOException | RuntimeException e) {
            close();
            return "";
        }
    }

    private void close() {
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (IOException e) {
            // already gone
        }
        socket = null;
        in = null;
        out = null;
    }
}
