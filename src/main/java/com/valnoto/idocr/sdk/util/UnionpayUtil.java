/*
 * getVehicleSn calls two empty open methods and returns get_vehicle_SN's result; the two byte
 * helpers stand apart from it.
 */
package com.valnoto.idocr.sdk.util;

public class UnionpayUtil {
	/**
	 * 获取车辆sn
	 */
	public static String getVehicleSn() {
		openMH1902();
		openRFID();
		return get_vehicle_SN();
	}

	public static void openRFID() {

	}

	public static String get_vehicle_SN() {
		return "";
	}

	public static void openMH1902() {

	}

	/**
	 * Keeps characters up to the first zero character, each cut to its low eight bits;
	 * {'A','B',0,'C'} gives two bytes.
	 */
	public static byte[] clearblankByte(char[] A) {
		byte[] bytes = new byte[A.length];
		int i = 0;
		for (i = 0; i < A.length; i++) {
			if (A[i] == 0) {
				break;
			}
			bytes[i] = (byte) A[i];
		}
		byte[] bb = new byte[i];
		System.arraycopy(bytes, 0, bb, 0, i);
		return bb;
	}

	/**
	 * True only if every byte is an ASCII digit or letter; an empty array passes.
	 */
	public static boolean isAsciiByte(byte[] arr) {

		for (int i = 0; i < arr.length; i++) {
			if ((arr[i] < 48 || arr[i] > 57)
					&& (arr[i] < 65 || arr[i] > 90)
					&& (arr[i] < 97 || arr[i] > 122)) {
				return false;
			}
		}
		return true;
	}
}
