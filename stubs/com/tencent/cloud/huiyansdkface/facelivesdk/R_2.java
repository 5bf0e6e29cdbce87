// Stand-in for the face SDK's resource ids; its resources are placeholders in the app's res.
package com.tencent.cloud.huiyansdkface.facelivesdk;

import com.caltetro.wedo.R;

public final class R_2 {
    private R_2() {}

    public static final class raw {
        public static final int wbcf_open_mouth = R.raw.wbcf_open_mouth;
        public static final int wbcf_shake_head = R.raw.wbcf_shake_head;
        public static final int wbcf_blinking = R.raw.wbcf_blinking;
    }

    public static final class drawable {
        public static final int wbcf_customer_long_tip_bg = R.drawable.wbcf_customer_long_tip_bg;
        public static final int wbcf_will_nod = R.drawable.wbcf_will_nod;
    }

    public static final class color {
        public static final int wbcf_guide_text_black = R.color.wbcf_guide_text_black;
        public static final int wbcf_translucent_background = R.color.wbcf_translucent_background;
    }
}
