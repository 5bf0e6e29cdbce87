// Stand-in for Flutter's MessageCodec, as the pigeon fragments name it.
package io.flutter.plugin.common;

public interface MessageCodec<T> {
}
