package com.galnerex.jpushsdk;

public final class R {

    public static final class drawable {
        public static final int border_bg = 2130837752;
        public static final int bottom_bg = 2130837753;
        public static final int corners_bg = 2130837884;
        public static final int ic_richpush_actionbar_back = 2130838475;
        public static final int ic_richpush_actionbar_divider = 2130838476;
        public static final int jpush_notification_icon = 2130838774;
        public static final int richpush_btn_selector = 2130839019;
        public static final int stripes = 2130839248;
        public static final int tiledstripes = 2130839260;
        public static final int top_bg = 2130839270;
    }

    public static final class id {
        public static final int actionbarLayoutId = 2131691465;
        public static final int bt_alias = 2131691775;
        public static final int bt_tag = 2131691773;
        public static final int bu_setTime = 2131691778;
        public static final int cb_friday = 2131692097;
        public static final int cb_monday = 2131692093;
        public static final int cb_saturday = 2131692098;
        public static final int cb_sunday = 2131692099;
        public static final int cb_thursday = 2131692096;
        public static final int cb_tuesday = 2131692094;
        public static final int cb_wednesday = 2131692095;
        public static final int end_time = 2131692101;
        public static final int et_alias = 2131691774;
        public static final int et_tag = 2131691772;
        public static final int fullWebView = 2131691469;
        public static final int icon = 2131689612;
        public static final int imgRichpushBtnBack = 2131691466;
        public static final int imgView = 2131691467;
        public static final int init = 2131691569;
        public static final int layout_root = 2131691771;
        public static final int m_icon = 2131690592;
        public static final int m_text = 2131690594;
        public static final int m_title = 2131690593;
        public static final int msg_rec = 2131691572;
        public static final int resumePush = 2131691571;
        public static final int setStyle1 = 2131691776;
        public static final int setStyle2 = 2131691777;
        public static final int setting = 2131691573;
        public static final int start_time = 2131692100;
        public static final int stopPush = 2131691570;
        public static final int text = 2131690443;
        public static final int title = 2131689613;
        public static final int tvRichpushTitle = 2131691468;
        public static final int tv_appkey = 2131691566;
        public static final int tv_imei = 2131691568;
        public static final int tv_package = 2131691567;
        public static final int tv_version = 2131690715;
    }

    public static final class layout {
        public static final int customer_notitfication_layout = 2130903229;
        public static final int customer_notitfication_layout_one = 2130903230;
        public static final int jpush_webview_layout = 2130903534;
        public static final int main = 2130903574;
        public static final int push_set_dialog = 2130903646;
        public static final int set_push_time = 2130903727;
    }

    public static final class string {
        public static final int alias_hint = 2131231427;
        public static final int app_name = 2131231101;
        public static final int error_alias_empty = 2131231464;
        public static final int error_network = 2131231465;
        public static final int error_style_empty = 2131231466;
        public static final int error_tag_empty = 2131231467;
        public static final int error_tag_gs_empty = 2131231468;
        public static final int hello = 2131231506;
        public static final int logining = 2131231561;
        public static final int setting_su = 2131231636;
        public static final int style_hint = 2131231661;
        public static final int tag_hint = 2131231664;
    }

    public static final class style {
        public static final int push_alias = 2131427849;
        public static final int push_style = 2131427850;
        public static final int push_tag = 2131427851;
    }
}
