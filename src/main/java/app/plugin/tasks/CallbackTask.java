/*
 * Runnable that packs one deferred callback into a type code plus four untyped slots, so it can be
 * posted to a handler or executor and have run() do the matching work there. run() switches on
 * type and casts target, argument, first and second to what that case expects. Depending on the
 * case it reports a method-channel error, forwards a WebViewClient event over a pigeon message
 * channel, replays a camera capture callback, or delegates to a static helper. Any unlisted type
 * initializes an app instance and completes a TaskSource. Whoever builds the task must fill the
 * slots to match the chosen type, or the casts throw ClassCastException.
 */
package app.plugin.tasks;

import io.flutter.plugin.common.MethodChannel.Result;

import webview.InstanceManager;
import webview.ReplyAdapter;
import webview.ResultCallback;
import webview.WebViewClientApi;
import webview.WebViewClientBridge;

import app.crash.report.TaskAwaiter;

import io.flutter.plugin.common.BasicMessageChannel;

import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureFailure;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.net.http.SslError;
import android.os.Looper;
import android.os.Message;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import appconfig.AppConfig;
import appconfig.AppInstance;
import appinit.AppOptions;
import appinit.CorePluginHost;
import appinit.InitResult;
import tasks.TaskSource;
import camera.CaptureCallbackHolder;
import kotlin.collections.CollectionsKt;
import guard.Guard;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MessageCodec;
import proto.ProtoUtils;
import registry.PluginRegistrar;
import results.ResultHolder;
import startup.InitResultTask;

import com.cloudwebrtc.webrtc.utils.AnyThreadResult;
import com.cloudwebrtc.webrtc.utils.AnyThreadSink;
import com.volcengine.VolcApiEngine.runtime.AsyncHelper;
import com.volcengine.VolcApiEngine.runtime.MessageConsumer;
import com.volcengine.VolcApiEngine.runtime.Spec;

import io.flutter.plugins.firebase.core.FlutterFirebasePlugin;

import java.util.HashMap;

public final class CallbackTask implements Runnable {
    /**
     * Selects the branch of run(): 0 to 12 have their own cases, and any other value falls to the
     * app initialization branch.
     */
    public final int type;

    /**
     * Object the action works on: a share helper, result holder, WebViewClient bridge, capture
     * callback holder, static-helper subject or plugin host, depending on type.
     */
    public final Object target;
    /**
     * In the error cases first and second are the code and message, and argument is the details or
     * the Result. In the WebView and camera cases argument is the view or session, and first and
     * second are the event's remaining arguments.
     */
    public final Object argument;
    public final Object first;
    public final Object second;
    /**
     * ScanCompletedListener uses this form for type 0, passing the Result as argument and the code
     * and message as first and second.
     */
    public CallbackTask(Object target, Object argument, Object first, Object second, int type) {
        this.type = type;
        this.target = target;
        this.argument = argument;
        this.first = first;
        this.second = second;
    }
    @Override
    public void run() {
        switch (this.type) {
            // Clears the helper's disposed flag, then reports the error only while cancelled is
            // false; a cancelled share ends with no reply on the Result.
            case 0: {
                WeChatShareHelper weChatShareHelper = (WeChatShareHelper) this.target;
                Result methodResult = (Result) this.argument;
                String code = (String) this.first;
                String message = (String) this.second;
                weChatShareHelper.disposed = false;
                if (!weChatShareHelper.cancelled) {
                    methodResult.error(code, message, null);
                    return;
                }
                return;
            }
            // Passes argument as the error details, so the constructor that takes code and message
            // before the details fits this case.
            case 1: {
                ResultHolder holder = (ResultHolder) this.target;
                String code = (String) this.first;
                String message = (String) this.second;
                holder.result.error(code, message, this.argument);
                return;
            }
            case 2: {
                WebViewClientBridge client = (WebViewClientBridge) this.target;
                WebView webView = (WebView) this.argument;
                Message dontResend = (Message) this.first;
                Message resend = (Message) this.second;
                WebViewClientApi api = client.api;
                ResultCallback resultCallback = new ResultCallback(2);
                PluginRegistrar registrar = api.registrar;
                // Sends only while the instance manager still holds this client; otherwise the
                // call goes to ProtoUtils.failure with a missing-instance error and nothing
                // reaches the channel.
                if (!((InstanceManager) registrar.instanceManager).containsInstance(client)) {
                    ProtoUtils.failure("missing-instance-error", "Callback to `WebViewClient.onFormResubmission` failed because native instance was not in the instance manager.", "");
                } else {
                    BinaryMessenger messenger = (BinaryMessenger) registrar.messenger;
                    MessageCodec codec = registrar.codec();
                    // The channel message lists the client, the view, then the two Messages, and
                    // the receiving side must decode them in that order; the reply goes through a
                    // ReplyAdapter around a fresh ResultCallback.
                    new BasicMessageChannel(messenger, "dev.flutter.pigeon.webview_flutter_android.WebViewClient.onFormResubmission", codec,
                            null).send(CollectionsKt.listOf(client, webView, dontResend, resend), new ReplyAdapter(resultCallback, 11));
                }
                return;
            }
            // Same instance check and send pattern as type 2, here for an SSL error together with
            // its handler.
            case 3: {
                WebViewClientBridge client = (WebViewClientBridge) this.target;
                WebView webView = (WebView) this.argument;
                SslErrorHandler sslErrorHandler = (SslErrorHandler) this.first;
                SslError sslError = (SslError) this.second;
                WebViewClientApi api = client.api;
                ResultCallback resultCallback = new ResultCallback(2);
                PluginRegistrar registrar = api.registrar;
                if (!((InstanceManager) registrar.instanceManager).containsInstance(client)) {
                    ProtoUtils.failure("missing-instance-error", "Callback to `WebViewClient.onReceivedSslError` failed because native instance was not in the instance manager.", "");
                } else {
                    BinaryMessenger messenger = (BinaryMessenger) registrar.messenger;
                    MessageCodec codec = registrar.codec();
                    new BasicMessageChannel(messenger, "dev.flutter.pigeon.webview_flutter_android.WebViewClient.onReceivedSslError", codec,
                            null).send(CollectionsKt.listOf(client, webView, sslErrorHandler, sslError), new ReplyAdapter(resultCallback, 12));
                }
                return;
            }
            // Same pattern again, forwarding a failed resource request and its WebResourceError.
            case 4: {
                WebViewClientBridge client = (WebViewClientBridge) this.target;
                WebView webView = (WebView) this.argument;
                WebResourceRequest request = (WebResourceRequest) this.first;
                WebResourceError error = (WebResourceError) this.second;
                WebViewClientApi api = client.api;
                ResultCallback resultCallback = new ResultCallback(2);
                PluginRegistrar registrar = api.registrar;
                if (!((InstanceManager) registrar.instanceManager).containsInstance(client)) {
                    ProtoUtils.failure("missing-instance-error", "Callback to `WebViewClient.onReceivedRequestError` failed because native instance was not in the instance manager.", "");
                } else {
                    BinaryMessenger messenger = (BinaryMessenger) registrar.messenger;
                    MessageCodec codec = registrar.codec();
                    new BasicMessageChannel(messenger, "dev.flutter.pigeon.webview_flutter_android.WebViewClient.onReceivedRequestError",
                            codec, null).send(CollectionsKt.listOf(client, webView, request, error), new ReplyAdapter(resultCallback, 8));
                }
                return;
            }
            // Same pattern, forwarding an HTTP error as the request plus the WebResourceResponse
            // that carried it.
            case 5: {
                WebViewClientBridge client = (WebViewClientBridge) this.target;
                WebView webView = (WebView) this.argument;
                WebResourceRequest request = (WebResourceRequest) this.first;
                WebResourceResponse response = (WebResourceResponse) this.second;
                WebViewClientApi api = client.api;
                ResultCallback resultCallback = new ResultCallback(2);
                PluginRegistrar registrar = api.registrar;
                if (!((InstanceManager) registrar.instanceManager).containsInstance(client)) {
                    ProtoUtils.failure("missing-instance-error", "Callback to `WebViewClient.onReceivedHttpError` failed because native instance was not in the instance manager.", "");
                } else {
                    BinaryMessenger messenger = (BinaryMessenger) registrar.messenger;
                    MessageCodec codec = registrar.codec();
                    new BasicMessageChannel(messenger, "dev.flutter.pigeon.webview_flutter_android.WebViewClient.onReceivedHttpError", codec,
                            null).send(CollectionsKt.listOf(client, webView, request, response), new ReplyAdapter(resultCallback, 1));
                }
                return;
            }
            // Types 6 and 7 hand code, message and details to static helpers; argument is passed
            // last, after the two strings.
            case 6:
                AnyThreadResult.a((AnyThreadResult) this.target, (String) this.first, (String) this.second, this.argument);
                return;
            case 7:
                AnyThreadSink.b((AnyThreadSink) this.target, (String) this.first, (String) this.second, this.argument);
                return;
            // Delegates to MessageConsumer.b with the call parameters, execution context and
            // handler held in argument, first and second.
            case 8:
                MessageConsumer.b((MessageConsumer) this.target, (Spec.CallParams) this.argument, (AsyncHelper.AsyncExecutionContext) this.first, (AsyncHelper.AsyncExecutionHandler) this.second);
                return;
            // Behaves like type 1: the held Result receives code, message and argument as details.
            case 9: {
                ResultHolder holder = (ResultHolder) this.target;
                String code = (String) this.first;
                String message = (String) this.second;
                holder.result.error(code, message, this.argument);
                return;
            }
            // Types 10 to 12 replay a camera2 capture callback by calling the matching method on
            // holder.callback, so that callback runs on whichever thread executes this task.
            case 10: {
                CaptureCallbackHolder holder = (CaptureCallbackHolder) this.target;
                CameraCaptureSession session = (CameraCaptureSession) this.argument;
                CaptureRequest request = (CaptureRequest) this.first;
                TotalCaptureResult result = (TotalCaptureResult) this.second;
                ((CameraCaptureSession.CaptureCallback) holder.callback).onCaptureCompleted(session, request, result);
                return;
            }
            case 11: {
                CaptureCallbackHolder holder = (CaptureCallbackHolder) this.target;
                CameraCaptureSession session = (CameraCaptureSession) this.argument;
                CaptureRequest request = (CaptureRequest) this.first;
                CaptureResult result = (CaptureResult) this.second;
                ((CameraCaptureSession.CaptureCallback) holder.callback).onCaptureProgressed(session, request, result);
                return;
            }
            case 12: {
                CaptureCallbackHolder holder = (CaptureCallbackHolder) this.target;
                CameraCaptureSession session = (CameraCaptureSession) this.argument;
                CaptureRequest request = (CaptureRequest) this.first;
                CaptureFailure failure = (CaptureFailure) this.second;
                ((CameraCaptureSession.CaptureCallback) holder.callback).onCaptureFailed(session, request, failure);
                return;
            }
            // Validates apiKey and appId with Guard.checkNotEmpty, copies the other options into
            // an AppConfig, and writes the outcome to the TaskSource held in second.
            default: {
                CorePluginHost host = (CorePluginHost) this.target;
                AppOptions options = (AppOptions) this.argument;
                String appName = (String) this.first;
                TaskSource taskSource = (TaskSource) this.second;
                HashMap hashMap = CorePluginHost.authDomains;
                host.getClass();
                try {
                    String apiKey = options.apiKey;
                    Guard.checkNotEmpty(apiKey, "ApiKey must be set.");
                    String appId = options.appId;
                    Guard.checkNotEmpty(appId, "ApplicationId must be set.");
                    String databaseUrl = options.databaseUrl;
                    String senderId = options.messagingSenderId;
                    String projectId = options.projectId;
                    String storageBucket = options.storageBucket;
                    String trackingId = options.trackingId;
                    AppConfig config = new AppConfig(appId, apiKey, databaseUrl, trackingId, senderId, storageBucket, projectId);
                    // Looper.prepare throws when the current thread already has a Looper, so the
                    // empty catch lets this branch run whether or not one exists.
                    try {
                        Looper.prepare();
                    } catch (Exception unused) {
                    }
                    // A non-null authDomain is stored in the static map under the app name; a
                    // later call with the same name replaces the earlier value.
                    String authDomain = options.authDomain;
                    if (authDomain != null) {
                        CorePluginHost.authDomains.put(appName, authDomain);
                    }
                    // InitResultTask runs on the cached thread pool and completes initSource;
                    // whatever TaskAwaiter.await returns for that task becomes taskSource's
                    // result.
                    AppInstance app = AppInstance.initialize(host.context, appName, config);
                    TaskSource initSource = new TaskSource();
                    FlutterFirebasePlugin.cachedThreadPool.execute(new InitResultTask(host, app, initSource));
                    taskSource.setResult((InitResult) TaskAwaiter.await(initSource.task));
                } catch (Exception e) {
                    taskSource.setException(e);
                }
                return;
            }
        }
    }

    /**
     * Alternate constructor whose parameter order puts the two strings before argument, matching
     * error cases built as code, message, details.
     */
    public CallbackTask(Object target, String first, String second, Object argument, int type) {
        this.type = type;
        this.target = target;
        this.first = first;
        this.second = second;
        this.argument = argument;
    }
}
