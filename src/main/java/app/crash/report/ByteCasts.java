/*
 * Narrows a long to a byte only when it lies in 0 to 255; 256 >> 8 is 1 and -1 >> 8 is -1, so both
 * throw.
 */
package app.crash.report;

import com.google.common.base.Preconditions;

public abstract class ByteCasts {
    public static byte toByteChecked(long v) {
        Preconditions.checkArgument(v >> 8 == 0, "out of range: %s", v);
        return (byte) v;
    }
}
