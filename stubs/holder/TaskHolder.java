// Stand-in for an executor library's holder of a value.
package holder;

public class TaskHolder {
    public Object value;
}
