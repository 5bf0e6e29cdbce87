// Stand-in for Guava's future flag: when set, cancellation outcomes are made fresh each time
// instead of shared presets.
package app.crash.report;

public final class RuntimeFlags {
    public static boolean skipPresets;

    private RuntimeFlags() {}
}
