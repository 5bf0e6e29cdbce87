/*
 * Implements twelve callback interfaces in one final class that holds a variant number and a
 * target object, both fixed by the constructor. Methods that serve several roles switch on variant
 * and cast target to the type that role expects. applyToOutput, onSurfaceRequested, get,
 * postRequest, onMethodCall and apply(key) ignore variant and only cast target. postRequest gzips
 * a JSON log batch, posts it over HttpURLConnection and turns the reply into an HttpResponse
 * holding a status, a redirect URL and a wait time. onMethodCall serves four platform-channel
 * methods that check the configured app id and the caller's arguments before calling IWXAPI, and
 * it refuses new authorization work while RewardFlow.pendingRequest is set.
 */
package transport.backend;

import analytics.EventTime;
import analytics.PlaybackListener;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.util.Size;
import android.view.Surface;

import backend.HttpRequest;
import backend.Logging;

import callbacks.MessageCallback;

import camera.SurfaceProvider;
import camera.SurfaceRequest;

import captions.CaptionReader;

import io.flutter.plugin.common.MethodChannel.Result;

import kotlin.jvm.internal.Intrinsics;

import com.caltetro.wedo.R;
import com.caltetro.wedo.rewards.PendingRequest;
import com.caltetro.wedo.rewards.PendingRewardFinisher;
import com.caltetro.wedo.rewards.RewardFlow;

import com.tencent.mm.opensdk.modelbiz.WXOpenBusinessView;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import decoder.DecoderCounters;

import deferred.Deferred;

import encoders.EncodingException;

import encoding.EncoderHolder;

import errors.ErrorCode;

import events.ListenerEvent;

import extractor.ByteData;
import extractor.SampleConsumer;

import futures.CancelableTask;

import http.HttpResponse;

import intents.IntentTask;
import intents.WakefulIntents;

import io.flutter.view.TextureRegistry;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledFuture;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import json.JsonDataEncoder;
import json.JsonValueWriter;

import listeners.ValueListener;

import lookup.Resolver;

import mapping.Mapper;

import media.MediaData;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel.MethodCallHandler;
import io.flutter.plugin.common.MethodChannel.Result;

import org.apache.commons.io.IOUtils;
import org.apache.commons.io.function.IOFunction;
import org.apache.commons.io.function.IOSupplier;
import org.apache.commons.io.function.IOTriFunction;
import org.apache.commons.io.output.ThresholdingOutputStream;
import org.apache.commons.io.output.UnsynchronizedByteArrayOutputStream;

import position.PositionCallback;

import preview.SurfaceCallback;

import reader.SeiReader;

import syrano.ObjectAllocator;
import com.google.gson.internal.ObjectConstructor;

import com.google.gson.internal.reflect.ReflectionHelper;

import requests.LogBatch;
import requests.LogResponse;

import timeout.TimeoutTask;

import source.LoadInfo;

import streams.StreamHandle;

import kotlin.text.StringsKt;

import surface.SurfaceReleaser;

import tasks.CompleteListener;
import tasks.FailureListener;
import tasks.SuccessListener;
import tasks.Task;

import transport.TransportBackend;

import video.VideoSize;

/**
 * Shared implementation of many small callbacks; {@code variant} selects the behaviour.
 */
public final class Callbacks implements FailureListener, SuccessListener, SampleConsumer, CompleteListener, ListenerEvent,
        Mapper, ObjectConstructor, MethodCallHandler, SurfaceProvider, IOSupplier, IOTriFunction, IOFunction {
    /**
     * Chosen by the caller at construction and never changed. Each switch below maps it to a role,
     * and any value a switch does not name falls to that switch's default branch.
     */
    public final int variant;
    /**
     * Cast in every method to the type the role expects, so a variant paired with the wrong kind
     * of target fails with ClassCastException when the callback runs.
     */
    public final Object target;

    /**
     * Fixes the variant at 4 with the media data as target. invoke has no case 4, so this instance
     * takes invoke's default branch, which copies dataType into the listener.
     */
    public Callbacks(EventTime eventTime, LoadInfo loadInfo, MediaData mediaData, IOException error, boolean wasCanceled) {
        variant = 4;
        target = mediaData;
    }

    @Override
    public void onFailure(Exception exception) {
        // Variant 1 reports a position error to a PositionCallback; every other variant passes a
        // text message to a MessageCallback target.
        switch (variant) {
            case 1:
                {
                    PositionCallback callback = (PositionCallback) target;
                    Log.e("Geolocator", "Error trying to get last the last known GPS location");
                    callback.onError(ErrorCode.errorWhileAcquiringPosition);
                    return;
                }
            default:
                {
                    MessageCallback callback = (MessageCallback) target;
                    // Prefers the localized message and falls back to toString when it is null, so
                    // the callback gets a non-null string; for example, a bare new IOException()
                    // yields "java.io.IOException".
                    String localizedMessage = exception.getLocalizedMessage();
                    callback.invoke(localizedMessage == null ? exception.toString() : localizedMessage);
                    return;
                }
        }
    }

    @Override
    public void invoke(Object listener) {
        // Variant 2 records the latest video size and variant 3 accumulates decoder counters.
        // Every other variant, including 4 from the five-argument constructor, records the data
        // type of the failed media.
        switch (variant) {
            case 2:
                {
                    VideoSize videoSize = (VideoSize) target;
                    ((PlaybackListener) listener).videoSize = videoSize;
                    return;
                }
            case 3:
                {
                    DecoderCounters counters = (DecoderCounters) target;
                    PlaybackListener playbackListener = (PlaybackListener) listener;
                    // Adds rather than overwrites, so totals grow across calls: 2 dropped frames
                    // so far plus a droppedBufferCount of 3 gives 5.
                    playbackListener.droppedFrames += counters.droppedBufferCount;
                    playbackListener.renderedFrames += counters.renderedBufferCount;
                    return;
                }
            default:
                {
                    MediaData mediaData = (MediaData) target;
                    PlaybackListener playbackListener = (PlaybackListener) listener;
                    playbackListener.errorDataType = mediaData.dataType;
                    return;
                }
        }
    }

    @Override
    public Object applyToOutput(Object output) {
        // Ignores variant. The target must be an UnsynchronizedByteArrayOutputStream and the
        // argument a ThresholdingOutputStream, or the casts throw ClassCastException.
        return IOUtils.b((UnsynchronizedByteArrayOutputStream) target, (ThresholdingOutputStream) output);
    }

    @Override
    public void onSurfaceRequested(SurfaceRequest request) {
        // Ignores variant; the target must be a texture-registry SurfaceProducer.
        TextureRegistry.SurfaceProducer producer = (TextureRegistry.SurfaceProducer) target;
        // The callback built from this request is installed on the producer before the size is set
        // or the surface is fetched.
        producer.setCallback(new SurfaceCallback(request));
        Size resolution = request.resolution;
        // The producer is sized to the requested resolution before getSurface is called, so the
        // surface handed over is fetched after the resize.
        producer.setSize(resolution.getWidth(), resolution.getHeight());
        Surface surface = producer.getSurface();
        // Each request creates a new single-thread executor, which is passed along with the
        // surface and a SurfaceReleaser for that surface.
        request.provideSurface(surface, Executors.newSingleThreadExecutor(), new SurfaceReleaser(surface, 2));
    }

    @Override
    public void consume(long timeUs, ByteData data) {
        // Variant 9 goes through CaptionReader.consume and every other variant through
        // consumeUserData; both write into the target SeiReader's outputs.
        switch (variant) {
            case 9:
                CaptionReader.consume(timeUs, data, ((SeiReader) target).outputs);
                return;
            default:
                CaptionReader.consumeUserData(timeUs, data, ((SeiReader) target).outputs);
                return;
        }
    }

    @Override
    public Object get() throws IOException {
        // Ignores variant. Each call opens a fresh stream on the target URL and the caller must
        // close it; a failure to open surfaces as IOException.
        return ((URL) target).openStream();
    }

    @Override
    public void onComplete(Task task) {
        // The task argument is not read, so each variant acts the same whatever the task's
        // outcome.
        switch (variant) {
            case 6:
                // Variant 6 hands the target intent to WakefulIntents.complete.
                WakefulIntents.complete((Intent) target);
                return;
            case 7:
                ((IntentTask) target).completion.setResult(null);
                return;
            case 8:
                {
                    ((ScheduledFuture) target).cancel(false);
                    return;
                }
            default:
                {
                    // Any other variant closes the stream handle.
                    StreamHandle handle = (StreamHandle) target;
                    handle.close();
                    return;
                }
        }
    }

    @Override
    public Object construct() {
        int kind = variant;
        Object value = target;
        // Variant 12 invokes the target Constructor reflectively; all other variants take the
        // allocator path described below.
        switch (kind) {
            case 12:
                {
                    Constructor constructor = (Constructor) value;
                    try {
                        // Constructor.newInstance accepts a null argument array only for a
                        // constructor with zero parameters, so this path works only for
                        // no-argument constructors.
                        return constructor.newInstance((Object[]) null);
                    } catch (InstantiationException e) {
                        throw new RuntimeException("Failed to invoke constructor '" + ReflectionHelper.constructorToString(constructor)
                                + "' with no args", e);
                    } catch (InvocationTargetException e) {
                        // Unwraps the exception thrown by the constructor body, so the
                        // RuntimeException's cause is that exception rather than the reflection
                        // wrapper.
                        throw new RuntimeException("Failed to invoke constructor '" + ReflectionHelper.constructorToString(constructor)
                                + "' with no args", e.getCause());
                    } catch (IllegalAccessException e) {
                        // Access failures get a message of their own, separate from the
                        // constructor-name message used for the other two failures.
                        throw new RuntimeException("Unexpected IllegalAccessException occurred (Gson 2.12.0). Certain ReflectionAccessFilter features require Java >= 9 to work correctly. If you are not using ReflectionAccessFilter, report this to the Gson maintainers.",
                                e);
                    }
                }
            default:
                {
                    // Any other variant allocates the class through ObjectAllocator. Every failure
                    // becomes a RuntimeException that names the type.
                    Class type = (Class) value;
                    try {
                        return ObjectAllocator.INSTANCE.allocateInstance(type);
                    } catch (Exception e) {
                        throw new RuntimeException("Unable to create instance of " + type
                                + ". Registering an InstanceCreator or a TypeAdapter for this type, or adding a no-args constructor may fix this problem.",
                                e);
                    }
                }
        }
    }

    /**
     * Ignores variant; the target must be the TransportBackend that supplies the read timeout and
     * the JSON encoder. The result carries a redirect URL only for 301, 302 and 307, and a wait
     * time only from a 200 body. I/O failures after the body is written, such as in
     * getResponseCode, propagate as IOException.
     */
    public HttpResponse postRequest(HttpRequest request) throws IOException {
        TransportBackend backend = (TransportBackend) target;
        URL url = (URL) request.url;
        String tag = Logging.tagFor("CctTransportBackend");
        // The log line is built only when INFO is loggable for the derived tag.
        if (Log.isLoggable(tag, Log.INFO)) {
            Log.i(tag, String.format("Making request to: %s", url));
        }
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        // The connect timeout is fixed at 30000 ms (30 s), while the read timeout comes from the
        // backend.
        connection.setConnectTimeout(30000);
        connection.setReadTimeout(backend.readTimeout);
        connection.setDoOutput(true);
        // Redirects are not followed, so a 301, 302 or 307 comes back to the caller with the
        // Location header read below.
        connection.setInstanceFollowRedirects(false);
        connection.setRequestMethod("POST");
        connection.setRequestProperty("User-Agent", "datatransport/3.1.9 android/");
        // These headers declare a gzipped JSON body, which matches the GZIPOutputStream below, and
        // accept a gzipped reply, which is unwrapped only when the server marks it as gzip.
        connection.setRequestProperty("Content-Encoding", "gzip");
        connection.setRequestProperty("Content-Type", "application/json");
        connection.setRequestProperty("Accept-Encoding", "gzip");
        String apiKey = (String) request.apiKey;
        // The API key header is sent only when the request carries a key.
        if (apiKey != null) {
            connection.setRequestProperty("X-Goog-Api-Key", apiKey);
        }
        // Only failures while writing the request body are mapped to error responses.
        try {
            // getOutputStream opens the connection, so connect and DNS failures also surface
            // inside this block. Closing the GZIPOutputStream through try-with-resources writes
            // the gzip trailer before the connection stream closes.
            try (OutputStream outputStream = connection.getOutputStream();
                    OutputStream stream = new GZIPOutputStream(outputStream)) {
                EncoderHolder holder = backend.encoder;
                LogBatch batch = (LogBatch) request.body;
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(stream));
                JsonDataEncoder dataEncoder = (JsonDataEncoder) holder.encoder;
                // The writer reuses the configured encoder's object encoders, value encoders,
                // fallback encoder and null handling, so the batch is serialized by the same
                // rules.
                JsonValueWriter valueWriter = new JsonValueWriter(writer, dataEncoder.objectEncoders, dataEncoder.valueEncoders,
                        dataEncoder.fallbackEncoder, dataEncoder.ignoreNulls);
                valueWriter.add(batch);
                valueWriter.finish();
                // The BufferedWriter is never closed, so it must be flushed before the gzip stream
                // closes; otherwise the buffered JSON would be missing from the body.
                valueWriter.writer.flush();
            }
        } catch (ConnectException | UnknownHostException e) {
            // ConnectException and UnknownHostException are IOException subclasses and are caught
            // first, so a failed connection reports 500 while any other write or encoding failure
            // reports 400.
            Logging.error("CctTransportBackend", "Couldn't open connection, returning with 500", e);
            return new HttpResponse(500, null, 0L);
        } catch (EncodingException | IOException e) {
            Logging.error("CctTransportBackend", "Couldn't encode request, returning with 400", e);
            return new HttpResponse(400, null, 0L);
        }
        int responseCode = connection.getResponseCode();
        Integer code = responseCode;
        String statusTag = Logging.tagFor("CctTransportBackend");
        if (Log.isLoggable(statusTag, Log.INFO)) {
            Log.i(statusTag, String.format("Status Code: %d", code));
        }
        Logging.debug("CctTransportBackend", "Content-Type: %s", connection.getHeaderField("Content-Type"));
        Logging.debug("CctTransportBackend", "Content-Encoding: %s", connection.getHeaderField("Content-Encoding"));
        // A redirect code skips body parsing and returns its Location URL. Any other non-200 code
        // returns at once with a zero wait time and the body unread.
        if (responseCode != 302 && responseCode != 301 && responseCode != 307) {
            if (responseCode != 200) {
                return new HttpResponse(responseCode, null, 0L);
            }
            // The body is unzipped only when the response Content-Encoding is exactly "gzip";
            // otherwise the raw stream is parsed as is.
            try (InputStream inputStream = connection.getInputStream();
                    InputStream stream = "gzip".equals(connection.getHeaderField("Content-Encoding"))
                            ? new GZIPInputStream(inputStream)
                            : inputStream) {
                // For a 200 reply, both streams close through try-with-resources after waitMillis
                // has been parsed and before the method returns.
                long waitMillis = LogResponse.parse(new BufferedReader(new InputStreamReader(stream))).waitMillis;
                return new HttpResponse(responseCode, null, waitMillis);
            }
        }
        String location = connection.getHeaderField("Location");
        // The redirect URL is built from the Location header, and the wait time is 0.
        return new HttpResponse(responseCode, new URL(location), 0L);
    }

    @Override
    public void onMethodCall(MethodCall call, Result result) {
        // Ignores variant; the target must be the RewardFlow whose activity supplies the Context
        // and the configured app id resource.
        RewardFlow flow = (RewardFlow) target;
        Context context = flow.activity;
        String method = call.method;
        // A null method name gets notImplemented, just as any unknown name does.
        if (method != null) {
            // Holds the package string for confirmTransfer or the state for authorize. It defaults
            // to empty, so the format checks below reject a missing argument.
            String value = "";
            switch (method) {
                case "confirmTransfer":
                    {
                        // Refuses while RewardFlow.pendingRequest is set, which is the static slot
                        // authorize fills.
                        if (RewardFlow.pendingRequest != null) {
                            result
                                    .error("WECHAT_AUTH_BUSY",
                                    "\u8bf7\u5148\u5b8c\u6210\u5f53\u524d\u5fae\u4fe1\u6388\u6743", null);
                            break;
                        }
                        String string = context.getString(R.string.wechat_app_id);
                        // The configured id is trimmed, so whitespace around it in the resource
                        // does not break the equality and format checks.
                        String appId = StringsKt.trim(string).toString();
                        String merchantId = call.argument("merchantId");
                        if (merchantId == null) {
                            merchantId = "";
                        }
                        String packageInfo = call.argument("packageInfo");
                        if (packageInfo != null) {
                            value = packageInfo;
                        }
                        // Every failed check either falls past the nested ifs or breaks out of
                        // this labelled block to the single WECHAT_TRANSFER_INVALID reply at its
                        // end. Only the path that reaches the IWXAPI call leaves the switch before
                        // that reply.
                        invalid: {
                            // The caller's appId must equal the configured one, and the configured
                            // id must be "wx" plus 16 hex digits, 18 characters in all.
                            if (Intrinsics.areEqual(call.argument("appId"), appId)) {
                                Pattern appIdPattern = Pattern.compile("wx[0-9a-fA-F]{16}");
                                if (appIdPattern.matcher(appId).matches()) {
                                    // The merchant id must be 6 to 20 ASCII digits: "123456"
                                    // passes, while "12345" and "12a456" fail. The package must be
                                    // non-empty and at most 1024 characters.
                                    Pattern merchantIdPattern = Pattern.compile("[0-9]{6,20}");
                                    if (merchantIdPattern.matcher(merchantId).matches() && !value.isEmpty()
                                            && value.length() <= 1024) {
                                        // The package must consist of printable ASCII only.
                                        for (int i = 0; i < value.length(); i++) {
                                            char charAt = value.charAt(i);
                                            // The range '!' to '~' is 0x21 to 0x7E, so a space, a
                                            // control character or any non-ASCII character rejects
                                            // the package.
                                            if (charAt < '!' || charAt > '~') {
                                                break invalid;
                                            }
                                        }
                                        // The API object is created for this call only and is
                                        // detached in finally on every exit path, including
                                        // exceptions.
                                        IWXAPI api = WXAPIFactory.createWXAPI(context, appId, true);
                                        try {
                                            // A transfer needs the app installed and a reported
                                            // support API of at least 671100211; otherwise the
                                            // unavailable error is sent.
                                            if (api.isWXAppInstalled() && api.getWXAppSupportAPI() >= 671100211) {
                                                if (!api.registerApp(appId)) {
                                                    result
                                                            .error("WECHAT_TRANSFER_UNAVAILABLE",
                                                            "\u6682\u65f6\u65e0\u6cd5\u6253\u5f00\u5fae\u4fe1\u6536\u6b3e",
                                                            null);
                                                } else {
                                                    WXOpenBusinessView.Req req = new WXOpenBusinessView.Req();
                                                    req.businessType = "requestMerchantTransfer";
                                                    // Each part is percent-encoded, so a package such as
                                                    // "a=b&c" cannot add query fields; it becomes
                                                    // "a%3Db%26c".
                                                    req.query = "mchId=" + Uri.encode(merchantId) + "&appId=" + Uri.encode(appId)
                                                            + "&package=" + Uri.encode(value);
                                                    Boolean sent = api.sendReq(req);
                                                    // The reply is sendReq's boolean result.
                                                    result.success(sent);
                                                }
                                            } else {
                                                result
                                                        .error("WECHAT_TRANSFER_UNAVAILABLE",
                                                        "\u8bf7\u5b89\u88c5\u6216\u5347\u7ea7\u5fae\u4fe1\u540e\u91cd\u8bd5",
                                                        null);
                                            }
                                        } catch (Exception e) {
                                            result
                                                    .error("WECHAT_TRANSFER_UNAVAILABLE",
                                                    "\u6682\u65f6\u65e0\u6cd5\u6253\u5f00\u5fae\u4fe1\u6536\u6b3e",
                                                    null);
                                        } finally {
                                            api.detach();
                                        }
                                        // Leaves the switch so the invalid-argument error below is
                                        // not sent as well.
                                        break;
                                    }
                                }
                            }
                        }
                        result
                                .error("WECHAT_TRANSFER_INVALID",
                                "\u6536\u6b3e\u4fe1\u606f\u5df2\u5931\u6548\uff0c\u8bf7\u5237\u65b0\u540e\u91cd\u8bd5",
                                null);
                        break;
                    }
                case "available":
                    {
                        // Reports only whether the app is installed and checks no arguments; any
                        // exception answers false instead of an error.
                        String string = context.getString(R.string.wechat_app_id);
                        IWXAPI api = WXAPIFactory.createWXAPI(context, StringsKt.trim(string).toString(), true);
                        try {
                            Boolean installed = api.isWXAppInstalled();
                            result.success(installed);
                        } catch (Exception e) {
                            Boolean installed = Boolean.FALSE;
                            result.success(installed);
                            break;
                        } finally {
                            api.detach();
                        }
                        // Both this return and the break in catch end the call, after finally has
                        // detached the API.
                        return;
                    }
                case "transferAvailable":
                    {
                        String string = context.getString(R.string.wechat_app_id);
                        IWXAPI api = WXAPIFactory.createWXAPI(context, StringsKt.trim(string).toString(), true);
                        try {
                            // Uses the same installed and support-level test as confirmTransfer
                            // and answers it as a boolean; an exception answers false.
                            Boolean supported = api.isWXAppInstalled() && api.getWXAppSupportAPI() >= 671100211;
                            result.success(supported);
                        } catch (Exception e) {
                            Boolean supported = Boolean.FALSE;
                            result.success(supported);
                        } finally {
                            api.detach();
                        }
                        break;
                    }
                case "authorize":
                    {
                        Handler mainHandler = RewardFlow.mainHandler;
                        // A call made while RewardFlow.pendingRequest is set gets
                        // WECHAT_AUTH_BUSY, so this method never replaces a pending request.
                        if (RewardFlow.pendingRequest != null) {
                            result
                                    .error("WECHAT_AUTH_BUSY",
                                    "\u5fae\u4fe1\u6388\u6743\u6b63\u5728\u8fdb\u884c\uff0c\u8bf7\u7a0d\u5019", null);
                            break;
                        }
                        String string = context.getString(R.string.wechat_app_id);
                        String appId = StringsKt.trim(string).toString();
                        String state = call.argument("state");
                        if (state != null) {
                            value = state;
                        }
                        if (Intrinsics.areEqual(call.argument("appId"), appId)) {
                            Pattern appIdPattern = Pattern.compile("wx[0-9a-fA-F]{16}");
                            if (appIdPattern.matcher(appId).matches()) {
                                // The state must be exactly 43 characters drawn from letters,
                                // digits, '_' and '-'. A 42- or 44-character string, or any '+',
                                // '/' or '=', falls through to WECHAT_AUTH_INVALID.
                                Pattern statePattern = Pattern.compile("[A-Za-z0-9_-]{43}");
                                if (statePattern.matcher(value).matches()) {
                                    IWXAPI api = WXAPIFactory.createWXAPI(context, appId, true);
                                    try {
                                        // Installation and registration are checked in turn, and
                                        // each failure has its own error reply.
                                        if (!api.isWXAppInstalled()) {
                                            result
                                                    .error("WECHAT_MISSING", "\u8bf7\u5148\u5b89\u88c5\u5fae\u4fe1",
                                                    null);
                                        } else if (!api.registerApp(appId)) {
                                            result
                                                    .error("WECHAT_AUTH_UNAVAILABLE",
                                                    "\u6682\u65f6\u65e0\u6cd5\u6253\u5f00\u5fae\u4fe1\u6388\u6743",
                                                    null);
                                        } else {
                                            // A random UUID serves as the transaction id, which is
                                            // stored with the pending request alongside the state.
                                            String transaction = UUID.randomUUID().toString();
                                            SendAuth.Req req = new SendAuth.Req();
                                            req.scope = "snsapi_userinfo";
                                            req.state = value;
                                            req.transaction = transaction;
                                            // The pending request and its timeout are recorded
                                            // before sendReq, so an immediate send failure, or an
                                            // exception after this point, is finished through
                                            // PendingRewardFinisher.
                                            RewardFlow.pendingRequest = new PendingRequest(flow, result,
                                                    value, transaction);
                                            TimeoutTask timeoutTask = new TimeoutTask(flow, 21);
                                            // The timeout task runs on the main handler after
                                            // 180000 ms (three minutes) and is kept in
                                            // RewardFlow.timeoutTask.
                                            RewardFlow.mainHandler.postDelayed(timeoutTask, 180000L);
                                            RewardFlow.timeoutTask = timeoutTask;
                                            // When sendReq returns false, the pending request is
                                            // finished as "failed" instead of replying here.
                                            if (!api.sendReq(req)) {
                                                PendingRewardFinisher.finishPending("failed", null);
                                            }
                                        }
                                    } catch (Exception e) {
                                        PendingRequest pending = RewardFlow.pendingRequest;
                                        // If this flow's pending request was already stored, the
                                        // failure goes through finishPending. Otherwise the
                                        // exception came before it was stored, and the error is
                                        // sent directly on result.
                                        if ((pending != null ? pending.owner : null) == flow) {
                                            PendingRewardFinisher.finishPending("failed", null);
                                        } else {
                                            result
                                                    .error("WECHAT_AUTH_UNAVAILABLE",
                                                    "\u6682\u65f6\u65e0\u6cd5\u6253\u5f00\u5fae\u4fe1\u6388\u6743",
                                                    null);
                                        }
                                    } finally {
                                        api.detach();
                                    }
                                    // Leaves the switch so WECHAT_AUTH_INVALID is not sent as
                                    // well.
                                    break;
                                }
                            }
                        }
                        result
                                .error("WECHAT_AUTH_INVALID",
                                "\u5fae\u4fe1\u6388\u6743\u53c2\u6570\u5df2\u5931\u6548\uff0c\u8bf7\u91cd\u65b0\u8fdb\u5165",
                                null);
                        break;
                    }
                default:
                    result.notImplemented();
                    return;
            }
            return;
        }
        result.notImplemented();
    }

    @Override
    public void onSuccess(Object value) {
        // Variant 0 delivers the value as a Location and variant 19 passes it to a ValueListener;
        // every other variant completes a Deferred with it.
        switch (variant) {
            case 0:
                ((PositionCallback) target).onPosition((Location) value);
                return;
            case 19:
                {
                    ((ValueListener) target).onValue(value);
                    return;
                }
            default:
                {
                    ((Deferred) target).complete(value);
                    return;
                }
        }
    }

    /**
     * Stores the variant and the target that each method casts according to its role.
     */
    public Callbacks(Object target, int variant) {
        this.variant = variant;
        this.target = target;
    }

    @Override
    public Object apply(Object buffer, Object offset, Object length) throws IOException {
        int read;
        // Variant 27 reads from an InputStream target and every other variant from a
        // RandomAccessFile. The boxed offset and length choose the slice of the buffer to fill.
        switch (variant) {
            case 27:
                read = ((InputStream) target).read((byte[]) buffer, ((Integer) offset).intValue(), ((Integer) length).intValue());
                break;
            default:
                read = ((RandomAccessFile) target).read((byte[]) buffer, ((Integer) offset).intValue(), ((Integer) length).intValue());
                break;
        }
        // Returns the count read, boxed as an Integer, or -1 at end of input, as both read methods
        // report.
        return read;
    }

    /**
     * Stores the variant and the target in the same way as the two-argument constructor.
     */
    public Callbacks(Object owner, Object target, int variant) {
        this.variant = variant;
        this.target = target;
    }

    @Override
    public CancelableTask apply(Object key) {
        // Ignores variant. The target Resolver's result for the key is cast to CancelableTask, so
        // any other result type throws ClassCastException.
        return (CancelableTask) ((Resolver) target).resolve(key);
    }
}
