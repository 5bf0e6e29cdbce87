/*
 * Sends an HTTP POST with a string body on its own thread and reports the response text to a
 * Handler. On success the message's obj holds the body text and its what is 0. Any exception
 * instead sends an empty message with what -1, so receivers tell the outcomes apart by what. The
 * https and plain branches run the same steps and differ only in the connection type they cast to.
 */
package com.valnoto.idocr.eid;

import android.os.Handler;
import android.os.Message;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class HttpPostThread extends Thread {

    public String url, body;
    /**
     * With a null handler the request still runs, but its result and any failure are discarded.
     */
    public Handler handler;

    public HttpPostThread(String url, String body, Handler handler) {
        this.url = url;
        this.handler = handler;
        this.body = body;
    }

    public void doPost() {
        HttpURLConnection httpConn;
        HttpsURLConnection httpsConn;
        String result2 = null;
        try {
            URL url2 = new URL(this.url);
            if (this.url.startsWith("https://")) {
                httpsConn = (HttpsURLConnection) url2.openConnection();
                //设置传输方式
                httpsConn.setDoOutput(true);
                httpsConn.setRequestMethod("POST");
                //设置超时时间
                httpsConn.setConnectTimeout(20000);
                httpsConn.setReadTimeout(20000);

                OutputStream oStreamReader = httpsConn.getOutputStream();
                oStreamReader.write(this.body.getBytes("UTF-8"));
                oStreamReader.flush();
                oStreamReader.close();
                httpsConn.connect(); // POST请求
                //读取返回的数据
                InputStream inputStream = httpsConn.getInputStream();
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int len;
                while ((len = inputStream.read(buffer)) != -1) {
                    byteArrayOutputStream.write(buffer, 0, len);
                }
                // Decodes with the platform default charset, which is UTF-8 on Android.
                result2 = new String(byteArrayOutputStream.toByteArray());
                inputStream.close();
                byteArrayOutputStream.close();
                if (handler == null) {
                    return;
                }
                Message msg = Message.obtain();

                msg.obj = result2;
                handler.sendMessage(msg);
            } else {
                //打开网络连接
                httpConn = (HttpURLConnection) url2.openConnection();
                //设置传输方式
                httpConn.setDoOutput(true);
                httpConn.setRequestMethod("POST");
                //设置超时时间
                httpConn.setConnectTimeout(20000);
                httpConn.setReadTimeout(20000);
                // The body is written and the reply read exactly as in the https branch.
                OutputStream oStreamReader = httpConn.getOutputStream();
                oStreamReader.write(this.body.getBytes("UTF-8"));
                oStreamReader.flush();
                oStreamReader.close();
                httpConn.connect(); // POST请求
                //读取返回的数据
                InputStream inputStream = httpConn.getInputStream();
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int len;
                while ((len = inputStream.read(buffer)) != -1) {
                    byteArrayOutputStream.write(buffer, 0, len);
                }
                result2 = new String(byteArrayOutputStream.toByteArray());
                inputStream.close();
                byteArrayOutputStream.close();
                if (handler == null) {
                    return;
                }

                Message msg = Message.obtain();

                msg.obj = result2;
                handler.sendMessage(msg);
            }
        } catch (Exception e) {
            // The exception itself is dropped, and only the -1 code reaches the handler.
            if (handler != null)
            handler.sendEmptyMessage(-1);
        }
    }

    /**
     * Calling doPost directly instead of start() runs the request on the caller's thread.
     */
    @Override
    public void run() {
        doPost();
    }
}
