/*
 * Runs a throwaway HTTP server on the loopback address with a fresh RSA-2048 key pair, and speaks
 * the SDK's encrypted request format. Tests pass url() and publicKey() to the SDK's config. For
 * each POST, the handler unwraps the AES key with the private key, decrypts requestBody under that
 * key, records "path body" in requests, and returns whatever the test's Reply builds. A Reply can
 * call seal to encrypt its enMsg under the same per-request key. Each test must call stop, because
 * the server runs until stopped.
 */
package com.tencent.cloud.huiyansdknfc;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.spec.MGF1ParameterSpec;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Cipher;
import javax.crypto.spec.OAEPParameterSpec;
import javax.crypto.spec.PSource;

/**
 * A server on 127.0.0.1 for the tests that speaks the SDK's wire format: it unwraps each
 * request's AES key with its private key, records the path and the decrypted body, and answers
 * what the test's Reply says.
 */
final class LocalKycServer {
    /**
     * Receives the unwrapped AES key along with the path and decrypted body, so the answer can be
     * sealed under the key the client sent.
     */
    interface Reply {
        String answer(String path, String plainBody, String aesKey) throws Exception;
    }

    /**
     * Is a copy-on-write list because the handler appends on the server's dispatcher thread while
     * the test thread reads it.
     */
    final List<String> requests = new CopyOnWriteArrayList<>();
    private final KeyPair keys;
    private final HttpServer server;

    LocalKycServer(final Reply reply) throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        keys = generator.generateKeyPair();
        // Port 0 lets the system pick a free port, which url() reads back. A backlog of 0 means
        // the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String answer;
            try {
                JsonObject body = JsonParser.parseString(new String(exchange.getRequestBody().readAllBytes(),
                        StandardCharsets.UTF_8)).getAsJsonObject();
                // The key is handled as a UTF-8 string. Its getBytes() result is the AES key for
                // both decrypt here and seal.
                String key = unwrap(body.get("encryptedAESKey").getAsString());
                String plain = new String(AesCipher.decrypt(Base64.getDecoder().decode(
                        body.get("requestBody").getAsString()), key.getBytes()), StandardCharsets.UTF_8);
                String path = exchange.getRequestURI().toString();
                requests.add(path + " " + plain);
                answer = reply.answer(path, plain, key);
            } catch (Exception e) {
                answer = "{\"code\":\"bad request\"}";
            }
            byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
            // The length is the UTF-8 byte count, not the character count, which differs for the
            // Chinese messages the tests send.
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
    }

    String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    String publicKey() {
        return Base64.getEncoder().encodeToString(keys.getPublic().getEncoded());
    }

    void stop() {
        server.stop(0);
    }

    /** The reply's enMsg: json encrypted under the request's key, in hex. */
    static String seal(String json, String key) throws GeneralSecurityException {
        // Lower-case hex, two digits per byte, so a byte 0x0a becomes "0a" and the output is twice
        // the ciphertext length.
        StringBuilder hex = new StringBuilder();
        for (byte b : AesCipher.encrypt(json.getBytes(StandardCharsets.UTF_8), key.getBytes())) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private String unwrap(String wrapped) throws GeneralSecurityException {
        // The OAEP parameters are given explicitly as SHA-256 for both the digest and MGF1. Only a
        // key wrapped with those same parameters unwraps.
        Cipher rsa = Cipher.getInstance("RSA/ECB/OAEPPadding");
        rsa.init(Cipher.DECRYPT_MODE, keys.getPrivate(), new OAEPParameterSpec("SHA-256", "MGF1",
                MGF1ParameterSpec.SHA256, PSource.PSpecified.DEFAULT));
        return new String(rsa.doFinal(Base64.getDecoder().decode(wrapped)), StandardCharsets.UTF_8);
    }
}
