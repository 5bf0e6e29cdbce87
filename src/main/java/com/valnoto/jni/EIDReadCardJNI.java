/*
 * Java side of a card-reading bridge. It posts data to the configured HTTPS server, forwards APDU
 * commands to the card and exposes the clock, next to native methods from the eidjni library
 * loaded when the class initializes. Every public instance method is synchronized, so calls on the
 * shared getInstance object run one at a time. apduFun picks the NFC transport from SdkConfig
 * flags, retries a failed command once only when isRereadingApdu accepts it, reports card status
 * through onCardStatus and keeps SdkConfig.failedSendCount. eidApdu wraps apduFun to return hex.
 */
package com.valnoto.jni;

import android.annotation.SuppressLint;

import com.valnoto.idocr.eid.AppLog;
import com.valnoto.idocr.eid.ApduSender;
import com.valnoto.idocr.eid.CardType;
import com.valnoto.idocr.eid.EidResultReporter;
import com.valnoto.idocr.eid.HexUtils;
import com.valnoto.idocr.eid.NfcCardReader;
import com.valnoto.idocr.eid.SdkConfig;
import com.valnoto.idocr.sdk.bean.EidlinkResult;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;

public class EIDReadCardJNI extends EidResultReporter {
    /**
     * Shared instance, created lazily by getInstance.
     */
    public static EIDReadCardJNI instance;

    public synchronized String onHttpCallback(byte[] sData, String url) {
        String urlPath = "https://"+SdkConfig.serverHost+":"+SdkConfig.httpsPort+url;
        AppLog.log("onHttpCallback urlPath:"+urlPath, AppLog.debugTag);
        AppLog.log("onHttpCallback s_data:"+Arrays.toString(sData), AppLog.debugTag);
        HttpURLConnection urlConnection = null;
        try {
            urlConnection = (HttpURLConnection) new URL(urlPath).openConnection();
            urlConnection.setDoOutput(true); // Set doOutput to true to indicate that we want to write data
            urlConnection.setRequestMethod("POST");
            // Allows 2 s to connect and 15 s per read.
            urlConnection.setConnectTimeout(2000);
            urlConnection.setReadTimeout(1000*15);
            urlConnection.setRequestProperty("Content-Type", "application/json");
            // Write data to the URL connection
            OutputStream outputStream = urlConnection.getOutputStream();
            outputStream.write(sData);
            outputStream.flush();
            outputStream.close();
            // Connect to the URL
            urlConnection.connect();
            // Get the input stream from the connection
            InputStream inputStream = urlConnection.getInputStream();
            // Read data from the input stream into a byte array
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            // Reads the response in 4096-byte chunks until end of stream.
            byte[] byteArray = new byte[4096];
            int bytesRead;
            while ((bytesRead = inputStream.read(byteArray)) != -1) {
                byteArrayOutputStream.write(byteArray, 0, bytesRead);
            }
            // Convert the bytes to a string
            String result = new String(byteArrayOutputStream.toByteArray());
            // Close the streams
            inputStream.close();
            byteArrayOutputStream.close();
            // The body was decoded with the platform default charset before it is logged and
            // returned.
            AppLog.log("onHttpCallback result:" + result, AppLog.debugTag);
            return result;
        }catch (Exception e){
            // Any failure ends here and falls through to the empty-string return. This includes an
            // error status that makes getInputStream throw.
            e.printStackTrace();
        } finally {
            // Releases the connection, and any stream left open, on every path.
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        // An empty string signals failure, and it cannot be told apart from an empty response
        // body.
        return "";
    }

    public synchronized long getTimeMillis() {
        return System.currentTimeMillis();
    }

    public synchronized String eidSendOUT(byte[] data) {
        ApduSender sender;
         if (SdkConfig.authenticated && SdkConfig.readProgress == 1) {
            AppLog.log("eidSendOUT 二代证", AppLog.infoTag);
            sender = ApduSender.getInstance();
         } else {
            AppLog.log("eidSendOUT eid", AppLog.infoTag);
            sender = ApduSender.getInstance();
         }
        // The sender's result is logged and returned unchanged.
        String result = sender.send(data);
        AppLog.log("返回数据" + result, AppLog.infoTag);
        return result;
    }

    /**
     * True when the command's hex form starts with any listed prefix. The first match ends the
     * scan, and empty data gives false without checking.
     */
    private boolean isRereadingApdu(byte[] data) {
        ArrayList list = new ArrayList();
        String apdu = HexUtils.bytesToHex(data);
        list.add("050000");
        list.add("1D0000000000080108");
        list.add("00A4000002");
        list.add("80B0");
        list.add("008800520AF000");
        boolean isReReading = false;
        try {
            if (data.length == 0) {
                isReReading = false;
            } else {
                for (int i = 0; i < list.size(); i++) {
                    if (apdu.startsWith((String) list.get(i))) {
                        isReReading = true;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            // Any exception or error during the scan is logged and treated as not rereadable.
            AppLog.log("指令:"+apdu+"，是否支持重读：false", AppLog.debugTag);
            return false;
        } catch (Throwable e) {
            AppLog.log("指令:"+apdu+"，是否支持重读：false", AppLog.debugTag);
            return false;
        }
        AppLog.log("指令:"+apdu+"，是否支持重读："+isReReading, AppLog.debugTag);
        return isReReading;
    }

    @SuppressLint("MissingPermission")
    public synchronized byte[] apduFun(byte[] data,boolean isIsoDep)
    {
        AppLog.log("下发指令:" + HexUtils.bytesToHex(data)+"...."+SdkConfig.failedSendCount, AppLog.debugTag);
        // Starts as 260 zero bytes. If the first attempt fails and the command is not rereadable,
        // this zeroed buffer is what gets returned.
        byte[] response = new byte[260];
        try {
            Arrays.fill(response, (byte) 0);
            // With autoReconnect, NfcCardReader is used, over ISO-DEP or NFC-B according to
            // isIsoDep. Otherwise readCardCallback is used, type A when readProgress is 2 and type
            // B for any other value.
            if (SdkConfig.autoReconnect) {
                response = (isIsoDep)
                        ?NfcCardReader.getInstance().transceive(CardType.NFC_ISO_DEP,data)
                        :NfcCardReader.getInstance().transceive(CardType.NFC_B,data);
            } else {
                if (SdkConfig.readProgress == 2) {
                    response = SdkConfig.readCardCallback.transceiveTypeA(data);
                } else {
                    response = SdkConfig.readCardCallback.transceiveTypeB(data);
                }
            }
            // Success resets the failure count and reports card status 0.
            SdkConfig.failedSendCount = 0;
            AppLog.log("返回指令:" + HexUtils.bytesToHex(response)+"...."+SdkConfig.failedSendCount, AppLog.debugTag);
            AppLog.log("卡片放回成功" + SdkConfig.cardState, AppLog.debugTag);
            onCardStatus(0);
        } catch (Exception e) {
            AppLog.log("下发指令第一次出现异常，重新执行当前指令" + e.getMessage(), AppLog.debugTag);
            try {
                Arrays.fill(response, (byte) 0);
                // Only commands with a rereadable prefix are sent a second time. Others report
                // status 1 yet still return the 260 zero bytes and reset failedSendCount to 0.
                if (isRereadingApdu(data)) {
                    if (SdkConfig.autoReconnect) {
                        response = (isIsoDep)
                                ?NfcCardReader.getInstance().transceive(CardType.NFC_ISO_DEP,data)
                                :NfcCardReader.getInstance().transceive(CardType.NFC_B,data);
                    } else {
                        if (SdkConfig.readProgress == 2) {
                            response = SdkConfig.readCardCallback.transceiveTypeA(data);
                        } else {
                            response = SdkConfig.readCardCallback.transceiveTypeB(data);
                        }
                    }
                    onCardStatus(0);
                } else {
                    onCardStatus(1);
                }
                SdkConfig.failedSendCount = 0;
            } catch (Exception e2) {
                onCardStatus(1);
                AppLog.log("第二次执行指令异常" + e2.getMessage(), AppLog.debugTag);
                SdkConfig.failedSendCount ++;
                // The only path that returns null, and it leaves failedSendCount incremented.
                return null;
            }
        }
        AppLog.log("下发指令--返回指令:"+response.length, AppLog.debugTag);
        return response;
    }

    public synchronized byte[] apduFun(byte[] data)
    {
        // Defaults isIsoDep to false, so with autoReconnect this overload uses NFC-B.
        return apduFun(data,false);
    }

    public synchronized String eidApdu(byte[] apdu) {
        String hex = null;
        try {
            // If the exchange or the hex conversion throws, the error is logged and hex stays
            // null.
            hex = HexUtils.bytesToHex(apduFun(apdu));
        } catch (Exception e) {
            AppLog.log(e);
        }
        // onApdu runs after each call, whether or not the exchange succeeded.
        onApdu();
        return hex;
    }

    /**
     * Creates the instance on first call and returns the same one afterwards.
     */
    public static EIDReadCardJNI getInstance() {
        if (instance == null) {
            instance = new EIDReadCardJNI();
        }
         return instance;
    }

    /**
     * These native declarations bind to the eidjni library loaded in the static block.
     */
    public synchronized native String getSoVersion();

    public synchronized native int readCardJNI(String requestId, String addr_ip, String addr_port, int addr_port_ssl,
                                                 long socket_timeout, int gt_timeout, int retry_time, int select_app,
                                                 String name, int verify_pin, String pin, int get_pin_count,
                                                 String rsa_pukey, String key_index, EidlinkResult struct,
                                                 int photo_return, int photo_len, int gbk);

    public synchronized native int scpRegisterGtCallback();

    public synchronized native int scpRegisterSocketCallback();

    public synchronized native int scpInit(String addr_ip, int addr_port, String appid, String rsa_pukey);

    public synchronized native int scpAuthentication();

    public synchronized native byte[] SM4DecryptJNI(String content_hex_str, int content_len);

    public synchronized native String encryptJNI(String str, int algorithm_type, int keyIndex);

    static {
        // Runs once when the class initializes. If the library cannot be loaded, the class fails
        // to initialize and none of its methods can be used.
        System.loadLibrary("eidjni");
    }
}
