// Stand-in for the latency server of the eID reader's probe (DelayUtil), on 127.0.0.1: after `delayMs` it answers
// each 8-byte probe "HELLWORD" with "OK" (anything else with "NO"), and the probe after `answers` of
// them on a connection resets that connection, as a server that drops out partway does.
package localserver;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

public class LatencyServer implements Closeable {
    public volatile int answers = Integer.MAX_VALUE;
    /** How long each answer takes, as the network's round trip. */
    public volatile long delayMs = 0;
    private final ServerSocket server;
    private final Thread acceptor;

    public LatencyServer() throws Exception {
        server = new ServerSocket(0, 10, InetAddress.getByName("127.0.0.1"));
        acceptor = new Thread(() -> {
            while (!server.isClosed()) {
                try (Socket socket = server.accept()) {
                    DataInputStream in = new DataInputStream(socket.getInputStream());
                    OutputStream out = socket.getOutputStream();
                    byte[] probe = new byte[8];
                    for (int i = 0; i < answers; i++) {
                        in.readFully(probe);
                        Thread.sleep(delayMs);
                        out.write(new String(probe, StandardCharsets.US_ASCII).equals("HELLWORD")
                                ? new byte[]{'O', 'K'} : new byte[]{'N', 'O'});
                        out.flush();
                    }
                    in.readFully(probe);
                    socket.setSoLinger(true, 0);
                } catch (Exception e) {
                    // the probe closed its end
                }
            }
        }, "latency-server");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public int port() {
        return server.getLocalPort();
    }

    /**
     * Returns once the acceptor has stopped: a thread blocked in accept() holds the listening
     * socket open until it wakes, and could still take a connection made right after close.
     */
    @Override
    public void close() {
        try {
            server.close();
            acceptor.join(5000);
        } catch (Exception e) {
            // already closed
        }
    }
}
