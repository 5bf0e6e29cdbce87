// Stand-in for the geolocator plugin: location options.
package transport.backend;

public class LocationOptions {
}
