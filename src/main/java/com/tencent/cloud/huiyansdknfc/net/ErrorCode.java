/*
 * Defines the SDK's NFC error codes as constant strings in the consecutive range 600100 to 600109.
 * Because they are strings and not ints, callers must compare them with equals.
 */
package com.tencent.cloud.huiyansdknfc.net;

public class ErrorCode {

    public static final String UNABLE_SUPPORT_NFC_ERROR = "600100";

    public static final String USER_CANCEL_NFC_ERROR = "600101";

    public static final String ILLEGAL_PARAM_ERROR = "600102";

    public static final String RECOGNISE_TIME_OUT = "600103";

    public static final String NO_NET_ERROR = "600104";

    public static final String DECODE_ENMSG_ERROR = "600105";

    public static final String INIT_NFC_ERROR = "600106";

    public static final String CLSOE_NFC_ERROR = "600107";

    public static final String MINI_NO_NFC_PERMISSION_ERROR = "600108";

    public static final String LOGIN_REQUEST_ERROR = "600109";

}
