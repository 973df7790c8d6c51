package com.growingio.android.sdk.gpush.huawei;

public final class R {

    public static final class layout{

        public static final int dialog_register_error = 0x7f0b00dd;
        public static final int hms_download_progress = 0x7f0b0112;
        public static final int hwpush_buttons_layout = 0x7f0b0115;
        public static final int hwpush_icons_layout = 0x7f0b0116;
        public static final int hwpush_layout2 = 0x7f0b0117;
        public static final int hwpush_layout4 = 0x7f0b0118;
        public static final int hwpush_layout7 = 0x7f0b0119;
        public static final int hwpush_layout8 = 0x7f0b011a;
        public static final int upsdk_app_dl_progress_dialog = 0x7f0b01d9;
        public static final int upsdk_ota_update_view = 0x7f0b01da;


    }


    public static final class drawable {

        public static final int gtouch_btn_dialog_error = 0x7f0800ea;
        public static final int gtouch_btn_dialog_error_upload = 0x7f0800eb;
        public static final int gtouch_close = 0x7f0800ec;
        public static final int gtouch_preview_error = 0x7f0800ed;
        public static final int gtouch_register_error = 0x7f0800ee;
        public static final int upsdk_btn_emphasis_normal_layer = 0x7f080242;
        public static final int upsdk_cancel_bg = 0x7f080243;
        public static final int upsdk_cancel_normal = 0x7f080244;
        public static final int upsdk_cancel_pressed_bg = 0x7f080245;
        public static final int upsdk_third_download_bg = 0x7f080246;
        public static final int upsdk_update_all_button = 0x7f080247;


    }

    public static final class dimen {

        public static final int emui_master_body_2 = 0x7f07029e;
        public static final int emui_master_subtitle = 0x7f07029f;
        public static final int margin_l = 0x7f0702b7;

        public static final int margin_m = 0x7f0702b8;

        public static final int margin_xs = 0x7f0702b9;


    }

    public static final class color {

        public static final int emui_color_gray_1 = 0x7f060089;
        public static final int emui_color_gray_10 = 0x7f06008a;
        public static final int emui_color_gray_7 = 0x7f06008b;
        public static final int upsdk_blue_text_007dff = 0x7f060205;
        public static final int upsdk_category_button_select_pressed = 0x7f060206;
        public static final int upsdk_white = 0x7f060207;


    }

    public static final class id {

        public static final int action = 0x7f090017;
        public static final int allsize_textview = 0x7f09003d;
        public static final int appsize_textview = 0x7f090043;
        public static final int big_pic = 0x7f090062;
        public static final int cancel_bg = 0x7f09007a;
        public static final int cancel_imageview = 0x7f09007b;
        public static final int content_layout = 0x7f0900d4;
        public static final int content_textview = 0x7f0900d5;
        public static final int divider = 0x7f09012c;
        public static final int download_info_progress = 0x7f090132;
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
        public static final int hms_message_text = 0x7f09022d;
        public static final int hms_progress_bar = 0x7f09022e;
        public static final int hms_progress_text = 0x7f09022f;
        public static final int icon = 0x7f090242;
        public static final int line1 = 0x7f090367;
        public static final int line3 = 0x7f09036b;
        public static final int linear_buttons = 0x7f090370;
        public static final int linear_icons = 0x7f090371;
        public static final int name_layout = 0x7f0903f9;
        public static final int name_textview = 0x7f0903fa;
        public static final int right_btn = 0x7f0904cd;
        public static final int scroll_layout = 0x7f0904f8;
        public static final int size_layout = 0x7f090551;
        public static final int small_btn = 0x7f090553;
        public static final int smallicon = 0x7f090555;
        public static final int status_bar_latest_event_content = 0x7f09056c;
        public static final int text = 0x7f090592;
        public static final int third_app_dl_progress_text = 0x7f0905a8;
        public static final int third_app_dl_progressbar = 0x7f0905a9;
        public static final int third_app_warn_text = 0x7f0905aa;
        public static final int title = 0x7f0905b9;
        public static final int version_layout = 0x7f0906f8;
        public static final int version_textview = 0x7f0906f9;


    }

    public static final class style {

        public static final int GTouch_Dialog_Transparent = 0x7f0e00b4;
        public static final int upsdkDlDialog = 0x7f0e01a9;
    }

    public static final class string {

        public static final int app_name = 0x7f0d0046;
        public static final int gtouch_btn_scan_dialog_copy = 0x7f0d009e;
        public static final int gtouch_btn_scan_dialog_log = 0x7f0d009f;
        public static final int gtouch_btn_scan_dialog_upload = 0x7f0d00a0;
        public static final int gtouch_tv_scan_dialog_default = 0x7f0d00a1;
        public static final int hms_abort = 0x7f0d00a2;
        public static final int hms_abort_message = 0x7f0d00a3;
        public static final int hms_bindfaildlg_message = 0x7f0d00a4;
        public static final int hms_bindfaildlg_title = 0x7f0d00a5;
        public static final int hms_cancel = 0x7f0d00a6;
        public static final int hms_check_failure = 0x7f0d00a7;
        public static final int hms_check_no_update = 0x7f0d00a8;
        public static final int hms_checking = 0x7f0d00a9;
        public static final int hms_confirm = 0x7f0d00aa;
        public static final int hms_download_failure = 0x7f0d00ab;
        public static final int hms_download_no_space = 0x7f0d00ac;
        public static final int hms_download_retry = 0x7f0d00ad;
        public static final int hms_downloading = 0x7f0d00ae;
        public static final int hms_downloading_loading = 0x7f0d00af;
        public static final int hms_downloading_new = 0x7f0d00b0;
        public static final int hms_gamebox_name = 0x7f0d00b1;
        public static final int hms_install = 0x7f0d00b2;
        public static final int hms_install_message = 0x7f0d00b3;
        public static final int hms_push_channel = 0x7f0d00b4;
        public static final int hms_retry = 0x7f0d00b5;
        public static final int hms_update = 0x7f0d00b6;
        public static final int hms_update_message = 0x7f0d00b7;
        public static final int hms_update_message_new = 0x7f0d00b8;
        public static final int hms_update_title = 0x7f0d00b9;
        public static final int upsdk_app_dl_installing = 0x7f0d01a3;
        public static final int upsdk_app_download_info_new = 0x7f0d01a4;
        public static final int upsdk_app_size = 0x7f0d01a5;
        public static final int upsdk_app_version = 0x7f0d01a6;
        public static final int upsdk_cancel = 0x7f0d01a7;
        public static final int upsdk_checking_update_prompt = 0x7f0d01a8;
        public static final int upsdk_choice_update = 0x7f0d01a9;
        public static final int upsdk_connect_server_fail_prompt_toast = 0x7f0d01aa;
        public static final int upsdk_detail = 0x7f0d01ab;
        public static final int upsdk_getting_message_fail_prompt_toast = 0x7f0d01ac;
        public static final int upsdk_install = 0x7f0d01ad;
        public static final int upsdk_no_available_network_prompt_toast = 0x7f0d01ae;
        public static final int upsdk_ota_app_name = 0x7f0d01af;
        public static final int upsdk_ota_cancel = 0x7f0d01b0;
        public static final int upsdk_ota_force_cancel_new = 0x7f0d01b1;
        public static final int upsdk_ota_notify_updatebtn = 0x7f0d01b2;
        public static final int upsdk_ota_title = 0x7f0d01b3;
        public static final int upsdk_storage_utils = 0x7f0d01b4;
        public static final int upsdk_third_app_dl_cancel_download_prompt_ex = 0x7f0d01b5;
        public static final int upsdk_third_app_dl_install_failed = 0x7f0d01b6;
        public static final int upsdk_third_app_dl_sure_cancel_download = 0x7f0d01b7;
        public static final int upsdk_update_check_no_new_version = 0x7f0d01b8;
        public static final int upsdk_updating = 0x7f0d01b9;

    }
}
