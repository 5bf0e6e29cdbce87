// Stand-in for commons-io: the lambda body that hands out a thresholding stream's buffer.
package org.apache.commons.io;

import org.apache.commons.io.output.ThresholdingOutputStream;
import org.apache.commons.io.output.UnsynchronizedByteArrayOutputStream;

public final class IOUtils {
    private IOUtils() {
    }

    public static Object b(UnsynchronizedByteArrayOutputStream buffer, ThresholdingOutputStream output) {
        return null;
    }
}
