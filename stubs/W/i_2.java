// Stand-in for androidx.concurrent: CallbackToFutureAdapter.Completer (renamed).
package W;

public class i_2 {
}
