// Stand-in for firebase_core (FlutterFirebaseCorePlugin): the task that builds initializeApp's reply.
package startup;

public class InitResultTask implements Runnable {
    public InitResultTask(appinit.CorePluginHost host, appconfig.AppInstance app, Object source) {
    }

    @Override
    public void run() {
    }
}
