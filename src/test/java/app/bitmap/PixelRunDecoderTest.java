/*
 * Checks that a run-length pixel decoder given a stream that stops partway through a row returns
 * instead of waiting for more input, and fills only the pixels the stream covered.
 */
package app.bitmap;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;

import android.graphics.Rect;
import bitstream.BitStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(manifest = Config.NONE)
public class PixelRunDecoderTest {
    @Test
    public void aStreamEndingMidRowLeavesTheRestUnfilled() throws Exception {
        PixelRunDecoder decoder = new PixelRunDecoder();
        decoder.palette[1] = 0xFF0000FF;
        // Eight slots are the 4 by 2 rectangle row by row. Java zero-fills them, so every pixel
        // the decoder skips still reads 0 in the final check.
        int[] out = new int[8];
        Rect dest = new Rect(0, 0, 4, 2);
        // Nibble 9 is a run of 2 in colour 1; the stream ends before the row's next code.
        Thread decode = new Thread(() -> decoder.decodeRows(new BitStream(new byte[] {(byte) 0x90}), true, dest, out));
        // A daemon thread cannot keep the JVM alive if decoding never ends. The 10 second join
        // bounds the wait, and isAlive then shows whether the decoder returned.
        decode.setDaemon(true);
        decode.start();
        decode.join(10000);
        assertFalse(decode.isAlive());
        assertArrayEquals(new int[] {0xFF0000FF, 0xFF0000FF, 0, 0, 0, 0, 0, 0}, out);
    }
}
