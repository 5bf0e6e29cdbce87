// Stand-in for a logging library's set-helper instance.
package reporting;

public final class Defaults implements LocaleDefaults {
    public static final Defaults INSTANCE = new Defaults();

    private Defaults() {}
}
