/*
 * Immutable key and value string pair, stored exactly as given.
 */
package transport.backend;

public final class StringPair {
    public final String key;
    public final String value;

    public StringPair(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
