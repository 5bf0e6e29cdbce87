// Stand-in for appcompat's cascading menu state (the menu host it belongs to) and ML Kit's task
// callback on cancel.
package sync;

public class NativeSync {
    public Object host;

    public void onCanceled() {
    }
}
