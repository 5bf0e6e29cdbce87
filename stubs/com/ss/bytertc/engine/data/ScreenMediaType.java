// Stand-in for the Volcengine ByteRTC SDK: ScreenMediaType.
package com.ss.bytertc.engine.data;

public enum ScreenMediaType {
}
