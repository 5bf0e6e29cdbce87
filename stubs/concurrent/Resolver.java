// Stand-in for androidx.concurrent: CallbackToFutureAdapter.Resolver, which is handed the
// completer of the future it makes.
package concurrent;

public interface Resolver {
    Object attachCompleter(Completer completer);
}
