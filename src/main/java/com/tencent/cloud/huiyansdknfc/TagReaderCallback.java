/*
 * Receives tag discoveries from NFC reader mode for one read session. Only the first tag of the
 * current session is let through, claimed by flipping the SDK's shared readingActive flag. The
 * card read is posted to the SDK's handler, and only after a successful post is the optional
 * external listener told of the tag.
 */
package com.tencent.cloud.huiyansdknfc;

import android.app.Activity;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Handler;

import com.tencent.cloud.huiyansdkface.normal.tools.WLogger;

class TagReaderCallback implements NfcAdapter.ReaderCallback {

      final WbCloudNfcSDK sdk;
      /**
       * Compared with the SDK's current session, so tags delivered after this session has ended
       * are dropped.
       */
      final long sessionId;
      final Activity activity;
      final WbCloudNfcSDK.NfcResultWithStateListener listener;

      public TagReaderCallback(WbCloudNfcSDK sdk,
                               long sessionId,
                               Activity activity,
                               WbCloudNfcSDK.NfcResultWithStateListener listener) {
            this.sdk = sdk;
            this.sessionId = sessionId;
            this.activity = activity;
            this.listener = listener;
      }

      @Override
      public void onTagDiscovered(final Tag tag) {

            WLogger.d("WbCloudNfcSDK", "ReadCardManagmer onTagDiscovered");
            // The session check runs first, so a stale callback never claims readingActive.
            // compareAndSet is atomic, so two tag callbacks cannot both start a read.
            if (!sdk.isCurrentSession(sessionId)
                    || !sdk.readingActive.compareAndSet(false, true)) {
                  WLogger.w("WbCloudNfcSDK", "ignore duplicate or stale tag");
                  return;
            }
            // The field is read once, so the null check and the post both use the same handler.
            Handler readerHandler = sdk.handler;
            // Handler.post returns false when the looper is quitting. A missing or dead handler
            // ends the session with 600106 and stops reading, timer and reader mode, instead of
            // leaving it waiting.
            if (readerHandler == null || !readerHandler.post(new Runnable() {
                  @Override
                  public void run() {
                        sdk.startReadCard(activity, tag, sessionId);
                  }
            })) {
                  sdk.reportExceptionEvent("NfcReaderHandlerUnavailable", sessionId, null);
                  sdk.abortReading(sessionId, "600106",
                          "NFC SDK出错", null);
                  return;
            }
            // Called on the reader-callback thread, after the read has been posted. An exception
            // from it is logged and reported but does not stop the read.
            if (listener != null) {
                  try {
                        listener.onTagDiscovered(tag);
                  } catch (RuntimeException e) {
                        WLogger.e("WbCloudNfcSDK", "onTagDiscovered callback exception=" + e);
                        sdk.reportExceptionEvent("NfcExternalTagCallbackException", sessionId, e);
                  }
            }
      }
}
