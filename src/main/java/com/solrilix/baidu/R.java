package com.solrilix.baidu;

public final class R {

    public static final class attr {
        /**
         * 关闭按钮的背景资源
         */
        public static final int CloseButtonBG=0x7f010000;
        /**
         * 打开按钮的背景资源
         */
        public static final int OpenButtonBG=0x7f010001;
        /**
         * 最大返回年数
         */
        public static final int maxYear=0x7f010003;
        /**
         * 最小返回年数
         */
        public static final int minYear=0x7f010002;
    }
    public static final class color {
        public static final int black=0x7f050000;
        public static final int darkGray=0x7f050007;
        public static final int gray1=0x7f050002;
        public static final int gray2=0x7f050003;
        public static final int gray3=0x7f050004;
        public static final int gray4=0x7f050005;
        public static final int lightGray=0x7f050006;
        public static final int white=0x7f050001;
    }
    public static final class drawable {
        public static final int activity_bg=0x7f020000;
        public static final int alarm_err=0x7f020001;
        public static final int alarm_mark=0x7f020002;
        public static final int alarm_off=0x7f020003;
        public static final int alarm_on=0x7f020004;
        public static final int alarm_on_error=0x7f020005;
        public static final int alarm_unknow=0x7f020006;
        public static final int auto_exclamation=0x7f020007;
        public static final int background=0x7f020008;
        public static final int battery_horizontal_0=0x7f020009;
        public static final int battery_horizontal_100=0x7f02000a;
        public static final int battery_horizontal_25=0x7f02000b;
        public static final int battery_horizontal_50=0x7f02000c;
        public static final int battery_horizontal_75=0x7f02000d;
        public static final int battery_horizontal_unknow=0x7f02000e;
        public static final int bg_list_normal=0x7f02000f;
        public static final int bg_list_select=0x7f020010;
        public static final int btn_normal=0x7f020011;
        public static final int btn_press=0x7f020012;
        public static final int bubble_background=0x7f020013;
        public static final int button=0x7f020014;
        public static final int color_icon=0x7f020015;
        public static final int con_more=0x7f020016;
        public static final int condition_delete=0x7f020017;
        public static final int condition_monitoring=0x7f020018;
        public static final int condition_offline=0x7f020019;
        public static final int condtion_waiting=0x7f02001a;
        public static final int contact_arrow=0x7f02001b;
        public static final int content_area=0x7f02001c;
        public static final int content_fill=0x7f02001d;
        public static final int cut_line=0x7f02001e;
        public static final int divider=0x7f02001f;
        public static final int down_arrow=0x7f020020;
        public static final int download=0x7f020021;
        public static final int ic_btn_round_minus=0x7f020022;
        public static final int ic_btn_round_plus=0x7f020023;
        public static final int icon=0x7f020024;
        public static final int left_red=0x7f020025;
        public static final int left_white=0x7f020026;
        public static final int list_below_nor=0x7f020027;
        public static final int list_single_nor=0x7f020028;
        public static final int locate_err=0x7f020029;
        public static final int locate_ok=0x7f02002a;
        public static final int location_mark=0x7f02002b;
        public static final int mapview_green_dot=0x7f02002c;
        public static final int mark_cancel_toolbar_color=0x7f02002d;
        public static final int mark_cancel_toolbar_itembg=0x7f02002e;
        public static final int mark_cancel_toolbar_normal=0x7f02002f;
        public static final int mark_cancel_toolbar_pressed=0x7f020030;
        public static final int mark_choose_layout_bg=0x7f020031;
        public static final int mark_delete_toolbar_color=0x7f020032;
        public static final int mark_delete_toolbar_itembg=0x7f020033;
        public static final int mark_delete_toolbar_normal=0x7f020034;
        public static final int mark_delete_toolbar_pressed=0x7f020035;
        public static final int mark_is_check=0x7f020036;
        public static final int mark_list_down_normal=0x7f020037;
        public static final int mark_list_down_press=0x7f020038;
        public static final int mark_list_middle_normal=0x7f020039;
        public static final int mark_list_middle_press=0x7f02003a;
        public static final int mark_list_single_normal=0x7f02003b;
        public static final int mark_list_single_press=0x7f02003c;
        public static final int mark_list_up_normal=0x7f02003d;
        public static final int mark_list_up_press=0x7f02003e;
        public static final int mark_more=0x7f02003f;
        public static final int mark_not_check=0x7f020040;
        public static final int mark_top_titlebar=0x7f020041;
        public static final int mark_way_1=0x7f020042;
        public static final int mark_way_10=0x7f020043;
        public static final int mark_way_11=0x7f020044;
        public static final int mark_way_12=0x7f020045;
        public static final int mark_way_2=0x7f020046;
        public static final int mark_way_3=0x7f020047;
        public static final int mark_way_4=0x7f020048;
        public static final int mark_way_5=0x7f020049;
        public static final int mark_way_6=0x7f02004a;
        public static final int mark_way_7=0x7f02004b;
        public static final int mark_way_8=0x7f02004c;
        public static final int mark_way_9=0x7f02004d;
        public static final int monitor_black_bg=0x7f02004e;
        public static final int monitor_more_tag=0x7f02004f;
        public static final int monitoring_finish_toolbar=0x7f020050;
        public static final int monitoring_finish_toolbar_normal=0x7f020051;
        public static final int monitoring_finish_toolbar_pressed=0x7f020052;
        public static final int not_locate=0x7f020053;
        public static final int once_delete=0x7f020054;
        public static final int once_exclamation=0x7f020055;
        public static final int once_monitor=0x7f020056;
        public static final int once_waiting=0x7f020057;
        public static final int poptb_main_close=0x7f020058;
        public static final int poptb_main_open=0x7f020059;
        public static final int popup_delete=0x7f02005a;
        public static final int popup_delete_down=0x7f02005b;
        public static final int popup_delete_item=0x7f02005c;
        public static final int popup_left_button=0x7f02005d;
        public static final int popup_left_button_down=0x7f02005e;
        public static final int popup_next=0x7f02005f;
        public static final int popup_prev=0x7f020060;
        public static final int popup_right_button=0x7f020061;
        public static final int popup_right_button_down=0x7f020062;
        public static final int right_red=0x7f020063;
        public static final int right_white=0x7f020064;
        public static final int set_open=0x7f020065;
        public static final int show_button=0x7f020066;
        public static final int speed_0=0x7f020067;
        public static final int speed_100=0x7f020068;
        public static final int speed_20=0x7f020069;
        public static final int speed_40=0x7f02006a;
        public static final int speed_60=0x7f02006b;
        public static final int speed_80=0x7f02006c;
        public static final int speed_unknow=0x7f02006d;
        public static final int splash_cn=0x7f02006e;
        public static final int splash_en=0x7f02006f;
        public static final int switch_off=0x7f020070;
        public static final int switch_on=0x7f020071;
        public static final int tarck_vilad_dot=0x7f020072;
        public static final int titlebar_leftposition=0x7f020073;
        public static final int titlebar_map=0x7f020074;
        public static final int titlebar_monitoring=0x7f020075;
        public static final int titlebar_presssed_left=0x7f020076;
        public static final int titlebar_presssed_middle=0x7f020077;
        public static final int titlebar_presssed_right=0x7f020078;
        public static final int titlebar_rightposition=0x7f020079;
        public static final int toolbar_about=0x7f02007a;
        public static final int toolbar_addperson=0x7f02007b;
        public static final int toolbar_bg=0x7f02007c;
        public static final int toolbar_brower_mark=0x7f02007d;
        public static final int toolbar_delperson=0x7f02007e;
        public static final int toolbar_editperson=0x7f02007f;
        public static final int toolbar_exitbrower=0x7f020080;
        public static final int toolbar_item=0x7f020081;
        public static final int toolbar_itembg_normal=0x7f020082;
        public static final int toolbar_itembg_press=0x7f020083;
        public static final int toolbar_look=0x7f020084;
        public static final int toolbar_mapmode=0x7f020085;
        public static final int toolbar_monitor=0x7f020086;
        public static final int toolbar_mylocation=0x7f020087;
        public static final int toolbar_setting=0x7f020088;
        public static final int track_err=0x7f020089;
        public static final int track_line=0x7f02008a;
        public static final int track_name_number=0x7f02008b;
        public static final int track_off=0x7f02008c;
        public static final int track_on=0x7f02008d;
        public static final int track_on_error=0x7f02008e;
        public static final int track_popup_line=0x7f02008f;
        public static final int track_unknow=0x7f020090;
        public static final int tracker_location_gps=0x7f020091;
        public static final int tracker_location_lbs=0x7f020092;
        public static final int tracker_location_lbs_n=0x7f020093;
        public static final int tracker_location_not_know=0x7f020094;
        public static final int wheel_bg=0x7f020095;
        public static final int wheel_val=0x7f020096;
    }
    public static final class id {
        public static final int add_name=0x7f080026;
        public static final int alarm_date_time=0x7f080011;
        public static final int alarm_hint_date_time=0x7f080012;
        public static final int alarm_hint_name=0x7f08000c;
        public static final int alarm_hint_tel_number=0x7f08000f;
        public static final int alarm_hint_type=0x7f080009;
        public static final int alarm_image_id=0x7f08007b;
        public static final int alarm_layout_id=0x7f08007a;
        public static final int alarm_name=0x7f08000b;
        public static final int alarm_tel_number=0x7f08000e;
        public static final int alarm_text_id=0x7f08007c;
        public static final int alarm_way_line=0x7f08005a;
        public static final int base_msg=0x7f08006c;
        public static final int battery_icon_id=0x7f080070;
        public static final int battery_layout_id=0x7f08006f;
        public static final int battery_value_id=0x7f080071;
        public static final int bt_alarm_hing_close_alarm=0x7f080014;
        public static final int bt_alarm_hing_close_hint=0x7f080015;
        public static final int bt_alarm_switch=0x7f080046;
        public static final int bt_area_alarm_enable=0x7f08004d;
        public static final int bt_cancel=0x7f08009d;
        public static final int bt_dialog_left=0x7f08009f;
        public static final int bt_dialog_middle=0x7f0800a0;
        public static final int bt_dialog_right=0x7f0800a1;
        public static final int bt_poptb_close=0x7f0800b1;
        public static final int bt_poptb_open=0x7f0800b4;
        public static final int bt_save_power_enable=0x7f08002e;
        public static final int bt_setting_cancel=0x7f08006a;
        public static final int bt_setting_ok=0x7f080069;
        public static final int bt_sure=0x7f08009c;
        public static final int bt_switcher_center=0x7f0800ab;
        public static final int bt_switcher_left=0x7f0800aa;
        public static final int bt_switcher_right=0x7f0800ac;
        public static final int bt_track_switch=0x7f080030;
        public static final int bt_track_timing_enable=0x7f08003c;
        public static final int bt_vibration_alarm_enable=0x7f080053;
        public static final int btn_constraints_alarm_delay_value=0x7f080062;
        public static final int btn_dialog_brower=0x7f080007;
        public static final int btn_dialog_cancel=0x7f080008;
        public static final int btn_vibration_alarm_delay_value=0x7f080057;
        public static final int btn_way_alarm_delay_value=0x7f08005d;
        public static final int choose_color_layout_id=0x7f080024;
        public static final int con_datepicker_next=0x7f0800f1;
        public static final int con_datepicker_prev=0x7f0800f0;
        public static final int con_iv_toolbar_addperson=0x7f080082;
        public static final int con_iv_toolbar_delperson=0x7f080085;
        public static final int con_iv_toolbar_editperson=0x7f08008b;
        public static final int con_iv_toolbar_morperson=0x7f080088;
        public static final int con_ll_ageselect_date=0x7f0800ef;
        public static final int con_name=0x7f08006d;
        public static final int con_picture=0x7f08006b;
        public static final int con_rl_toolbar_addperson=0x7f080081;
        public static final int con_rl_toolbar_delperson=0x7f080084;
        public static final int con_rl_toolbar_editperson=0x7f08008a;
        public static final int con_rl_toolbar_morperson=0x7f080087;
        public static final int con_telephonenumber=0x7f08006e;
        public static final int con_tv_toolbar_addperson_text=0x7f080083;
        public static final int con_tv_toolbar_delperson_text=0x7f080086;
        public static final int con_tv_toolbar_editperson_text=0x7f08008c;
        public static final int con_tv_toolbar_morperson_text=0x7f080089;
        public static final int constraints_alarm_delay=0x7f080061;
        public static final int constraints_dialog_definition=0x7f080000;
        public static final int contact_name=0x7f080027;
        public static final int contact_number=0x7f080029;
        public static final int contacts_list=0x7f080016;
        public static final int cut_1_id=0x7f080075;
        public static final int cut_2_id=0x7f080079;
        public static final int cut_3_id=0x7f08007d;
        public static final int date_ly_layout=0x7f08001d;
        public static final int date_rb_custom=0x7f08001c;
        public static final int date_rb_everyday=0x7f08001b;
        public static final int date_rg_con_format=0x7f08001a;
        public static final int date_tv_begin_hour=0x7f08001e;
        public static final int date_tv_begin_mins=0x7f08001f;
        public static final int date_tv_brower=0x7f080022;
        public static final int date_tv_cancle=0x7f080023;
        public static final int date_tv_end_hour=0x7f080020;
        public static final int date_tv_end_mins=0x7f080021;
        public static final int date_tv_title=0x7f080019;
        public static final int distance_interval_report=0x7f080040;
        public static final int distance_title_detail=0x7f08004c;
        public static final int download_content=0x7f08009b;
        public static final int download_title=0x7f08009a;
        public static final int duration_title_detail=0x7f080035;
        public static final int et_alarm_area_value=0x7f08004b;
        public static final int et_contact_name=0x7f080028;
        public static final int et_contact_telephonenumber=0x7f08002a;
        public static final int et_time_duration_value=0x7f080034;
        public static final int et_timing_value=0x7f080039;
        public static final int et_track_diston_value=0x7f080041;
        public static final int et_vibration_sensitive_value=0x7f080052;
        public static final int fl_main_container=0x7f0800ad;
        public static final int fl_main_switcher=0x7f0800ae;
        public static final int fl_poptb_toolbar=0x7f0800b3;
        public static final int gv_headportrait=0x7f0800a2;
        public static final int image_id=0x7f0800e4;
        public static final int iv_choose_clolr=0x7f080025;
        public static final int iv_selectorItem_img=0x7f0800a3;
        public static final int iv_setting=0x7f080017;
        public static final int iv_sign=0x7f0800e0;
        public static final int iv_toolbar_about=0x7f0800bc;
        public static final int iv_toolbar_brower_map=0x7f0800d3;
        public static final int iv_toolbar_find=0x7f0800d9;
        public static final int iv_toolbar_location=0x7f0800b9;
        public static final int iv_toolbar_mode=0x7f0800b6;
        public static final int iv_toolbar_setting=0x7f0800d6;
        public static final int li_alarm_setting=0x7f080043;
        public static final int li_track_setting=0x7f08002f;
        public static final int li_work_mode=0x7f08002b;
        public static final int ll_splash=0x7f0800e6;
        public static final int locate_image_id=0x7f08007f;
        public static final int locate_layout_id=0x7f08007e;
        public static final int locate_text_id=0x7f080080;
        public static final int location_date_time=0x7f080010;
        public static final int location_name=0x7f08000a;
        public static final int location_tel_number=0x7f08000d;
        public static final int log_choose=0x7f0800a6;
        public static final int log_deletefile=0x7f0800a5;
        public static final int log_filename=0x7f0800a8;
        public static final int log_save=0x7f0800a7;
        public static final int log_savefile=0x7f0800a4;
        public static final int mark_iv_battery=0x7f0800cb;
        public static final int mark_iv_chose_icon=0x7f0800c1;
        public static final int mark_iv_icon=0x7f0800d1;
        public static final int mark_iv_location=0x7f0800c9;
        public static final int mark_iv_speed=0x7f0800cd;
        public static final int mark_iv_tag=0x7f0800c3;
        public static final int mark_iv_toolbar_delete=0x7f0800dc;
        public static final int mark_iv_type=0x7f0800c7;
        public static final int mark_lin_chose=0x7f0800c0;
        public static final int mark_lin_look_tag=0x7f0800d0;
        public static final int mark_rl_toolbar_brower_map=0x7f0800d2;
        public static final int mark_rl_toolbar_cancel=0x7f0800df;
        public static final int mark_rl_toolbar_delete=0x7f0800db;
        public static final int mark_rl_toolbar_delete_mark=0x7f0800de;
        public static final int mark_tag_number=0x7f0800c4;
        public static final int mark_taglist=0x7f0800c2;
        public static final int mark_tv_battery=0x7f0800cc;
        public static final int mark_tv_location=0x7f0800ca;
        public static final int mark_tv_now_date=0x7f0800bf;
        public static final int mark_tv_now_device=0x7f0800be;
        public static final int mark_tv_speed=0x7f0800ce;
        public static final int mark_tv_taglist_address=0x7f0800cf;
        public static final int mark_tv_taglist_name=0x7f0800c5;
        public static final int mark_tv_taglist_time=0x7f0800c6;
        public static final int mark_tv_toolbar_delperson_text=0x7f0800dd;
        public static final int mark_tv_type=0x7f0800c8;
        public static final int motion_alarm_distance=0x7f08004a;
        public static final int once_alarm_hint=0x7f080013;
        public static final int poptb_main=0x7f0800af;
        public static final int popu_address=0x7f0800fd;
        public static final int popu_date=0x7f0800fe;
        public static final int popu_delete=0x7f0800ff;
        public static final int popup_iv_location=0x7f0800fb;
        public static final int popup_iv_type=0x7f0800f9;
        public static final int popup_li_layout=0x7f0800f5;
        public static final int popup_next=0x7f0800f8;
        public static final int popup_prev=0x7f0800f6;
        public static final int popup_title=0x7f0800f7;
        public static final int popup_tv_location=0x7f0800fc;
        public static final int popup_tv_type=0x7f0800fa;
        public static final int progress_bar=0x7f0800e2;
        public static final int radiobutton_setting=0x7f080002;
        public static final int rb_repeat_limit=0x7f080004;
        public static final int rb_single_alarm=0x7f080003;
        public static final int re_distance_setting=0x7f08003d;
        public static final int re_motion_distance=0x7f080048;
        public static final int re_motion_distance_vibration=0x7f080047;
        public static final int re_sound_alarm=0x7f080058;
        public static final int re_sound_alarm_constraints=0x7f08005e;
        public static final int re_sound_alarm_way=0x7f080059;
        public static final int re_time_periods=0x7f080031;
        public static final int re_time_report=0x7f080036;
        public static final int re_vibration_alarm=0x7f08004e;
        public static final int re_vibration_alarm_constraints=0x7f080054;
        public static final int rl_poptb_close=0x7f0800b0;
        public static final int rl_poptb_open=0x7f0800b2;
        public static final int rl_toolbar_about=0x7f0800bb;
        public static final int rl_toolbar_location=0x7f0800b8;
        public static final int rl_toolbar_mode=0x7f0800b5;
        public static final int sos_describe_GT03B=0x7f080065;
        public static final int sos_describe_LB01=0x7f080066;
        public static final int sos_id=0x7f0800e5;
        public static final int sos_number=0x7f080063;
        public static final int sos_setting_layout=0x7f080064;
        public static final int speed_icon_id=0x7f080073;
        public static final int speed_layout_id=0x7f080072;
        public static final int speed_value_id=0x7f080074;
        public static final int tab_lin=0x7f0800a9;
        public static final int time_bt_brower=0x7f080095;
        public static final int time_bt_cancel=0x7f080096;
        public static final int time_duration_title=0x7f080032;
        public static final int time_hour=0x7f080090;
        public static final int time_hundreds=0x7f080093;
        public static final int time_interval_report=0x7f080038;
        public static final int time_layout=0x7f08008f;
        public static final int time_ly_layout=0x7f080005;
        public static final int time_mins=0x7f080091;
        public static final int time_minutes=0x7f080006;
        public static final int time_of_period=0x7f080033;
        public static final int time_picker_linera=0x7f08008d;
        public static final int time_rb_begin=0x7f0800e8;
        public static final int time_rb_shut=0x7f0800e9;
        public static final int time_rg_con_format=0x7f0800e7;
        public static final int time_second=0x7f080092;
        public static final int time_tends=0x7f0800ea;
        public static final int time_tv_explain=0x7f080094;
        public static final int time_tv_title=0x7f08008e;
        public static final int time_unit=0x7f0800eb;
        public static final int timer_title_detail=0x7f08003a;
        public static final int track_date_tv_brower=0x7f0800f2;
        public static final int track_date_tv_cancle=0x7f0800f4;
        public static final int track_date_tv_title=0x7f0800ee;
        public static final int track_date_tv_worry=0x7f0800f3;
        public static final int track_distance_line=0x7f08003e;
        public static final int track_diston_enable=0x7f080042;
        public static final int track_image_id=0x7f080077;
        public static final int track_layout_id=0x7f080076;
        public static final int track_map=0x7f0800ec;
        public static final int track_sound_line=0x7f08005f;
        public static final int track_text_id=0x7f080078;
        public static final int track_toolbar_find=0x7f0800d8;
        public static final int track_toolbar_inflter=0x7f0800d5;
        public static final int track_zoom=0x7f0800ed;
        public static final int tv_alarm_setting=0x7f080044;
        public static final int tv_alarm_type=0x7f080045;
        public static final int tv_constraints_alarm_title=0x7f080060;
        public static final int tv_device_imei=0x7f080068;
        public static final int tv_device_type=0x7f080067;
        public static final int tv_dialog_content=0x7f08009e;
        public static final int tv_dialog_title=0x7f080001;
        public static final int tv_down=0x7f0800e3;
        public static final int tv_motion_distance_title=0x7f080049;
        public static final int tv_save_power_mode_title=0x7f08002d;
        public static final int tv_setting_text=0x7f080018;
        public static final int tv_time_interval_title=0x7f080037;
        public static final int tv_timer_title=0x7f08003b;
        public static final int tv_title=0x7f0800e1;
        public static final int tv_toolbar_about_text=0x7f0800bd;
        public static final int tv_toolbar_brower_map_text=0x7f0800d4;
        public static final int tv_toolbar_find_text=0x7f0800da;
        public static final int tv_toolbar_location_text=0x7f0800ba;
        public static final int tv_toolbar_mode_text=0x7f0800b7;
        public static final int tv_toolbar_setting_text=0x7f0800d7;
        public static final int tv_track_diston_title=0x7f08003f;
        public static final int tv_vibration_alarm_title=0x7f080055;
        public static final int tv_vibration_title=0x7f080050;
        public static final int tv_way_alarm_title=0x7f08005b;
        public static final int tv_work_mode=0x7f08002c;
        public static final int vibration_alarm_delay=0x7f080056;
        public static final int vibration_alarm_line=0x7f08004f;
        public static final int vibration_alarm_sensitive=0x7f080051;
        public static final int way_alarm_delay=0x7f08005c;
        public static final int wv_datepicker_day=0x7f080099;
        public static final int wv_datepicker_month=0x7f080098;
        public static final int wv_datepicker_year=0x7f080097;
    }
    public static final class layout {
        public static final int alarm_constraints_dialog=0x7f030000;
        public static final int alarm_hint_layout=0x7f030001;
        public static final int contacts=0x7f030002;
        public static final int contacts_date_picker=0x7f030003;
        public static final int contacts_detail=0x7f030004;
        public static final int contacts_list_item=0x7f030005;
        public static final int contacts_popuptoolbar_toolbar=0x7f030006;
        public static final int contacts_time_or_distance_picker=0x7f030007;
        public static final int date_picker_cn=0x7f030008;
        public static final int date_picker_uk=0x7f030009;
        public static final int date_picker_us=0x7f03000a;
        public static final int download_tip_layout=0x7f03000b;
        public static final int general_dialog=0x7f03000c;
        public static final int headportrait_select=0x7f03000d;
        public static final int headportrait_select_item=0x7f03000e;
        public static final int log_file=0x7f03000f;
        public static final int log_filelist=0x7f030010;
        public static final int main=0x7f030011;
        public static final int main_popuptoolbar=0x7f030012;
        public static final int main_popuptoolbar_toolbar=0x7f030013;
        public static final int mark_list=0x7f030014;
        public static final int mark_list_item=0x7f030015;
        public static final int mark_popuptoolbar_toolbar=0x7f030016;
        public static final int mark_popuptoolbar_toolbar_delete=0x7f030017;
        public static final int pb_notification=0x7f030018;
        public static final int sos_add_item=0x7f030019;
        public static final int sos_item=0x7f03001a;
        public static final int splash=0x7f03001b;
        public static final int timepicker=0x7f03001c;
        public static final int track=0x7f03001d;
        public static final int track_date_picker=0x7f03001e;
        public static final int track_overlay_popup=0x7f03001f;
    }
    public static final class raw {
        public static final int alarm_sound=0x7f040000;
        public static final int locate_sound=0x7f040001;
    }
    public static final class string {
        public static final int about_releasedate=0x7f0600c0;
        public static final int about_title=0x7f0600be;
        public static final int about_version=0x7f0600bf;
        public static final int add_contact_name=0x7f060042;
        public static final int add_contact_number=0x7f060043;
        public static final int add_contact_title=0x7f060041;
        public static final int add_sos_number=0x7f0600b4;
        public static final int alarm_closed=0x7f0600c7;
        public static final int alarm_closing=0x7f0600c8;
        public static final int alarm_hing_area_alarm=0x7f0600e4;
        public static final int alarm_hing_close_alarm=0x7f0600e8;
        public static final int alarm_hing_close_hint=0x7f0600e9;
        public static final int alarm_hing_sound_alarm=0x7f0600e5;
        public static final int alarm_hing_unknow_alarm=0x7f0600e6;
        public static final int alarm_hing_vibration_alarm=0x7f0600e3;
        public static final int alarm_opened=0x7f0600c5;
        public static final int alarm_opening=0x7f0600c6;
        public static final int alarm_or_track_unknow=0x7f0600d7;
        public static final int alarm_setting=0x7f060097;
        public static final int alarm_type_setting=0x7f060098;
        public static final int app_full_name=0x7f060001;
        public static final int app_name=0x7f060000;
        public static final int at_least_choose_one_alarm_type=0x7f0600ed;
        public static final int at_least_choose_one_track_type=0x7f0600ec;
        public static final int battery_0=0x7f0600dc;
        public static final int battery_100=0x7f0600e0;
        public static final int battery_25=0x7f0600dd;
        public static final int battery_50=0x7f0600de;
        public static final int battery_75=0x7f0600df;
        public static final int con_popup_choose_mark_color=0x7f060093;
        public static final int con_popup_interval=0x7f0600b0;
        public static final int con_popup_monitor_setting=0x7f060092;
        public static final int con_popup_time_interval=0x7f0600ae;
        public static final int con_popup_time_range=0x7f0600ac;
        public static final int con_status_cannotsend_sms=0x7f060045;
        public static final int con_status_nonresponce=0x7f060044;
        public static final int confirm_quit=0x7f060009;
        public static final int contacts_dialog_addcontacts=0x7f06003f;
        public static final int contacts_dialog_name=0x7f06003b;
        public static final int contacts_dialog_nameisnotnull=0x7f06003c;
        public static final int contacts_dialog_plregithtelephoenumber=0x7f06003d;
        public static final int contacts_dialog_updatecontacts=0x7f060040;
        public static final int contacts_query_black=0x7f060052;
        public static final int contacts_query_choose=0x7f060050;
        public static final int contacts_query_choose_find_cancel=0x7f06004f;
        public static final int contacts_query_choose_find_contacts=0x7f06004b;
        public static final int contacts_query_choose_find_date=0x7f06004a;
        public static final int contacts_query_choose_find_postive=0x7f06004e;
        public static final int contacts_query_choose_find_title=0x7f06004d;
        public static final int contacts_query_day=0x7f060049;
        public static final int contacts_query_month=0x7f060048;
        public static final int contacts_query_not_find_contacts=0x7f06004c;
        public static final int contacts_query_query=0x7f060051;
        public static final int contacts_query_time_out=0x7f060046;
        public static final int contacts_query_year=0x7f060047;
        public static final int contacts_sos_number_error=0x7f06003e;
        public static final int datepicker_day=0x7f060037;
        public static final int datepicker_month=0x7f060036;
        public static final int datepicker_year=0x7f060035;
        public static final int device_IMEI_title=0x7f0600b9;
        public static final int device_error=0x7f0600ca;
        public static final int device_failture_locate_failed=0x7f060089;
        public static final int device_info=0x7f0600b7;
        public static final int device_info_unknow=0x7f0600ba;
        public static final int device_no_respond=0x7f0600c9;
        public static final int device_type_title=0x7f0600b8;
        public static final int dialog_date_time=0x7f06003a;
        public static final int dialog_name=0x7f060038;
        public static final int dialog_teltphone_number=0x7f060039;
        public static final int download_progress=0x7f060012;
        public static final int download_suffix=0x7f060013;
        public static final int download_title=0x7f060011;
        public static final int exist_same_number=0x7f0600ee;
        public static final int high=0x7f06000d;
        public static final int hour_befor=0x7f0600d5;
        public static final int init_ing=0x7f0600d1;
        public static final int locate_failture=0x7f060088;
        public static final int locate_no_permission=0x7f06008c;
        public static final int locate_out_date=0x7f0600d6;
        public static final int locate_success=0x7f0600ce;
        public static final int locating=0x7f0600d0;
        public static final int locating_invalid=0x7f06008a;
        public static final int locating_please_waite=0x7f060087;
        public static final int location_status_gps=0x7f0600d8;
        public static final int location_status_lbs=0x7f0600d9;
        public static final int location_status_lbs_n=0x7f0600da;
        public static final int location_status_not_know=0x7f0600db;
        public static final int log_choose=0x7f060033;
        public static final int log_deletefile=0x7f060032;
        public static final int log_save=0x7f060034;
        public static final int log_savefile=0x7f060031;
        public static final int log_title=0x7f060030;
        public static final int low=0x7f060010;
        public static final int main_menu_about=0x7f06001c;
        public static final int main_menu_log=0x7f06001e;
        public static final int main_request_sended=0x7f06001d;
        public static final int main_titlebar_map=0x7f060019;
        public static final int main_titlebar_monitoring=0x7f060017;
        public static final int main_titlebar_position=0x7f060018;
        public static final int main_toast_are_you_sure_delete=0x7f06002c;
        public static final int main_toast_are_you_sure_delete_last=0x7f06002d;
        public static final int main_toast_not_delete_data=0x7f06002a;
        public static final int main_toast_not_find_contacts=0x7f06002f;
        public static final int main_toast_not_monitor_data=0x7f06002b;
        public static final int main_toast_not_update_data=0x7f06002e;
        public static final int main_toolbar_about=0x7f060024;
        public static final int main_toolbar_addperson=0x7f06001f;
        public static final int main_toolbar_browse=0x7f060028;
        public static final int main_toolbar_cancel=0x7f06001a;
        public static final int main_toolbar_choose=0x7f060027;
        public static final int main_toolbar_del_mark=0x7f060022;
        public static final int main_toolbar_delperson=0x7f060020;
        public static final int main_toolbar_editperson=0x7f060023;
        public static final int main_toolbar_exit_browse=0x7f060029;
        public static final int main_toolbar_location=0x7f060025;
        public static final int main_toolbar_look=0x7f06001b;
        public static final int main_toolbar_mapmode=0x7f06008d;
        public static final int main_toolbar_morperson=0x7f060021;
        public static final int main_toolbar_satellitemode=0x7f06008e;
        public static final int main_toolbar_setting=0x7f060026;
        public static final int mark_area_alarm=0x7f060072;
        public static final int mark_battery_update=0x7f060077;
        public static final int mark_brower_fails=0x7f06007e;
        public static final int mark_brower_location_valid=0x7f06007f;
        public static final int mark_delete_fails=0x7f060080;
        public static final int mark_manual_location=0x7f060071;
        public static final int mark_now_device=0x7f060070;
        public static final int mark_sound_alarm=0x7f060074;
        public static final int mark_spacing_location=0x7f060076;
        public static final int mark_timing_location=0x7f060075;
        public static final int mark_tv_all_chose=0x7f06006c;
        public static final int mark_unknow_alarm=0x7f060078;
        public static final int mark_vibration_alarm=0x7f060073;
        public static final int markinfo_getaddr=0x7f06000c;
        public static final int meter_unit=0x7f06009b;
        public static final int middle=0x7f06000e;
        public static final int middle_default=0x7f06000f;
        public static final int minute_befor=0x7f0600d4;
        public static final int monitor_alarm_distance_details=0x7f060054;
        public static final int monitor_alarm_distance_title=0x7f060053;
        public static final int monitor_dialog_distances=0x7f060057;
        public static final int monitor_dialog_sensitive=0x7f060055;
        public static final int monitor_dialog_sensores=0x7f060058;
        public static final int monitor_dialog_times=0x7f060056;
        public static final int motion_alarm_describe=0x7f06009a;
        public static final int motion_alarm_distance=0x7f060099;
        public static final int neet_net_work_to_locate=0x7f06008b;
        public static final int network_connect_error=0x7f06007a;
        public static final int network_error=0x7f0600d3;
        public static final int network_setting_confirm=0x7f06000b;
        public static final int new_version=0x7f060014;
        public static final int new_version_download_install=0x7f060016;
        public static final int no_network=0x7f06000a;
        public static final int no_permission=0x7f0600d2;
        public static final int not_locate=0x7f0600cf;
        public static final int once_alarm_hint_detail=0x7f0600ea;
        public static final int operating_mode=0x7f060094;
        public static final int pl_choose_mark_borwer_tag=0x7f06006d;
        public static final int pl_choose_mark_delete_tag=0x7f06006e;
        public static final int pl_mark_notall_delete_tag=0x7f06006f;
        public static final int please_download=0x7f060015;
        public static final int popup_begin_monitor=0x7f06008f;
        public static final int popup_distance_describe=0x7f0600b1;
        public static final int popup_get_address=0x7f060081;
        public static final int popup_location=0x7f060091;
        public static final int popup_stop_monitor=0x7f060090;
        public static final int protocal_error=0x7f0600cd;
        public static final int pub_cancel=0x7f060003;
        public static final int pub_confirm=0x7f060004;
        public static final int pub_notic=0x7f060006;
        public static final int pub_save=0x7f060002;
        public static final int pub_select=0x7f060007;
        public static final int pub_setting=0x7f060008;
        public static final int pub_sure=0x7f060005;
        public static final int re_open_alarm=0x7f0600eb;
        public static final int save_power_mode=0x7f060095;
        public static final int save_power_mode_describe=0x7f060096;
        public static final int seng_sms_error=0x7f0600cb;
        public static final int setting_error=0x7f0600cc;
        public static final int sos_function_describe_GT03B=0x7f0600b5;
        public static final int sos_function_describe_LB01=0x7f0600b6;
        public static final int sos_num_hint=0x7f0600b3;
        public static final int sos_number=0x7f0600b2;
        public static final int sound_alarm_constraints_delay_title=0x7f0600a0;
        public static final int sound_alarm_constraints_describe=0x7f0600a4;
        public static final int sound_alarm_constraints_title=0x7f0600a1;
        public static final int sound_alarm_repeat_limit=0x7f0600a3;
        public static final int sound_alarm_setting=0x7f06009f;
        public static final int sound_alarm_way_delay_title=0x7f0600a5;
        public static final int sound_alarm_way_describe=0x7f0600aa;
        public static final int sound_alarm_way_setting=0x7f0600a6;
        public static final int sound_message_alarm=0x7f0600a7;
        public static final int sound_message_phone_alarm=0x7f0600a9;
        public static final int sound_phone_alarm=0x7f0600a8;
        public static final int sound_single_alarm=0x7f0600a2;
        public static final int speed_or_battery_unknow=0x7f0600e1;
        public static final int stop_still=0x7f0600e2;
        public static final int tarck_get_address=0x7f060079;
        public static final int time_duration_describe=0x7f0600ad;
        public static final int time_interval_describe=0x7f0600af;
        public static final int time_picker_begin=0x7f060069;
        public static final int time_picker_dates_details=0x7f06005a;
        public static final int time_picker_dates_title=0x7f060059;
        public static final int time_picker_distances_details=0x7f06005f;
        public static final int time_picker_distances_title=0x7f06005c;
        public static final int time_picker_every_day=0x7f060065;
        public static final int time_picker_hm=0x7f06006b;
        public static final int time_picker_hour_unit=0x7f060061;
        public static final int time_picker_minutues_unit=0x7f060062;
        public static final int time_picker_secondes_isdate=0x7f060064;
        public static final int time_picker_secondes_unit=0x7f060063;
        public static final int time_picker_sensors_details=0x7f060060;
        public static final int time_picker_sensors_title=0x7f06005d;
        public static final int time_picker_setting_once=0x7f060066;
        public static final int time_picker_setting_title=0x7f060067;
        public static final int time_picker_shut=0x7f06006a;
        public static final int time_picker_times_details=0x7f06005e;
        public static final int time_picker_times_title=0x7f06005b;
        public static final int time_picker_unit_minutes=0x7f060068;
        public static final int tp_location_setting=0x7f0600bb;
        public static final int tp_location_setting_clue=0x7f0600bc;
        public static final int track_begin=0x7f0600bd;
        public static final int track_closed=0x7f0600c3;
        public static final int track_closing=0x7f0600c4;
        public static final int track_date_explain=0x7f060083;
        public static final int track_date_title=0x7f060082;
        public static final int track_get_address_error=0x7f06007b;
        public static final int track_latitude=0x7f06007d;
        public static final int track_longitude=0x7f06007c;
        public static final int track_new_location=0x7f060084;
        public static final int track_not_browse_mark=0x7f060085;
        public static final int track_not_send_sms_error=0x7f060086;
        public static final int track_opened=0x7f0600c1;
        public static final int track_opening=0x7f0600c2;
        public static final int track_setting=0x7f0600ab;
        public static final int unknow_adress=0x7f0600e7;
        public static final int vibration_alarm_constraints_delay_title=0x7f06009e;
        public static final int vibration_sensitive_describe=0x7f06009d;
        public static final int vibration_sensitive_title=0x7f06009c;
    }
    public static final class style {
        public static final int Theme=0x7f070000;
        public static final int Theme_Dialog=0x7f070002;
        public static final int Theme_FullScreen=0x7f070001;
    }
    public static final class styleable {
        /**
         * Attributes that can be used with a DatePicker.
         * <p>Includes the following attributes:</p>
         * <table>
         * <colgroup align="left" />
         * <colgroup align="left" />
         * <tr><th>Attribute</th><th>Description</th></tr>
         * <tr><td><code>{@link #DatePicker_maxYear com.solrilix.baidu:maxYear}</code></td><td>最大返回年数</td></tr>
         * <tr><td><code>{@link #DatePicker_minYear com.solrilix.baidu:minYear}</code></td><td>最小返回年数</td></tr>
         * </table>
         * @see #DatePicker_maxYear
         * @see #DatePicker_minYear
         */
        public static final int[] DatePicker={
            0x7f010002, 0x7f010003
        };
        /**
         * <p>This symbol is the offset where the {@link com.solrilix.baidu.R.attr#maxYear}
         * attribute's value can be found in the {@link #DatePicker} array.
         * @see #DatePicker
         */
        public static final int DatePicker_maxYear=1;
        /**
         * <p>This symbol is the offset where the {@link com.solrilix.baidu.R.attr#minYear}
         * attribute's value can be found in the {@link #DatePicker} array.
         * @see #DatePicker
         */
        public static final int DatePicker_minYear=0;
        /**
         * Attributes that can be used with a PopupToolbar.
         * <p>Includes the following attributes:</p>
         * <table>
         * <colgroup align="left" />
         * <colgroup align="left" />
         * <tr><th>Attribute</th><th>Description</th></tr>
         * <tr><td><code>{@link #PopupToolbar_CloseButtonBG com.solrilix.baidu:CloseButtonBG}</code></td><td>关闭按钮的背景资源</td></tr>
         * <tr><td><code>{@link #PopupToolbar_OpenButtonBG com.solrilix.baidu:OpenButtonBG}</code></td><td>打开按钮的背景资源</td></tr>
         * </table>
         * @see #PopupToolbar_CloseButtonBG
         * @see #PopupToolbar_OpenButtonBG
         */
        public static final int[] PopupToolbar={
            0x7f010000, 0x7f010001
        };
        /**
         * <p>This symbol is the offset where the {@link com.solrilix.baidu.R.attr#CloseButtonBG}
         * attribute's value can be found in the {@link #PopupToolbar} array.
         * @see #PopupToolbar
         */
        public static final int PopupToolbar_CloseButtonBG=0;
        /**
         * <p>This symbol is the offset where the {@link com.solrilix.baidu.R.attr#OpenButtonBG}
         * attribute's value can be found in the {@link #PopupToolbar} array.
         * @see #PopupToolbar
         */
        public static final int PopupToolbar_OpenButtonBG=1;
    };
}
