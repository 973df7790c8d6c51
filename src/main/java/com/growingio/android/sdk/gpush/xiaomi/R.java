package com.growingio.android.sdk.gpush.xiaomi;

public final class R {
    public static final class string {
        public static final int app_name = 0x7f0d0046;
        public static final int gtouch_btn_scan_dialog_copy = 0x7f0d009e;
        public static final int gtouch_btn_scan_dialog_log = 0x7f0d009f;
        public static final int gtouch_btn_scan_dialog_upload = 0x7f0d00a0;
        public static final int gtouch_tv_scan_dialog_default = 0x7f0d00a1;
    }

    public static final class layout {
        public static final int dialog_register_error = 0x7f0b00dd;
    }

    public static final class id {
        public static final int gtouch_btn_dialog_copy = 0x7f09020b;
        public static final int gtouch_btn_dialog_error_info = 0x7f09020c;
        public static final int gtouch_btn_dialog_upload = 0x7f09020d;
        public static final int gtouch_iv_dialog_close = 0x7f09020e;
        public static final int gtouch_iv_dialog_error_img = 0x7f09020f;
        public static final int gtouch_ll_dialog_error_log = 0x7f090210;
        public static final int gtouch_ll_dialog_error_msg = 0x7f090211;
        public static final int gtouch_tv_dialog_error_log = 0x7f090212;
        public static final int gtouch_tv_dialog_error_message = 0x7f090213;
        public static final int gtouch_tv_dialog_title = 0x7f090214;
    }

    public static final class drawable {
        public static final int gtouch_btn_dialog_error = 0x7f0800ea;
        public static final int gtouch_btn_dialog_error_upload = 0x7f0800eb;
        public static final int gtouch_close = 0x7f0800ec;
        public static final int gtouch_preview_error = 0x7f0800ed;
        public static final int gtouch_register_error = 0x7f0800ee;
    }

    public static final class style {
        public static final int GTouch_Dialog_Transparent = 0x7f0e00b4;
    }
}
