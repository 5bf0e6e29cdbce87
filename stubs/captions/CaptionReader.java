// Stand-in for media3: CEA-608/708 caption parsing.
package captions;

import extractor.ByteData;

public final class CaptionReader {
    private CaptionReader() {
    }

    /**
     * Writes nothing here, unlike media3, which sends the parsed caption samples to the outputs.
     */
    public static void consume(long timeUs, ByteData data, Object[] outputs) {
    }

    public static void consumeUserData(long timeUs, ByteData data, Object[] outputs) {
    }
}
