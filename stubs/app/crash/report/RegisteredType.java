// Stand-in for the Firebase encoders' protobuf field annotation type.
package app.crash.report;

public interface RegisteredType {
}
