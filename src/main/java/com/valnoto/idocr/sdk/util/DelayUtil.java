/*
 * Measures round-trip time to a TCP endpoint: a background thread opens one socket, sends the same
 * request up to five times, times each two-byte reply and averages the good ones. The average or a
 * negative error code goes through a main-looper Handler, which stores text in SdkConfig.delayText
 * and calls onSuccess. The socket, its streams, failedTime and average are static, so overlapping
 * runs share them.
 */
package com.valnoto.idocr.sdk.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.valnoto.idocr.eid.AppLog;
import com.valnoto.idocr.eid.SdkConfig;
import com.valnoto.idocr.eid.HexUtils;
import com.valnoto.idocr.sdk.listener.OnGetDelayListener;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;

public class DelayUtil {
	public static long average;
	public static OnGetDelayListener mListener;
	public static Socket msocket;

	public static String mIp = "latency.example";
	public static int mPort = 9999;

	/**
	 * The address and port stay in mIp and mPort, so later calls of the two-argument form reuse
	 * them.
	 */
	public static void getDelayTime(String ip, int port, int time, OnGetDelayListener listener) {
		mIp = ip;
		mPort = port;
		getDelayTime(time, listener);
	}

	public static void getDelayTime(int time, OnGetDelayListener listener) {
		AppLog.log("~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~时延开始~~~~~~~~~~~~~~~~~~~~~~~~~~~~~", AppLog.TAG);
		if (listener == null) {
			Log.e("cardsdk", "DelayUtil方法调用错误，参数不能为空");
			return;
		}
		mListener = listener;
		// Accepts 1 to 5 rounds; anything else reports -13011 through onFailed on the caller's
		// thread, and no thread is started.
		if (time <= 0 || time > 5) {
			listener.onFailed(-13011);
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				average = 0;
				byte[] req = HexUtils.hexToBytes("48454C4C574F5244");

				int tcpflag = tcpInit(mIp, mPort);
				AppLog.log("tcpflag:" + tcpflag, AppLog.TAG);
				// A connect failure posts -20003 or -20004 and ends the run before any request is
				// sent.
				if (tcpflag < 0) {
					Message msg = new Message();
					msg.arg1 = tcpflag;
					mHandler.sendMessage(msg);

					return;
				}
				// Reset per run; sendTCP increments it for each reply that is not the expected two
				// bytes.
				failedTime = 0;
				long tmpTime = 0;

				for (int i = 0; i < time; i++) {
					long delayTime = sendTCP(req);
					if (delayTime < 0) {
						// 出现异常, 消息返回错误码
						Message msg = new Message();
						msg.arg1 = (int) delayTime;
						mHandler.sendMessage(msg);
						// The error is the outcome; no average follows it.
						tmpTime = 0;
						// After this break tmpTime is 0 and failedTime is below time, so the
						// averaging block below is skipped and only the error code is posted.
						break;
					} else {
						tmpTime += delayTime;
					}
				}
				// Bad replies add 0 and are left out of the divisor. For example, time 3 with
				// replies of 40 ms, 60 ms and one bad gives 100 / 2 = 50. If every reply is bad,
				// the result is 0.
				if (tmpTime > 0 || failedTime >= time) {
					if (failedTime == 0 || failedTime >= time) {
						if (tmpTime != 0) {
							average = tmpTime / time;
						}
					} else {
						average = tmpTime / (time - failedTime);
					}

					Message msg = new Message();
					msg.arg1 = (int) average;
					mHandler.sendMessage(msg);
					AppLog.log("~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~时延结束~~~~~~~~~~~~~~~~~~~~~~~~~~~~~" + "总:" + tmpTime + "  -  平均:" + average, AppLog.TAG);
				}
				try {
					closeTcpsocket();
				} catch (IOException e) {
				}
			}
		}).start();
	}

	public static void closeTcpsocket() throws IOException {
		AppLog.log("closeTcpsocket", AppLog.TAG);
		if (socketIn != null)
			socketIn.close();
		if (socketOut != null)
			socketOut.close();
		if (msocket != null)
			msocket.close();
	}

	public static OutputStream socketOut = null;
	public static InputStream socketIn = null;

	/**
	 * Times one exchange in milliseconds, from before the write to after the read, so logging and
	 * hex conversion count too. Returns that time, 0 for a wrong or short reply, -20003 on a read
	 * timeout and -20004 on any other exception.
	 */
	public static long sendTCP(byte[] APDU) {
		long times = 0;
		byte[] RetApdu = new byte[2];
		try {
			long start = System.currentTimeMillis();

			AppLog.log("  Delay sendTCP in  " + HexUtils.bytesToHex(APDU), AppLog.TAG);

			sendcardtran(socketOut, APDU);
			msocket.setSoTimeout(5000);
			int temp = socketIn.read(RetApdu);// 读取应答
			if (!"4F4B".equals(HexUtils.bytesToHex(RetApdu)) || temp != 2) {
				failedTime++;
			} else {
				times = System.currentTimeMillis() - start;
			}
			AppLog.log("  Delay sendTCP out  " + HexUtils.bytesToHex(RetApdu) + "   length " + temp + "  时间  " + times, AppLog.TAG);
		} catch (SocketTimeoutException e) {
			AppLog.log(e);
			times = -20003;
		} catch (Exception e) {
			AppLog.log(e);
			times = -20004;
		}

		return times;
	}

	/**
	 * With a null stream or null data it writes nothing and returns.
	 */
	public static void sendcardtran(OutputStream out, byte[] in) throws IOException {
		if (in == null || out == null)
			return;
		out.write(in, 0, in.length);
		out.flush();
	}

	public static int tcpInit(String ip, int port) {
		try {

			msocket = new Socket();
			msocket.connect(new InetSocketAddress(ip, port), 3000);
			if (!msocket.isConnected())
			{
				msocket.connect(new InetSocketAddress(ip, port), 2000);
			}
			msocket.setSoTimeout(5000);
			// Disables Nagle's algorithm so the short request goes out at once instead of waiting
			// to be batched, which would inflate the measured time.
			msocket.setTcpNoDelay(true);
			socketOut = msocket.getOutputStream();
			socketIn = msocket.getInputStream();

			return 0;
		} catch (SocketTimeoutException e) {
			AppLog.log(e);
			return -20003;
		} catch (Exception e) {
			AppLog.log(e);
			return -20004;
		}
	}

	public static int failedTime = 0;

	/**
	 * Any positive value becomes delayText as its decimal text, while zero and negative codes
	 * store "0"; onSuccess gets the raw value either way, so an error such as -20003 arrives there
	 * too.
	 */
	public static Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (mListener != null) {
				String t = "0";
				if (msg.arg1 > 0) {
					StringBuilder sb = new StringBuilder();
					t = sb.append(msg.arg1).append("").toString();
				}
				SdkConfig.delayText = t;
				mListener.onSuccess(msg.arg1);
			}
		}
	};
}
