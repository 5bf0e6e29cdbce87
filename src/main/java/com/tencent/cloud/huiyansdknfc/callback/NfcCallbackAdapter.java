/*
 * Implements NfcCallback with two empty methods, so a subclass can override just the one it needs.
 */
package com.tencent.cloud.huiyansdknfc.callback;

import android.content.Context;

public class NfcCallbackAdapter implements NfcCallback {
    @Override
    public void onAttach(Context context) {

    }

    @Override
    public void onResult(String data) {

    }
}
