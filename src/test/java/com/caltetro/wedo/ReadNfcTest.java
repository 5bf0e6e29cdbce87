/*
 * Drives `readNfc` calls on the identity channel through a scripted host runner and checks each
 * line it prints. Those lines are page opens and closes, success replies carrying status, code,
 * message, `orderNo`, `ocrCertId` and `reqId`, error codes, dialogs and toasts. Each test passes a
 * list of steps to `play`, which collects the printed lines with the reply prefix removed.
 * `readNfc` builds the call step, `card` writes a card file and returns the step that puts it on
 * the reader, and `result` builds the expected reply of a failed read. `HostRunner.close` runs
 * after every test.
 */
package com.caltetro.wedo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.tencent.cloud.huiyansdknfc.WbCloudNfcConfig;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** readNfc on the identity channel through the host runner, its servers and a card on the reader. */
@RunWith(RobolectricTestRunner.class)
public class ReadNfcTest {
    /**
     * Only `appId` and `orderNo` vary between calls, filled in by `String.format`; consent is a
     * JSON boolean true and the other parameters are fixed, so every reply echoes `ocrCertId`
     * "ocr-7".
     */
    private static final String ARGS = "{\"consent\":true,\"parameters\":{\"appId\":\"%s\",\"orderNo\":\"%s\","
            + "\"userId\":\"user42\",\"version\":\"1.0.0\",\"nonce\":\"n42\",\"sign\":\"5A1B\",\"ocrCertId\":\"ocr-7\"}}";

    /**
     * A new folder for each test holds its card files, and the rule deletes it after the test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @After
    public void tearDown() throws Exception {
        // Runs after every test, whether it passed or failed.
        HostRunner.close();
    }

    private static String readNfc(String appId, String orderNo) {
        // For example, ("IDA0001", "order-1") gives "call com.caltetro.wedo/identity readNfc
        // {\"consent\":true,\"parameters\":{\"appId\":\"IDA0001\",\"orderNo\":\"order-1\",...}}".
        return "call com.caltetro.wedo/identity readNfc " + String.format(ARGS, appId, orderNo);
    }

    /** The card file of an ID card with this number, or of a card without the ID application. */
    private String card(String number) throws Exception {
        // `newFile` creates a new, empty, uniquely named file in the test's folder.
        Path file = folder.newFile().toPath();
        // A null number writes only a comment line, which is a card without the ID application;
        // otherwise it writes one "key value" line per field, with the given number on the
        // "number" line.
        Files.writeString(file, number == null ? "# no ID application\n" : "name 张三\nsex 1\nnation 01\nbirth 19900307\n"
                + "address 北京市海淀区中关村大街1号\nnumber " + number + "\nissuer 北京市公安局海淀分局\nstart 20200101\nend 20400101\n");
        // The "tag <path>" step puts this card on the reader.
        return "tag " + file;
    }

    /** The printed lines, without the leading "reply com.caltetro.wedo/identity readNfc". */
    private static List<String> play(String... steps) throws Exception {
        List<String> lines = new ArrayList<>();
        // Lines without the prefix, such as "page …", "dialog …" and "toast …", are kept
        // unchanged.
        HostRunner.play(Arrays.asList(steps), line -> lines.add(line.replace("reply com.caltetro.wedo/identity readNfc ", "")));
        return lines;
    }

    /**
     * `reqId` is inserted without quotes, so callers pass "null" for a JSON null or an already
     * quoted string; status is always "failed".
     */
    private static String result(String code, String message, String orderNo, String reqId) {
        return "success {\"code\":\"" + code + "\",\"orderNo\":\"" + orderNo + "\",\"message\":\"" + message
                + "\",\"ocrCertId\":\"ocr-7\",\"status\":\"failed\",\"reqId\":" + reqId + "}";
    }

    @Test
    public void aReadCardReachesDartWithTheRunsOrderAndRequestId() throws Exception {
        // Expected lines: 0 opens the NFC page, 1 is the reply, 2 closes the page.
        List<String> lines = play("nfc on", readNfc("IDA0001", "order-1"), "wait 2000", card("110108199003071238"), "wait 3000");
        assertEquals(List.of("page open NfcActivity", "page close NfcActivity"), List.of(lines.get(0), lines.get(2)));
        // Dropping "success " leaves the JSON object of the reply.
        JSONObject result = new JSONObject(lines.get(1).substring("success ".length()));
        assertEquals("success 0 识别成功 order-1 ocr-7", String.join(" ", result.getString("status"), result.getString("code"),
                result.getString("message"), result.getString("orderNo"), result.getString("ocrCertId")));
        // The request id is the one of the read the eID server completed, and it was uploaded.
        String reqId = result.getString("reqId");
        // The eID server keeps a record for this request id.
        assertNotNull(HostRunner.eidServer.record(reqId));
        // The KYC server's second recorded request carries the same id.
        assertTrue(HostRunner.kycServer.requests.get(1).contains("\"reqId\":\"" + reqId + "\""));
    }

    @Test
    public void eachFailurePathEndsWithItsCode() throws Exception {
        // Before "nfc on" the device reports no NFC, and after "nfc off" it reports NFC disabled.
        // With the KYC server down the reply is a bare failed status. The left button, back and
        // home each cancel with 600101, and 21 s of waiting times out with 600103. The unreadable
        // card shows the retry dialog, whose yes button ends with 600101. A server outage during
        // the upload gives 600104 with the read's request id.
        List<String> lines = play(readNfc("IDA0001", "order-1"), "nfc off", readNfc("IDA0001", "order-1"),
                "nfc on", "kyc down", readNfc("IDA0001", "order-1"), "wait 3000", "kyc up",
                readNfc("IDA0001", "order-2"), "wait 2000", "press wb_nfc_left_button",
                readNfc("IDA0001", "order-3"), "wait 2000", "key back",
                readNfc("IDA0001", "order-4"), "wait 2000", "key home",
                readNfc("IDA0001", "order-5"), "wait 21000",
                // A card the server cannot read: the retry dialog, then exit.
                readNfc("IDA0001", "order-6"), "wait 2000", card(null), "wait 2000", "press wb_nfc_button_yes",
                // A read whose upload gets no answer.
                readNfc("IDA0001", "order-7"), "wait 2000", "kyc down", card("110108199003071238"), "wait 3000");
        // Page lines are dropped so that only replies and the dialog are compared.
        lines.removeIf(line -> line.startsWith("page"));
        // The last read's request id is only known from its reply, so it is taken from there for
        // the expected list.
        String reqId = new JSONObject(lines.get(lines.size() - 1).substring("success ".length())).getString("reqId");
        assertEquals(List.of(
                "error NFC_UNSUPPORTED 当前设备不支持身份证读卡，请手动填写",
                "error NFC_DISABLED 请在系统设置中开启NFC后重试，或手动填写",
                "success {\"status\":\"failed\"}",
                result("600101", "用户取消操作", "order-2", "null"),
                result("600101", "用户取消操作", "order-3", "null"),
                result("600101", "用户取消操作", "order-4", "null"),
                result("600103", "识别超时", "order-5", "null"),
                "dialog 读卡失败(-93002) | 再试一次 | 退出",
                result("600101", "用户取消操作", "order-6", "null"),
                result("600104", "网络不给力", "order-7", "\"" + reqId + "\"")), lines);
    }

    @Test
    public void loginMovesToTheNextHostOnANetworkErrorAndASecondStartIsRefused() throws Exception {
        // "kyc down 1" fails the first login with a network error. The second call arrives while
        // the first read's page is still open, so it is refused and the first call has no reply
        // yet.
        List<String> lines = play("nfc on", "kyc down 1", readNfc("IDA0001", "order-1"), "wait 2000", readNfc("IDA0001", "order-1"));
        assertEquals(List.of("page open NfcActivity", "error IDENTITY_BUSY 上一次认证尚未结束"), lines);
        // The config singleton's last login domain shows that the login went to the next host.
        assertEquals("idasc-kyc.tencentcloudapi.com", WbCloudNfcConfig.getInstance().getLastLoginDomain());
    }

    @Test
    public void theConsentPageComesFirstWhenTheLoginAsksForIt() throws Exception {
        // "kyc consent IDA0002" makes the login for this `appId` ask for consent. Back on the
        // guide page cancels the first call. On the second call, pressing the button before the
        // checkbox only shows a toast, and with the box ticked the NFC page opens. The third call
        // goes straight to the NFC page.
        List<String> lines = play("nfc on", "kyc consent IDA0002",
                readNfc("IDA0002", "order-1"), "wait 2000", "key back",
                readNfc("IDA0002", "order-1"), "wait 2000", "press wb_nfc_guide_btn", "press wb_nfc_guide_cb",
                "press wb_nfc_guide_btn", "wait 2000", card("110108199003071238"), "wait 3000",
                // Consent is asked once.
                readNfc("IDA0002", "order-2"), "wait 2000", "press wb_nfc_left_button");
        assertEquals(List.of("page open NfcGuideActivity", result("600101", "用户取消操作", "order-1", "null"),
                "page close NfcGuideActivity", "page open NfcGuideActivity", "toast 请先阅读并同意协议",
                "page open NfcActivity", "page close NfcGuideActivity"), lines.subList(0, 7));
        // The line itself is the failure message, so a failing run shows the reply.
        assertTrue(lines.get(7), lines.get(7).contains("\"status\":\"success\""));
        assertEquals(List.of("page close NfcActivity", "page open NfcActivity", result("600101", "用户取消操作", "order-2", "null"),
                "page close NfcActivity"), lines.subList(8, lines.size()));
        // The KYC server's third request is the upload of the successful read.
        assertTrue(HostRunner.kycServer.requests.get(2).startsWith("/api/server/nfcauthupload "));
    }
}
