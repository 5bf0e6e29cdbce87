// Stand-in for media3's bit reader over a byte array.
package bitstream;

public final class BitStream {
    private final byte[] data;
    private int bitPosition;

    public BitStream(byte[] data) {
        this.data = data;
    }

    public int bitsLeft() {
        return data.length * 8 - bitPosition;
    }

    /** Reads count bits, most significant first. */
    public int readBits(int count) {
        int value = 0;
        for (int i = 0; i < count; i++) {
            int bit = (data[bitPosition >> 3] >> (7 - (bitPosition & 7))) & 1;
            value = (value << 1) | bit;
            bitPosition++;
        }
        return value;
    }

    /** Skips to the next byte boundary. */
    public void byteAlign() {
        bitPosition = (bitPosition + 7) & ~7;
    }
}
