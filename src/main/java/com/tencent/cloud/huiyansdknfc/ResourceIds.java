/*
 * Holds integer resource IDs for the NFC SDK's anim, color, dimen, drawable, id, layout, mipmap
 * and style resources. They are grouped in nested classes named like Android's resource types, the
 * same layout as a generated R class. The fields are public static but not final, so any value can
 * be replaced at runtime, and the compiler does not inline them into calling classes. Every class
 * has a private constructor, so none is ever instantiated and only the static fields are used.
 */
package com.tencent.cloud.huiyansdknfc;

public final class ResourceIds {
    /**
     * No instances; the class only groups its nested classes.
     */
    private ResourceIds() {}

    /**
     * Animation resource IDs.
     */
    public static final class anim {
        /**
         * Each value must equal the ID of the same-named resource in the built app. A wrong value
         * makes a Resources lookup return another resource or throw Resources.NotFoundException.
         */
        public static int alpha = 2130771980;
        public static int scale = 2130771994;

        private anim() {}
    }

    /**
     * Color resource IDs; in this group the values rise by one per entry, in the same order as the
     * names.
     */
    public static final class color {
        public static int wb_nfc_black = 2131034219;
        public static int wb_nfc_black_text = 2131034220;
        public static int wb_nfc_custom_content = 2131034221;
        public static int wb_nfc_custom_title = 2131034222;
        public static int wb_nfc_gray_gap = 2131034223;
        public static int wb_nfc_guide_text = 2131034224;
        public static int wb_nfc_idcard_text_color = 2131034225;
        public static int wb_nfc_sdk_base_blue = 2131034226;
        public static int wb_nfc_sdk_base_blue_white = 2131034227;
        public static int wb_nfc_sdk_custome_neg = 2131034228;
        public static int wb_nfc_sdk_custome_pos = 2131034229;
        public static int wb_nfc_sdk_guide_bg = 2131034230;
        public static int wb_nfc_view_color = 2131034231;
        public static int wb_nfc_water_mask_text = 2131034232;
        public static int wb_nfc_white = 2131034233;

        private color() {}
    }

    /**
     * Dimension resource IDs.
     */
    public static final class dimen {
        public static int wb_nfc_cf_16 = 2131099783;
        public static int wb_nfc_cf_size2 = 2131099784;

        private dimen() {}
    }

    /**
     * Drawable resource IDs; the two wbcf_ocr entries use another prefix and do not follow
     * straight on from the wb_nfc values.
     */
    public static final class drawable {
        public static int wb_nfc_checkbox_style = 2131165338;
        public static int wb_nfc_custom_bg = 2131165339;
        public static int wb_nfc_round = 2131165340;
        public static int wb_nfc_save_bg = 2131165341;
        public static int wbcf_ocr_protocol_btn_checked = 2131165350;
        public static int wbcf_ocr_protocol_btn_unchecked = 2131165351;

        private drawable() {}
    }

    /**
     * View IDs that the layouts below give to their widgets, each used with findViewById.
     */
    public static final class id {
        public static int wb_nfc_button_no = 2131231041;
        public static int wb_nfc_button_yes = 2131231042;
        public static int wb_nfc_dialog_tip = 2131231043;
        public static int wb_nfc_dialog_title = 2131231044;
        public static int wb_nfc_guide_btn = 2131231045;
        public static int wb_nfc_guide_cb = 2131231046;
        public static int wb_nfc_guide_details = 2131231047;
        public static int wb_nfc_guide_img = 2131231048;
        public static int wb_nfc_guide_left_button = 2131231049;
        public static int wb_nfc_guide_title_text1 = 2131231050;
        public static int wb_nfc_guide_title_text3 = 2131231051;
        public static int wb_nfc_imgfinish = 2131231052;
        public static int wb_nfc_imgleft = 2131231053;
        public static int wb_nfc_imgright = 2131231054;
        public static int wb_nfc_imgwave = 2131231055;
        public static int wb_nfc_imgwave_big = 2131231056;
        public static int wb_nfc_left_button = 2131231057;
        public static int wb_nfc_protocol_left_button = 2131231058;
        public static int wb_nfc_protocol_ll = 2131231059;
        public static int wb_nfc_protocol_title = 2131231060;
        public static int wb_nfc_protocol_title_bar = 2131231061;
        public static int wb_nfc_protocol_title_text2 = 2131231062;
        public static int wb_nfc_protocol_webview = 2131231063;
        public static int wb_nfc_rl_img = 2131231064;
        public static int wb_nfc_root_view = 2131231065;
        public static int wb_nfc_tips = 2131231066;
        public static int wb_nfc_tips_bottom = 2131231067;

        private id() {}
    }

    /**
     * Layout resource IDs for the dialog, guide, reading and protocol screens.
     */
    public static final class layout {
        public static int wb_nfc_dialog_layout = 2131427413;
        public static int wb_nfc_guide_activity = 2131427414;
        public static int wb_nfc_layout = 2131427415;
        public static int wb_nfc_protocol_layout = 2131427416;

        private layout() {}
    }

    /**
     * Mipmap image IDs; the wb_idcard_ and wb_nfc_ guide and idcard images are separate resources
     * with distinct IDs.
     */
    public static final class mipmap {
        public static int wb_idcard_nfc_guide_img = 2131492866;
        public static int wb_idcard_nfc_idcard = 2131492867;
        public static int wb_nfc_finish_bg = 2131492868;
        public static int wb_nfc_guide_img = 2131492869;
        public static int wb_nfc_idcard = 2131492870;
        public static int wb_nfc_left_exit = 2131492871;
        public static int wb_nfc_new_finish = 2131492872;
        public static int wb_nfc_phone = 2131492873;
        public static int wb_nfc_protocol_checked = 2131492874;
        public static int wb_nfc_protocol_uncheck = 2131492875;
        public static int wb_nfc_wave = 2131492876;
        public static int wb_nfc_wave_round_big = 2131492877;
        public static int wb_nfc_wave_round_small = 2131492878;

        private mipmap() {}
    }

    /**
     * Style resource IDs.
     */
    public static final class style {
        public static int wb_nfc_alert_button = 2131689864;
        public static int wb_nfc_alert_button_neg = 2131689865;
        public static int wb_nfc_save = 2131689866;

        private style() {}
    }
}
