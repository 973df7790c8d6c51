package com.growingio.android.sdk.gpush.meizu;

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
        public static final int push_expandable_big_image_notification = 0x7f0b0162;
        public static final int push_expandable_big_text_notification = 0x7f0b0163;
        public static final int push_pure_pic_notification = 0x7f0b0164;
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
        public static final int push_big_bigtext_defaultView = 0x7f0904a2;
        public static final int push_big_bigview_defaultView = 0x7f0904a3;
        public static final int push_big_defaultView = 0x7f0904a4;
        public static final int push_big_notification = 0x7f0904a5;
        public static final int push_big_notification_content = 0x7f0904a6;
        public static final int push_big_notification_date = 0x7f0904a7;
        public static final int push_big_notification_icon = 0x7f0904a8;
        public static final int push_big_notification_icon2 = 0x7f0904a9;
        public static final int push_big_notification_title = 0x7f0904aa;
        public static final int push_big_pic_default_Content = 0x7f0904ab;
        public static final int push_big_text_notification_area = 0x7f0904ac;
        public static final int push_pure_bigview_banner = 0x7f0904ad;
        public static final int push_pure_bigview_expanded = 0x7f0904ae;
    }

    public static final class drawable {
        public static final int gtouch_btn_dialog_error = 0x7f0800ea;
        public static final int gtouch_btn_dialog_error_upload = 0x7f0800eb;
        public static final int gtouch_close = 0x7f0800ec;
        public static final int gtouch_preview_error = 0x7f0800ed;
        public static final int gtouch_register_error = 0x7f0800ee;
        public static final int stat_sys_third_app_notify = 0x7f080190;
    }

    public static final class style {
        public static final int GTouch_Dialog_Transparent = 0x7f0e00b4;
    }
}
