package com.valnoto.idocr.sdk.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The first record of a travel read as posted to the server; toString gives the JSON body.
 */
public class TravelFirstBean {
    private String biz_time;
    private String first_data;

    public void setBiz_time(String biz_time) {
        this.biz_time = biz_time;
    }

    public void setFirst_data(String first_data) {
        this.first_data = first_data;
    }

    @Override
    public String toString() {
        try {
            return new JSONObject().put("biz_time", biz_time).put("first_data", first_data).toString();
        } catch (JSONException e) {
            return "{}";
        }
    }
}
