/*
 * Lets the JPush init provider start only when JPushBridge reports consent. Otherwise onCreate
 * returns false without calling super.
 */
package com.caltetro.wedo;

import app.plugin.tasks.JPushBridge;

import android.content.Context;

import cn.jpush.android.service.InitProvider;

public final class WedoJPushPrivacyProvider extends InitProvider {
    @Override // cn.jpush.android.service.InitProvider
    public final boolean onCreate() {
        Context context = getContext();
        if (context != null && JPushBridge.hasConsent(context)) {
            return super.onCreate();
        }
        return false;
    }
}
