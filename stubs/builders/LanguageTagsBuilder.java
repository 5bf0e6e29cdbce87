// Stand-in for a logging library's builder of a language-tag list.
package builders;

import app.crash.report.LanguageTags;

import java.util.ArrayList;
import java.util.List;

public final class LanguageTagsBuilder {
    private final List<String> tags = new ArrayList<>();

    public void add(String tag) {
        tags.add(tag);
    }

    public LanguageTags build() {
        return new LanguageTags(tags);
    }
}
