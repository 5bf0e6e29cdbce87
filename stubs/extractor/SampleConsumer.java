// Stand-in for media3: consumes SEI samples.
package extractor;

public interface SampleConsumer {
    void consume(long timeUs, ByteData data);
}
