// Stand-in for a Firebase stream handle.
package streams;

public interface StreamHandle {
    void close();
}
