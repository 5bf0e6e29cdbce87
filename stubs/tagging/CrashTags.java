// Stand-in for the npth crash SDK's report tags: a JSON object of extra keys.
package tagging;

import org.json.JSONObject;

public class CrashTags {
    public JSONObject json;
}
