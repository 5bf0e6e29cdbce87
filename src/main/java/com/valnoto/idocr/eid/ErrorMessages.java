/*
 * Maps the reader's error codes, all negative, to message texts held in one table that is filled
 * once when the class loads.
 */
package com.valnoto.idocr.eid;

import android.util.SparseArray;

/**
 * The text for each error code the reader reports.
 */
public class ErrorMessages {
    /**
     * SparseArray keys by int without boxing; a code with no entry gives null from get.
     */
    private static final SparseArray<String> MESSAGES = new SparseArray<>();

    static {
        // -13002 is the code EcReadStarter reports when the request id cannot be made.
        MESSAGES.put(-13002, "请求号生成失败");
        MESSAGES.put(-13003, "appId无效");
        MESSAGES.put(-13008, "参数为空");
        MESSAGES.put(-13009, "参数不合法");
        MESSAGES.put(-13011, "参数超出范围");
        MESSAGES.put(-13012, "读卡指令执行失败");
        MESSAGES.put(-13015, "设备标识获取失败");
        MESSAGES.put(-20002, "服务端拒绝请求");
        MESSAGES.put(-20003, "网络连接超时");
        MESSAGES.put(-20004, "网络连接失败");
        MESSAGES.put(-22003, "服务端处理失败");
        MESSAGES.put(-33001, "卡片认证指令执行失败");
        MESSAGES.put(-33003, "eID信息获取失败");
        MESSAGES.put(-33004, "eID签名失败");
        MESSAGES.put(-35005, "查询结果超时");
        MESSAGES.put(-35006, "服务端返回为空");
        MESSAGES.put(-53001, "NFC通信失败");
        MESSAGES.put(-53002, "NFC连接失败");
        MESSAGES.put(-93001, "读卡失败");
        MESSAGES.put(-93002, "不支持的卡片类型");
        MESSAGES.put(-93003, "读卡异常");
        MESSAGES.put(-93005, "证件信息有误，卡片拒绝访问");
        MESSAGES.put(-93006, "卡片响应异常");
        MESSAGES.put(-99012, "eID应用请求码获取失败");
    }

    /**
     * The message for code, or a generic text naming the code when it is not known.
     */
    public static String getErrorMessage(int code) {
        String msg = MESSAGES.get(code);
        // For example, -20004 returns its stored text, while -1 has no entry and returns the
        // generic text with (-1) at its end.
        return msg != null ? msg : "未知错误(" + code + ")";
    }
}
