// Stand-in for the face SDK's POST request with a JSON body (wehttp2), sent with OkHttp.
package com.tencent.cloud.huiyansdkface.wehttp2;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.tencent.cloud.huiyansdkface.normal.net.BaseParam;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class BodyReq extends WeReq {
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private final WeConfig config;
    private final String url;
    private String json = "";
    private long connectTimeoutMs;
    private int callTimeoutMs;

    BodyReq(WeConfig config, String url) {
        this.config = config;
        this.url = url;
    }

    /** The body is the param's own toJson. */
    public BodyReq body(BaseParam param) {
        json = param.toJson();
        return this;
    }

    /** The body is the object's fields as JSON. */
    public BodyReq bodyJson(Object object) {
        json = new Gson().toJson(object);
        return this;
    }

    /** Limits connecting only (0: the client's setting). */
    public BodyReq connectTimeoutInMillis(long millis) {
        connectTimeoutMs = millis;
        return this;
    }

    /** Limits the whole call: connect, send and read (0: no limit). */
    public BodyReq callTimeoutInMillis(int millis) {
        callTimeoutMs = millis;
        return this;
    }

    public <T> void execute(final Callback<T> callback) {
        callback.onStart(this);
        final String target = config.resolve(url);
        HttpUrl httpUrl = HttpUrl.parse(target);
        if (httpUrl == null) {
            deliverFailure(callback, ErrType.LOCAL, -1, "bad url: " + target, new IOException("bad url: " + target));
            return;
        }
        OkHttpClient.Builder builder = config.client().newBuilder();
        if (connectTimeoutMs > 0) {
            builder.connectTimeout(connectTimeoutMs, TimeUnit.MILLISECONDS);
        }
        if (callTimeoutMs > 0) {
            builder.callTimeout(callTimeoutMs, TimeUnit.MILLISECONDS);
        }
        Request request = new Request.Builder().url(httpUrl).post(RequestBody.create(JSON, json == null ? "" : json)).build();
        builder.build().newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliverFailure(callback, ErrType.NETWORK, -1, e.getMessage(), e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (!response.isSuccessful()) {
                        deliverFailure(callback, ErrType.HTTP, response.code(), response.message(), null);
                        return;
                    }
                    String text = response.body() == null ? "" : response.body().string();
                    final T result = parse(text, callback);
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                callback.onSuccess(BodyReq.this, result);
                            } finally {
                                callback.onFinish();
                            }
                        }
                    });
                } catch (IOException e) {
                    deliverFailure(callback, ErrType.NETWORK, -1, e.getMessage(), e);
                } catch (JsonParseException e) {
                    deliverFailure(callback, ErrType.LOCAL, -1, "unreadable reply: " + e.getMessage(), new IOException(e));
                } finally {
                    response.close();
                }
            }
        });
    }

    private <T> void deliverFailure(final Callback<T> callback, final ErrType type, final int code,
                                    final String msg, final IOException e) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    callback.onFailed(BodyReq.this, type, code, msg, e);
                } finally {
                    callback.onFinish();
                }
            }
        });
    }

    @SuppressWarnings("unchecked")
    private static <T> T parse(String text, Callback<T> callback) {
        Type type = resultType(callback.getClass());
        if (type == String.class) {
            return (T) text;
        }
        return text.isEmpty() ? null : (T) new Gson().fromJson(text, type);
    }

    /** The T of the Callback<T> the callback's class implements; String when it names none. */
    private static Type resultType(Class<?> cls) {
        for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
            for (Type t : c.getGenericInterfaces()) {
                if (t instanceof ParameterizedType && ((ParameterizedType) t).getRawType() == Callback.class) {
                    Type arg = ((ParameterizedType) t).getActualTypeArguments()[0];
                    return arg instanceof Class || arg instanceof ParameterizedType ? arg : String.class;
                }
            }
        }
        return String.class;
    }
}
