// Stand-in for media3: the SEI reader and its outputs.
package reader;

public class SeiReader {
    public Object[] outputs;
}
