// Stand-in for media3: video size.
package video;

public class VideoSize {
}
