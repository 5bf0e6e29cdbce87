// Stand-in for the Alipay SDK's holder of its pay activity.
package pay;

import android.app.Activity;

public class PayActivityHolder {
    public Activity activity;
}
