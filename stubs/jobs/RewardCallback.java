// Stand-in for Firebase datatransport: the callback an upload job reports to.
package jobs;

public interface RewardCallback {
}
