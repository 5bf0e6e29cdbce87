/*
 * Holds the server's answer to a travel read's first record as three strings with getters and
 * setters. Any field the answer lacks stays null.
 */
package com.valnoto.idocr.sdk.bean;

/**
 * The server's answer to the first record of a travel read.
 */
public class TravelFirstRequest {
    private String result;
    private String result_detail;
    private String token;

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getResult_detail() {
        return result_detail;
    }

    public void setResult_detail(String result_detail) {
        this.result_detail = result_detail;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
