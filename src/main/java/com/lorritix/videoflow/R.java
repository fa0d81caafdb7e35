package com.lorritix.videoflow;

public final class R {
    private R() {
    }

    public static final class id {
        public static final int comment_input_layout = 2131362049;
        public static final int comment_title_tv = 2131362050;
        public static final int fill_image_root = 2131362185;
        public static final int footerView = 2131362202;
        public static final int full_image_indicator = 2131362209;
        public static final int full_image_pager = 2131362210;
        public static final int full_image_tv = 2131362211;
        public static final int item_load_iv = 2131362310;
        public static final int item_main_topic_hot = 2131362311;
        public static final int item_main_topic_name = 2131362312;
        public static final int item_post_action_left = 2131362317;
        public static final int item_post_action_right = 2131362318;
        public static final int item_post_avatar = 2131362319;
        public static final int item_post_body_content = 2131362320;
        public static final int item_post_comment_iv = 2131362321;
        public static final int item_post_comment_tv = 2131362322;
        public static final int item_post_date = 2131362323;
        public static final int item_post_des = 2131362324;
        public static final int item_post_follow = 2131362325;
        public static final int item_post_image_cover = 2131362326;
        public static final int item_post_image_indicator = 2131362327;
        public static final int item_post_image_pager = 2131362328;
        public static final int item_post_like_iv = 2131362329;
        public static final int item_post_like_tv = 2131362330;
        public static final int item_post_location_tv = 2131362331;
        public static final int item_post_more_tv = 2131362332;
        public static final int item_post_name = 2131362333;
        public static final int item_post_play_iv = 2131362334;
        public static final int item_post_player = 2131362335;
        public static final int item_post_player_parent = 2131362336;
        public static final int item_post_shared_iv = 2131362337;
        public static final int item_post_user_row = 2131362338;
        public static final int item_post_video_cover = 2131362339;
        public static final int item_search_topic_name = 2131362340;
        public static final int item_shared_avatar = 2131362341;
        public static final int item_shared_username = 2131362342;
        public static final int item_topic_list_iv = 2131362343;
        public static final int item_topic_list_name = 2131362344;
        public static final int item_topic_list_rank = 2131362345;
        public static final int item_topic_list_rank_iv = 2131362346;
        public static final int item_topic_list_source = 2131362347;
        public static final int item_video_comment_avatar = 2131362349;
        public static final int item_video_comment_comment = 2131362350;
        public static final int item_video_comment_like = 2131362351;
        public static final int item_video_comment_like_count = 2131362352;
        public static final int item_video_comment_name = 2131362353;
        public static final int item_video_comment_time = 2131362354;
        public static final int item_video_comment_who = 2131362355;
        public static final int layout_search_et = 2131362361;
        public static final int lineDiscover = 2131362368;
        public static final int lineFollowing = 2131362369;
        public static final int lineTopic = 2131362370;
        public static final int list_post_back = 2131362374;
        public static final int loadMoreLayout = 2131362375;
        public static final int loadMoreProgressBar = 2131362376;
        public static final int loadMoreText = 2131362377;
        public static final int player_view_fl = 2131362541;
        public static final int post_base = 2131362546;
        public static final int post_base_comment_content = 2131362547;
        public static final int post_base_full_image = 2131362548;
        public static final int post_base_layout_empty = 2131362549;
        public static final int post_base_mask = 2131362550;
        public static final int post_base_overlay_content = 2131362551;
        public static final int post_base_progress = 2131362552;
        public static final int post_base_refresh = 2131362553;
        public static final int post_base_rv = 2131362554;
        public static final int post_base_skeleton_overlay = 2131362555;
        public static final int post_base_to_top_iv = 2131362556;
        public static final int post_bottom = 2131362557;
        public static final int post_click_to_view = 2131362558;
        public static final int post_comment_input_et = 2131362559;
        public static final int post_comment_input_layout = 2131362560;
        public static final int post_comment_input_send_iv = 2131362561;
        public static final int post_content = 2131362562;
        public static final int post_delete_report_content = 2131362563;
        public static final int post_detail_avatar = 2131362564;
        public static final int post_detail_back = 2131362565;
        public static final int post_detail_comment_iv = 2131362566;
        public static final int post_detail_comment_rv = 2131362567;
        public static final int post_detail_comment_tv = 2131362568;
        public static final int post_detail_content = 2131362569;
        public static final int post_detail_date = 2131362570;
        public static final int post_detail_des = 2131362571;
        public static final int post_detail_follow = 2131362572;
        public static final int post_detail_image_indicator = 2131362573;
        public static final int post_detail_image_pager = 2131362574;
        public static final int post_detail_input_et = 2131362575;
        public static final int post_detail_input_layout = 2131362576;
        public static final int post_detail_input_send_iv = 2131362577;
        public static final int post_detail_like_iv = 2131362578;
        public static final int post_detail_like_tv = 2131362579;
        public static final int post_detail_line = 2131362580;
        public static final int post_detail_location_tv = 2131362581;
        public static final int post_detail_more = 2131362582;
        public static final int post_detail_name = 2131362583;
        public static final int post_detail_play_iv = 2131362584;
        public static final int post_detail_root = 2131362585;
        public static final int post_detail_same_scene = 2131362586;
        public static final int post_detail_shared_iv = 2131362587;
        public static final int post_detail_switch = 2131362588;
        public static final int post_detail_title = 2131362589;
        public static final int post_detail_video_play = 2131362590;
        public static final int post_fragment_content = 2131362591;
        public static final int post_item_same_scene = 2131362592;
        public static final int post_item_same_style = 2131362593;
        public static final int post_layout_tab = 2131362594;
        public static final int post_list = 2131362595;
        public static final int post_main_root = 2131362600;
        public static final int post_more_close = 2131362602;
        public static final int post_more_delete = 2131362603;
        public static final int post_more_line = 2131362604;
        public static final int post_more_progress = 2131362605;
        public static final int post_more_report = 2131362606;
        public static final int post_more_root = 2131362607;
        public static final int post_root = 2131362608;
        public static final int post_search_progress = 2131362609;
        public static final int post_send_3d_iv = 2131362610;
        public static final int post_send_3d_tv = 2131362611;
        public static final int post_send_image_iv = 2131362612;
        public static final int post_send_image_tv = 2131362613;
        public static final int post_send_new_tv = 2131362614;
        public static final int post_send_same_iv = 2131362615;
        public static final int post_send_same_tv = 2131362616;
        public static final int post_send_video_iv = 2131362617;
        public static final int post_send_video_tv = 2131362618;
        public static final int post_title_tv = 2131362619;
        public static final int post_topic_sub_gl = 2131362620;
        public static final int post_topic_tag = 2131362621;
        public static final int post_vp = 2131362622;
        public static final int recycler_view = 2131362631;
        public static final int report_back = 2131362632;
        public static final int search_topic_back = 2131362778;
        public static final int search_topic_rv = 2131362779;
        public static final int share_award_pop = 2131362816;
        public static final int share_award_pop_txt = 2131362817;
        public static final int swipeRefreshLayout = 2131362877;
        public static final int tabContainer = 2131362878;
        public static final int tabDiscover = 2131362879;
        public static final int tabFollowing = 2131362880;
        public static final int tabTopic = 2131362882;
        public static final int topic_list_rv = 2131362930;
        public static final int topic_list_search_bg = 2131362931;
        public static final int topic_list_search_et = 2131362932;
        public static final int topic_post_back = 2131362933;
        public static final int topic_post_discussion = 2131362934;
        public static final int topic_post_division = 2131362935;
        public static final int topic_post_full_screen_image = 2131362936;
        public static final int topic_post_info = 2131362937;
        public static final int topic_post_parameter = 2131362938;
        public static final int topic_post_search_bg = 2131362939;
        public static final int topic_post_search_tv = 2131362940;
        public static final int topic_post_topic_name = 2131362941;
        public static final int tvDiscover = 2131362951;
        public static final int tvFollowing = 2131362952;
        public static final int tvTopic = 2131362953;
        public static final int video_back = 2131362966;
        public static final int video_camera = 2131362967;
        public static final int video_comment_container = 2131362968;
        public static final int video_comment_content = 2131362969;
        public static final int video_comment_et = 2131362970;
        public static final int video_comment_et_layout = 2131362971;
        public static final int video_comment_pb = 2131362972;
        public static final int video_comment_root = 2131362973;
        public static final int video_comment_rv = 2131362974;
        public static final int video_comment_send_iv = 2131362975;
        public static final int video_content = 2131362976;
        public static final int video_flow_comment = 2131362978;
        public static final int video_flow_comment_count = 2131362979;
        public static final int video_flow_content = 2131362980;
        public static final int video_flow_describe = 2131362981;
        public static final int video_flow_icon = 2131362982;
        public static final int video_flow_icon_follow = 2131362983;
        public static final int video_flow_like = 2131362984;
        public static final int video_flow_like_count = 2131362985;
        public static final int video_flow_mask = 2131362986;
        public static final int video_flow_pb = 2131362987;
        public static final int video_flow_share = 2131362988;
        public static final int video_flow_share_count = 2131362989;
        public static final int video_flow_to_same_style = 2131362990;
        public static final int video_more = 2131362991;
        public static final int video_progress = 2131362992;
        public static final int video_rv = 2131362993;
        public static final int video_user_name = 2131362994;

        private id() {
        }
    }

    public static final class layout {
        public static final int fragment_detail = 2131558484;
        public static final int fragment_full_screen_image = 2131558485;
        public static final int fragment_post = 2131558489;
        public static final int fragment_post_base = 2131558490;
        public static final int fragment_post_comment = 2131558491;
        public static final int fragment_post_more = 2131558492;
        public static final int fragment_post_video_comment = 2131558493;
        public static final int fragment_pot_list = 2131558494;
        public static final int fragment_search_topic = 2131558502;
        public static final int fragment_topic = 2131558504;
        public static final int fragment_topic_list = 2131558505;
        public static final int fragment_topic_post = 2131558506;
        public static final int fragment_video_flow = 2131558508;
        public static final int fragment_video_more = 2131558509;
        public static final int input_panel_popup = 2131558513;
        public static final int item_loading = 2131558519;
        public static final int item_main_grid_sub_topic = 2131558520;
        public static final int item_main_rank = 2131558521;
        public static final int item_post = 2131558524;
        public static final int item_post_body_image = 2131558525;
        public static final int item_post_body_image_waterfall = 2131558526;
        public static final int item_post_body_player = 2131558527;
        public static final int item_post_body_player_waterfall = 2131558528;
        public static final int item_post_skeleton_card = 2131558529;
        public static final int item_post_waterfall = 2131558530;
        public static final int item_shared_user = 2131558531;
        public static final int item_topic_list = 2131558532;
        public static final int item_topic_search = 2131558533;
        public static final int item_topic_sub = 2131558534;
        public static final int item_video_comment = 2131558535;
        public static final int item_video_comment_reply = 2131558536;
        public static final int item_video_flow = 2131558537;
        public static final int layout_base_post = 2131558542;
        public static final int layout_comment_input = 2131558544;
        public static final int layout_empty = 2131558545;
        public static final int layout_post_base_content = 2131558547;
        public static final int layout_post_skeleton = 2131558548;
        public static final int layout_search = 2131558549;
        public static final int layout_share_award_pop = 2131558550;
        public static final int layout_tab = 2131558551;
        public static final int post_item_send = 2131558631;
        public static final int refresh_footer_layout = 2131558632;
        public static final int refresh_load_more_layout = 2131558633;

        private layout() {
        }
    }

    public static final class string {
        public static final int all = 2131886167;
        public static final int browsing = 2131886292;
        public static final int delete = 2131886362;
        public static final int delete_success = 2131886363;
        public static final int discover = 2131886364;
        public static final int dynamic = 2131886380;
        public static final int follow = 2131886446;
        public static final int following = 2131886447;
        public static final int get_data_fail = 2131886450;
        public static final int load_more_text = 2131886470;
        public static final int loading = 2131886471;
        public static final int more_popular = 2131886531;
        public static final int new_post = 2131886572;
        public static final int picture = 2131886592;
        public static final int post = 2131886595;
        public static final int post_3d = 2131886596;
        public static final int post_click_to_view = 2131886597;
        public static final int post_editor = 2131886598;
        public static final int post_empty_hint = 2131886599;
        public static final int post_more_popular = 2131886600;
        public static final int post_popular_updates = 2131886601;
        public static final int post_same_style = 2131886602;
        public static final int post_use_same_style = 2131886603;
        public static final int reply = 2131886606;
        public static final int report = 2131886607;
        public static final int same_scene = 2131886631;
        public static final int same_scene_dialog_content = 2131886632;
        public static final int save_picture_to_album = 2131886633;
        public static final int save_success = 2131886634;
        public static final int search_all = 2131886635;
        public static final int search_popular = 2131886637;
        public static final int share_award_txt1 = 2131886734;
        public static final int share_award_txt2 = 2131886735;
        public static final int suggest = 2131886740;
        public static final int topic = 2131886743;
        public static final int video = 2131886746;
        public static final int video_author = 2131886747;
        public static final int video_comment_empty = 2131886748;
        public static final int video_comment_et_hint = 2131886749;
        public static final int video_comment_failure = 2131886750;
        public static final int video_data_empty = 2131886751;
        public static final int video_follow_failure = 2131886752;
        public static final int video_followed = 2131886753;
        public static final int video_hours_ago = 2131886754;
        public static final int video_mass_friends = 2131886755;
        public static final int video_max_char_hint = 2131886756;
        public static final int video_me = 2131886757;
        public static final int video_minute_ago = 2131886758;
        public static final int video_network_not_connected = 2131886759;
        public static final int video_share_to = 2131886760;
        public static final int video_view_close = 2131886761;
        public static final int video_view_comment = 2131886762;
        public static final int video_view_more = 2131886763;

        private string() {
        }
    }

    public static final class color {
        public static final int clickable_color = 2131099704;

        private color() {
        }
    }

    public static final class drawable {
        public static final int anim_loading = 2131230810;
        public static final int avator_placeholder = 2131230811;
        public static final int back = 2131230814;
        public static final int btn_bg_circle_gray_hollow = 2131230874;
        public static final int btn_bg_circle_lilac = 2131230875;
        public static final int btn_bg_circle_purple = 2131230876;
        public static final int btn_bg_circle_purple_hollow = 2131230877;
        public static final int btn_black_bg = 2131230879;
        public static final int camera = 2131230888;
        public static final int item_main_rank_bg = 2131231059;
        public static final int item_post_bg = 2131231060;
        public static final int more_black = 2131231121;
        public static final int play = 2131231149;
        public static final int post_bg_purple_round = 2131231150;
        public static final int post_commend = 2131231151;
        public static final int post_diamond = 2131231152;
        public static final int post_empty_box = 2131231153;
        public static final int post_image_save_bg = 2131231154;
        public static final int post_item_type_bg = 2131231155;
        public static final int post_item_type_same = 2131231156;
        public static final int post_like = 2131231157;
        public static final int post_liked = 2131231158;
        public static final int post_more = 2131231161;
        public static final int post_more_bg = 2131231162;
        public static final int post_placeholder = 2131231163;
        public static final int post_search_bg = 2131231164;
        public static final int post_send_3d = 2131231165;
        public static final int post_send_bg = 2131231166;
        public static final int post_send_image = 2131231167;
        public static final int post_send_same = 2131231168;
        public static final int post_send_same_new = 2131231169;
        public static final int post_send_video = 2131231170;
        public static final int post_share = 2131231171;
        public static final int post_share_award_pop = 2131231172;
        public static final int post_skeleton_block = 2131231173;
        public static final int post_skeleton_card_bg = 2131231174;
        public static final int post_skeleton_circle = 2131231175;
        public static final int post_to_top = 2131231176;
        public static final int post_topic_more = 2131231177;
        public static final int post_topic_rank_first = 2131231178;
        public static final int post_topic_rank_three = 2131231179;
        public static final int post_topic_rank_two = 2131231180;
        public static final int progress_bar_bg = 2131231181;
        public static final int refresh_loading01 = 2131231186;
        public static final int refresh_loading02 = 2131231187;
        public static final int refresh_loading03 = 2131231188;
        public static final int refresh_loading04 = 2131231189;
        public static final int refresh_loading05 = 2131231190;
        public static final int refresh_loading06 = 2131231191;
        public static final int refresh_loading07 = 2131231192;
        public static final int refresh_loading08 = 2131231193;
        public static final int refresh_loading09 = 2131231194;
        public static final int refresh_loading10 = 2131231195;
        public static final int refresh_loading11 = 2131231196;
        public static final int refresh_loading12 = 2131231197;
        public static final int search = 2131231258;
        public static final int shared_report_bg = 2131231267;
        public static final int switch_common_track_selected = 2131231271;
        public static final int switch_common_track_unselected = 2131231272;
        public static final int switch_post_detail_thumb = 2131231273;
        public static final int switch_track_style = 2131231274;
        public static final int topic_hot = 2131231279;
        public static final int topic_new = 2131231280;
        public static final int video_camera = 2131231284;
        public static final int video_commend = 2131231285;
        public static final int video_comment_author_bg = 2131231286;
        public static final int video_comment_et_bg = 2131231287;
        public static final int video_comment_like = 2131231288;
        public static final int video_comment_liked = 2131231289;
        public static final int video_comment_me_bg = 2131231290;
        public static final int video_comment_send = 2131231291;
        public static final int video_like = 2131231292;
        public static final int video_liked = 2131231293;
        public static final int video_more_icon = 2131231294;
        public static final int video_shared = 2131231295;
        public static final int video_user_follow = 2131231296;
        public static final int xx_icon_qunren1 = 2131231320;

        private drawable() {
        }
    }

    public static final class style {
        public static final int GradientProgressBar = 2131951930;
        public static final int post_detail_switch = 2131952755;

        private style() {
        }
    }

    public static final class styleable {
        public static final int AvatarImage_defaultAvatar = 0;
        public static final int AvatarImage_showNationalFlag = 1;
        public static final int[] AvatarImage = {2130968966, 2130969586};
        public static final int InteractView_checkIv = 0;
        public static final int InteractView_defaultIv = 1;
        public static final int[] InteractView = {2130968769, 2130968968};

        private styleable() {
        }
    }

    public static final class attr {
        public static final int checkIv = 2130968769;
        public static final int defaultIv = 2130968968;
        public static final int loginBtnText = 2130969334;
        public static final int showNationalFlag = 2130969586;

        private attr() {
        }
    }
}
