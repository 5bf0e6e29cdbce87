// Stand-in for the Volcengine ByteRTC SDK: RTCEngine.
package com.ss.bytertc.engine;

public class RTCEngine {
}
