// Stand-in for Firebase: FirebaseOptions.
package appconfig;

public class AppConfig {
    /**
     * Discards every argument; FirebaseOptions keeps them.
     */
    public AppConfig(String appId, String apiKey, String databaseUrl, String trackingId, String senderId, String storageBucket,
            String projectId) {
    }
}
