/*
 * Blocks on the calling thread for one HTTPS POST per call, then answers through the HttpCallback.
 */
package com.valnoto.idocr.eid;

import com.valnoto.idocr.sdk.bean.BusinessDataBean;
import com.valnoto.idocr.sdk.bean.TravelFirstBean;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Posts the travel-document records as JSON to the eID server (SdkConfig.serverHost, on the port
 * given to setHttpReadTravelPort) and answers on the calling thread, which is the read's worker.
 */
public class BusinessDataClient {
    /** The HTTP port of the travel read, set through EidLinkSE.setHttpReadTravelPort. */
    public static int port = 0;

    public static void send(TravelFirstBean bean, HttpCallback callback) {
        post("/travel/first", bean.toString(), callback);
    }

    public static void submit(BusinessDataBean bean, HttpCallback callback) {
        post("/travel/business", bean.toString(), callback);
    }

    private static void post(String path, String json, HttpCallback callback) {
        // The URL is rebuilt on every call, so changes to serverHost or port apply to the next
        // post.
        String url = "https://" + SdkConfig.serverHost + ":" + port + path;
        String body;
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(20000);
            conn.setReadTimeout(20000);
            conn.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(json.getBytes("UTF-8"));
            }
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            // getInputStream throws for an HTTP error status, so such replies also end in the
            // catch below.
            try (InputStream in = conn.getInputStream()) {
                byte[] chunk = new byte[4096];
                int n;
                while ((n = in.read(chunk)) != -1) {
                    buffer.write(chunk, 0, n);
                }
            }
            // Decoding only after all chunks are buffered keeps a UTF-8 character that is split
            // across two 4096-byte reads whole.
            body = buffer.toString("UTF-8");
        } catch (Exception e) {
            AppLog.logError(e);
            // Any failure, from a bad host to a timeout, is reported as the text -20004.
            callback.onFailure("-20004");
            return;
        }
        // Outside the try, so an exception from the callback is not reported again as onFailure;
        // the URL serves as the tag.
        callback.onSuccess(url, body);
    }
}
