// Stand-in for the Firebase messaging plugin's JobServiceEngine wrapper: its lock, job parameters and service.
package jobs;

import android.app.Service;
import android.app.job.JobParameters;

public class JobEngine {
    public final Object lock = new Object();
    public JobParameters params;
    public Service service;
}
