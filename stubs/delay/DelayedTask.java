// Stand-in for the connectivity_plus plugin: the delayed report of a lost network.
package delay;

public class DelayedTask implements Runnable {
    public DelayedTask(Object receiver, int kind) {
    }

    @Override
    public void run() {
    }
}
