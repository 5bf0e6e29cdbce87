// Stand-in for a library's holder of three values (a Handler, a service, a callback).
package util;

public class ServiceHolder {
    public Object first;
    public Object second;
    public Object third;
}
