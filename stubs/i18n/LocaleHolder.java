// Stand-in for a logging library's locale defaults instance.
package i18n;

import common.LocaleDefault;

public final class LocaleHolder implements LocaleDefault {
    public static final LocaleHolder INSTANCE = new LocaleHolder();

    private LocaleHolder() {}
}
