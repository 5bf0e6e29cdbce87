// Stand-in for the geolocator plugin: error codes.
package errors;

public enum ErrorCode {
    errorWhileAcquiringPosition
}
