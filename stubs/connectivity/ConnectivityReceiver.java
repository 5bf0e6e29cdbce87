// Stand-in for the connectivity_plus plugin: its broadcast receiver / network callback owner.
package connectivity;

import android.os.Handler;

public class ConnectivityReceiver {
    public Connectivity connectivity;
    public Handler mainHandler;
}
