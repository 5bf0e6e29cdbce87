// Stand-in for appcompat's menu builder, which dispatches an item's action.
package menu;

public interface MenuCallback {
    boolean dispatch(MenuItem item, Object parent, int flags);
}
