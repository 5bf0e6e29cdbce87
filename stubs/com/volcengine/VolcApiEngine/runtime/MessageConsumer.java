// Stand-in for the Volcengine VolcApiEngine runtime: MessageConsumer's lambda accessors.
package com.volcengine.VolcApiEngine.runtime;

import java.util.concurrent.CountDownLatch;

public class MessageConsumer {
    public static void a(MessageConsumer consumer, Object[] result, Spec.CallParams params,
            AsyncHelper.AsyncExecutionContext context, Exception[] error, CountDownLatch latch) {
    }

    public static void b(MessageConsumer consumer, Spec.CallParams params, AsyncHelper.AsyncExecutionContext context,
            AsyncHelper.AsyncExecutionHandler handler) {
    }
}
