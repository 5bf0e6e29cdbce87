// Stand-in for Firebase datatransport: why events were dropped.
package reasons;

public enum RetryReason {
    MAX_RETRIES_REACHED
}
