package com.growingio.android.sdk.gtouch;

public final class R {

    public static final class attr {

        public static final int gtouchAutoPlayAble = 2130968797;
        public static final int gtouchAutoPlayInterval = 2130968798;
        public static final int gtouchBannerKey = 2130968799;
        public static final int gtouchErrorReplaceDrawable = 2130968800;
        public static final int gtouchIndicatorGravity = 2130968801;
        public static final int gtouchPlaceholderDrawable = 2130968802;

        public static final int gtouchPointDrawable = 2130968803;
    }

    public static final class drawable {

        public static final int gtouch_banner_point_disabled = 2131230950;
        public static final int gtouch_banner_point_enabled = 2131230951;
        public static final int gtouch_banner_selector_point_hollow = 2131230952;

        public static final int gtouch_banner_selector_point_solid = 2131230953;
        public static final int gtouch_btn_dialog_error = 2131230954;
        public static final int gtouch_btn_dialog_error_upload = 2131230955;
        public static final int gtouch_close = 2131230956;
        public static final int gtouch_preview_error = 2131230957;
        public static final int gtouch_register_error = 2131230958;
    }

    public static final class id {

        public static final int gtouch_banner_indicator_id = 2131296776;
        public static final int gtouch_banner_model_id = 2131296777;

        public static final int gtouch_banner_showed = 2131296778;
        public static final int gtouch_btn_dialog_copy = 2131296779;
        public static final int gtouch_btn_dialog_error_info = 2131296780;
        public static final int gtouch_btn_dialog_upload = 2131296781;
        public static final int gtouch_iv_dialog_close = 2131296782;
        public static final int gtouch_iv_dialog_error_img = 2131296783;
        public static final int gtouch_ll_dialog_error_log = 2131296784;

        public static final int gtouch_ll_dialog_error_msg = 2131296785;
        public static final int gtouch_tv_dialog_error_log = 2131296786;
        public static final int gtouch_tv_dialog_error_message = 2131296787;
        public static final int gtouch_tv_dialog_title = 2131296788;
    }

    public static final class layout {

        public static final int dialog_register_error = 2131427549;

        public static final int gtouch_banner_item_image = 2131427599;
    }

    public static final class string {

        public static final int app_name = 2131558470;
        public static final int gtouch_btn_scan_dialog_copy = 2131558558;

        public static final int gtouch_btn_scan_dialog_log = 2131558559;
        public static final int gtouch_btn_scan_dialog_upload = 2131558560;
        public static final int gtouch_tv_scan_dialog_default = 2131558561;
    }

    public static final class style {

        public static final int GTouch_Dialog_FullScreen = 2131624115;

        public static final int GTouch_Dialog_Transparent = 2131624116;
    }

    public static final class styleable {

        public static final int[] GTouchBanner = { R.attr.gtouchBannerKey, R.attr.gtouchErrorReplaceDrawable };
        public static final int GTouchBanner_gtouchBannerKey = 0;

        public static final int GTouchBanner_gtouchErrorReplaceDrawable = 1;
        public static final int[] GTouchBaseBanner = { android.R.attr.scaleType, R.attr.gtouchAutoPlayAble,
                R.attr.gtouchAutoPlayInterval, R.attr.gtouchIndicatorGravity, R.attr.gtouchPlaceholderDrawable,
                R.attr.gtouchPointDrawable };

        public static final int GTouchBaseBanner_android_scaleType = 0;

        public static final int GTouchBaseBanner_gtouchAutoPlayAble = 1;

        public static final int GTouchBaseBanner_gtouchAutoPlayInterval = 2;

        public static final int GTouchBaseBanner_gtouchIndicatorGravity = 3;

        public static final int GTouchBaseBanner_gtouchPlaceholderDrawable = 4;

        public static final int GTouchBaseBanner_gtouchPointDrawable = 5;
    }
}
