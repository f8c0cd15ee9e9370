package com.solrolin.xiyou.jitan.guopan;

public final class R {
    public static final class zzzltid {
        public static final int content=0x7f0a0004;
        public static final int icon=0x7f0a0001;
        public static final int relative=0x7f0a0002;
        public static final int title=0x7f0a0003;
        public static final int toolkit_layout=0x7f0a0000;
    }
    public static final class string {
        public static final int lt_netgame_string_allok_start_game=0x7f070016;
        public static final int lt_netgame_string_apk_update_tips=0x7f070030;
        public static final int lt_netgame_string_apk_wifi_warning=0x7f07002f;
        public static final int lt_netgame_string_appname=0x7f070000;
        public static final int lt_netgame_string_avatar_album=0x7f070042;
        public static final int lt_netgame_string_avatar_choose=0x7f070040;
        public static final int lt_netgame_string_avatar_photo=0x7f070041;
        public static final int lt_netgame_string_avatar_photo_tip=0x7f070043;
        public static final int lt_netgame_string_bt_continue=0x7f070002;
        public static final int lt_netgame_string_bt_exit=0x7f070001;
        public static final int lt_netgame_string_bt_install=0x7f070005;
        public static final int lt_netgame_string_bt_ok=0x7f070006;
        public static final int lt_netgame_string_bt_retry=0x7f070004;
        public static final int lt_netgame_string_bt_setting=0x7f070003;
        public static final int lt_netgame_string_check_update_down_apk_sd_error=0x7f070033;
        public static final int lt_netgame_string_check_update_down_error=0x7f070032;
        public static final int lt_netgame_string_check_update_error=0x7f070031;
        public static final int lt_netgame_string_down_index_error=0x7f070038;
        public static final int lt_netgame_string_down_miss_error=0x7f070037;
        public static final int lt_netgame_string_down_part_error=0x7f070039;
        public static final int lt_netgame_string_exit=0x7f07000b;
        public static final int lt_netgame_string_install_new_apk=0x7f070034;
        public static final int lt_netgame_string_logo=0x7f070009;
        public static final int lt_netgame_string_menu_cancle=0x7f070007;
        public static final int lt_netgame_string_menu_exit=0x7f070008;
        public static final int lt_netgame_string_network_error=0x7f07002c;
        public static final int lt_netgame_string_no_network=0x7f07002b;
        public static final int lt_netgame_string_rec_ing=0x7f07003b;
        public static final int lt_netgame_string_rec_time_short=0x7f07003a;
        public static final int lt_netgame_string_rec_upload=0x7f07003c;
        public static final int lt_netgame_string_rec_upload_fail=0x7f07003e;
        public static final int lt_netgame_string_rec_upload_ok=0x7f07003d;
        public static final int lt_netgame_string_sdcard_error=0x7f070024;
        public static final int lt_netgame_string_sdcard_no_enough_space=0x7f070028;
        public static final int lt_netgame_string_sdcard_removed=0x7f070026;
        public static final int lt_netgame_string_sdcard_shard=0x7f070025;
        public static final int lt_netgame_string_sdcard_unmount=0x7f070027;
        public static final int lt_netgame_string_so_wifi_warning=0x7f07002e;
        public static final int lt_netgame_string_tip_check_complete=0x7f070013;
        public static final int lt_netgame_string_tip_check_netandsd=0x7f07000d;
        public static final int lt_netgame_string_tip_check_update=0x7f07000f;
        public static final int lt_netgame_string_tip_down_index=0x7f070014;
        public static final int lt_netgame_string_tip_down_miss=0x7f070015;
        public static final int lt_netgame_string_tip_down_part=0x7f070017;
        public static final int lt_netgame_string_tip_down_zip=0x7f070010;
        public static final int lt_netgame_string_tip_package_apk=0x7f070018;
        public static final int lt_netgame_string_tip_package_apk_faild=0x7f07001b;
        public static final int lt_netgame_string_tip_package_apk_suc=0x7f07001a;
        public static final int lt_netgame_string_tip_package_so=0x7f070019;
        public static final int lt_netgame_string_tip_reload_texture=0x7f07001c;
        public static final int lt_netgame_string_tip_unzip_apk=0x7f07000e;
        public static final int lt_netgame_string_tip_unzip_so=0x7f070011;
        public static final int lt_netgame_string_tip_unziping=0x7f070012;
        public static final int lt_netgame_string_tip_version_text=0x7f07000c;
        public static final int lt_netgame_string_title_warmtip=0x7f07000a;
        public static final int lt_netgame_string_toast_code_clipboard=0x7f070022;
        public static final int lt_netgame_string_toast_network_ok=0x7f07001d;
        public static final int lt_netgame_string_toast_start_unzip=0x7f070021;
        public static final int lt_netgame_string_toast_update_apk=0x7f07001f;
        public static final int lt_netgame_string_toast_update_so=0x7f070020;
        public static final int lt_netgame_string_toast_update_zip=0x7f07001e;
        public static final int lt_netgame_string_unkonw_error=0x7f070023;
        public static final int lt_netgame_string_unkonw_retry=0x7f07002a;
        public static final int lt_netgame_string_unzip_apk_error=0x7f070029;
        public static final int lt_netgame_string_unzip_part_error=0x7f070036;
        public static final int lt_netgame_string_update_zip_error=0x7f070035;
        public static final int lt_netgame_string_video_skip=0x7f07003f;
        public static final int lt_netgame_string_zip_wifi_warning=0x7f07002d;
    }
    public static final class raw {
        public static final int start=0x7f050000;
    }
    public static final class layout {
        public static final int lt_netgame_activity_logo=0x7f030000;
        public static final int lt_netgame_activity_update=0x7f030001;
        public static final int lt_netgame_dialog_record=0x7f030002;
        public static final int lt_netgame_dialog_video=0x7f030003;
        public static final int lt_netgame_layout_reload=0x7f030004;
        public static final int norvofen_activity_main=0x7f030005;
        public static final int mz_splash=0x7f030007;
        public static final int zzzsurpriseprjsnotificationcontentviewxxx=0x7f030006;
    }
    public static final class drawable {
        public static final int icon=0x7f020000;
        public static final int lt_netgame_item_yuanbao=0x7f020001;
        public static final int lt_netgame_item_yueka=0x7f020002;
        public static final int lt_netgame_lt_logo=0x7f020003;
        public static final int lt_netgame_record_animate_00=0x7f020004;
        public static final int lt_netgame_record_animate_01=0x7f020005;
        public static final int lt_netgame_record_animate_02=0x7f020006;
        public static final int lt_netgame_record_animate_03=0x7f020007;
        public static final int lt_netgame_record_progress=0x7f020008;
        public static final int lt_netgame_update_back=0x7f020009;
        public static final int lt_netgame_update_progress=0x7f02000a;
        public static final int lt_netgame_update_progress_1=0x7f02000b;
        public static final int lt_netgame_update_progress_2=0x7f02000c;
        public static final int norvofen_demo_logo=0x7f02000d;
        public static final int mz_splash=0x7f02000e;
    }
    public static final class color {
        public static final int lt_netgame_color_orange=0x7f060002;
        public static final int lt_netgame_color_verinfo=0x7f060003;
        public static final int lt_netgame_logo_color=0x7f060000;
        public static final int lt_netgame_logo_color_white=0x7f060001;
        public static final int lt_netgame_video_white=0x7f060004;
    }
    public static final class attr {
    }
    public static final class style {
        public static final int RecDialogStyle=0x7f080000;
        public static final int VideoDialogStyle=0x7f080001;
    }
    public static final class anim {
        public static final int lt_netgame_activity_zoomin=0x7f040000;
        public static final int lt_netgame_activity_zoomout=0x7f040001;
    }
    public static final class id {
        public static final int extension=0x7f09001d;
        public static final int getConfig=0x7f09001e;
        public static final int hideToolbar=0x7f09001b;
        public static final int login=0x7f090015;
        public static final int logout=0x7f090019;
        public static final int lt_netgame_image_logo=0x7f090001;
        public static final int lt_netgame_layout_logo=0x7f090000;
        public static final int lt_netgame_layout_reload=0x7f09000e;
        public static final int lt_netgame_layout_update=0x7f090002;
        public static final int lt_netgame_layout_video=0x7f09000b;
        public static final int lt_netgame_record_progress_bar=0x7f090008;
        public static final int lt_netgame_record_text=0x7f09000a;
        public static final int lt_netgame_record_too_short=0x7f090009;
        public static final int lt_netgame_reload_progress_bar1=0x7f090011;
        public static final int lt_netgame_reload_progress_bar2=0x7f09000f;
        public static final int lt_netgame_reload_progress_bar3=0x7f090012;
        public static final int lt_netgame_reload_progress_text=0x7f090010;
        public static final int lt_netgame_update_progress_bar1=0x7f090006;
        public static final int lt_netgame_update_progress_bar2=0x7f090004;
        public static final int lt_netgame_update_progress_bar3=0x7f090007;
        public static final int lt_netgame_update_progress_text=0x7f090005;
        public static final int lt_netgame_update_version_text=0x7f090003;
        public static final int lt_netgame_video_skip=0x7f09000d;
        public static final int lt_netgame_video_view=0x7f09000c;
        public static final int norvofen_buttomlayout=0x7f090014;
        public static final int norvofen_toplayout=0x7f090013;
        public static final int mz_splash_img=0x7f090020;
        public static final int mz_splash_layout=0x7f09001f;
        public static final int pay=0x7f09001c;
        public static final int quit=0x7f090018;
        public static final int setCommon=0x7f090016;
        public static final int showToolbar=0x7f09001a;
        public static final int switchAccount=0x7f090017;
    }
}
