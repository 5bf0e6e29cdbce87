/*
 * Hosts the Flutter UI and connects Android-side helpers to named MethodChannels, tying their
 * lifetimes to the activity. configureFlutterEngine builds each channel and stores the helpers
 * that need cleanup in fields. onNewIntent forwards deep-link and return intents to those helpers.
 * onDestroy detaches the handlers and clears shared static state in JPushBridge, RewardFlow and
 * WeChatShareHelper. attachBaseContext and onConfigurationChanged pass each configuration through
 * DisplayConfigScaler and keep the result in localizedContext, which getResources uses before the
 * default resources.
 */
package com.caltetro.wedo;

import app.support.ServiceHolder;

import wallshare.WallShareHandler;

import app.plugin.tasks.LivenessHolder;
import app.plugin.tasks.JPushBridge;
import app.plugin.tasks.WeChatShareHelper;

import app.network.NetworkTypeProvider;

import app.crash.report.DisplayConfigScaler;

import kotlin.jvm.internal.Intrinsics;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;

import com.caltetro.wedo.rewards.PendingRequest;
import com.caltetro.wedo.rewards.PendingRewardFinisher;
import com.caltetro.wedo.rewards.RewardChannel;
import com.caltetro.wedo.rewards.RewardFlow;

import io.flutter.embedding.android.FlutterActivity;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodChannel;

import app.plugin.PluginHandler;
import app.plugin.tasks.ActivityHolder;
import app.plugin.tasks.MainMethodCallHandler;

import android.app.DownloadManager;
import android.os.Looper;

import transport.backend.ErrorReporter;

import java.lang.reflect.Method;

public final class MainActivity extends FlutterActivity {
    public static final int INITIAL_FLAG = 0;
    public final String appUpdateChannelName = "com.caltetro.wedo/app_update";
    public final String lifecycleChannelName = "com.caltetro.wedo/lifecycle";
    public final String alipayChannelName = "com.caltetro.wedo/alipay";
    public final String androidUiChannelName = "com.caltetro.wedo/android_ui";

    /**
     * Context built from the scaled configuration. It is null until attachBaseContext runs, so
     * getResources falls back to the default resources before then.
     */
    public Context localizedContext;
    public NetworkTypeProvider networkTypeProvider;
    public MethodChannel jpushChannel;
    public ServiceHolder feedbackHolder;
    /**
     * True from onPostResume until the next onPause.
     */
    public boolean resumed;
    public RewardFlow rewardFlow;
    public RewardChannel rewardChannel;
    public WeChatShareHelper shareHandler;
    public LivenessHolder livenessHolder;
    public WallShareHandler wallShareHandler;
    /**
     * Kept in a field so onNewIntent can push later partner links to the Dart side.
     */
    public ServiceHolder recruitmentChannel;

    @Override
    public final void attachBaseContext(Context newBase) {
        Intrinsics.checkNotNullParameter(newBase, "newBase");
        Configuration config = newBase.getResources().getConfiguration();
        Intrinsics.checkNotNullExpressionValue(config, "getConfiguration(...)");
        // Scales the incoming configuration and makes the result the base context, so resources
        // resolved through the activity use the scaled values from the start.
        Context context = newBase.createConfigurationContext(DisplayConfigScaler.scaleConfiguration(newBase, config));
        // Also stored in a field, because getResources reads this field rather than the base
        // context.
        this.localizedContext = context;
        super.attachBaseContext(context);
    }

    @Override
    public final Resources getResources() {
        // Uses the scaled context's resources when there are any. Otherwise it falls back to the
        // framework resources, which happens while localizedContext is still null.
        Context context = this.localizedContext;
        if (context != null) {
            Resources localizedResources = context.getResources();
            if (localizedResources != null) {
                return localizedResources;
            }
        }
        Resources resources = super.getResources();
        Intrinsics.checkNotNullExpressionValue(resources, "getResources(...)");
        return resources;
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        Intrinsics.checkNotNullParameter(newConfig, "newConfig");
        Context applicationContext = getApplicationContext();
        Intrinsics.checkNotNullExpressionValue(applicationContext, "getApplicationContext(...)");
        // Scales against the application context, then rebuilds localizedContext from the base
        // context so later getResources calls reflect the new configuration. super receives the
        // scaled config, not the raw one.
        Configuration config = DisplayConfigScaler.scaleConfiguration(applicationContext, newConfig);
        this.localizedContext = getBaseContext().createConfigurationContext(config);
        super.onConfigurationChanged(config);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // disableOnBackInvokedCallback repeats this version check, so that method does nothing on
        // older releases.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            disableOnBackInvokedCallback();
        }
    }

    /**
     * Creates the channels the Dart side talks to and the helper behind each one. The fields
     * set here are the ones onDestroy releases.
     */
    @Override
    public final void configureFlutterEngine(FlutterEngine flutterEngine) {
        super.configureFlutterEngine(flutterEngine);
        BinaryMessenger messenger = flutterEngine.getDartExecutor().getBinaryMessenger();
        new MethodChannel(messenger, androidUiChannelName).setHandler(new MainMethodCallHandler(this, 0));
        new MethodChannel(messenger, lifecycleChannelName).setHandler(new MainMethodCallHandler(this, 1));
        new MethodChannel(messenger, appUpdateChannelName).setHandler(new MainMethodCallHandler(this, 2));
        new MethodChannel(messenger, alipayChannelName).setHandler(new MainMethodCallHandler(this, 3));
        Context appContext = getApplicationContext();
        // The handler tags every call with the source "foreground" and the application context.
        // The channel is also published in JPushBridge.channel, and the copy in the field lets
        // onDestroy check whether it is still the registered one.
        MethodChannel jpushChannel = new MethodChannel(messenger, "com.caltetro.wedo/jpush");
        jpushChannel.setHandler((call, result) -> JPushBridge.handleCall(appContext, "foreground", call.method, call.arguments, result));
        JPushBridge.channel = jpushChannel;
        this.jpushChannel = jpushChannel;
        livenessHolder = new LivenessHolder(this, new MethodChannel(messenger, "com.caltetro.wedo/identity"));
        shareHandler = new WeChatShareHelper(this, new MethodChannel(messenger, "com.caltetro.wedo/share"));
        // Seeded with any link taken from the launch intent. Later links arrive through
        // onNewIntent.
        wallShareHandler = new WallShareHandler(new MethodChannel(messenger, "com.caltetro.wedo/wall_share"),
                WallShareHandler.extractLink(getIntent()));
        // Only a URI whose scheme is wedo and whose host is partner is passed on, as its whole
        // string. Any other URI, a missing URI or a missing intent gives null.
        Uri launchData = getIntent() == null ? null : getIntent().getData();
        String partnerLink = launchData != null && "wedo".equals(launchData.getScheme()) && "partner".equals(launchData.getHost())
                ? launchData.toString() : null;
        recruitmentChannel = new ServiceHolder(this, partnerLink, null, new MethodChannel(messenger, "com.caltetro.wedo/recruitment"), 9);
        feedbackHolder = new ServiceHolder(this, null, new Handler(Looper.getMainLooper()),
                new MethodChannel(messenger, "com.caltetro.wedo/feedback"), 5);
        networkTypeProvider = new NetworkTypeProvider(this, new MethodChannel(messenger, "com.caltetro.wedo/network"));
        // This holder and the notifications and wechat_pay handlers are not kept in fields, so
        // onDestroy releases nothing for them.
        new ServiceHolder(this, getSharedPreferences("wedo_update_download", MODE_PRIVATE), getSystemService(DownloadManager.class),
                new MethodChannel(messenger, "com.caltetro.wedo/update_download"), 4);
        new MethodChannel(messenger, "com.caltetro.wedo/notifications").setHandler(new PluginHandler(new ActivityHolder(this), 6));
        new MethodChannel(messenger, "com.caltetro.wedo/wechat_pay").setHandler(new PluginHandler(this, 10));
        rewardFlow = new RewardFlow(this, new MethodChannel(messenger, "com.caltetro.wedo/wechat"));
        rewardChannel = new RewardChannel(this, new MethodChannel(messenger, "com.caltetro.wedo/rewards"));
    }

    public final void disableOnBackInvokedCallback() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Called reflectively; failures are ignored
            try {
                // Looks the method up with a primitive boolean parameter. invoke unboxes the boxed
                // false in args.
                Method setOnBackInvokedCallbackEnabled = Window.class.getMethod("setOnBackInvokedCallbackEnabled", Boolean.TYPE);
                Window window = getWindow();
                Object[] args = {false};
                setOnBackInvokedCallbackEnabled.invoke(window, args);
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    public final void onPostResume() {
        super.onPostResume();
        this.resumed = true;
    }

    @Override
    public final void onPause() {
        // Cleared before anything else in pause. The feedback holder is disposed on every pause
        // but stays in its field, and onDestroy disposes it again.
        this.resumed = false;
        ServiceHolder serviceHolder = this.feedbackHolder;
        if (serviceHolder != null) {
            serviceHolder.dispose();
        }
        super.onPause();
    }

    @Override
    public final void onDestroy() {
        MethodChannel messageChannel = this.jpushChannel;
        if (messageChannel != null) {
            Context applicationContext = getApplicationContext();
            Intrinsics.checkNotNullExpressionValue(applicationContext, "getApplicationContext(...)");
            MethodChannel currentChannel = JPushBridge.channel;
            // Detach only if this activity's channel is still the registered one
            if (currentChannel == messageChannel) {
                if (currentChannel != null) {
                    currentChannel.setHandler(null);
                }
                JPushBridge.channel = null;
                JPushBridge.foregroundReady = false;
                // Only a current message attributed to the foreground source is cleared. A message
                // from another source stays.
                if (Intrinsics.areEqual(JPushBridge.currentSource, "foreground")) {
                    JPushBridge.currentMessageId = null;
                    JPushBridge.currentSource = null;
                }
                // Runs only when this activity owned the registration, after the channel and flags
                // are cleared.
                JPushBridge.notifyMessagesAvailable(applicationContext);
            }
        }
        this.jpushChannel = null;
        LivenessHolder livenessHolder = this.livenessHolder;
        if (livenessHolder != null) {
            livenessHolder.close();
        }
        RewardChannel rewardChannel = this.rewardChannel;
        if (rewardChannel != null) {
            rewardChannel.close();
        }
        this.rewardChannel = null;
        RewardFlow rewardFlow = this.rewardFlow;
        if (rewardFlow != null) {
            rewardFlow.channel.setHandler(null);
            // Finishes the shared pending request with "pending" only when this flow owns it. A
            // request owned by another flow is left alone.
            PendingRequest currentRequest = RewardFlow.pendingRequest;
            if ((currentRequest != null ? currentRequest.owner : null) == rewardFlow) {
                PendingRewardFinisher.finishPending("pending", null);
            }
        }
        this.rewardFlow = null;
        WallShareHandler wallShareHandler = this.wallShareHandler;
        if (wallShareHandler != null) {
            ((MethodChannel) wallShareHandler.channel).setHandler(null);
            // Drops any link buffered while Dart was not ready, and marks the handler not ready.
            wallShareHandler.pendingLink = null;
            wallShareHandler.ready = false;
        }
        this.wallShareHandler = null;
        this.livenessHolder = null;
        ServiceHolder serviceHolder = this.feedbackHolder;
        if (serviceHolder != null) {
            serviceHolder.dispose();
        }
        this.feedbackHolder = null;
        WeChatShareHelper shareHandler = this.shareHandler;
        if (shareHandler != null) {
            shareHandler.cancelled = true;
            shareHandler.hostRegistry.setHandler(null);
            // A share still waiting for a result is failed with SHARE_INTERRUPTED before the
            // executor is shut down.
            if (WeChatShareHelper.pendingResult != null) {
                ErrorReporter.failPending("SHARE_INTERRUPTED", "分享已中断，请重新打开海报");
            }
            shareHandler.executor.shutdown();
        }
        this.shareHandler = null;
        NetworkTypeProvider networkTypeProvider = this.networkTypeProvider;
        if (networkTypeProvider != null) {
            networkTypeProvider.release();
        }
        this.networkTypeProvider = null;
        // Runs last, after each helper held in a field has been released.
        super.onDestroy();
    }

    @Override
    public final void onNewIntent(Intent intent) {
        Intrinsics.checkNotNullParameter(intent, "intent");
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent calls see this one.
        setIntent(intent);
        ServiceHolder serviceHolder = this.recruitmentChannel;
        if (serviceHolder != null) {
            Uri data = intent.getData();
            // Uses the same scheme and host test as engine setup. The whole URI string is sent as
            // recruitmentLink, with no result callback.
            if (data != null && Intrinsics.areEqual(data.getScheme(), "wedo") && Intrinsics.areEqual(data.getHost(), "partner")) {
                ((MethodChannel) serviceHolder.channel).send("recruitmentLink", data.toString(), null);
            }
        }
        LivenessHolder livenessHolder = this.livenessHolder;
        // isReturnIntent decides which intents qualify, and "returned" carries no arguments.
        if (livenessHolder != null && LivenessHolder.isReturnIntent(intent)) {
            ((MethodChannel) livenessHolder.delegate).send("returned", null, null);
        }
        WallShareHandler wallShareHandler = this.wallShareHandler;
        if (wallShareHandler != null) {
            String wallShareLink = WallShareHandler.extractLink(intent);
            // A missing link ends the method. This is the last block, so no other step is skipped.
            if (wallShareLink == null) {
                return;
            }
            // The link is sent at once when the handler is ready and buffered otherwise. A second
            // buffered link replaces the first, so only the latest waits.
            if (wallShareHandler.ready) {
                ((MethodChannel) wallShareHandler.channel).send("wallShareLink", wallShareLink, null);
            } else {
                wallShareHandler.pendingLink = wallShareLink;
            }
        }
    }
}
