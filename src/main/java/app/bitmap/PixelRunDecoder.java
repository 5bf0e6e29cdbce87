/*
 * Decodes run-length coded pixels from a bit stream into an int buffer: decodeRows fills every
 * second row of the destination rectangle, one interlaced field, taking each run's colour from the
 * four-entry palette.
 */
package app.bitmap;

import bitstream.BitStream;

import android.graphics.Rect;

import java.util.Arrays;

public final class PixelRunDecoder {
    public final int[] palette = new int[4];
    public int width, height;
    public int[] pixelData;
    public Rect bounds;
    public boolean alphaEnabled, flipY;
    public int lastIndexA = -1, lastIndexB = -1;

    public static int getOrFirst(int index, int[] arr) {
        return (index >= 0 && index < arr.length) ? arr[index] : arr[0];
    }

    /**
     * Widens a 4-bit alpha to 8 bits, e.g. 0xF * 0x11 = 0xFF, placed above the low 24 RGB bits.
     */
    public static int packColor(int rgb, int alpha) {
        return ((alpha * 0x11) << 24) | (rgb & 0xFFFFFF);
    }

    public void decodeRows(BitStream stream, boolean flip, Rect dest, int[] out) {
        int rowWidth = dest.width(), rowHeight = dest.height();
        // flip picks the field starting at row 0, otherwise the one starting at row 1; out is
        // indexed row-major with rowWidth ints per row.
        int row = flip ? 0 : 1, offset = row * rowWidth;
        if (row >= rowHeight) return;

        while (true) {
            int col = 0;
            while (true) {
                int extended = 1, val = 0, colorIndex, run;

                // Reads a code one nibble at a time while the threshold grows fourfold per nibble,
                // so a code has at most four nibbles. E.g. a first nibble 0x5 gives 5 >= 4, so
                // colour 1 and run 1. Values under 4 run to the row's end.
                while (true) {
                    if (val >= extended || extended > 64) {
                        colorIndex = val & 3;
                        run = (val < 4) ? rowWidth : (val >> 2);
                        break;
                    }
                    if (stream.bitsLeft() < 4) {
                        colorIndex = -1;
                        run = 0;
                        break;
                    }
                    val = (val << 4) | stream.readBits(4);
                    extended <<= 2;
                }

                // The stream ran out: the rows not yet filled stay as they were.
                if (run == 0) return;
                // Clipped so a run never spills into the next row.
                int chunk = Math.min(run, rowWidth - col);
                if (chunk > 0) {
                    int next = offset + chunk;
                    Arrays.fill(out, offset, next, palette[colorIndex]);
                    col += chunk;
                    offset = next;
                }

                if (col >= rowWidth) break;
            }

            row += 2;
            if (row >= rowHeight) break;
            offset = row * rowWidth;
            // Each row's codes start on a byte boundary.
            stream.byteAlign();
        }
    }
}
