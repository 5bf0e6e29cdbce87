// Stand-in for the face SDK's HTTP logging interceptor (wehttp2): at level BODY it logs each
// request and reply line with its body.
package com.tencent.cloud.huiyansdkface.wehttp2;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonParser;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okio.Buffer;

public class WeLog implements Interceptor {
    public enum Level {
        NONE, BODY
    }

    public interface Logger {
        void log(String message);
    }

    public static class Builder {
        Level level = Level.NONE;
        boolean prettyLog;
        boolean cutLongStr;
        boolean logWithTag;
        Logger logger;

        public Builder setLevel(Level level) {
            this.level = level;
            return this;
        }

        /** JSON bodies are logged indented. */
        public Builder setPrettyLog(boolean prettyLog) {
            this.prettyLog = prettyLog;
            return this;
        }

        /** Messages longer than 3000 characters are logged in pieces. */
        public Builder setCutLongStr(boolean cutLongStr) {
            this.cutLongStr = cutLongStr;
            return this;
        }

        public Builder setLogger(Logger logger) {
            this.logger = logger;
            return this;
        }

        /** Each line starts with the request's method and path. */
        public Builder setLogWithTag(boolean logWithTag) {
            this.logWithTag = logWithTag;
            return this;
        }
    }

    private static final int PIECE = 3000;
    private final Builder builder;

    WeLog(Builder builder) {
        this.builder = builder;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        if (builder.level != Level.BODY || builder.logger == null) {
            return chain.proceed(request);
        }
        String tag = builder.logWithTag ? "[" + request.method() + " " + request.url().encodedPath() + "] " : "";
        String body = "";
        if (request.body() != null) {
            Buffer buffer = new Buffer();
            request.body().writeTo(buffer);
            body = buffer.readUtf8();
        }
        log(tag, "--> " + request.method() + " " + request.url() + "\n" + pretty(body));
        long start = System.nanoTime();
        Response response;
        try {
            response = chain.proceed(request);
        } catch (IOException e) {
            log(tag, "<-- HTTP FAILED: " + e);
            throw e;
        }
        long ms = (System.nanoTime() - start) / 1000000L;
        String reply = response.peekBody(1024 * 1024).string();
        log(tag, "<-- " + response.code() + " " + request.url() + " (" + ms + "ms)\n" + pretty(reply));
        return response;
    }

    private String pretty(String body) {
        if (!builder.prettyLog || body.isEmpty()) {
            return body;
        }
        try {
            return new GsonBuilder().setPrettyPrinting().create().toJson(JsonParser.parseString(body));
        } catch (RuntimeException e) {
            return body;
        }
    }

    private void log(String tag, String message) {
        if (!builder.cutLongStr || message.length() <= PIECE) {
            builder.logger.log(tag + message);
            return;
        }
        for (int i = 0; i < message.length(); i += PIECE) {
            builder.logger.log(tag + message.substring(i, Math.min(message.length(), i + PIECE)));
        }
    }
}
