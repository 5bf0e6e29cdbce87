// Stand-in for the npth crash SDK's message held with its send time.
package dispatch;

import android.os.Message;

public class DelayedMessage {
    public Message message;
    public long time;
}
