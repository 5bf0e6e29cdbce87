// Stand-in for a logging library's immutable list of language tags.
package app.crash.report;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class LanguageTags {
    public final List<String> tags;

    public LanguageTags(List<String> tags) {
        this.tags = Collections.unmodifiableList(new ArrayList<>(tags));
    }
}
