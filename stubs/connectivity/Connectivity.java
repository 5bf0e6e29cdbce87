// Stand-in for the connectivity_plus plugin: Connectivity, which holds the ConnectivityManager.
package connectivity;

public class Connectivity {
    public Object connectivityManager;
}
