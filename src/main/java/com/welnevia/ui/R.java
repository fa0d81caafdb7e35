package com.welnevia.ui;

public final class R {

    private R() {
    }

    public static final class drawable {

        private drawable() {
        }

        public static final int map_back = 0x7f08016b;
        public static final int map_location = 0x7f08016c;
        public static final int map_marker_picture_bg = 0x7f08016d;
        public static final int map_marker_triangle = 0x7f08016e;
        public static final int map_marker_txt_bg = 0x7f08016f;
        public static final int map_me_hide = 0x7f080170;
        public static final int map_me_location = 0x7f080171;
        public static final int map_setting = 0x7f080172;
        public static final int map_setting_bg = 0x7f080173;
        public static final int map_setting_cb_bg = 0x7f080174;
        public static final int map_setting_cb_checked = 0x7f080175;
        public static final int map_setting_cb_unchecked = 0x7f080176;
        public static final int map_setting_tip_bg = 0x7f080177;
        public static final int map_take_picture = 0x7f080178;
        public static final int map_user_bg = 0x7f080179;
    }

    public static final class id {

        private id() {
        }

        public static final int map_back_iv = 0x7f0a0256;
        public static final int map_fragment_content = 0x7f0a0257;
        public static final int map_location_iv = 0x7f0a0258;
        public static final int map_marker_me_bg = 0x7f0a0259;
        public static final int map_marker_me_icon = 0x7f0a025a;
        public static final int map_marker_pic_bg = 0x7f0a025b;
        public static final int map_marker_pic_fold = 0x7f0a025c;
        public static final int map_marker_picture_pic = 0x7f0a025d;
        public static final int map_marker_room_bg = 0x7f0a025e;
        public static final int map_marker_room_fold = 0x7f0a025f;
        public static final int map_marker_room_name = 0x7f0a0260;
        public static final int map_marker_room_pic = 0x7f0a0261;
        public static final int map_marker_user_bg = 0x7f0a0262;
        public static final int map_marker_user_fold = 0x7f0a0263;
        public static final int map_marker_user_name = 0x7f0a0264;
        public static final int map_marker_visibility = 0x7f0a0265;
        public static final int map_pb = 0x7f0a0266;
        public static final int map_set_content_title = 0x7f0a0267;
        public static final int map_set_hiding_cb = 0x7f0a0268;
        public static final int map_set_photo_cb = 0x7f0a0269;
        public static final int map_set_privacy_tip = 0x7f0a026a;
        public static final int map_set_privacy_title = 0x7f0a026b;
        public static final int map_set_rooms_cb = 0x7f0a026c;
        public static final int map_set_tv_photo = 0x7f0a026d;
        public static final int map_set_tv_rooms = 0x7f0a026e;
        public static final int map_set_tv_user = 0x7f0a026f;
        public static final int map_set_user_cb = 0x7f0a0270;
        public static final int map_setting_bg = 0x7f0a0271;
        public static final int map_setting_iv = 0x7f0a0272;
        public static final int map_setting_root = 0x7f0a0273;
        public static final int map_take_pic_iv = 0x7f0a0274;
        public static final int map_view = 0x7f0a0275;
        public static final int video_flow_content = 0x7f0a04a4;
        public static final int zoom = 0x7f0a04f1;
    }

    public static final class layout {

        private layout() {
        }

        public static final int fragment_map_setting = 0x7f0d0057;
        public static final int fragment_maps = 0x7f0d0058;
        public static final int map_marker_me = 0x7f0d009c;
        public static final int map_marker_picture = 0x7f0d009d;
        public static final int map_marker_room = 0x7f0d009e;
        public static final int map_marker_user = 0x7f0d009f;
        public static final int layout_map_content = 0x7f0d0092;
    }

    public static final class string {

        private string() {
        }

        public static final int map_marker_not_available = 0x7f12019e;
        public static final int map_marker_posts = 0x7f12019f;
        public static final int map_marker_rooms = 0x7f1201a0;
        public static final int map_marker_users = 0x7f1201a1;
        public static final int map_request_location_back = 0x7f1201a2;
        public static final int map_request_location_denied = 0x7f1201a3;
        public static final int map_request_location_hint = 0x7f1201a4;
        public static final int map_request_location_open = 0x7f1201a5;
        public static final int map_setting_posts = 0x7f1201a6;
        public static final int map_setting_privacy = 0x7f1201a7;
        public static final int map_setting_privacy_tip = 0x7f1201a8;
        public static final int map_setting_room = 0x7f1201a9;
        public static final int map_setting_show_content = 0x7f1201aa;
        public static final int map_setting_user = 0x7f1201ab;
    }
}
