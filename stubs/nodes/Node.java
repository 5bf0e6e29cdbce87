// Stand-in for an unidentified library's tree node.
package nodes;

public class Node {
}
