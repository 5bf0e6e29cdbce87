/*
 * Handles the reply to the NFC login request. A failure, or any bad reply, is reported to the
 * login listener and clears the SDK's init-ready state. A good reply is decrypted with the request
 * key, and its code and jlParam are checked. The returned NFC service settings are then copied
 * onto the SDK and onto the static EidLinkManager fields, and optional protocol and session values
 * are stored. Finally EidLinkManager.init is started, and its listener, not this method, gives the
 * login its outcome and clears init-ready.
 */
package com.tencent.cloud.huiyansdknfc;

import android.text.TextUtils;

import com.valnoto.idocr.sdk.listener.OnEidInitListener;
import com.tencent.cloud.huiyansdkface.normal.tools.WLogger;
import com.tencent.cloud.huiyansdknfc.net.LoginRequestEn;
import com.tencent.cloud.huiyansdknfc.net.LoginService;

import java.util.Properties;

/**
 * One instance serves one login call; it keeps only the SDK and the listener that gets the
 * outcome.
 */
class LoginCallback implements LoginService.ResultCallback {

      final WbCloudNfcSDK sdk;
      final WbCloudNfcSDK.NfcLoginListener listener;

      public LoginCallback(WbCloudNfcSDK sdk, WbCloudNfcSDK.NfcLoginListener listener) {
            this.sdk = sdk;
            this.listener = listener;
      }

      @Override
      public void onFailed(String errCode, String errMsg, String domain) {
            // The service's own code, message and domain are passed on unchanged, and init-ready
            // is cleared only after the listener has been told.
            sdk.finishLoginFailure(listener, errCode, errMsg, domain);
            sdk.resetInitReady();
      }

      @Override
      public void onSuccess(LoginRequestEn.LoginRequestEnResponse response, String requestKey,
              String domain) {
            // Stays true on every early return, so the outer finally clears init-ready. It turns
            // false only just before EidLinkManager.init, because from then on the init listener
            // clears it.
            boolean clearInitReadyOnExit = true;
            try {
                  if (response == null) {
                        // A null reply counts as a network failure (600104). Every later decode
                        // problem uses 600105 instead.
                        sdk.finishLoginFailure(listener, "600104", "网络不给力", domain);
                        sdk.reportLoginDecryptFailed(domain, null,
                                "response_null", null);
                        KycWaReporter.getInstance().trackCustomKVEvent(sdk.context,
                                "SSOLoginFailed", "response null",
                                KycWaReporter.newPropertiesWithDomain(domain));

                        return;
                  }
                  String enMesg = response.enMsg;
                  // TextUtils.isEmpty catches both null and "", so either one stops here before
                  // decryption is tried.
                  if (TextUtils.isEmpty(enMesg)) {
                        sdk.finishLoginFailure(listener, "600105", "解码异常", domain);
                        sdk.reportLoginDecryptFailed(domain, response,
                                "encrypted_message_empty", null);
                        KycWaReporter.getInstance().trackCustomKVEvent(sdk.context,
                                "SSOLoginDecryptFailed",
                                "code=" + response.code + ",msg=" + response.msg + ",enMsg null",
                                KycWaReporter.newPropertiesWithDomain(domain));

                        return;
                  }
                  WLogger.d("WbCloudNfcSDK", "enMsg" + enMesg);
                  LoginRequestEn.Result result;
                  try {
                        // requestKey belongs to this login request. Any exception from decryption
                        // maps to 600105, and the exception is passed to the report.
                        result = EncryptionUtils.getInstance().decryptJson(enMesg,
                                LoginRequestEn.Result.class, requestKey);
                  } catch (Exception e) {
                        e.printStackTrace();
                        sdk.finishLoginFailure(listener, "600105", "解码异常", domain);
                        sdk.reportLoginDecryptFailed(domain, response,
                                "decrypt_exception", e);
                        KycWaReporter.getInstance().trackCustomKVEvent(sdk.context,
                                "SSOLoginDecryptFailed",
                                "code=" + response.code + ",msg=" + response.msg + ",exception=" + e.toString(),
                                KycWaReporter.newPropertiesWithDomain(domain));

                        return;
                  }
                  // Decryption that returns null without throwing is handled like a decrypt error
                  // (600105), with its own report reason.
                  if (result == null) {
                        WLogger.w("WbCloudNfcSDK", "result  is null!");
                        sdk.finishLoginFailure(listener, "600105", "解码异常", domain);
                        sdk.reportLoginDecryptFailed(domain, response,
                                "decrypted_result_null", null);
                        KycWaReporter.getInstance().trackCustomKVEvent(sdk.context,
                                "SSOLoginDecryptFailed",
                                "code=" + response.code + ",msg=" + response.msg + ",decry result is null",
                                KycWaReporter.newPropertiesWithDomain(domain));

                        return;
                  }
                  WLogger.d("WbCloudNfcSDK", "loginResult=" + result.toString());
                  // The decrypted result is reported before its code is checked, so failed logins
                  // are reported here too.
                  sdk.reportLoginResponse(domain, result);
                  String needAuth = result.needAuth;
                  // A null needAuth keeps whatever value the SDK already holds.
                  if (needAuth != null) {
                        sdk.needAuth = needAuth;
                  }
                  String resultCode = result.code;
                  String resultMsg = result.msg;
                  WLogger.d("WbCloudNfcSDK", "code=" + result.code + " msg=" + result.msg);

                  // Only the exact string "0" means success, and "0".equals also works when
                  // resultCode is null. For example, code "1001" goes to the listener as 1001 with
                  // its message.
                  if (!"0".equals(resultCode)) {
                        KycWaReporter.getInstance().trackCustomKVEvent(sdk.context,
                                "SSOLoginFailed",
                                "code=" + resultCode + ",msg=" + resultMsg,
                                KycWaReporter.newPropertiesWithDomain(domain));

                        // A null or empty code leaves nothing to pass on, so it is reported as
                        // 600104 with the network message.
                        if (TextUtils.isEmpty(resultCode)) {
                              sdk.finishLoginFailure(listener, "600104", "网络不给力", domain);
                        } else {
                              sdk.finishLoginFailure(listener, resultCode, resultMsg, domain);
                        }
                        return;
                  }

                  // Without jlParam there are no NFC service settings, so login fails with 600105
                  // and a message of its own.
                  if (result.jlParam == null) {
                        sdk.finishLoginFailure(listener, "600105", "登录返回数据异常", domain);
                        KycWaReporter.getInstance().trackCustomKVEvent(sdk.context,
                                "SSOLoginFailed",
                                "jlParam null",
                                KycWaReporter.newPropertiesWithDomain(domain));

                        return;
                  }
                  WLogger.d("WbCloudNfcSDK", "jlParam=" + result.jlParam.toString());
                  // The values are stored on the SDK first and then read back through its getters
                  // to fill EidLinkManager.
                  sdk.nfcAppId = result.jlParam.nfcAppId;
                  sdk.setNfcServiceIp(result.jlParam.nfcServiceIp);
                  sdk.setNfcServicePort(result.jlParam.nfcServicePort);
                  sdk.setEnvCode(result.jlParam.envCode);
                  sdk.setMod(result.jlParam.mode);
                  String cardType = result.jlParam.cardType;
                  try {
                        // appId and serverIp are assigned before the parses. If a parse throws,
                        // these two keep the new values while port and envCode keep their earlier
                        // ones.
                        EidLinkManager.appId = sdk.nfcAppId;
                        EidLinkManager.serverIp = sdk.getNfcServiceIp();
                        // parseInt throws NumberFormatException on a null, empty or non-numeric
                        // value. "8443" gives 8443, but "abc" ends login with 600106 and init
                        // never runs.
                        EidLinkManager.port = Integer.parseInt(sdk.getNfcServicePort());
                        EidLinkManager.envCode = Integer.parseInt(sdk.getEnvCode());
                  } catch (NumberFormatException e) {
                        WLogger.e("WbCloudNfcSDK", "invalid login jlParam=" + e.getMessage());
                        sdk.finishLoginFailure(listener, "600106", "初始化NFC SDK参数异常", domain);
                        KycWaReporter.getInstance().trackCustomKVEvent(sdk.context,
                                "SSOLoginFailed",
                                "invalid jlParam=" + e,
                                KycWaReporter.newPropertiesWithDomain(domain));

                        return;
                  }

                  WLogger.d("WbCloudNfcSDK", "login param: ReadCardManagmer appId=" + EidLinkManager.appId);
                  WLogger.d("WbCloudNfcSDK", "login param: ReadCardManagmer ip=" + EidLinkManager.serverIp);
                  WLogger.d("WbCloudNfcSDK", "login param: ReadCardManagmer port=" + EidLinkManager.port);
                  WLogger.d("WbCloudNfcSDK", "login param: ReadCardManagmer envCode=" + EidLinkManager.envCode);

                  String needAuthFromJlParam = result.needAuth;
                  if (needAuthFromJlParam != null) {
                        sdk.needAuth = needAuthFromJlParam;
                  }
                  // Each optional field below replaces the stored value only when it is non-null;
                  // a missing field keeps the earlier value.
                  String protocolCorpName = result.protocolCorpName;
                  if (protocolCorpName != null) {
                        sdk.protocolCorpName = protocolCorpName;
                  }
                  String authProtocolVersion = result.authProtocolVersion;
                  if (authProtocolVersion != null) {
                        sdk.setAuthProtocolVersion(authProtocolVersion);
                  }
                  String protocolName = result.protocolName;
                  if (protocolName != null) {
                        sdk.protocolName = protocolName;
                  }
                  String csrfToken = result.csrfToken;
                  if (csrfToken != null) {
                        // csrfToken and bizSeqNo go to static NfcParams setters, not to fields on
                        // this SDK instance.
                        NfcParams.setCsrfToken(csrfToken);
                  }

                  String bizSeqNo = result.bizSeqNo;
                  if (bizSeqNo != null) {
                        NfcParams.setBizeSeqNo(bizSeqNo);
                  }
                  try {
                        // once init is started, the init listener resets the ready state
                        clearInitReadyOnExit = false;
                        EidLinkManager.init(
                                sdk.context.getApplicationContext(),
                                new OnEidInitListener() {
                                      @Override
                                      public void onFailed(int code) {
                                            WLogger.e(
                                                    "WbCloudNfcSDK",
                                                    "initNfc initEdid onFailed code=" + code);
                                            // The finally makes resetInitReady run even if
                                            // reporting or the listener throws.
                                            try {
                                                  Properties params = sdk.buildDomainProperties(domain);
                                                  KycWaReporter.putProperty(params, "stage", "eid_init_failed");
                                                  KycWaReporter.putProperty(params, "code", code);
                                                  KycWaReporter.getInstance().trackWarnEvent(sdk.context,
                                                          "SSOLoginFailed", params);
                                                  sdk.finishLoginFailure(listener, "600106", "初始化NFC SDK出错", domain);
                                            } finally {
                                                  sdk.resetInitReady();
                                            }
                                      }

                                      @Override
                                      public void onSuccess() {
                                            WLogger.d("WbCloudNfcSDK", "initNfc initEdid onSuccess");
                                            try {
                                                  KycWaReporter.getInstance().trackCustomKVEvent(sdk.context,
                                                          "SSOLoginSucceed", null,
                                                          KycWaReporter.newPropertiesWithDomain(domain));
                                                  // The listener hears of success only here, after EID
                                                  // init has succeeded, and not when the login reply
                                                  // was valid.
                                                  sdk.notifyLoginSuccess(listener, domain);
                                            } finally {
                                                  sdk.resetInitReady();
                                            }
                                      }
                                });
                  } catch (RuntimeException | LinkageError t) {
                        // No init listener will run after this throw, so the flag is set back and
                        // the outer finally clears init-ready.
                        clearInitReadyOnExit = true;
                        // Drops any EidLinkManager.eidLinkSE instance set before the throw; the
                        // catch also covers LinkageError, such as NoClassDefFoundError or
                        // UnsatisfiedLinkError.
                        EidLinkManager.eidLinkSE = null;
                        String error = t.getClass().getSimpleName() + ": " + t.getMessage();
                        WLogger.e("WbCloudNfcSDK", "initNfc initEid exception=" + error);
                        sdk.finishLoginFailure(listener, "600106", "初始化NFC SDK出错", domain);
                        KycWaReporter.getInstance().trackCustomKVEvent(sdk.context,
                                "SSOLoginFailed", "initEid exception=" + error,
                                KycWaReporter.newPropertiesWithDomain(domain));

                  }
            } finally {
                  // Runs on every exit, including the early returns and the init exception. It
                  // clears init-ready unless the init listener has taken that over.
                  if (clearInitReadyOnExit) {
                        sdk.resetInitReady();
                  }
            }
      }
}
