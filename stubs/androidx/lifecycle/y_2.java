// Stand-in for androidx.lifecycle: LiveData (renamed): its data lock, pending value and the
// not-set marker, setValue (l) and observeForever (j), as the fragments call them.
package androidx.lifecycle;

public class y_2 {
    public static final Object k = new Object();
    public final Object a = new Object();
    public volatile Object f = k;

    public void j(Observer observer) {
    }

    public void l(Object value) {
    }
}
