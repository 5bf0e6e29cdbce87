// Stand-in for a logging library's reporter: app identity, version sources and the sender.
package reporting;

import java.util.Optional;
import java.util.function.Supplier;

public class ReportSource {
    /** The system locale tags, built once. */
    public static LocaleSet cachedLocales;

    public String appKey;
    public String appName;
    public Optional<String> optionalVersion = Optional.empty();
    public Supplier<String> fallbackVersion;
    public long timeout;
    public Sender sender;

    public interface Sender {
        void send(Object report);
    }
}
