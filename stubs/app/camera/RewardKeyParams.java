// Stand-in for an unknown library's deferred action.
package app.camera;

public class RewardKeyParams {
    public void apply() throws Exception {
    }
}
