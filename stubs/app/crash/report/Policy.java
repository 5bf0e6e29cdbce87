// Stand-in for the Firebase encoders' protobuf int encoding.
package app.crash.report;

public enum Policy {
    DEFAULT
}
