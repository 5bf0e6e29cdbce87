// Stand-in for Flutter's BasicMessageChannel.Reply (renamed).
package u7;

public interface c_2 {
    void f(Object reply);
}
