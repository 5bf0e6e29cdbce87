package app.crash.report;

public abstract class ByteCasts {
    /**
     * Accepts 0 to 255 only. For example, 200 gives byte -56, while 256 and -1 fail.
     */
    public static byte toByteChecked(long v) {
        Checks.checkArgument(v, "out of range: %s", v >> 8 == 0);
        return (byte) v;
    }
}
