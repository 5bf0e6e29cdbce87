// Stand-in for firebase_core (FlutterFirebaseCorePlugin): initializeApp's reply.
package appinit;

public class InitResult {
}
