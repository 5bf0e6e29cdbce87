// Stand-in for androidx.concurrent: CallbackToFutureAdapter.Resolver (renamed).
package W;

public interface j_2 {
    Object z(i_2 completer);
}
