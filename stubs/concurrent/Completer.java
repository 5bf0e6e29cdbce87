// Stand-in for androidx.concurrent: CallbackToFutureAdapter.Completer.
package concurrent;

public class Completer {
    public void set(Object value) {
    }

    public void setException(Throwable error) {
    }
}
