// Stand-in for the connectivity_plus plugin: the task that sends connection types to Dart.
package relay;

public class RelayTask implements Runnable {
    public RelayTask(Object receiver, Object types, int kind) {
    }

    @Override
    public void run() {
    }
}
