// Stand-in for the geolocator plugin: accuracy levels.
package transport.backend;

public enum AccuracyLevel {
    lowest,
    low,
    medium
}
