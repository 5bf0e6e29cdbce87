// Stand-in for an unidentified library's node map.
package mapping;

public class NodeMap {
}
