// Stand-in for an SDK's settings type held by ConfigSnapshot.
package app.crash.report;

public class SnapshotSettings {
}
