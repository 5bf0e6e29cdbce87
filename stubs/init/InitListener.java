// Stand-in for an SDK's init listener.
package init;

public interface InitListener {
    void onLoaded();

    void onLoadFailed();
}
