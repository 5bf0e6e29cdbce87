// Stand-in for the identity service's NFC verification server that the NFC identity SDK
// (com.tencent.cloud.huiyansdknfc) logs in to and uploads to, on 127.0.0.1. It speaks the SDK's
// wire format: a request body {"encryptedAESKey", "requestBody"} holds a 16-character AES key
// wrapped with this server's RSA key (OAEP, SHA-256) and the JSON encrypted with AES-GCM under it
// (Base64 of a 12-byte IV and the ciphertext with its tag); a reply {"code","msg","bizSeqNo",
// "enMsg"} carries the answer as hex of the same AES-GCM layout under the request's key. The
// consent upload is plain JSON. The server makes its own key pair; the app takes the public key
// from WbCloudNfcConfig.setServerPublicKey.
//
// It keeps the orders it has seen. Login (api/idap/nfcLogin) opens an order, or refuses one
// whose body and query differ, a finished one or another user's; it names the eID read server
// and asks for consent (needAuth "1") when the app requires it and the user has not consented
// to that app yet. The result upload (/api/server/nfcresultupload) answers a successful read when
// the eID read server completed a read under the uploaded request id, and then finishes the
// order; a failed read is answered as one. The consent upload (/api/server/nfcauthupload) records
// the consent of the order's user.
package localserver;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.security.spec.MGF1ParameterSpec;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.OAEPParameterSpec;
import javax.crypto.spec.PSource;
import javax.crypto.spec.SecretKeySpec;

public final class KycNfcServer implements Closeable {
    /** The eID service account the server reads cards under, and that service's environment. */
    private static final String EID_APP_ID = "KYCREAD";
    private static final String EID_ENV_CODE = "26814";

    /** Each request as "path plain-body", in arrival order. */
    public final List<String> requests = new CopyOnWriteArrayList<>();

    private final EidReadServer eid;
    /** When set, the eID cloud of travel reads: the login names it, and its reads are accepted. */
    public EidCloudServer cloud;
    private final KeyPair keys;
    private final HttpServer server;
    private final SecureRandom random = new SecureRandom();
    private final AtomicInteger sequence = new AtomicInteger();
    private final Map<String, Order> orders = new ConcurrentHashMap<>();
    private final Set<String> consentApps = ConcurrentHashMap.newKeySet();
    private final Set<String> consents = ConcurrentHashMap.newKeySet();
    private volatile int dropping;

    private static final class Order {
        String appId;
        String userId;
        String ocrCertId;
        String bizSeqNo;
        boolean finished;
    }

    public KycNfcServer(EidReadServer eid) throws IOException, GeneralSecurityException {
        this.eid = eid;
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        keys = generator.generateKeyPair();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Base64 of the X.509 encoding of the server's RSA public key. */
    public String publicKey() {
        return Base64.getEncoder().encodeToString(keys.getPublic().getEncoded());
    }

    /** The app's users must consent to it before their first read. */
    public void requireConsent(String appId) {
        consentApps.add(appId);
    }

    /**
     * The next count requests lose their connection without an answer, as on a network failure
     * (Integer.MAX_VALUE: the server is unreachable until this is set back to 0).
     */
    public void dropRequests(int count) {
        dropping = count;
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        if (dropping > 0) {
            if (dropping != Integer.MAX_VALUE) {
                dropping--;
            }
            exchange.close();
            return;
        }
        String path = exchange.getRequestURI().getRawPath();
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, Object> reply;
        try {
            if (path.endsWith("/nfcauthupload")) {
                requests.add(path + " " + body);
                reply = consent(query, JsonParser.parseString(body).getAsJsonObject());
            } else {
                JsonObject sealed = JsonParser.parseString(body).getAsJsonObject();
                byte[] key = unwrap(sealed.get("encryptedAESKey").getAsString());
                String plain = new String(aes(Cipher.DECRYPT_MODE, key,
                        Base64.getDecoder().decode(sealed.get("requestBody").getAsString())), StandardCharsets.UTF_8);
                requests.add(path + " " + plain);
                JsonObject request = JsonParser.parseString(plain).getAsJsonObject();
                Map<String, Object> answer = path.endsWith("/nfcLogin") ? login(query, request)
                        : path.endsWith("/nfcresultupload") ? upload(query, request) : answer("400404", "接口不存在");
                reply = answer;
                if (!String.valueOf(answer.get("code")).startsWith("400")) {
                    reply = answer(String.valueOf(answer.get("code")), String.valueOf(answer.get("msg")));
                    reply.put("bizSeqNo", answer.get("bizSeqNo"));
                    reply.put("enMsg", hex(aes(Cipher.ENCRYPT_MODE, key,
                            new Gson().toJson(answer).getBytes(StandardCharsets.UTF_8))));
                }
            }
        } catch (RuntimeException | GeneralSecurityException e) {
            reply = answer("400400", "请求无法解析");
        }
        byte[] bytes = new Gson().toJson(reply).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Map<String, Object> login(Map<String, String> query, JsonObject request) {
        String orderNo = text(request, "orderNo");
        String appId = query.get("app_id");
        String userId = query.get("user_id");
        if (empty(appId) || empty(userId) || empty(query.get("sign")) || empty(query.get("nonce"))
                || empty(orderNo) || empty(text(request, "ocrCertId")) || empty(text(request, "deviceInfo"))) {
            return answer("66660001", "参数错误");
        }
        if (!orderNo.equals(query.get("Tag_orderNo"))) {
            return answer("66660002", "订单号不一致");
        }
        Order order = orders.computeIfAbsent(orderNo, k -> {
            Order o = new Order();
            o.appId = appId;
            o.userId = userId;
            o.bizSeqNo = "NFC" + String.format("%06d", sequence.incrementAndGet()) + orderNo;
            return o;
        });
        if (!order.appId.equals(appId) || !order.userId.equals(userId)) {
            return answer("66660004", "订单不属于该用户");
        }
        if (order.finished) {
            return answer("66660003", "订单已完成，请勿重复识别");
        }
        order.ocrCertId = text(request, "ocrCertId");
        Map<String, Object> answer = answer("0", "成功");
        answer.put("bizSeqNo", order.bizSeqNo);
        answer.put("needAuth", consentApps.contains(appId) && !consents.contains(appId + "/" + userId) ? "1" : "0");
        answer.put("authProtocolVersion", "1");
        answer.put("protocolName", "身份证NFC识别授权协议");
        answer.put("protocolCorpName", "本地核验服务");
        byte[] token = new byte[16];
        random.nextBytes(token);
        answer.put("csrfToken", hex(token));
        Map<String, Object> jlParam = new LinkedHashMap<>();
        jlParam.put("nfcAppId", EID_APP_ID);
        jlParam.put("nfcServiceIp", "127.0.0.1");
        jlParam.put("nfcServicePort", String.valueOf(cloud != null ? cloud.httpsPort() : eid.port()));
        jlParam.put("envCode", EID_ENV_CODE);
        jlParam.put("mode", "1");
        jlParam.put("cardType", "1");
        answer.put("jlParam", jlParam);
        return answer;
    }

    private Map<String, Object> upload(Map<String, String> query, JsonObject request) {
        Order order = orders.get(String.valueOf(query.get("order_no")));
        if (order == null) {
            return answer("400101", "订单不存在");
        }
        if (order.finished) {
            return answer("400102", "订单已完成");
        }
        Map<String, Object> answer = answer("0", "成功");
        answer.put("bizSeqNo", order.bizSeqNo);
        answer.put("orderNo", query.get("order_no"));
        if (!order.userId.equals(text(request, "userId")) || !String.valueOf(order.ocrCertId).equals(text(request, "ocrCertId"))) {
            answer.put("resultCode", "66660004");
            answer.put("resultMsg", "订单信息不一致");
        } else if (!"0".equals(text(request, "nfcCode"))) {
            answer.put("resultCode", "66660010");
            answer.put("resultMsg", "读卡失败(" + text(request, "nfcCode") + ")");
        } else if (eid.record(text(request, "reqId")) == null
                && (cloud == null || !cloud.travelReads.contains(text(request, "reqId")))) {
            answer.put("resultCode", "66660011");
            answer.put("resultMsg", "未找到读卡记录");
        } else {
            order.finished = true;
            answer.put("resultCode", "0");
            answer.put("resultMsg", "识别成功");
        }
        return answer;
    }

    private Map<String, Object> consent(Map<String, String> query, JsonObject request) {
        Order order = orders.get(String.valueOf(query.get("order_no")));
        if (order == null || order.finished) {
            return answer("400101", "订单不存在");
        }
        if (!order.appId.equals(query.get("app_id")) || !order.userId.equals(text(request, "userId"))) {
            return answer("66660004", "订单不属于该用户");
        }
        consents.add(order.appId + "/" + order.userId);
        Map<String, Object> answer = answer("0", "成功");
        answer.put("bizSeqNo", order.bizSeqNo);
        return answer;
    }

    private static Map<String, Object> answer(String code, String msg) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("code", code);
        answer.put("msg", msg);
        return answer;
    }

    private static String text(JsonObject object, String name) {
        return object.has(name) && !object.get(name).isJsonNull() ? object.get(name).getAsString() : null;
    }

    private static boolean empty(String value) {
        return value == null || value.isEmpty();
    }

    /** The query as sent: values are taken as they stand, without URL decoding. */
    private static Map<String, String> query(String raw) {
        Map<String, String> values = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                values.put(eq < 0 ? pair : pair.substring(0, eq), eq < 0 ? "" : pair.substring(eq + 1));
            }
        }
        return values;
    }

    private byte[] unwrap(String wrapped) throws GeneralSecurityException {
        Cipher rsa = Cipher.getInstance("RSA/ECB/OAEPPadding");
        rsa.init(Cipher.DECRYPT_MODE, keys.getPrivate(), new OAEPParameterSpec("SHA-256", "MGF1",
                MGF1ParameterSpec.SHA256, PSource.PSpecified.DEFAULT));
        return rsa.doFinal(Base64.getDecoder().decode(wrapped));
    }

    /** AES-GCM with a 128-bit tag; the data is a 12-byte IV followed by the ciphertext. */
    private byte[] aes(int mode, byte[] key, byte[] data) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        SecretKeySpec spec = new SecretKeySpec(key, "AES");
        if (mode == Cipher.DECRYPT_MODE) {
            cipher.init(mode, spec, new GCMParameterSpec(128, data, 0, 12));
            return cipher.doFinal(data, 12, data.length - 12);
        }
        byte[] iv = new byte[12];
        random.nextBytes(iv);
        cipher.init(mode, spec, new GCMParameterSpec(128, iv));
        byte[] sealed = cipher.doFinal(data);
        byte[] out = Arrays.copyOf(iv, 12 + sealed.length);
        System.arraycopy(sealed, 0, out, 12, sealed.length);
        return out;
    }

    private static String hex(byte[] bytes) {
        StringBuilder text = new StringBuilder();
        for (byte b : bytes) {
            text.append(String.format("%02x", b));
        }
        return text.toString();
    }
}
