// Stand-in for the geolocator plugin: position callback.
package position;

import android.location.Location;

import errors.ErrorCode;

public interface PositionCallback {
    void onPosition(Location location);

    void onError(ErrorCode code);
}
