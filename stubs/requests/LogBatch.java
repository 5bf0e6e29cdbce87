// Stand-in for Firebase datatransport's CCT backend: a batch of log events.
package requests;

public class LogBatch {
}
