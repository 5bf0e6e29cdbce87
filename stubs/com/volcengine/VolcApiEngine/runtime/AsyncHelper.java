// Stand-in for the Volcengine VolcApiEngine runtime: AsyncHelper's execution context and handler.
package com.volcengine.VolcApiEngine.runtime;

public class AsyncHelper {
    public static class AsyncExecutionContext {
    }

    public static class AsyncExecutionHandler {
    }
}
