// Stand-in for firebase_core (FlutterFirebaseCorePlugin): the options Dart passes to initializeApp.
package appinit;

public class AppOptions {
    public String apiKey;
    public String appId;
    public String databaseUrl;
    public String messagingSenderId;
    public String projectId;
    public String storageBucket;
    public String trackingId;
    public String authDomain;
}
