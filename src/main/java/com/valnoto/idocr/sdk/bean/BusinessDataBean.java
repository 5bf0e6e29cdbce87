/*
 * Holds the five strings posted with travel-document data and turns them into a JSON object whose
 * keys are the field names. It has setters only, and toString is the only place the fields are
 * read.
 */
package com.valnoto.idocr.sdk.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The encrypted travel-document data as posted to the server; toString gives the JSON body.
 */
public class BusinessDataBean {
    private String business_data;
    private String biz_time;
    private String flag;
    private String token;
    private String version;

    public void setBusiness_data(String business_data) {
        this.business_data = business_data;
    }

    public void setBiz_time(String biz_time) {
        this.biz_time = biz_time;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    @Override
    public String toString() {
        try {
            // JSONObject.put with a null value drops the key, so a field that was never set is
            // left out of the body.
            return new JSONObject().put("business_data", business_data).put("biz_time", biz_time)
                    .put("flag", flag).put("token", token).put("version", version).toString();
        } catch (JSONException e) {
            // On a JSON error the body falls back to an empty object.
            return "{}";
        }
    }
}
