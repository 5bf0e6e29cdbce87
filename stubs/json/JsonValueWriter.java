// Stand-in for Firebase encoders: the JSON value writer.
package json;

import java.io.Writer;

public class JsonValueWriter {
    public final Writer writer;

    public JsonValueWriter(Writer writer, Object objectEncoders, Object valueEncoders, Object fallbackEncoder,
            boolean ignoreNulls) {
        this.writer = writer;
    }

    public void add(Object value) {
    }

    public void finish() {
    }
}
