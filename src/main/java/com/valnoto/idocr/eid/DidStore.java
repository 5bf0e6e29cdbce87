/*
 * Writes string values into one private preferences file, each under its own key.
 */
package com.valnoto.idocr.eid;

import android.content.Context;

/**
 * Keeps the encrypted DID and the travel-read token in the reader's SharedPreferences.
 */
public class DidStore {
    public static final String PREFS = "eid_did";
    public static final String KEY_DID = "did";
    public static final String KEY_TOKEN = "token";

    public static void save(String encDid) {
        put(SdkConfig.appContext, KEY_DID, encDid);
    }

    public static void put(Context context, String key, String value) {
        // Without a context, for example before SdkConfig.appContext is set, the value is dropped
        // silently.
        if (context == null) {
            return;
        }
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
