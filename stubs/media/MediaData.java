// Stand-in for media3: load event data.
package media;

public class MediaData {
    public int dataType;
}
