/*
 * Value key taken from a builder's token and index, with equality and hashing over those two
 * fields.
 */
package app.crash.report;

import java.util.Arrays;

public final class IdentityKey {

    public final Token token;
    public final Integer index;

    /**
     * Builder values are cast, so a builder holding other types throws ClassCastException.
     */
    public IdentityKey(keys.IdentityKeyBuilder builder) {
        this.token = (Token) builder.token;
        this.index = (Integer) builder.index;
    }

    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof IdentityKey)) {
            return false;
        }
        IdentityKey other = (IdentityKey) obj;
        // Equality compares token and index; hashCode mixes the same two fields plus two constant
        // nulls, so it follows the same fields.
        return objects.ObjectChecks.areEqual(this.token, other.token) && objects.ObjectChecks.areEqual(this.index, other.index) && objects.ObjectChecks.areEqual(null, null) && objects.ObjectChecks.areEqual(null, null);
    }

    public final int hashCode() {
        return Arrays.hashCode(new Object[]{this.token, this.index, null, null});
    }
}
