// Stand-in for a logging library's message info.
package reporting;

public class MessageInfo {
    public String version;
}
