// Stand-in for Flutter's BasicMessageChannel.MessageHandler (renamed).
package u7;

public interface b_2 {
    void F(Object message, t.w_2 reply);
}
