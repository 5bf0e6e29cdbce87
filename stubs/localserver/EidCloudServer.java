// Stand-in for the eID cloud that the eID reader (com.valnoto) talks to, on 127.0.0.1: the framed
// TCP link of ApduSender (its top comment has the format) and HTTPS (a certificate of its own;
// clientSocketFactory() trusts it) for the web-EC result queries (/idocr-dataquery/query/signpass.do),
// the environment check (/scp/auth) and the HTTP travel read (/travel/first gives a token
// for the session key announced in first_data; /travel/business takes the read under that key and
// answers the read id and the DG1 identity, encrypted under it). It serves the app ids in appIds and knows the phone
// eID carriers in carriers; everything else it answers from what it receives. Frames that start
// with 04 carry the session key (SM4) that later frames are encrypted with; the web-EC and eID-sign
// exchanges announce none, so sessionKey can be given (the key the reader's native library made).
package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayInputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.crypto.engines.SM4Engine;
import org.bouncycastle.crypto.paddings.PKCS7Padding;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.jmrtd.lds.SODFile;
import org.jmrtd.lds.icao.DG1File;
import org.jmrtd.lds.icao.MRZInfo;
import org.json.JSONException;
import org.json.JSONObject;

public class EidCloudServer implements Closeable {
    private static final byte[] OK = {0, 0, 0};
    private static final String REFUSED = "F20002";

    public final Set<String> appIds = ConcurrentHashMap.newKeySet();
    public final Set<String> carriers = ConcurrentHashMap.newKeySet();
    /** The reader's results ("code;type"), and the travel data that reached it, in order. */
    public final List<String> received = new CopyOnWriteArrayList<>();
    public volatile byte[] sessionKey;
    /** The travel reads the HTTP path completed, by their read id (reqID without the app id). */
    public final Set<String> travelReads = ConcurrentHashMap.newKeySet();

    private final Map<String, byte[]> travelKeys = new ConcurrentHashMap<>();

    /** Web-EC requests by serial number. */
    private final Map<String, WebEc> webEcs = new ConcurrentHashMap<>();
    private final ServerSocket tcp;
    private final HttpsServer https;
    private final SSLContext serverTls;
    private final X509Certificate certificate;

    private static class WebEc {
        String code;
        boolean extra;
        boolean codeConfirmed;
        String signRequest;
        String signature;
    }

    public EidCloudServer() throws Exception {
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        tcp = new ServerSocket(0, 10, loopback);
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair keys = generator.generateKeyPair();
        X500Name name = new X500Name("CN=127.0.0.1");
        long now = System.currentTimeMillis();
        certificate = new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(name,
                BigInteger.valueOf(now), new Date(now - 60000), new Date(now + 86400000L), name, keys.getPublic())
                .addExtension(Extension.subjectAlternativeName, false,
                        new GeneralNames(new GeneralName(GeneralName.iPAddress, "127.0.0.1")))
                .build(new JcaContentSignerBuilder("SHA256withRSA").build(keys.getPrivate())));
        KeyStore store = KeyStore.getInstance("PKCS12");
        store.load(null, null);
        store.setKeyEntry("server", keys.getPrivate(), new char[0], new X509Certificate[]{certificate});
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(store, new char[0]);
        serverTls = SSLContext.getInstance("TLS");
        serverTls.init(kmf.getKeyManagers(), null, null);

        https = HttpsServer.create(new InetSocketAddress(loopback, 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(serverTls));
        https.createContext("/idocr-dataquery/query/signpass.do", handler(this::query));
        https.createContext("/scp/auth", handler(this::auth));
        https.createContext("/travel/first", handler(this::travelFirst));
        https.createContext("/travel/business", handler(this::travelBusiness));
        https.start();
        Thread acceptor = new Thread(this::accept, "eid-cloud");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public int tcpPort() {
        return tcp.getLocalPort();
    }

    public int httpsPort() {
        return https.getAddress().getPort();
    }

    /** A socket factory that trusts this server's certificate, for the client side of a run. */
    public SSLSocketFactory clientSocketFactory() throws Exception {
        KeyStore store = KeyStore.getInstance("PKCS12");
        store.load(null, null);
        store.setCertificateEntry("eid-cloud", certificate);
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(store);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, tmf.getTrustManagers(), null);
        return context.getSocketFactory();
    }

    /**
     * What the wallet app tells the server after its user confirmed a request the reader opened it
     * with (its wallet:// uri): the eID code request of a web EC, or the signing of its sign request.
     */
    public void walletReply(String uri) {
        String query = uri.substring(uri.indexOf('?') + 1);
        for (WebEc ec : webEcs.values()) {
            if (query.endsWith("&request=" + ec.code)) {
                // With business data the code reply completes the EC; without, a signing follows.
                ec.codeConfirmed = true;
                ec.signature = ec.extra ? sha256(ec.code) : null;
            } else if (ec.signRequest != null && query.endsWith("&sign=" + ec.signRequest)) {
                ec.signature = sha256(ec.signRequest);
            }
        }
    }

    @Override
    public void close() {
        try {
            tcp.close();
        } catch (Exception e) {
            // already closed
        }
        https.stop(0);
    }

    private void accept() {
        while (!tcp.isClosed()) {
            try {
                final Socket socket = tcp.accept();
                Thread connection = new Thread(() -> serve(socket), "eid-cloud-link");
                connection.setDaemon(true);
                connection.start();
            } catch (Exception e) {
                return;
            }
        }
    }

    /** One reader connection: frames in, replies out, until the reader or the server closes it. */
    private void serve(Socket socket) {
        String session = "";
        String reqId = "";
        boolean carrierNext = false;
        WebEc webEc = null;
        StringBuilder upload = new StringBuilder();
        try (Socket s = socket) {
            DataInputStream in = new DataInputStream(s.getInputStream());
            DataOutputStream out = new DataOutputStream(s.getOutputStream());
            while (true) {
                char kind = (char) in.readByte();
                byte[] payload = new byte[in.readInt()];
                in.readFully(payload);
                String text = new String(payload, StandardCharsets.ISO_8859_1);
                byte[] reply;
                if (kind == 'O') {
                    String[] fields = text.split(";");
                    session = fields[4];
                    reqId = fields[1];
                    reply = appIds.contains(fields[0]) ? OK : hex(REFUSED);
                } else if (kind == 'R' || kind == 'H') {
                    received.add(text);
                    reply = OK;
                } else if (payload.length > 17 && payload[0] == 4) {
                    // A frame of the reader's business data: the session key, then its fields.
                    sessionKey = Arrays.copyOfRange(payload, 1, 17);
                    carrierNext = kind == 'S';
                    reply = hex(REFUSED);
                    for (String appId : appIds) {
                        reply = text.contains(appId) ? OK : reply;
                    }
                } else if (kind == 'T' && payload.length == 4 && text.startsWith("\u00ff\u00ff\u00ff")) {
                    int index = payload[3];
                    reply = encrypt(webEc != null && index >= 1 && index <= 3
                            ? webEc.code.substring((index - 1) * 20, index * 20) : "F22003");
                } else if (kind == 'T' && session.equals("42")) {
                    reply = encrypt(eidSign(reqId, decrypt(payload)));
                } else if (kind == 'T') {
                    webEc = webEc(decrypt(payload));
                    reply = encrypt(webEc == null ? "F22003" : "00000003" + webEc.code.length());
                } else if (carrierNext) {
                    // The phone eID's carrier id after a verify frame.
                    carrierNext = false;
                    reply = encrypt(carriers.contains(decrypt(payload))
                            ? "ffffff000c8600900021fefe" : REFUSED);
                } else {
                    // A piece of travel data; it is complete once it reads as JSON.
                    upload.append(decrypt(payload));
                    reply = OK;
                    try {
                        received.add(new JSONObject(upload.toString()).toString());
                        upload.setLength(0);
                    } catch (JSONException e) {
                        // more pieces follow
                    }
                }
                out.writeInt(reply.length);
                out.write(reply);
                out.flush();
            }
        } catch (Exception e) {
            // the reader closed the link, or sent what the server cannot read
        }
    }

    /** A web-EC request "serial;packet;display[;extra]": its eID code goes out in three pieces. */
    private WebEc webEc(String request) {
        String[] fields = request.split(";", -1);
        if (fields.length < 3) {
            return null;
        }
        WebEc ec = new WebEc();
        ec.code = "ec" + sha256(request).substring(0, 58);
        ec.extra = fields.length > 3;
        webEcs.put(fields[0], ec);
        return ec;
    }

    /** An eID-sign request: the packet to sign when its eID info names a known carrier. */
    private String eidSign(String reqId, String request) {
        String[] fields = request.split(";", -1);
        if (fields.length < 7) {
            return "F22003";
        }
        String info = new String(Base64.getDecoder().decode(fields[2]), StandardCharsets.UTF_8);
        if (!carriers.contains(info.split(";")[0])) {
            return REFUSED;
        }
        return "sign:" + reqId + ":" + sha256(fields[0]);
    }

    private String query(String body) throws Exception {
        JSONObject request = new JSONObject(body);
        WebEc ec = webEcs.get(request.getString("serialNumber"));
        JSONObject answer = new JSONObject().put("result", ec == null ? "N" : "Y");
        if (ec == null) {
            return answer.put("msg", REFUSED).toString();
        }
        if (request.getString("queryType").equals("SignPass")) {
            // The sign request exists once the wallet confirmed the eID code request.
            if (ec.signRequest == null && ec.codeConfirmed) {
                ec.signRequest = "sr" + sha256(ec.code).substring(0, 30);
            }
            return answer.put("msg", ec.signRequest == null ? "" : ec.signRequest).toString();
        }
        return answer.put("msg", ec.signature == null ? "" : ec.signature).toString();
    }

    private String auth(String body) throws Exception {
        return new JSONObject().put("result", appIds.contains(new JSONObject(body).getString("appid"))
                ? "00" : "01").toString();
    }

    private String travelFirst(String body) throws Exception {
        String first = new JSONObject(body).getString("first_data");
        for (String appId : appIds) {
            if (first.contains(HexFormat.of().withUpperCase().formatHex(appId.getBytes(StandardCharsets.UTF_8)))) {
                String token = sha256(first).substring(0, 32);
                travelKeys.put(token, hex(first.substring(2, 34)));
                return new JSONObject().put("result", "00").put("result_detail", "000000").put("token", token).toString();
            }
        }
        return new JSONObject().put("result", "01").put("result_detail", REFUSED).toString();
    }

    private String travelBusiness(String body) throws Exception {
        JSONObject request = new JSONObject(body);
        byte[] key = travelKeys.remove(request.getString("token"));
        if (key == null) {
            return new JSONObject().put("result", "01").put("result_detail", "F22003").toString();
        }
        JSONObject read = new JSONObject(new String(sm4(false, key, hex(request.getString("business_data"))),
                StandardCharsets.UTF_8));
        received.add(read.toString());
        byte[] dg1 = Base64.getMimeDecoder().decode(read.getString("dg1_str"));
        SODFile sod = new SODFile(new ByteArrayInputStream(Base64.getMimeDecoder().decode(read.getString("sod_str"))));
        boolean signed = Arrays.equals(sod.getDataGroupHashes().get(1),
                MessageDigest.getInstance(sod.getDigestAlgorithm()).digest(dg1));
        MRZInfo mrz = new DG1File(new ByteArrayInputStream(dg1)).getMRZInfo();
        JSONObject identity = new JSONObject().put("idnum", mrz.getDocumentNumber())
                .put("enName", mrz.getPrimaryIdentifier() + " " + mrz.getSecondaryIdentifier().trim())
                .put("birthDate", mrz.getDateOfBirth()).put("endTime", mrz.getDateOfExpiry())
                .put("checkMRTD", new JSONObject().put("result_data", signed ? "00" : "01"));
        String reqId = read.getString("reqID");
        travelReads.add(reqId.substring(read.getString("cid").length()));
        return new JSONObject().put("result", "00")
                .put("reqid", HexFormat.of().formatHex(sm4(true, key, reqId.getBytes(StandardCharsets.UTF_8))))
                .put("resultInfo", HexFormat.of().formatHex(sm4(true, key, identity.toString().getBytes(StandardCharsets.UTF_8))))
                .toString();
    }

    private interface Answer {
        String answer(String body) throws Exception;
    }

    private static HttpHandler handler(final Answer answer) {
        return (HttpExchange exchange) -> {
            byte[] bytes;
            try {
                bytes = answer.answer(new String(exchange.getRequestBody().readAllBytes(),
                        StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
            } catch (Exception e) {
                bytes = new byte[0];
            }
            exchange.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        };
    }

    private String decrypt(byte[] data) throws Exception {
        return new String(sm4(false, sessionKey, data), StandardCharsets.UTF_8);
    }

    private byte[] encrypt(String text) throws Exception {
        return sm4(true, sessionKey, text.getBytes(StandardCharsets.UTF_8));
    }

    private static byte[] sm4(boolean encrypt, byte[] key, byte[] data) throws Exception {
        PaddedBufferedBlockCipher cipher = new PaddedBufferedBlockCipher(new SM4Engine(), new PKCS7Padding());
        cipher.init(encrypt, new KeyParameter(key));
        byte[] out = new byte[cipher.getOutputSize(data.length)];
        int n = cipher.processBytes(data, 0, data.length, out, 0);
        n += cipher.doFinal(out, n);
        return Arrays.copyOf(out, n);
    }

    private static byte[] hex(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    private static String sha256(String text) {
        try {
            return String.format("%064x", new BigInteger(1,
                    MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
