// Stand-in for a logging library's wrapper of a locale list.
package locales;

public final class LocaleWrapper {
    public final LocaleSource items;

    public LocaleWrapper(LocaleSource items) {
        this.items = items;
    }
}
