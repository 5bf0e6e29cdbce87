// Stand-in for a plugin's MethodResultWrapper: the Result it wraps.
package results;

import io.flutter.plugin.common.MethodChannel;

public class ResultHolder {
    public MethodChannel.Result result;
}
