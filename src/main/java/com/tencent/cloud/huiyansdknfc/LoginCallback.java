package com.tencent.cloud.huiyansdknfc;

import android.text.TextUtils;

import com.valnoto.idocr.sdk.listener.OnEidInitListener;
import com.tencent.cloud.huiyansdkface.normal.tools.WLogger;
import com.tencent.cloud.huiyansdknfc.net.LoginRequestEn;
import com.tencent.cloud.huiyansdknfc.net.LoginService;

import java.util.Properties;

/**
 * Handles the SSO login reply. Every path ends in exactly one finishLoginFailure or one success
 * notification, and the init-ready state is reset once.
 */
class LoginCallback implements LoginService.ResultCallback {

      final WbCloudNfcSDK sdk;
      final WbCloudNfcSDK.NfcLoginListener listener;

      public LoginCallback(WbCloudNfcSDK sdk, WbCloudNfcSDK.NfcLoginListener listener) {
            this.sdk = sdk;
            this.listener = listener;
      }

      @Override
      public void onFailed(String errCode, String errMsg, String requestId) {
            // The failure is reported to the listener before the ready state is cleared.
            WbCloudNfcSDK.finishLoginFailure(sdk, listener, errCode, errMsg, requestId);
            WbCloudNfcSDK.resetInitReady(sdk);
      }

      @Override
      public void onSuccess(LoginRequestEn.LoginRequestEnResponse response, String requestKey,
              String requestId) {
            // Stays true on every path that returns early. It is cleared only once
            // EidLinkManager.init takes over, because its listener then owns the reset.
            boolean clearInitReadyOnExit = true;
            try {
                  if (response == null) {
                        // A missing response is treated as a network problem (600104). Decryption
                        // problems use 600105 instead.
                        WbCloudNfcSDK.finishLoginFailure(sdk, listener, "600104", "网络不给力", requestId);
                        WbCloudNfcSDK.reportLoginDecryptFailed(sdk, requestId, null,
                                "response_null", null);
                        KycWaReporter.getInstance().trackCustomKVEvent(WbCloudNfcSDK.getContext(sdk),
                                "SSOLoginFailed", "response null",
                                KycWaReporter.newPropertiesWithDomain(requestId));

                        return;
                  }
                  String enMesg = response.enMsg;
                  if (TextUtils.isEmpty(enMesg)) {
                        WbCloudNfcSDK.finishLoginFailure(sdk, listener, "600105", "解码异常", requestId);
                        WbCloudNfcSDK.reportLoginDecryptFailed(sdk, requestId, response,
                                "encrypted_message_empty", null);
                        KycWaReporter.getInstance().trackCustomKVEvent(WbCloudNfcSDK.getContext(sdk),
                                "SSOLoginDecryptFailed",
                                "code=" + response.code + ",msg=" + response.msg + ",enMsg null",
                                KycWaReporter.newPropertiesWithDomain(requestId));

                        return;
                  }
                  WLogger.d("WbCloudNfcSDK", "enMsg" + enMesg);
                  LoginRequestEn.Result result;
                  try {
                        // Decrypting uses the requestKey of this request. Any exception, including
                        // a key mismatch, is mapped to 600105.
                        result = EncryptionUtils.getInstance().decryptJson(enMesg,
                                LoginRequestEn.Result.class, requestKey);
                  } catch (Exception e) {
                        e.printStackTrace();
                        WbCloudNfcSDK.finishLoginFailure(sdk, listener, "600105", "解码异常", requestId);
                        WbCloudNfcSDK.reportLoginDecryptFailed(sdk, requestId, response,
                                "decrypt_exception", e);
                        KycWaReporter.getInstance().trackCustomKVEvent(WbCloudNfcSDK.getContext(sdk),
                                "SSOLoginDecryptFailed",
                                "code=" + response.code + ",msg=" + response.msg + ",exception=" + e.toString(),
                                KycWaReporter.newPropertiesWithDomain(requestId));

                        return;
                  }
                  if (result == null) {
                        WLogger.w("WbCloudNfcSDK", "result  is null!");
                        WbCloudNfcSDK.finishLoginFailure(sdk, listener, "600105", "解码异常", requestId);
                        WbCloudNfcSDK.reportLoginDecryptFailed(sdk, requestId, response,
                                "decrypted_result_null", null);
                        KycWaReporter.getInstance().trackCustomKVEvent(WbCloudNfcSDK.getContext(sdk),
                                "SSOLoginDecryptFailed",
                                "code=" + response.code + ",msg=" + response.msg + ",decry result is null",
                                KycWaReporter.newPropertiesWithDomain(requestId));

                        return;
                  }
                  WLogger.d("WbCloudNfcSDK", "loginResult=" + result.toString());
                  WbCloudNfcSDK.reportLoginResponse(sdk, requestId, result);
                  String needAuth = result.needAuth;
                  if (needAuth != null) {
                        WbCloudNfcSDK.setNeedAuth(sdk, needAuth);
                  }
                  String resultCode = result.code;
                  String resultMsg = result.msg;
                  WLogger.d("WbCloudNfcSDK", "code=" + result.code + " msg=" + result.msg);

                  // Only the exact string "0" means success. A null code also fails here, because
                  // "0".equals(null) is false.
                  if (!"0".equals(resultCode)) {
                        KycWaReporter.getInstance().trackCustomKVEvent(WbCloudNfcSDK.getContext(sdk),
                                "SSOLoginFailed",
                                "code=" + resultCode + ",msg=" + resultMsg,
                                KycWaReporter.newPropertiesWithDomain(requestId));

                        // An empty or null server code becomes the generic 600104, so the listener
                        // never receives a blank code.
                        if (TextUtils.isEmpty(resultCode)) {
                              WbCloudNfcSDK.finishLoginFailure(sdk, listener, "600104", "网络不给力", requestId);
                        } else {
                              WbCloudNfcSDK.finishLoginFailure(sdk, listener, resultCode, resultMsg, requestId);
                        }
                        return;
                  }

                  // Without jlParam the eID reader cannot be configured, so this counts as a
                  // failed login even though the code was "0".
                  if (result.jlParam == null) {
                        WbCloudNfcSDK.finishLoginFailure(sdk, listener, "600105", "登录返回数据异常", requestId);
                        KycWaReporter.getInstance().trackCustomKVEvent(WbCloudNfcSDK.getContext(sdk),
                                "SSOLoginFailed",
                                "jlParam null",
                                KycWaReporter.newPropertiesWithDomain(requestId));

                        return;
                  }
                  WLogger.d("WbCloudNfcSDK", "jlParam=" + result.jlParam.toString());
                  WbCloudNfcSDK.setSavedRequestId(sdk, result.jlParam.nfcAppId);
                  WbCloudNfcSDK.setNfcServiceIp2(sdk, result.jlParam.nfcServiceIp);
                  WbCloudNfcSDK.setNfcServicePort2(sdk, result.jlParam.nfcServicePort);
                  WbCloudNfcSDK.setEnvCode2(sdk, result.jlParam.envCode);
                  WbCloudNfcSDK.setMod2(sdk, result.jlParam.mode);
                  String cardType = result.jlParam.cardType;
                  // Port and envCode must be decimal integers. For example, "443" parses to 443,
                  // while null, "" or "44a" throws NumberFormatException. The appId and serverIp
                  // set before the failing parse keep their new values.
                  try {
                        EidLinkManager.appId = WbCloudNfcSDK.getSavedRequestId(sdk);
                        EidLinkManager.serverIp = WbCloudNfcSDK.getNfcServiceIp2(sdk);
                        // EidLinkManager fields are static, so they are global to the process and
                        // overwritten by each login.
                        EidLinkManager.port = Integer.parseInt(WbCloudNfcSDK.getNfcServicePort2(sdk));
                        EidLinkManager.envCode = Integer.parseInt(WbCloudNfcSDK.getEnvCode2(sdk));
                  } catch (NumberFormatException e) {
                        WLogger.e("WbCloudNfcSDK", "invalid login jlParam=" + e.getMessage());
                        WbCloudNfcSDK.finishLoginFailure(sdk, listener, "600106", "初始化NFC SDK参数异常", requestId);
                        KycWaReporter.getInstance().trackCustomKVEvent(WbCloudNfcSDK.getContext(sdk),
                                "SSOLoginFailed",
                                "invalid jlParam=" + e,
                                KycWaReporter.newPropertiesWithDomain(requestId));

                        return;
                  }

                  WLogger.d("WbCloudNfcSDK", "login param: ReadCardManagmer appId=" + EidLinkManager.appId);
                  WLogger.d("WbCloudNfcSDK", "login param: ReadCardManagmer ip=" + EidLinkManager.serverIp);
                  WLogger.d("WbCloudNfcSDK", "login param: ReadCardManagmer port=" + EidLinkManager.port);
                  WLogger.d("WbCloudNfcSDK", "login param: ReadCardManagmer envCode=" + EidLinkManager.envCode);

                  String needAuthFromJlParam = result.needAuth;
                  if (needAuthFromJlParam != null) {
                        WbCloudNfcSDK.setNeedAuth(sdk, needAuthFromJlParam);
                  }
                  String protocolCorpName = result.protocolCorpName;
                  if (protocolCorpName != null) {
                        WbCloudNfcSDK.setProtocolCorpName(sdk, protocolCorpName);
                  }
                  String authProtocolVersion = result.authProtocolVersion;
                  if (authProtocolVersion != null) {
                        WbCloudNfcSDK.setAuthProtocolVersion2(sdk, authProtocolVersion);
                  }
                  String protocolName = result.protocolName;
                  if (protocolName != null) {
                        WbCloudNfcSDK.setCachedLoginUrl(sdk, protocolName);
                  }
                  String csrfToken = result.csrfToken;
                  if (csrfToken != null) {
                        NfcParams.setCsrfToken(csrfToken);
                  }

                  String bizSeqNo = result.bizSeqNo;
                  if (bizSeqNo != null) {
                        NfcParams.setBizeSeqNo(bizSeqNo);
                  }
                  // Optional fields overwrite saved values only when present. A null from the
                  // server keeps whatever an earlier login stored.
                  try {
                        // once init is started, the init listener resets the ready state
                        clearInitReadyOnExit = false;
                        EidLinkManager.init(
                                WbCloudNfcSDK.getContext(sdk).getApplicationContext(),
                                new OnEidInitListener() {
                                      @Override
                                      public void onFailed(int code) {
                                            WLogger.e(
                                                    "WbCloudNfcSDK",
                                                    "initNfc initEdid onFailed code=" + code);
                                            // The reset sits in finally, so a reporting exception
                                            // cannot leave the SDK marked as initialising.
                                            try {
                                                  Properties params = WbCloudNfcSDK.buildDomainProperties(sdk, requestId);
                                                  KycWaReporter.putProperty(params, "stage", (Object) "eid_init_failed");
                                                  KycWaReporter.putProperty(params, "code", code);
                                                  KycWaReporter.getInstance().trackWarnEvent(WbCloudNfcSDK.getContext(sdk),
                                                          "SSOLoginFailed", params);
                                                  WbCloudNfcSDK.finishLoginFailure(sdk, listener, "600106", "初始化NFC SDK出错", requestId);
                                            } finally {
                                                  WbCloudNfcSDK.resetInitReady(sdk);
                                            }
                                      }

                                      @Override
                                      public void onSuccess() {
                                            WLogger.d("WbCloudNfcSDK", "initNfc initEdid onSuccess");
                                            try {
                                                  KycWaReporter.getInstance().trackCustomKVEvent(WbCloudNfcSDK.getContext(sdk),
                                                          "SSOLoginSucceed", null,
                                                          KycWaReporter.newPropertiesWithDomain(requestId));
                                                  WbCloudNfcSDK.notifyLoginSuccess(sdk, listener, requestId);
                                            } finally {
                                                  WbCloudNfcSDK.resetInitReady(sdk);
                                            }
                                      }
                                });
                  } catch (RuntimeException | LinkageError t) {
                        clearInitReadyOnExit = true;
                        // Clears any half-built reader state so that a later login starts fresh.
                        EidLinkManager.eidLinkSE = null;
                        String error = t.getClass().getSimpleName() + ": " + t.getMessage();
                        WLogger.e("WbCloudNfcSDK", "initNfc initEid exception=" + error);
                        WbCloudNfcSDK.finishLoginFailure(sdk, listener, "600106", "初始化NFC SDK出错", requestId);
                        KycWaReporter.getInstance().trackCustomKVEvent(WbCloudNfcSDK.getContext(sdk),
                                "SSOLoginFailed", "initEid exception=" + error,
                                KycWaReporter.newPropertiesWithDomain(requestId));

                  }
            } finally {
                  if (clearInitReadyOnExit) {
                        WbCloudNfcSDK.resetInitReady(sdk);
                  }
            }
      }
}
