// Stand-in for media3: decoder counters.
package decoder;

public class DecoderCounters {
    public int droppedBufferCount;
    public int renderedBufferCount;
}
