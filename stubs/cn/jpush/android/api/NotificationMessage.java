// Stand-in for the JPush SDK's NotificationMessage; the stand-in sends no notifications.
package cn.jpush.android.api;

public class NotificationMessage {
}
