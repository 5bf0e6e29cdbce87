// Stand-in for androidx DataStore: the producer of the preferences file.
package files;

public interface FileSource {
    Object produce();
}
