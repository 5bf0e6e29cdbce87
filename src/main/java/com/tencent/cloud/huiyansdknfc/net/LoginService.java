/*
 * Drives a login across an ordered chain of domains, moving to the next domain only after a
 * network-type failure. startLogin opens a session with the HostSwitcher, builds the chain from
 * the config's environment flags and tries index 0. Each attempt points the base URL at its domain
 * and runs the injected LoginAttempt. Its callback then completes the session with that domain,
 * retries at domainIndex + 1, or ends through completeFailure. Attempt setup, callbacks and
 * completion run while holding the hostSwitcher monitor, and each attempt keeps its own session id
 * so results from an older session are dropped.
 */
package com.tencent.cloud.huiyansdknfc.net;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.cloud.huiyansdkface.normal.tools.WLogger;
import com.tencent.cloud.huiyansdkface.wehttp2.WeReq;
import com.tencent.cloud.huiyansdknfc.WbCloudNfcConfig;
import com.tencent.cloud.huiyansdknfc.KycWaReporter;
import com.tencent.cloud.huiyansdknfc.domain.DomainChain;
import com.tencent.cloud.huiyansdknfc.domain.LoginDomain;

import java.util.List;
import java.util.Properties;

/**
 * 登录请求服务
 * 按域名链路依次尝试，失败时根据错误类型决定是否切换到下一个域名
 */
public class LoginService {
    private static final String TAG = "LoginService";

    /**
     * Final outcome for the caller. onSuccess names the host that answered. onFailed gives an SDK
     * error code such as 600104 or 600109, a message, and the host of the failing attempt, which
     * is null when there was no domain to try.
     */
    public interface ResultCallback {
        void onSuccess(LoginRequestEn.LoginRequestEnResponse response, String requestKey, String domain);

        void onFailed(String errorCode, String errorMsg, String retryDomain);
    }

    /**
     * Session-guarded control of the login base URL. A false result tells the service that the
     * session id is no longer current, and it then drops the attempt or the result.
     */
    public interface HostSwitcher {
        long beginLoginSession();

        boolean isLoginSessionActive(long sessionId);

        boolean setLoginBaseUrl(long sessionId, String url);

        boolean completeLoginSession(long sessionId, String url);

        void invalidateLoginSession();
    }

    /**
     * Performs one request. LoginService passes the host as domain and expects the outcome through
     * the AttemptCallback.
     */
    public interface LoginAttempt {
        void execute(String url, String domain, long timeoutMs, boolean wholeRequestTimeout, AttemptCallback callback);
    }

    public interface AttemptCallback {
        void onSuccess(LoginRequestEn.LoginRequestEnResponse response, String requestKey);

        void onFailed(WeReq.ErrType errType, int code, String msg);
    }

    /**
     * Id from the most recent beginLoginSession. completeFailure reads this field, not the
     * per-attempt copy.
     */
    private long loginSessionId;
    private List<LoginDomain> domainChain;
    /**
     * Position in domainChain of the attempt in flight. It is advanced only in the network-failure
     * branch.
     */
    private int domainIndex;
    private final HostSwitcher hostSwitcher;
    private final WbCloudNfcConfig config;

    public LoginService(HostSwitcher hostSwitcher, WbCloudNfcConfig config) {
        this.hostSwitcher = hostSwitcher;
        this.config = config;
    }

    /**
     * The caller's timeout applies only to the first attempt and defaults to 5000 ms when zero or
     * negative; later domains use their own settings. The last login domain is cleared so that a
     * value from an earlier login does not carry over.
     */
    public void startLogin(final Context context, final String url, final long sdkTimeout, final LoginAttempt loginAttempt, final ResultCallback callback) {
        loginSessionId = hostSwitcher.beginLoginSession();
        boolean isSit = config != null && config.isSitEnv();
        boolean isAbroad = config != null && config.isAbroad();
        domainChain = DomainChain.buildDomainChain(isSit, isAbroad);
        domainIndex = 0;
        if (config != null) {
            config.setLastLoginDomain(null);
        }
        long timeout = sdkTimeout <= 0 ? 5000 : sdkTimeout;
        tryLoginAtCurrentDomain(context, url, timeout, loginAttempt, callback, true);
    }

    private void tryLoginAtCurrentDomain(final Context context, final String url, final long sdkTimeout, final LoginAttempt loginAttempt, final ResultCallback callback, final boolean initialRequest) {
        // With the chain built in startLogin, this fires only when the chain is null or empty,
        // because retries check nextIndex against the size first. It ends with 600104 and no retry
        // domain.
        if (domainChain == null || domainIndex < 0 || domainIndex >= domainChain.size()) {
            WLogger.e(TAG, "no more domain to try");
            completeFailure(context, callback, null, -1, "网络异常", null, "nfc_login_network_fail", "600104");
            return;
        }
        final LoginDomain domain = domainChain.get(domainIndex);
        long actualTimeout = sdkTimeout;
        boolean wholeRequestTimeout = false;
        // Only the first try from startLogin uses the caller's timeout with a connect-only limit.
        // For example, index 0 with sdkTimeout 0 ran with 5000 from startLogin. A retry at index 1
        // ignores the 0 passed in and uses that domain's timeoutMs and wholeRequestTimeout.
        if (domainIndex == 0 && initialRequest) {
            actualTimeout = sdkTimeout;
        } else {
            actualTimeout = domain.timeoutMs;
            wholeRequestTimeout = domain.wholeRequestTimeout;
        }
        WLogger.d(TAG, "login try index=" + domainIndex + ", host=" + domain.host + ", timeoutMs=" + actualTimeout + ", whole=" + wholeRequestTimeout);
        // This attempt and its callbacks use the session it began in, not the field, which a
        // later startLogin replaces.
        final long sessionId = loginSessionId;
        // Switching the base URL and starting the request under the monitor keeps a concurrent
        // completion from interleaving. If setLoginBaseUrl rejects the session, nothing is sent
        // and no callback fires.
        synchronized (hostSwitcher) {
            if (!hostSwitcher.setLoginBaseUrl(sessionId, domain.baseUrl)) {
                WLogger.i(TAG, "ignore stale login attempt before execute, session=" + sessionId);
                return;
            }
            KycWaReporter.getInstance().updateLoginDomain(domain.host);
            if (domainIndex == 0 && initialRequest) {
                KycWaReporter.getInstance().trackCustomKVEvent(context, "StartSSOLogin", null, KycWaReporter.newPropertiesWithDomain(domain.host));
            }
            loginAttempt.execute(url, domain.host, actualTimeout, wholeRequestTimeout, new AttemptCallback() {
                @Override
                public void onSuccess(LoginRequestEn.LoginRequestEnResponse response, String requestKey) {
                    synchronized (hostSwitcher) {
                        // Success completes the session with this domain's base URL. A false
                        // result means the session is no longer current, so the response is
                        // dropped.
                        if (!hostSwitcher.completeLoginSession(sessionId, domain.baseUrl)) {
                            WLogger.i(TAG, "ignore stale login success, session=" + sessionId);
                            return;
                        }
                        WLogger.d(TAG, "login success on host=" + domain.host);
                        if (config != null) {
                            config.setLastLoginDomain(domain.host);
                        }
                        KycWaReporter.getInstance().updateLoginDomain(domain.host);
                        callback.onSuccess(response, requestKey, domain.host);
                    }
                }

                @Override
                public void onFailed(WeReq.ErrType errType, int code, String msg) {
                    synchronized (hostSwitcher) {
                        if (!hostSwitcher.isLoginSessionActive(sessionId)) {
                            WLogger.i(TAG, "ignore stale login failure, session=" + sessionId);
                            return;
                        }
                        // A cancelled request ends the login with 600109 instead of trying another
                        // domain.
                        if ("Canceled".equals(msg)) {
                            WLogger.i(TAG, "active login request canceled");
                            completeFailure(context, callback, errType, code, "登录请求已取消",
                                    domain.host, "nfc_login_request_fail", "600109");
                            return;
                        }
                        // Only NETWORK errors lead to another domain. Every other error type ends
                        // the login here with the failing host as retry domain.
                        if (errType != WeReq.ErrType.NETWORK) {
                            WLogger.w(TAG, "non-network failure, no domain switch. errType=" + errType + ",code=" + code + ",host=" + domain.host);
                            completeFailure(context, callback, errType, code, msg, domain.host,
                                    "nfc_login_request_fail", errorCodeFor(errType));
                            return;
                        }
                        // Example: with three domains, a network failure at index 1 moves to index
                        // 2. A further failure there finds nextIndex 3 not below size 3 and ends
                        // with 600104. The retry starts inside this callback while still holding
                        // the monitor, which Java lets the same thread re-enter.
                        int nextIndex = domainIndex + 1;
                        if (nextIndex < domainChain.size()) {
                            WLogger.d(TAG, "login network fail on host=" + domain.host + ", switch to next domain. errType=" + errType + ",code=" + code + ",msg=" + msg);
                            Properties prop = KycWaReporter.newProperties();
                            KycWaReporter.putProperty(prop, "domain", domain.host);
                            KycWaReporter.putProperty(prop, "nextDomain", domainChain.get(nextIndex).host);
                            KycWaReporter.getInstance().trackWarnEventWithParam(context, "nfc_login_retry_start", errType + "," + code + "+" + msg, prop);
                            domainIndex = nextIndex;
                            tryLoginAtCurrentDomain(context, url, 0, loginAttempt, callback, false);
                            return;
                        }
                        WLogger.w(TAG, "all domains failed, last host=" + domain.host);
                        completeFailure(context, callback, errType, code, msg, domain.host,
                                "nfc_login_network_fail", "600104");
                    }
                }
            });
        }
    }

    /**
     * Completes the session with a null URL. If the session was still current, it reports
     * eventName with errType,code+msg, records retryDomain as the last login domain and tells the
     * caller. An empty msg is replaced by a default message first.
     */
    private void completeFailure(Context context, ResultCallback callback, WeReq.ErrType errType, int code,
                                 String msg, String retryDomain, String eventName, String errorCode) {
        synchronized (hostSwitcher) {
            if (!hostSwitcher.completeLoginSession(loginSessionId, null)) {
                WLogger.i(TAG, "ignore stale login terminal failure, session=" + loginSessionId);
                return;
            }
            if (TextUtils.isEmpty(msg)) {
                msg = "登录请求失败";
            }
            String eventMsg = errType + "," + code + "+" + msg;
            if (config != null) {
                config.setLastLoginDomain(retryDomain);
            }
            KycWaReporter.getInstance().updateLoginDomain(retryDomain);
            KycWaReporter.getInstance().trackWarnEventWithParam(context, eventName, eventMsg, KycWaReporter.newPropertiesWithDomain(retryDomain));
            callback.onFailed(errorCode, msg, retryDomain);
        }
    }

    private String errorCodeFor(WeReq.ErrType errType) {
        return "600109";
    }
}
