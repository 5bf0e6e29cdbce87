// Stand-in for the face SDK's event bus: posts an event to every subscriber.
package com.tencent.cloud.huiyansdkface.facelight.tools.component;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class b_2 {
    public interface Subscriber {
        void onEvent(Object event);
    }

    private static final List<Subscriber> subscribers = new CopyOnWriteArrayList<>();

    private b_2() {}

    public static void register(Subscriber subscriber) {
        subscribers.add(subscriber);
    }

    public static void unregister(Subscriber subscriber) {
        subscribers.remove(subscriber);
    }

    public static void a(Object event) {
        for (Subscriber s : subscribers) {
            s.onEvent(event);
        }
    }
}
