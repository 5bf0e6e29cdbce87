// Stand-in for androidx.lifecycle.LiveData: its data lock, pending value and the not-set marker,
// setValue and observeForever, as the fragments call them.
package androidx.lifecycle;

public class LiveData {
    public static final Object NOT_SET = new Object();
    public final Object mDataLock = new Object();
    public volatile Object mPendingData = NOT_SET;

    public void observeForever(Observer observer) {
    }

    public void setValue(Object value) {
    }
}
