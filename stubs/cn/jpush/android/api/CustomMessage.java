// Stand-in for the JPush SDK's CustomMessage: the payload of a pass-through (custom) message.
package cn.jpush.android.api;

public class CustomMessage {
    public String message;
}
