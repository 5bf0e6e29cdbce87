// Stand-in for the connectivity_plus plugin: the mapping of network capabilities to connection types.
package shared;

import android.net.NetworkCapabilities;

import java.util.ArrayList;

public class CapabilityMapper {
    public static ArrayList toList(NetworkCapabilities capabilities) {
        return new ArrayList();
    }
}
