// Stand-in for a logging library's pending log message: its payload and the report made for it.
package crashlog;

public class CrashReporter {
    public Object payload;
    public Object holder;
}
