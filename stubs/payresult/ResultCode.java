// Stand-in for the Alipay SDK's pay result codes.
package payresult;

public enum ResultCode {
    CANCELED(6001, "用户中途取消");

    public final int code;
    public final String memo;

    ResultCode(int code, String memo) {
        this.code = code;
        this.memo = memo;
    }

    /** The result with this code, or null. */
    public static ResultCode fromCode(int code) {
        for (ResultCode value : values()) {
            if (value.code == code) {
                return value;
            }
        }
        return null;
    }
}
