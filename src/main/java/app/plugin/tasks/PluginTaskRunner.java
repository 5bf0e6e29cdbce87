/*
 * Packs one deferred action into a Runnable: three untyped slots plus an index, where run() casts
 * the slots to the types its branch expects and performs that action. Branches cover queuing
 * pushed JSON messages, a payment call answered on the UI thread, camera state observers and
 * focus/metering setup, and web view callbacks sent to Dart over pigeon message channels. Others
 * attach surface and effect inputs, track playback periods, release audio tracks, set up RTSP
 * transports, schedule events, and forward to renderer helpers. The constructor used fixes the
 * slot layout, so the index and slot types must agree; a mismatch surfaces as a ClassCastException
 * when run() executes. Several branches update fields of the objects they were given, so those
 * objects carry the state from one call to the next.
 */
package app.plugin.tasks;

import analytics.PlaybackAnalytics;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.MeteringRectangle;
import android.media.AudioTrack;
import android.net.Uri;
import android.os.Handler;
import android.util.Rational;
import android.view.Surface;
import android.webkit.ClientCertRequest;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import androidx.lifecycle.Observer;
import androidx.lifecycle.LiveData;

import audio.AudioOutput;

import backends.TransportBackend;

import callbacks.ScheduleCallback;

import camera.FocusMeteringAction;
import camera.OperationCanceledException;

import camera2.CameraControlImpl;
import camera2.CropRegionProvider;
import camera2.FocusMeteringController;
import camera2.FocusResultListener;
import camera2.FocusTimeoutTask;
import camera2.TriggerCallback;

import io.flutter.plugin.common.MethodChannel.Result;

import collect.ArrayFrozenList;
import collect.FrozenList;
import collect.ListBuilder;

import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;

import com.alipay.sdk.app.PayTask;
import com.bytedance.realx.video.EglBase;
import com.bytedance.realx.video.EglRenderer;
import com.bytedance.realx.video.VideoFrame;
import com.caltetro.wedo.MainActivity;
import com.ss.bytertc.engine.RTCEngine;
import com.ss.bytertc.engine.data.ScreenMediaType;
import com.ss.bytertc.engine.flutter.BaseScreenCaptureRequestActivity;
import com.ss.bytertc.engine.flutter.ByteRTCPlugin;
import com.ss.bytertc.engine.mediaio.CountDownLatchI420Buffer;
import com.ss.bytertc.engine.mediaio.TextureEglRenderer;

import concurrent.Completer;

import core.CameraEntry;
import core.DeferredTask;
import core.FrozenOptions;
import core.MutableOptions;
import core.Priority;
import core.ResultRelay;

import decorators.DecoratingBackend;

import effects.EffectProcessor;

import events.EventTask;

import executor.SequentialScheduler;

import guard.CriticalSectionGuard;

import interop.CaptureOptions;

import kotlin.jvm.internal.Intrinsics;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MessageCodec;

import org.apache.tika.metadata.Metadata;
import org.apache.tika.parser.external.ExternalParser;
import org.json.JSONArray;
import org.json.JSONObject;
import org.webrtc.VideoFileRenderer;

import pigeon.ProtoUtils;

import platform.IntentProcessor;

import playback.PlayerEventListener;
import playback.PlayerImpl;

import player.PeriodInfo;
import player.PlayerHandle;

import processing.OutputEdge;
import processing.SurfaceProcessor;
import processing.SurfaceProcessorNode;

import registrar.ProxyRegistrar;

import results.ResultTask;

import rtsp.ChannelListener;
import rtsp.DataChannel;
import rtsp.RtpTrack;
import rtsp.RtspConnection;
import rtsp.RtspPlayback;
import rtsp.SetupTask;

import runtime.EventRecord;
import runtime.TransportRoute;

import scheduling.EventScheduler;

import session.StateCallbackWrapper;

import sink.AudioSinkListener;

import source.MediaPeriodKey;

import store.EventStore;

import surface.InputSurfaceRequest;

import tasks.TaskSource;

import kotlin.text.Charsets;

import tracking.MediaPeriodTracker;

import kotlin.Pair;

import webview.InstanceManager;
import webview.PigeonCallback;
import webview.ReplyHandler;
import webview.WebViewClientApi;
import webview.WebViewClientProxy;

/**
 * 按分支索引分派到不同任务的 Runnable。
 */
public final class PluginTaskRunner implements Runnable {
    /**
     * 组件端任务的执行上下文或依赖对象。
     */
    public final Object first;
    /**
     * 组件端任务的执行上下文或依赖对象。
     */
    public final Object second;
    /**
     * 组件端任务的执行上下文或依赖对象。
     */
    public final Object third;
    /**
     * 用于区分组件端任务变体的分支索引。
     */
    public final int caseIndex;
    /**
     * Branch 23's callback, told of the scheduling's outcome.
     */
    public ScheduleCallback scheduleCallback;

    /**
     * Fixed to the SurfaceProcessor attach branch: the request goes into the processor's renderer
     * and the completer reports the outcome.
     */
    public PluginTaskRunner(SurfaceProcessor processor, InputSurfaceRequest request, Completer completer) {
        caseIndex = 8;
        first = processor;
        second = request;
        third = completer;
    }

    /**
     * Same slot layout as the SurfaceProcessor constructor, but selects the EffectProcessor attach
     * branch.
     */
    public PluginTaskRunner(EffectProcessor processor, InputSurfaceRequest request, Completer completer) {
        caseIndex = 11;
        first = processor;
        second = request;
        third = completer;
    }

    /**
     * General form: slots take the arguments in order and the caller chooses the branch, so the
     * caller must supply exactly the types that branch casts to.
     */
    public PluginTaskRunner(Object target, Object argument, Object extra, int index) {
        caseIndex = index;
        first = target;
        second = argument;
        third = extra;
    }

    /**
     * Java picks this overload whenever the second argument's static type is String. It swaps the
     * first two: the text goes into first and the target into second. The string-reading branches
     * (push message, payment order, RTSP transport, plugin call) rely on this layout.
     */
    public PluginTaskRunner(Object target, String text, Object extra, int index) {
        caseIndex = index;
        second = target;
        first = text;
        third = extra;
    }

    /**
     * Fixed to the camera-observer branch; the id sits in first so it can be compared against each
     * CameraEntry's id.
     */
    public PluginTaskRunner(ArrayList list, Observer observer, String id) {
        caseIndex = 4;
        second = list;
        third = observer;
        first = id;
    }

    /**
     * Constructor for branch 23. The callback is kept apart from the scheduler, route and event.
     */
    public PluginTaskRunner(EventScheduler scheduler, TransportRoute route, ScheduleCallback callback, EventRecord event) {
        // Only this constructor sets scheduleCallback. Built any other way, that field stays null
        // and the scheduling branch would throw when it reports.
        caseIndex = 23;
        first = scheduler;
        second = route;
        third = event;
        scheduleCallback = callback;
    }

    @Override
    public final void run() {
        // Each index runs one branch and returns. Indexes 0 to 28 have their own branches; any
        // other value, negative ones included, takes the default surface-prepared forward.
        switch (caseIndex) {
            case 0: {
                String s = (String) first;
                TaskSupplier callback = (TaskSupplier) second;
                Context context = (Context) third;
                byte[] bytes;
                Handler mainHandler = JPushBridge.mainHandler;
                try {
                    // The payload is measured in UTF-8 bytes, not chars. For example, 2000
                    // three-byte characters make 6000 bytes and exceed the limit, although the
                    // string length is only 2000.
                    bytes = s.getBytes(Charsets.UTF_8);
                    Intrinsics.checkNotNullExpressionValue(bytes, "getBytes(...)");
                    // Oversized payloads skip parsing and go straight to the fallback callback.
                    if (bytes.length > 4000) {
                        callback.invoke();
                        return;
                    }
                    // Malformed JSON throws here and ends in the catch, which also runs the
                    // callback.
                    JSONObject jSONObject = new JSONObject(s);
                    if (JPushBridge.isValidMessage(context, jSONObject)) {
                        // optString returns an empty string when type is absent, so a message
                        // without a type is handled like an invalid one.
                        String optString = jSONObject.optString("type");
                        Intrinsics.checkNotNullExpressionValue(optString, "optString(...)");
                        if (optString.length() != 0) {
                            // The stored queue is read, trimmed and written back as a whole. With
                            // 120 stored entries, 21 are removed from the front so that 99 remain
                            // before the new one makes 100.
                            JSONArray loadQueue = JPushBridge.loadQueue(context);
                            /** 队列最多保留 100 条，超出时丢弃最旧的 */
                            while (loadQueue.length() >= 100) {
                                loadQueue.remove(0);
                            }
                            // Each entry wraps the original message with a random UUID and the
                            // receipt time in epoch milliseconds.
                            loadQueue.put(new JSONObject()
                                    .put("id", UUID.randomUUID().toString())
                                    .put("receivedAt", System.currentTimeMillis())
                                    .put("data", jSONObject));
                            // A message that is saved and announced returns without the callback;
                            // the callback is only the fallback for rejected or failed messages.
                            JPushBridge.saveQueue(context, loadQueue);
                            JPushBridge.notifyMessagesAvailable(context);
                            return;
                        }
                    }
                    callback.invoke();
                    return;
                } catch (Exception e2) {
                    // Any exception, including ones from loading or saving the queue, routes to
                    // the callback instead of being rethrown from this branch.
                    callback.invoke();
                    return;
                }
            }
            case 1: {
                Activity activity = (MainActivity) second;
                String orderInfo = (String) first;
                Result result = (Result) third;
                try {
                    // payV2 receives the order string and true. Whatever it returns or throws is
                    // handed back through runOnUiThread, so the Result is answered on the
                    // activity's UI thread.
                    Map<String, String> payResult = new PayTask(activity).payV2(orderInfo, true);
                    // Success goes through ResultTask variant 7 carrying the returned map.
                    activity.runOnUiThread(new ResultTask(result, payResult, 7));
                } catch (Exception e) {
                    // Failure uses ChannelErrorTask's result-first constructor, which replies with
                    // the exception's message.
                    activity.runOnUiThread(new ChannelErrorTask(result, e));
                }
                return;
            }
            case 2: {
                WeChatShareHelper saver = (WeChatShareHelper) first;
                Result result = (Result) second;
                Uri uri = (Uri) third;
                // The busy flag (disposed) is cleared even when cancelled, so a later save is not
                // blocked. A reply is sent only while not cancelled.
                saver.disposed = false;
                if (!saver.cancelled) {
                    // The reply map has two entries: saved mapped to true, and uri mapped to the
                    // Uri's string form.
                    Pair[] pairs = new Pair[2];
                    Boolean saved = Boolean.TRUE;
                    pairs[0] = new Pair("saved", saved);
                    String uriString = uri.toString();
                    pairs[1] = new Pair("uri", uriString);
                    result.success(MapsKt.mapOf(pairs));
                }
                return;
            }
            case 3: {
                List list = (List) third;
                Throwable th = (Throwable) first;
                ResultRelay relay = (ResultRelay) second;
                // A non-null error takes precedence and the list is then ignored. Only when the
                // error is null does the list, which may itself be null, go to onResult.
                if (th != null) {
                    relay.listener.onError(th);
                    return;
                } else {
                    relay.listener.onResult(list);
                    return;
                }
            }
            case 4: {
                ArrayList arrayList = (ArrayList) second;
                Observer observer = (Observer) third;
                String str = (String) first;
                // Linear search by camera id: the first entry whose id equals the given string
                // wins, and later duplicates are never examined. A null id matches an entry whose
                // id is also null, since areEqual treats two nulls as equal.
                int index = 0;
                Object match = null;
                try {
                    int size = arrayList.size();
                    while (index < size) {
                        Object item = arrayList.get(index);
                        index++;
                        if (Intrinsics.areEqual(((CameraEntry) item).getId(), str)) {
                            match = item;
                            break;
                        }
                    }
                    CameraEntry entry = (CameraEntry) match;
                    // With no matching entry, or an entry without state LiveData, the observer is
                    // simply not registered and nothing is reported.
                    if (entry != null) {
                        LiveData state = entry.getStateData();
                        if (state != null) {
                            // observeForever has no lifecycle owner, so the observer stays
                            // attached until something removes it. LiveData also requires this
                            // call on the main thread.
                            state.observeForever(observer);
                        }
                    }
                    return;
                } catch (IllegalArgumentException e3) {
                    // LiveData throws IllegalArgumentException when this observer is already bound
                    // with a lifecycle owner; that case is swallowed and the branch returns
                    // quietly.
                    return;
                }
            }
            case 5: {
                WebViewClientProxy client = (WebViewClientProxy) first;
                WebView webView = (WebView) second;
                ClientCertRequest clientCertRequest = (ClientCertRequest) third;
                WebViewClientApi api = client.api;
                // The Dart side's reply is routed into this PigeonCallback through ReplyHandler
                // variant 5; the callback is created before any checks run.
                PigeonCallback callback = new PigeonCallback(2);
                api.getClass();
                // A null web view or request throws here, before the registrar is consulted or
                // anything is sent.
                Intrinsics.checkNotNullParameter(webView, "viewArg");
                Intrinsics.checkNotNullParameter(clientCertRequest, "requestArg");
                ProxyRegistrar proxyRegistrar = api.registrar;
                proxyRegistrar.getClass();
                // Only a proxy known to the instance manager is sent. An unknown one produces a
                // missing-instance failure and no channel message.
                if (!((InstanceManager) proxyRegistrar.instanceManager).containsInstance(client)) {
                    ProtoUtils.failure("missing-instance-error",
                            "Callback to `WebViewClient.onReceivedClientCertRequest` failed because native instance was not in the instance manager.",
                            "");
                } else {
                    BinaryMessenger messenger = (BinaryMessenger) proxyRegistrar.messenger;
                    MessageCodec codec = proxyRegistrar.getCodec();
                    // The payload order is client, web view, request, encoded with the registrar's
                    // codec.
                    new BasicMessageChannel(messenger,
                            "dev.flutter.pigeon.webview_flutter_android.WebViewClient.onReceivedClientCertRequest",
                            codec, null).send(CollectionsKt.listOf(client, webView, clientCertRequest), new ReplyHandler(callback, 5));
                }
                return;
            }
            case 6: {
                WebViewClientProxy client = (WebViewClientProxy) first;
                WebView webView = (WebView) second;
                WebResourceRequest webResourceRequest = (WebResourceRequest) third;
                WebViewClientApi api = client.api;
                // Same flow as the client-certificate callback, but for requestLoading, with the
                // reply routed through ReplyHandler variant 6.
                PigeonCallback callback = new PigeonCallback(2);
                api.getClass();
                Intrinsics.checkNotNullParameter(webView, "webViewArg");
                Intrinsics.checkNotNullParameter(webResourceRequest, "requestArg");
                ProxyRegistrar proxyRegistrar = api.registrar;
                proxyRegistrar.getClass();
                if (!((InstanceManager) proxyRegistrar.instanceManager).containsInstance(client)) {
                    ProtoUtils.failure("missing-instance-error",
                            "Callback to `WebViewClient.requestLoading` failed because native instance was not in the instance manager.",
                            "");
                } else {
                    BinaryMessenger messenger = (BinaryMessenger) proxyRegistrar.messenger;
                    MessageCodec codec = proxyRegistrar.getCodec();
                    new BasicMessageChannel(messenger, "dev.flutter.pigeon.webview_flutter_android.WebViewClient.requestLoading", codec, null)
                            .send(CollectionsKt.listOf(client, webView, webResourceRequest), new ReplyHandler(callback, 6));
                }
                return;
            }
            case 7: {
                SurfaceProcessor processor = (SurfaceProcessor) first;
                // Chooses between two caller-supplied runnables by the processor's released flag:
                // second when released, third otherwise. The chosen one runs synchronously on the
                // current thread.
                if (processor.released) {
                    ((Runnable) second).run();
                    return;
                } else {
                    ((Runnable) third).run();
                    return;
                }
            }
            case 8: {
                SurfaceProcessor processor = (SurfaceProcessor) first;
                InputSurfaceRequest request = (InputSurfaceRequest) second;
                Completer completer = (Completer) third;
                try {
                    // On success the completer gets null as its value. A RuntimeException from
                    // attachInput completes it exceptionally instead of propagating.
                    processor.renderer.attachInput(request);
                    completer.set(null);
                    return;
                } catch (RuntimeException e4) {
                    completer.setException(e4);
                    return;
                }
            }
            // Delegates to the node, passing the output edge and the map entry taken from the
            // second and third slots.
            case 9:
                ((SurfaceProcessorNode) first).handleEntry((OutputEdge) second, (Map.Entry) third);
                return;
            case 10: {
                PlayerEventListener listener = (PlayerEventListener) first;
                ListBuilder builder = (ListBuilder) second;
                MediaPeriodKey periodKey = (MediaPeriodKey) third;
                PlaybackAnalytics analytics = listener.analytics;
                // The builder is frozen into a list of period keys, and a copy of it replaces the
                // tracker's queue.
                ArrayFrozenList periods = builder.build();
                MediaPeriodTracker tracker = analytics.periodTracker;
                PlayerHandle player = analytics.player;
                // These getClass calls act as null checks, throwing before the tracker is changed.
                player.getClass();
                tracker.getClass();
                tracker.queue = FrozenList.copyOf(periods);
                // For a non-empty list, the first key becomes the playing period and the given key
                // the reading period; an empty list leaves both as they were. For example, keys
                // [A, B, C] with periodKey B set playing to A and reading to B.
                if (!periods.isEmpty()) {
                    tracker.playingPeriod = (MediaPeriodKey) periods.get(0);
                    periodKey.getClass();
                    tracker.readingPeriod = periodKey;
                }
                // The current period is computed only while unset, from the player, the new queue,
                // the playing period and the stored period info; once set, it is kept.
                if ((MediaPeriodKey) tracker.currentPeriod == null) {
                    tracker.currentPeriod = MediaPeriodTracker.findCurrentPeriod(player, (FrozenList) tracker.queue,
                            (MediaPeriodKey) tracker.playingPeriod, (PeriodInfo) tracker.period);
                }
                // Runs on every call, after the queue and periods are updated, using the player's
                // current timeline.
                tracker.updateTimelines(((PlayerImpl) player).currentTimeline());
                return;
            }
            case 11: {
                EffectProcessor processor = (EffectProcessor) first;
                InputSurfaceRequest request = (InputSurfaceRequest) second;
                Completer completer = (Completer) third;
                try {
                    // Same attach-and-complete steps as the SurfaceProcessor branch, applied to
                    // the effect processor's renderer.
                    processor.renderer.attachInput(request);
                    completer.set(null);
                    return;
                } catch (RuntimeException e5) {
                    completer.setException(e5);
                    return;
                }
            }
            case 12: {
                EffectProcessor processor = (EffectProcessor) first;
                // Same released-flag choice as the SurfaceProcessor branch: second when released,
                // third otherwise.
                if (processor.released) {
                    ((Runnable) second).run();
                    return;
                } else {
                    ((Runnable) third).run();
                    return;
                }
            }
            case 13: {
                AudioTrack audioTrack = (AudioTrack) first;
                Handler handler2 = (Handler) second;
                AudioSinkListener listener = (AudioSinkListener) third;
                try {
                    // flush comes before release. If either throws, the finally block still runs
                    // and the exception propagates after it.
                    audioTrack.flush();
                    audioTrack.release();
                    return;
                } finally {
                    // The listener event (EventTask variant 25) is posted only while the handler's
                    // looper thread is still alive.
                    if (handler2.getLooper().getThread().isAlive()) {
                        handler2.post(new EventTask(listener, 25));
                    }
                    // The pending-release count is shared across tracks and guarded by
                    // releaseLock. With two releases pending, the first completion leaves 1; the
                    // second reaches 0, which shuts the executor down and clears the field.
                    synchronized (AudioOutput.releaseLock) {
                        int i = AudioOutput.pendingReleases - 1;
                        AudioOutput.pendingReleases = i;
                        /** 最后一个音轨释放后关闭释放线程池，避免播放器退出后线程仍占用资源 */
                        if (i == 0) {
                            ExecutorService executorService = AudioOutput.releaseExecutor;
                            executorService.getClass();
                            executorService.shutdown();
                            AudioOutput.releaseExecutor = null;
                        }
                    }
                }
            }
            case 14: {
                IntentProcessor processor = (IntentProcessor) first;
                Intent intent = (Intent) second;
                TaskSource taskSource = (TaskSource) third;
                try {
                    processor.process(intent);
                } finally {
                    // setResult(null) sits in finally, so the task completes even when process
                    // throws; the exception still propagates to whoever called run.
                    taskSource.setResult(null);
                }
                return;
            }
            // This and the other single-call branches only unpack the slots with the casts shown
            // and pass them to a static helper. A slot of the wrong type fails as
            // ClassCastException before the helper is reached.
            case 15:
                TextureEglRenderer.j((TextureEglRenderer) first, (VideoFrame) second, (CountDownLatchI420Buffer) third);
                return;
            case 16: {
                SetupTask task = (SetupTask) second;
                String transport = (String) first;
                DataChannel channel = (DataChannel) third;
                // The track is reached through the setup task's client, and its transport is set
                // to the given string before any channel registration.
                RtpTrack track = (RtpTrack) task.client.track;
                RtspPlayback rtspPlayback = track.playback;
                track.transport = transport;
                ChannelListener channelListener = channel.getListener();
                // A channel with a listener is registered in the connection's channel map under
                // its local port, for example key 5000, and hasTcpChannels is set. Without a
                // listener, neither happens.
                if (channelListener != null) {
                    RtspConnection connection = rtspPlayback.connection;
                    int localPort = channel.getLocalPort();
                    connection.channelMap.channels.put(localPort, channelListener);
                    rtspPlayback.hasTcpChannels = true;
                }
                // Setup continues whether or not a channel listener was registered.
                rtspPlayback.continueSetup();
                return;
            }
            case 17:
                EglRenderer.d((EglRenderer) first, (EglBase.Context) second, (int[]) third);
                return;
            case 18:
                EglRenderer.g((EglRenderer) first, (CountDownLatch) second, (EglRenderer.FrameListener) third);
                return;
            case 19:
                com.ss.bytertc.base.media.EglRenderer.b((com.ss.bytertc.base.media.EglRenderer) first, (CountDownLatch) second,
                        (com.ss.bytertc.base.media.EglRenderer.FrameListener) third);
                return;
            case 20:
                com.ss.bytertc.base.media.EglRenderer.e((com.ss.bytertc.base.media.EglRenderer) first,
                        (EglBase.Context) second, (int[]) third);
                return;
            case 21:
                BaseScreenCaptureRequestActivity.a((RTCEngine) first, (ScreenMediaType) second, (Intent) third);
                return;
            // Here the plugin sits in second and the string in first, the layout the String
            // constructor produces; the helper receives the plugin first.
            case 22:
                ByteRTCPlugin.b((ByteRTCPlugin) second, (String) first, (Result) third);
                return;
            case 23: {
                EventScheduler scheduler = (EventScheduler) first;
                TransportRoute route = (TransportRoute) second;
                String backendName = route.backendName;
                EventRecord event = (EventRecord) third;
                // This getClass call, like the route read before it, sits outside the try, so a
                // null scheduler or route throws instead of reaching the callback.
                scheduler.getClass();
                Logger logger = EventScheduler.logger;
                try {
                    // The backend is looked up by the route's name. An unknown name is logged
                    // and reported to the callback.
                    TransportBackend backend = scheduler.backendRegistry.get(backendName);
                    if (backend == null) {
                        String message = "Transport backend '" + backendName + "' is not registered";
                        logger.warning(message);
                        scheduleCallback.onSchedule(new IllegalArgumentException(message));
                    } else {
                        // A backend that is not a DecoratingBackend fails this cast; the
                        // ClassCastException is caught below and reported like any other error.
                        EventRecord decorated = ((DecoratingBackend) backend).decorate(event);
                        CriticalSectionGuard criticalSectionGuard = scheduler.guard;
                        // The decorated event, not the original, is stored through the guard's
                        // critical section, wrapped as DeferredTask variant 5 together with the
                        // scheduler and route.
                        DeferredTask deferredTask = new DeferredTask(scheduler, route, decorated, 5);
                        ((EventStore) criticalSectionGuard).runCriticalSection(deferredTask);
                        // A null argument tells the callback that the event was scheduled.
                        scheduleCallback.onSchedule(null);
                    }
                } catch (Exception e) {
                    // Errors are logged and reported to the callback, not rethrown.
                    logger.warning("Error scheduling event " + e.getMessage());
                    scheduleCallback.onSchedule(e);
                }
                return;
            }
            case 24:
                ExternalParser.c((ExternalParser) first, (InputStream) second, (Metadata) third);
                return;
            case 25:
                org.webrtc.EglRenderer.f((org.webrtc.EglRenderer) first, (CountDownLatch) second,
                        (org.webrtc.EglRenderer.FrameListener) third);
                return;
            case 26:
                org.webrtc.EglRenderer.b((org.webrtc.EglRenderer) first, (CountDownLatch) second,
                        (org.webrtc.EglRenderer.RenderListener) third);
                return;
            case 27:
                VideoFileRenderer.d((VideoFileRenderer) first, (org.webrtc.VideoFrame.I420Buffer) second,
                        (org.webrtc.VideoFrame) third);
                return;
            case 28: {
                FocusMeteringController controller = (FocusMeteringController) first;
                Completer completer = (Completer) second;
                FocusMeteringAction action = (FocusMeteringAction) third;
                // An inactive controller fails the new request at once and leaves the earlier
                // request, listeners and timers untouched.
                if (!controller.active) {
                    completer.setException(new OperationCanceledException("Camera is not active."));
                } else {
                    // The crop region is read once for the metering rectangles. The ratio comes
                    // from the configured aspect ratio or, when none is set, from a fresh crop
                    // region read; a 4000 by 3000 crop region, for example, gives the ratio
                    // 4000/3000.
                    Rect cropRegion = ((CropRegionProvider) controller.control.zoomControl.impl).getCropRegion();
                    Rational ratio;
                    if (controller.aspectRatio != null) {
                        ratio = controller.aspectRatio;
                    } else {
                        Rect region = ((CropRegionProvider) controller.control.zoomControl.impl).getCropRegion();
                        ratio = new Rational(region.width(), region.height());
                    }
                    List afPoints = action.meteringPointsAf;
                    // Each of AF, AE and AWB asks the camera for its maximum region count, using 0
                    // when the camera reports none. Its points are then converted with the
                    // helper's mode flag.
                    Integer maxAf = (Integer) controller.control.characteristics.get(CameraCharacteristics.CONTROL_MAX_REGIONS_AF);
                    List afList = controller.meteringRectangles(afPoints, maxAf == null ? 0 : maxAf.intValue(), ratio, cropRegion, 1);
                    List aePoints = action.meteringPointsAe;
                    Integer maxAe = (Integer) controller.control.characteristics.get(CameraCharacteristics.CONTROL_MAX_REGIONS_AE);
                    List aeList = controller.meteringRectangles(aePoints, maxAe == null ? 0 : maxAe.intValue(), ratio, cropRegion, 2);
                    List awbPoints = action.meteringPointsAwb;
                    Integer maxAwb = (Integer) controller.control.characteristics.get(CameraCharacteristics.CONTROL_MAX_REGIONS_AWB);
                    List awbList = controller.meteringRectangles(awbPoints, maxAwb == null ? 0 : maxAwb.intValue(), ratio, cropRegion, 4);
                    // If no rectangle is produced for any of the three, the request fails with
                    // IllegalArgumentException and, as with inactivity, the previous request keeps
                    // running.
                    if (afList.isEmpty() && aeList.isEmpty() && awbList.isEmpty()) {
                        completer.setException(new IllegalArgumentException("None of the specified AF/AE/AWB MeteringPoints is supported on this camera."));
                    } else {
                        CameraControlImpl control = controller.control;
                        FocusResultListener resultListener = controller.resultListener;
                        ((HashSet) control.resultCallback.listeners).remove(resultListener);
                        // A still-pending earlier request is failed with OperationCanceledException
                        // before the new completer is installed.
                        Completer previous = controller.completer;
                        if (previous != null) {
                            previous.setException(new OperationCanceledException("Cancelled by another startFocusAndMetering()"));
                            controller.completer = null;
                        }
                        ((HashSet) controller.control.resultCallback.listeners).remove(null);
                        // A pending auto-cancel from the previous request is cancelled with
                        // interruption allowed, and its handle is cleared.
                        Future autoCancel = controller.autoCancelHandle;
                        if (autoCancel != null) {
                            autoCancel.cancel(true);
                            controller.autoCancelHandle = null;
                        }
                        // The caller's completer becomes current only after the previous one has
                        // been failed and cleared.
                        controller.completer = completer;
                        MeteringRectangle[] empty = FocusMeteringController.EMPTY_RECTANGLES;
                        // The shared array serves as the type template for the returned
                        // MeteringRectangle arrays.
                        MeteringRectangle[] afRects = (MeteringRectangle[]) afList.toArray(empty);
                        MeteringRectangle[] aeRects = (MeteringRectangle[]) aeList.toArray(empty);
                        MeteringRectangle[] awbRects = (MeteringRectangle[]) awbList.toArray(empty);
                        SequentialScheduler sequentialScheduler = controller.scheduler;
                        CameraControlImpl control1 = controller.control;
                        FocusResultListener resultListener1 = controller.resultListener;
                        ((HashSet) control1.resultCallback.listeners).remove(resultListener1);
                        Future autoCancel1 = controller.autoCancelHandle;
                        if (autoCancel1 != null) {
                            autoCancel1.cancel(true);
                            controller.autoCancelHandle = null;
                        }
                        // The previous 5-second timeout is cancelled as well, so only the one
                        // scheduled below remains.
                        Future timeout = controller.timeoutHandle;
                        if (timeout != null) {
                            timeout.cancel(true);
                            controller.timeoutHandle = null;
                        }
                        controller.afRects = afRects;
                        controller.aeRects = aeRects;
                        controller.awbRects = awbRects;
                        long sessionUpdateId;
                        // With AF rectangles, focus is marked pending and an AF trigger request is
                        // submitted; without them, focus counts as already completed and no
                        // trigger is sent. In both cases the session config is updated first, and
                        // its returned id is kept for the result listener.
                        if (afRects.length > 0) {
                            controller.afAutoMode = true;
                            controller.focusCompleted = false;
                            sessionUpdateId = control1.updateSessionConfig();
                            // The trigger is built only if the controller is still active after
                            // the session update.
                            if (controller.active) {
                                LivenessHolder builder = new LivenessHolder();
                                // The one-off request uses the controller's template,
                                // AF_TRIGGER_START, and the camera's supported AE mode put with
                                // HIGH_PRIORITY_REQUIRED, plus a TriggerCallback. It is submitted
                                // as a single-element list.
                                builder.count = controller.template;
                                builder.closed = true;
                                MutableOptions options = MutableOptions.create();
                                CaptureRequest.Key<Integer> key = CaptureRequest.CONTROL_AF_TRIGGER;
                                Integer trigger = CaptureRequest.CONTROL_AF_TRIGGER_START;
                                options.put(CaptureOptions.option(key), trigger);
                                CaptureRequest.Key<Integer> key1 = CaptureRequest.CONTROL_AE_MODE;
                                Integer aeMode = CameraControlImpl.supportedAeMode(controller.control.characteristics, 1);
                                Priority priority = Priority.HIGH_PRIORITY_REQUIRED;
                                options.putWithPriority(CaptureOptions.option(key1), priority, aeMode);
                                builder.applyOptions(new CaptureOptions(FrozenOptions.from(options), 6));
                                builder.addCallback(new TriggerCallback());
                                controller.control.submitRequests(Collections.singletonList(builder.buildConfig()));
                            }
                        } else {
                            controller.afAutoMode = false;
                            controller.focusCompleted = true;
                            sessionUpdateId = control1.updateSessionConfig();
                        }
                        // afState is reset to 0 before the new result listener is registered.
                        controller.afState = 0;
                        // continuousAf is true when supportedAfMode(1) returns 1; it is passed to
                        // the listener along with the session update id.
                        boolean continuousAf = control1.supportedAfMode(1) == 1;
                        // The listener is also stored on the controller, which is where the next
                        // request finds it to remove it.
                        control1.addResultListener(controller.resultListener = new FocusResultListener(controller, continuousAf, sessionUpdateId));
                        // The counter advances once per started request, for example from 3 to 4,
                        // and both tasks scheduled below receive the new value.
                        long counter = controller.timeoutCounter + 1L;
                        controller.timeoutCounter = counter;
                        FocusTimeoutTask timeoutTask = new FocusTimeoutTask(controller, counter, 0);
                        TimeUnit unit = TimeUnit.MILLISECONDS;
                        // The timeout is fixed at 5000 ms on the controller's sequential
                        // scheduler; its handle is kept so that a later request can cancel it.
                        controller.timeoutHandle = sequentialScheduler.schedule(timeoutTask, 5000L, unit);
                        long autoCancelMillis = action.autoCancelDurationInMillis;
                        // Auto-cancel is scheduled, as FocusTimeoutTask variant 1, only for a
                        // positive duration. A value of 3000 schedules it at 3000 ms, while 0 or a
                        // negative value schedules nothing.
                        if (autoCancelMillis > 0L) {
                            controller.autoCancelHandle = sequentialScheduler.schedule(new FocusTimeoutTask(controller, counter, 1), autoCancelMillis, unit);
                        }
                    }
                }
                return;
            }
            default: {
                StateCallbackWrapper wrapper = (StateCallbackWrapper) first;
                CameraCaptureSession captureSession = (CameraCaptureSession) second;
                Surface surface = (Surface) third;
                // Any index outside 0 to 28 lands here and forwards onSurfacePrepared, with the
                // capture session and surface, to the wrapper's delegate.
                wrapper.delegate.onSurfacePrepared(captureSession, surface);
                return;
            }
        }
    }
}
