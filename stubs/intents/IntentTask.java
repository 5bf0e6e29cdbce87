// Stand-in for Firebase messaging: an intent with its completion source.
package intents;

import tasks.TaskSource;

public class IntentTask {
    public TaskSource completion;
}
