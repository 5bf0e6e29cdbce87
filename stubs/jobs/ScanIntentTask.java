// Stand-in for the Firebase messaging plugin's work item taken from a JobWorkItem.
package jobs;

import android.app.job.JobWorkItem;

public class ScanIntentTask extends ScanIntent {
    public final JobEngine engine;
    public final JobWorkItem item;

    public ScanIntentTask(JobEngine engine, JobWorkItem item) {
        this.engine = engine;
        this.item = item;
        this.intent = item.getIntent();
    }
}
