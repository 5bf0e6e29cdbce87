// Stand-in for a logging library's locale defaults type.
package common;

public interface LocaleDefault {
}
