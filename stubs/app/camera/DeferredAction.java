// Stand-in for an unknown library's deferred action.
package app.camera;

public class DeferredAction {
    public void apply() throws Exception {
    }
}
