// Stand-in for ML Kit's task result sink.
package task;

public class ResultSink {
    public void setResult(Object result) {
    }

    public void setError(Exception error) {
    }
}
