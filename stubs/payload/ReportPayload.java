// Stand-in for the npth crash SDK's report payload: its JSON body.
package payload;

public class ReportPayload {
    public Object body;
}
