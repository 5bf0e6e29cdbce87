package signing;

/**
 * Builds the value returned to the channel for a signed request: the Base64 signature as is.
 */
public final class RewardSignatureEncoder {
    private RewardSignatureEncoder() {
    }

    public static Object encode(String signature) {
        return signature;
    }
}
