// Stand-in for Flutter's BasicMessageChannel.Reply (renamed).
package t;

public interface w_2 {
    void f(Object reply);
}
