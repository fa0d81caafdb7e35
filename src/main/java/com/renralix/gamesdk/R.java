package com.renralix.gamesdk;

public final class R {
    private R() {
    }

    public static final class color {
        public static final int game_sdk_black = 0x7f06008a;
        public static final int game_sdk_white = 0x7f06008b;
        public static final int renralix_game_sdk_60 = 0x7f060291;
        public static final int renralix_game_sdk_btn_clickable = 0x7f060292;
        public static final int renralix_game_sdk_btn_unclickable = 0x7f060293;
        public static final int renralix_game_sdk_main = 0x7f060294;
        public static final int renralix_game_sdk_tv_blue = 0x7f060295;
        public static final int renralix_game_sdk_tv_click = 0x7f060296;
        public static final int renralix_game_sdk_window_bg = 0x7f060297;
        public static final int renralix_game_sdk_window_title = 0x7f060298;

        private color() {
        }
    }

    public static final class dimen {
        public static final int renralix_game_sdk_anti_addiction_btn_width = 0x7f07029e;
        public static final int renralix_game_sdk_auth_title_top = 0x7f07029f;
        public static final int renralix_game_sdk_auth_window_height = 0x7f0702a0;
        public static final int renralix_game_sdk_window_height_300 = 0x7f0702a1;
        public static final int renralix_game_sdk_window_margin_left = 0x7f0702a2;
        public static final int renralix_game_sdk_window_margin_right = 0x7f0702a3;

        private dimen() {
        }
    }

    public static final class drawable {
        public static final int bamboo_core_dialog_title_bg = 0x7f08006c;
        public static final int renralix_arrow = 0x7f080260;
        public static final int renralix_bind_item_bg = 0x7f080261;
        public static final int renralix_game_back = 0x7f080262;
        public static final int renralix_game_fb = 0x7f080263;
        public static final int renralix_game_fb_gray = 0x7f080264;
        public static final int renralix_game_google = 0x7f080265;
        public static final int renralix_game_google_gray = 0x7f080266;
        public static final int renralix_game_mass_icon = 0x7f080267;
        public static final int renralix_game_sdk_bind_bg_shade = 0x7f080268;
        public static final int renralix_game_sdk_btn_bg = 0x7f080269;
        public static final int renralix_game_sdk_btn_gradient_bg = 0x7f08026a;
        public static final int renralix_game_sdk_btn_shape = 0x7f08026b;
        public static final int renralix_game_sdk_email = 0x7f08026c;
        public static final int renralix_game_sdk_email_gray = 0x7f08026d;
        public static final int renralix_game_sdk_phone_et_bg = 0x7f08026e;
        public static final int renralix_game_sdk_toast_bg = 0x7f08026f;
        public static final int renralix_game_sdk_toast_success = 0x7f080270;
        public static final int renralix_game_sdk_wrong = 0x7f080271;

        private drawable() {
        }
    }

    public static final class id {
        public static final int bamboo_core_pb = 0x7f0a0096;
        public static final int game_sdk_account_bind_account = 0x7f0a01a5;
        public static final int game_sdk_base_content = 0x7f0a01a6;
        public static final int game_sdk_bind_verification_ll = 0x7f0a01a7;
        public static final int game_sdk_code_get = 0x7f0a01a8;
        public static final int game_sdk_exit_cancel = 0x7f0a01a9;
        public static final int game_sdk_exit_exit = 0x7f0a01aa;
        public static final int game_sdk_phone_reg_phone_num_ll = 0x7f0a01ab;
        public static final int game_sdk_phone_reg_verification = 0x7f0a01ac;
        public static final int game_sdk_verify_email = 0x7f0a01ad;
        public static final int game_sdk_verify_email_cancel = 0x7f0a01ae;
        public static final int renralix_base_fragment_parent = 0x7f0a04d5;
        public static final int renralix_game_sdk_bind = 0x7f0a04d6;
        public static final int renralix_game_sdk_bind_avatar = 0x7f0a04d7;
        public static final int renralix_game_sdk_bind_btn_fl = 0x7f0a04d8;
        public static final int renralix_game_sdk_bind_email = 0x7f0a04d9;
        public static final int renralix_game_sdk_bind_email_icon = 0x7f0a04da;
        public static final int renralix_game_sdk_bind_email_name = 0x7f0a04db;
        public static final int renralix_game_sdk_bind_email_tv = 0x7f0a04dc;
        public static final int renralix_game_sdk_bind_facebook = 0x7f0a04dd;
        public static final int renralix_game_sdk_bind_fb_icon = 0x7f0a04de;
        public static final int renralix_game_sdk_bind_fb_name = 0x7f0a04df;
        public static final int renralix_game_sdk_bind_fb_tv = 0x7f0a04e0;
        public static final int renralix_game_sdk_bind_fl = 0x7f0a04e1;
        public static final int renralix_game_sdk_bind_gmail_ll = 0x7f0a04e2;
        public static final int renralix_game_sdk_bind_google = 0x7f0a04e3;
        public static final int renralix_game_sdk_bind_google_icon = 0x7f0a04e4;
        public static final int renralix_game_sdk_bind_google_name = 0x7f0a04e5;
        public static final int renralix_game_sdk_bind_google_tv = 0x7f0a04e6;
        public static final int renralix_game_sdk_bind_ll = 0x7f0a04e7;
        public static final int renralix_game_sdk_bind_status = 0x7f0a04e8;
        public static final int renralix_game_sdk_bind_title = 0x7f0a04e9;
        public static final int renralix_game_sdk_name = 0x7f0a04ea;
        public static final int renralix_game_sdk_progress_bar = 0x7f0a04eb;
        public static final int renralix_game_sdk_toast = 0x7f0a04ec;
        public static final int renralix_game_sdk_toast_iv = 0x7f0a04ee;
        public static final int renralix_game_sdk_toast_tv = 0x7f0a04ef;
        public static final int renralix_game_sdk_uid = 0x7f0a04f0;

        private id() {
        }
    }

    public static final class layout {
        public static final int renralix_game_sdk_base_fragment = 0x7f0d0104;
        public static final int renralix_game_sdk_bind = 0x7f0d0105;
        public static final int renralix_game_sdk_exit = 0x7f0d0106;
        public static final int renralix_game_sdk_loading = 0x7f0d0107;
        public static final int renralix_game_sdk_toast = 0x7f0d0108;

        private layout() {
        }
    }

    public static final class string {
        public static final int app_name = 0x7f12005b;
        public static final int facebook_app_id = 0x7f120166;
        public static final int facebook_client_token = 0x7f120167;
        public static final int fb_login_protocol_scheme = 0x7f12016b;
        public static final int google_app_id = 0x7f120174;
        public static final int google_request_id_token = 0x7f120176;
        public static final int login_facebook = 0x7f120188;
        public static final int renralix_game_sdk_account_bind = 0x7f1202b4;
        public static final int renralix_game_sdk_bind = 0x7f1202b5;
        public static final int renralix_game_sdk_bind_fail = 0x7f1202b6;
        public static final int renralix_game_sdk_bind_finish = 0x7f1202b7;
        public static final int renralix_game_sdk_bind_id = 0x7f1202b8;
        public static final int renralix_game_sdk_bind_query_order = 0x7f1202b9;
        public static final int renralix_game_sdk_bind_status_insecure = 0x7f1202ba;
        public static final int renralix_game_sdk_bind_status_secure = 0x7f1202bb;
        public static final int renralix_game_sdk_bind_success = 0x7f1202bc;
        public static final int renralix_game_sdk_binding = 0x7f1202bd;
        public static final int renralix_game_sdk_cancel = 0x7f1202be;
        public static final int renralix_game_sdk_code_error = 0x7f1202bf;
        public static final int renralix_game_sdk_code_success = 0x7f1202c0;
        public static final int renralix_game_sdk_con_des_close = 0x7f1202c1;
        public static final int renralix_game_sdk_conn_google_play = 0x7f1202c2;
        public static final int renralix_game_sdk_consume_fail = 0x7f1202c3;
        public static final int renralix_game_sdk_device_inexistence = 0x7f1202c4;
        public static final int renralix_game_sdk_email = 0x7f1202c5;
        public static final int renralix_game_sdk_email_code_error = 0x7f1202c6;
        public static final int renralix_game_sdk_email_format_error = 0x7f1202c7;
        public static final int renralix_game_sdk_exit = 0x7f1202c8;
        public static final int renralix_game_sdk_exit_hint = 0x7f1202c9;
        public static final int renralix_game_sdk_feature_not_supported = 0x7f1202ca;
        public static final int renralix_game_sdk_get = 0x7f1202cb;
        public static final int renralix_game_sdk_google = 0x7f1202cc;
        public static final int renralix_game_sdk_hint = 0x7f1202cd;
        public static final int renralix_game_sdk_input_email = 0x7f1202ce;
        public static final int renralix_game_sdk_input_verify_code = 0x7f1202cf;
        public static final int renralix_game_sdk_item_already_owned = 0x7f1202d0;
        public static final int renralix_game_sdk_item_already_purchase = 0x7f1202d1;
        public static final int renralix_game_sdk_login = 0x7f1202d2;
        public static final int renralix_game_sdk_login_error = 0x7f1202d3;
        public static final int renralix_game_sdk_login_expired = 0x7f1202d4;
        public static final int renralix_game_sdk_login_fail = 0x7f1202d5;
        public static final int renralix_game_sdk_login_timeout = 0x7f1202d6;
        public static final int renralix_game_sdk_logout = 0x7f1202d7;
        public static final int renralix_game_sdk_net_error = 0x7f1202d8;
        public static final int renralix_game_sdk_net_net_conn = 0x7f1202d9;
        public static final int renralix_game_sdk_not_login = 0x7f1202db;
        public static final int renralix_game_sdk_open_google_account_fail = 0x7f1202dc;
        public static final int renralix_game_sdk_order_create_error = 0x7f1202dd;
        public static final int renralix_game_sdk_order_empty = 0x7f1202de;
        public static final int renralix_game_sdk_parmas_error = 0x7f1202df;
        public static final int renralix_game_sdk_pay_error = 0x7f1202e0;
        public static final int renralix_game_sdk_pay_invoke_previous = 0x7f1202e1;
        public static final int renralix_game_sdk_pay_net_conn = 0x7f1202e2;
        public static final int renralix_game_sdk_pay_unknow_error = 0x7f1202e3;
        public static final int renralix_game_sdk_play_error = 0x7f1202e4;
        public static final int renralix_game_sdk_play_version_too_low = 0x7f1202e5;
        public static final int renralix_game_sdk_praser_fail = 0x7f1202e6;
        public static final int renralix_game_sdk_product_not_exist = 0x7f1202e7;
        public static final int renralix_game_sdk_purchase_cancel = 0x7f1202e8;
        public static final int renralix_game_sdk_purchase_fail = 0x7f1202e9;
        public static final int renralix_game_sdk_purchase_success = 0x7f1202ea;
        public static final int renralix_game_sdk_relogin_login = 0x7f1202eb;
        public static final int renralix_game_sdk_relogin_or = 0x7f1202ec;
        public static final int renralix_game_sdk_relogin_other = 0x7f1202ed;
        public static final int renralix_game_sdk_relogin_previous = 0x7f1202ee;
        public static final int renralix_game_sdk_share_fail = 0x7f1202ef;
        public static final int renralix_game_sdk_share_fail_tip = 0x7f1202f0;
        public static final int renralix_game_sdk_sku_query_fail = 0x7f1202f1;
        public static final int renralix_game_sdk_sms_resend = 0x7f1202f2;
        public static final int renralix_game_sdk_ssl_ertificate_error = 0x7f1202f3;
        public static final int renralix_game_sdk_unknown_name = 0x7f1202f4;
        public static final int renralix_game_sdk_user_already_bind = 0x7f1202f5;
        public static final int renralix_game_sdk_user_banned = 0x7f1202f6;
        public static final int renralix_game_sdk_user_empty = 0x7f1202f7;
        public static final int renralix_game_sdk_user_inexistence = 0x7f1202f8;
        public static final int renralix_game_sdk_visitors = 0x7f1202f9;
        public static final int renralix_game_sdk_visitors_login = 0x7f1202fa;
        public static final int renralix_game_sdk_visitors_mode = 0x7f1202fb;
        public static final int renralix_game_sdk_welcome = 0x7f1202fc;

        private string() {
        }
    }

    public static final class style {
        public static final int renralix_sdk_style_btn_minor = 0x7f130475;
        public static final int renralix_sdk_style_btn_primary = 0x7f130476;
        public static final int renralix_sdk_style_btn_primary_full = 0x7f130477;
        public static final int renralix_sdk_style_et_full = 0x7f130478;
        public static final int renralix_sdk_style_et_minor = 0x7f130479;

        private style() {
        }
    }
}
