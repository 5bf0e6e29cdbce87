// Stand-in for the Firebase messaging plugin's queued work item.
package jobs;

import android.content.Intent;

public class ScanIntent {
    public Intent intent;

    public Intent getIntent() {
        return intent;
    }

    public void complete() {
    }
}
