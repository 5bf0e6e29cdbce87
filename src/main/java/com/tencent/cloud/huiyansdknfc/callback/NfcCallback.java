/*
 * Contract for NFC callers with two hooks: one receives a Context and one receives a string
 * result.
 */
package com.tencent.cloud.huiyansdknfc.callback;

import android.content.Context;

public interface NfcCallback {

    void onAttach(Context context);

    void onResult(String data);
}
