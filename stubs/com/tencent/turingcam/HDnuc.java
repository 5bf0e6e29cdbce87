// Stand-in for the Turing risk SDK's probe starter.
package com.tencent.turingcam;

public final class HDnuc {
    public static void a(Object probe, Object handler, Object payload) {
    }
}
