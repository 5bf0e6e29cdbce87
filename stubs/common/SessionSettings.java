// Stand-in for a camera library's session configuration.
package common;

public class SessionSettings {
}
