// Stand-in for the Volcengine VolcApiEngine runtime: Spec and its call parameters.
package com.volcengine.VolcApiEngine.runtime;

public class Spec {
    public static class CallParams {
    }
}
