/*
 * Takes over JPush callbacks. No notification is shown by the library itself, custom message text
 * is forwarded to WedoJPushDeliveryReceiver, and each new registration ID is posted to
 * JPushBridge.mainHandler as a RegistrationTask.
 */
package com.caltetro.wedo;

import tasks.RegistrationTask;

import app.plugin.tasks.JPushBridge;

import kotlin.jvm.internal.Intrinsics;

import android.content.Context;

import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.NotificationMessage;
import cn.jpush.android.service.JPushMessageReceiver;

public final class WedoJPushReceiver extends JPushMessageReceiver {
    @Override // cn.jpush.android.service.JPushMessageReceiver
    public final boolean isNeedShowNotification(Context context, NotificationMessage message, String source) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(message, "message");
        Intrinsics.checkNotNullParameter(source, "source");
        return false;
    }

    @Override // cn.jpush.android.service.JPushMessageReceiver
    public final void onMessage(Context context, CustomMessage message) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(message, "message");
        String content = message.message;
        // A null body becomes an empty string. That is 0 bytes, so it passes dispatch's 4000-byte
        // limit.
        if (content == null) {
            content = "";
        }
        WedoJPushDeliveryReceiver.Companion.dispatch(context, content);
    }

    @Override // cn.jpush.android.service.JPushMessageReceiver
    public final void onRegister(Context context, String registrationId) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(registrationId, "registrationId");
        Context applicationContext = context.getApplicationContext();
        Intrinsics.checkNotNullExpressionValue(applicationContext, "getApplicationContext(...)");
        // Posted with the application context instead of running inside this callback. The return
        // value of post is ignored.
        JPushBridge.mainHandler.post(new RegistrationTask(applicationContext, registrationId, 6));
    }
}
