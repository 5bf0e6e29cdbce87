// Stand-in for a logging library's set-helper type.
package reporting;

public interface LocaleDefaults {
}
