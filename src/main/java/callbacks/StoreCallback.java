package callbacks;

/**
 * The callback handed to the reward key store; kind tells which store it serves.
 */
public final class StoreCallback {
    public final int kind;

    public StoreCallback(int kind) {
        this.kind = kind;
    }
}
