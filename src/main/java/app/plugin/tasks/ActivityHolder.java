/*
 * Wraps one Activity in a final field; the MainActivity constructor rejects null with a
 * named-parameter check, while the plain Activity constructor stores whatever it receives.
 */
package app.plugin.tasks;

import android.app.Activity;

import com.caltetro.wedo.MainActivity;

import kotlin.jvm.internal.Intrinsics;

/**
 * 持有 Activity 的简单容器。
 */
public final class ActivityHolder {
    /**
     * 当前交互操作的 Android 宿主上下文。
     */
    public final Activity activity;

    public ActivityHolder(Activity activity) {
        this.activity = activity;
    }

    public ActivityHolder(MainActivity activity) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        this.activity = activity;
    }
}
