/*
 * Tests two parts of the login: DomainChain, which builds the ordered list of login hosts with
 * their base URLs, timeouts and whole-request flag (including the local-server override), and
 * LoginService, which walks that list. Each login runs through a scripted LoginAttempt that logs
 * the host and timeout, then ends the attempt as told. A fake HostSwitcher numbers the sessions.
 * The test keeps one service and one switcher, so a later login's session replaces an earlier one,
 * which the final case depends on. tearDown clears the local server in the shared config
 * singleton.
 */
package com.tencent.cloud.huiyansdknfc.net;

import static org.junit.Assert.assertEquals;

import com.tencent.cloud.huiyansdkface.wehttp2.WeReq;
import com.tencent.cloud.huiyansdknfc.WbCloudNfcConfig;
import com.tencent.cloud.huiyansdknfc.domain.DomainChain;
import com.tencent.cloud.huiyansdknfc.domain.LoginDomain;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The login host chain: its order and timeouts, and moving on to the next host. */
@RunWith(RobolectricTestRunner.class)
@Config(manifest = Config.NONE)
public class LoginServiceTest {
    private final WbCloudNfcConfig config = WbCloudNfcConfig.getInstance();

    @After
    public void tearDown() {
        config.setLocalServer(null);
    }

    /**
     * Formats each host as "host baseUrl timeoutMs", with " whole" added when the timeout covers
     * the whole request.
     */
    private static List<String> describe(List<LoginDomain> chain) {
        List<String> out = new ArrayList<>();
        for (LoginDomain d : chain) {
            out.add(d.host + " " + d.baseUrl + " " + d.timeoutMs + (d.wholeRequestTimeout ? " whole" : ""));
        }
        return out;
    }

    @Test
    public void chainOrderTimeoutsAndLocalServer() {
        assertEquals(List.of(
                "kyc1.qcloud.com https://kyc1.qcloud.com 5000",
                "idasc-kyc.tencentcloudapi.com https://idasc-kyc.tencentcloudapi.com 14000",
                "kyc.faceid.tencent.cn https://kyc.faceid.tencent.cn 3000 whole",
                "kyc.faceid.tencent.com https://kyc.faceid.tencent.com 3000 whole",
                "kyc.faceid.qq.com https://kyc.faceid.qq.com 3000 whole"),
                describe(DomainChain.buildDomainChain(false, false)));
        // With the second flag set, the first two hosts change places. The rest of that chain is
        // not checked here.
        List<LoginDomain> abroad = DomainChain.buildDomainChain(false, true);
        assertEquals("idasc-kyc.tencentcloudapi.com", abroad.get(0).host);
        assertEquals("kyc1.qcloud.com", abroad.get(1).host);
        List<LoginDomain> test = DomainChain.buildDomainChain(true, false);
        assertEquals("kyc1-test.qcloud.com", test.get(0).host);
        assertEquals("kyc-test.qcloud.com", test.get(4).host);
        assertEquals("https://kyc1.qcloud.com", DomainChain.getDefaultBaseUrl(false, false));

        // The setting puts every host of the chain on the local server.
        config.setLocalServer("http://127.0.0.1:8421");
        // The override replaces the base URL of every host, while the hosts and timeouts stay as
        // they were.
        for (LoginDomain d : DomainChain.buildDomainChain(false, false)) {
            assertEquals("http://127.0.0.1:8421", d.baseUrl);
        }
        // The override applies for any flag combination, shown here with both flags set.
        assertEquals("http://127.0.0.1:8421", DomainChain.getDefaultBaseUrl(true, true));
    }

    private final List<String> log = new ArrayList<>();
    /**
     * Keeps the callbacks of "hold" attempts across logins, so a test can answer them after a
     * newer login has started.
     */
    private final List<LoginService.AttemptCallback> held = new ArrayList<>();
    private String[] script;
    private int n;
    /**
     * A session is active only while its id is the latest and it has not been closed.
     * completeLoginSession closes it, so a second completion of the same id returns false.
     * invalidateLoginSession closes the current one without starting another.
     */
    private final LoginService.HostSwitcher switcher = new LoginService.HostSwitcher() {
        long session;
        boolean closed;

        @Override
        public long beginLoginSession() {
            closed = false;
            return ++session;
        }

        @Override
        public boolean isLoginSessionActive(long id) {
            return id == session && !closed;
        }

        @Override
        public boolean setLoginBaseUrl(long id, String url) {
            return isLoginSessionActive(id);
        }

        @Override
        public boolean completeLoginSession(long id, String url) {
            if (!isLoginSessionActive(id)) {
                return false;
            }
            closed = true;
            return true;
        }

        @Override
        public void invalidateLoginSession() {
            closed = true;
        }
    };
    private final LoginService service = new LoginService(switcher, config);

    /**
     * Runs one login on the same service whose attempts end as scripted, one entry per host ("ok",
     * "hold" to answer later through held, or an error).
     */
    private List<String> login(String... outcomes) {
        // Clears log but not held, and the same list is returned, so the next login empties the
        // list a caller kept.
        log.clear();
        script = outcomes;
        n = 0;
        LoginService.LoginAttempt attempt = new LoginService.LoginAttempt() {
            @Override
            public void execute(String url, String host, long timeoutMs, boolean whole, LoginService.AttemptCallback cb) {
                log.add(host + " " + timeoutMs + (whole ? " whole" : ""));
                // Each attempt takes the next script entry. An attempt beyond the script's length
                // throws ArrayIndexOutOfBoundsException.
                String outcome = script[n++];
                if (outcome.equals("ok")) {
                    cb.onSuccess(new LoginRequestEn.LoginRequestEnResponse(), "key");
                } else if (outcome.equals("hold")) {
                    held.add(cb);
                } else if (outcome.equals("canceled")) {
                    // A cancel arrives as a NETWORK error with code -1 and message "Canceled". The
                    // test below shows that it still ends the login with 600109 instead of moving
                    // on.
                    cb.onFailed(WeReq.ErrType.NETWORK, -1, "Canceled");
                } else {
                    // Any other entry must be a WeReq.ErrType constant name, or valueOf throws.
                    cb.onFailed(WeReq.ErrType.valueOf(outcome), 500, "failed");
                }
            }
        };
        service.startLogin(RuntimeEnvironment.getApplication(), "api/idap/nfcLogin", 0,
                attempt, new LoginService.ResultCallback() {
                    @Override
                    public void onSuccess(LoginRequestEn.LoginRequestEnResponse response, String extra, String domain) {
                        log.add("success " + domain + " " + extra);
                    }

                    @Override
                    public void onFailed(String code, String msg, String domain) {
                        log.add("failed " + code + " " + domain);
                    }
                });
        return log;
    }

    @Test
    public void movesToTheNextHostOnlyAfterNetworkErrors() {
        // The first attempt gets the 5000 ms connect timeout, later ones their host's own.
        assertEquals(List.of("kyc1.qcloud.com 5000", "idasc-kyc.tencentcloudapi.com 14000",
                "kyc.faceid.tencent.cn 3000 whole", "success kyc.faceid.tencent.cn key"),
                login("NETWORK", "NETWORK", "ok"));
        // The config records the host that answered, not the first host in the chain.
        assertEquals("kyc.faceid.tencent.cn", config.getLastLoginDomain());
        // Any other error, or a cancel, ends the login at that host with 600109.
        assertEquals(List.of("kyc1.qcloud.com 5000", "failed 600109 kyc1.qcloud.com"), login("HTTP"));
        assertEquals(List.of("kyc1.qcloud.com 5000", "idasc-kyc.tencentcloudapi.com 14000",
                "failed 600109 idasc-kyc.tencentcloudapi.com"), login("NETWORK", "canceled"));
        // When every host fails on the network the login fails with 600104.
        List<String> all = login("NETWORK", "NETWORK", "NETWORK", "NETWORK", "NETWORK");
        // Five attempt lines, one per host, plus the final failure line.
        assertEquals(6, all.size());
        assertEquals("failed 600104 kyc.faceid.qq.com", all.get(5));

        // A login started again while the first is in flight: the first one's late answers are
        // dropped, and the new one completes with its own.
        login("hold");
        // The second login begins a new session, so the first login's id is no longer active.
        login("hold");
        held.get(0).onSuccess(new LoginRequestEn.LoginRequestEnResponse(), "old");
        held.get(1).onSuccess(new LoginRequestEn.LoginRequestEnResponse(), "new");
        // The "old" answer goes to the replaced session and is dropped. The log holds only the
        // second login's lines, because the second login cleared it.
        assertEquals(List.of("kyc1.qcloud.com 5000", "success kyc1.qcloud.com new"), log);
    }
}
