// Stand-in for a logging library's list of the system locales.
package locales;

import android.os.LocaleList;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class LocaleSource {
    public final List<Locale> list = new ArrayList<>();

    public LocaleSource(LocaleList locales) {
        for (int i = 0; i < locales.size(); i++) {
            list.add(locales.get(i));
        }
    }
}
