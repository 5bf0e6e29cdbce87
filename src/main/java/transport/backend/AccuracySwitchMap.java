/*
 * Maps AccuracyLevel ordinals to 1, 2 and 3 for lowest, low and medium, and leaves every other
 * level at 0. Each try ignores NoSuchFieldError, so a constant missing at run time just leaves its
 * slot at 0.
 */
package transport.backend;

public abstract class AccuracySwitchMap {
    public static final int[] $SwitchMap$location$AccuracyLevel = new int[AccuracyLevel.values().length];

    static {
        try {
            $SwitchMap$location$AccuracyLevel[AccuracyLevel.lowest.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$location$AccuracyLevel[AccuracyLevel.low.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$location$AccuracyLevel[AccuracyLevel.medium.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
    }
}
