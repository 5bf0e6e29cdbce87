// Stand-in for a logging library's immutable list of language tags: the first count elements.
package reporting;

import java.util.Arrays;

public final class LocaleSet {
    public static final LocaleSet EMPTY = new LocaleSet(0, new Object[0]);

    public final Object[] elements;

    public LocaleSet(int count, Object[] elements) {
        this.elements = Arrays.copyOf(elements, count);
    }
}
