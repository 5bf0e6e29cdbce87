// Stand-in for media3: load event info.
package source;

public class LoadInfo {
}
