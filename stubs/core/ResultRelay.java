// Stand-in for an unidentified library's relay of a result or an error.
package core;

import java.util.List;

public class ResultRelay {
    public Listener listener;

    public interface Listener {
        void onError(Throwable error);

        void onResult(List result);
    }
}
