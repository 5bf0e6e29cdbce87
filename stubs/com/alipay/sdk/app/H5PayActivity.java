// Stand-in for the Alipay SDK's H5PayActivity (a field the app reads and never uses).
package com.alipay.sdk.app;

public class H5PayActivity {
    public static int V0;
}
