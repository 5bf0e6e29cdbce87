// Stand-in for an unidentified library's dispatcher holder.
package events;

public class DispatchHolder {
    public Object dispatcher;
}
