// Stand-in for the geolocator plugin: the location repository.
package transport.backend;

public class LocationRepository {
}
