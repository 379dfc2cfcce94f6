package org.garteza.flasher;

public final class R {
    public static final class attr {
        public static final int backgroundColor=0x7f010000;
        public static final int keywords=0x7f010003;
        public static final int primaryTextColor=0x7f010001;
        public static final int refreshInterval=0x7f010004;
        public static final int secondaryTextColor=0x7f010002;
    }
    public static final class color {
        public static final int black=0x7f060000;
        public static final int flasher_red=0x7f060004;
        public static final int green_dark=0x7f060002;
        public static final int green_light=0x7f060001;
        public static final int warning=0x7f060003;
    }
    public static final class drawable {
        public static final int ic_flasher=0x7f020000;
        public static final int ic_menu_refresh=0x7f020001;
        public static final int ic_menu_save=0x7f020002;
        public static final int ic_menu_star=0x7f020003;
    }
    public static final class id {
        public static final int ScrollView01=0x7f080011;
        public static final int appIcon=0x7f08001c;
        public static final int application_list_header=0x7f080022;
        public static final int application_list_header_divider=0x7f080023;
        public static final int application_list_header_image=0x7f080020;
        public static final int application_list_header_text=0x7f080021;
        public static final int applications_ad=0x7f080024;
        public static final int applications_header_title=0x7f080000;
        public static final int applications_header_title_text=0x7f080001;
        public static final int applications_item_detail_downloading=0x7f08000d;
        public static final int applications_item_detail_downloading_inner=0x7f08000e;
        public static final int applications_item_detail_downloading_percent=0x7f080010;
        public static final int applications_item_detail_downloading_progress=0x7f08000f;
        public static final int applications_item_detail_offline=0x7f080009;
        public static final int applications_item_detail_offline_inner=0x7f08000a;
        public static final int applications_item_detail_offline_size=0x7f08000c;
        public static final int applications_item_detail_offline_text=0x7f08000b;
        public static final int applications_item_detail_online=0x7f080005;
        public static final int applications_item_detail_online_domain=0x7f080008;
        public static final int applications_item_detail_online_inner=0x7f080006;
        public static final int applications_item_detail_online_text=0x7f080007;
        public static final int applications_item_details=0x7f080004;
        public static final int applications_item_favorite=0x7f080002;
        public static final int applications_item_title=0x7f080003;
        public static final int bookmark=0x7f080018;
        public static final int bookmarkType=0x7f080014;
        public static final int cancel=0x7f080019;
        public static final int content=0x7f08002b;
        public static final int description=0x7f08001e;
        public static final int dismiss=0x7f08002e;
        public static final int do_not_show_again=0x7f08002c;
        public static final int download=0x7f08001b;
        public static final int download_list_files=0x7f08001a;
        public static final int galleries_header_title=0x7f080025;
        public static final int galleries_header_title_text=0x7f080026;
        public static final int gallery=0x7f080016;
        public static final int gallery_list_item_favorite=0x7f080027;
        public static final int gallery_list_item_title=0x7f080028;
        public static final int gallery_list_item_uri=0x7f080029;
        public static final int game=0x7f080015;
        public static final int next_tip=0x7f08002d;
        public static final int offline_mode=0x7f080017;
        public static final int originPage=0x7f080013;
        public static final int progress_bar=0x7f08001f;
        public static final int progress_text=0x7f08001d;
        public static final int title=0x7f080012;
        public static final int web_view=0x7f08002a;
    }
    public static final class layout {
        public static final int application_list=0x7f030000;
        public static final int application_list_item=0x7f030001;
        public static final int download_bookmark=0x7f030002;
        public static final int download_list=0x7f030003;
        public static final int download_progress=0x7f030004;
        public static final int flasher_logo=0x7f030005;
        public static final int gallery=0x7f030006;
        public static final int gallery_list=0x7f030007;
        public static final int gallery_list_item=0x7f030008;
        public static final int player=0x7f030009;
        public static final int tool_tip=0x7f03000a;
    }
    public static final class string {
        public static final int application_detail_activity_title=0x7f050000;
        public static final int application_detail_localfile_path_chooser_title=0x7f050006;
        public static final int application_detail_localfile_path_default=0x7f050005;
        public static final int application_detail_localfile_path_title=0x7f050004;
        public static final int application_detail_originpage_default=0x7f050008;
        public static final int application_detail_originpage_title=0x7f050007;
        public static final int application_detail_saved_message=0x7f050010;
        public static final int application_detail_title_default=0x7f050003;
        public static final int application_detail_title_dialogtitle=0x7f050002;
        public static final int application_detail_title_title=0x7f050001;
        public static final int application_share_subject=0x7f05002c;
        public static final int application_share_text=0x7f05002d;
        public static final int application_share_via=0x7f05002b;
        public static final int applications_contextmenu_delete=0x7f05001e;
        public static final int applications_contextmenu_delete_local=0x7f05001f;
        public static final int applications_contextmenu_download=0x7f05001d;
        public static final int applications_contextmenu_edit=0x7f05001c;
        public static final int applications_contextmenu_open=0x7f05001a;
        public static final int applications_contextmenu_openorigin=0x7f05001b;
        public static final int applications_contextmenu_share=0x7f050019;
        public static final int applications_dialog_button_cancel=0x7f050031;
        public static final int applications_dialog_button_delete=0x7f05002f;
        public static final int applications_dialog_button_keep=0x7f050030;
        public static final int applications_dialog_message=0x7f050032;
        public static final int applications_dialog_title=0x7f05002e;
        public static final int applications_item_detail_offline_text=0x7f050029;
        public static final int applications_item_detail_online_text=0x7f050028;
        public static final int applications_no_applications=0x7f05002a;
        public static final int applications_optionsmenu_add=0x7f050020;
        public static final int applications_optionsmenu_all=0x7f050021;
        public static final int applications_optionsmenu_favorites=0x7f050022;
        public static final int applications_optionsmenu_sortby=0x7f050023;
        public static final int applications_optionsmenu_sortby_size_ascending=0x7f050026;
        public static final int applications_optionsmenu_sortby_size_descending=0x7f050027;
        public static final int applications_optionsmenu_sortby_title_ascending=0x7f050024;
        public static final int applications_optionsmenu_sortby_title_descending=0x7f050025;
        public static final int applications_title_all=0x7f050011;
        public static final int applications_title_favorite=0x7f050013;
        public static final int applications_title_favorite_offline=0x7f050014;
        public static final int applications_title_offline=0x7f050012;
        public static final int bookmark_added_info=0x7f05005d;
        public static final int bookmark_dialog_title=0x7f050064;
        public static final int bookmark_empty_title=0x7f05005e;
        public static final int bookmark_exists=0x7f050060;
        public static final int bookmark_invalid_url=0x7f05005f;
        public static final int bookmark_type=0x7f050061;
        public static final int bookmark_type_gallery=0x7f050063;
        public static final int bookmark_type_game=0x7f050062;
        public static final int cancel=0x7f050051;
        public static final int dismis=0x7f050071;
        public static final int do_not_show_again=0x7f05006f;
        public static final int download=0x7f050050;
        public static final int download_dialog_file_to_download=0x7f05006e;
        public static final int download_dialog_title=0x7f05006d;
        public static final int embedding_config_allowfullscreen_title=0x7f05000c;
        public static final int embedding_config_dimension_invalid=0x7f05000f;
        public static final int embedding_config_fullscreenonselection_title=0x7f05000d;
        public static final int embedding_config_height_title=0x7f05000b;
        public static final int embedding_config_menu_title=0x7f05000e;
        public static final int embedding_config_title=0x7f050009;
        public static final int embedding_config_width_title=0x7f05000a;
        public static final int file_not_downloaded=0x7f050017;
        public static final int file_not_downloaded_could_not_open=0x7f050018;
        public static final int file_not_found=0x7f050015;
        public static final int flasher_application_label=0x7f050044;
        public static final int flasher_gallery=0x7f05004e;
        public static final int galleries_contextmenu_delete=0x7f05003f;
        public static final int galleries_contextmenu_edit=0x7f05003e;
        public static final int galleries_contextmenu_open=0x7f05003d;
        public static final int galleries_no_galleries=0x7f050043;
        public static final int galleries_optionsmenu_add=0x7f050042;
        public static final int galleries_optionsmenu_all=0x7f050040;
        public static final int galleries_optionsmenu_favorites=0x7f050041;
        public static final int galleries_title=0x7f05003b;
        public static final int galleries_title_favorite=0x7f05003c;
        public static final int gallery_detail_activity_title=0x7f050033;
        public static final int gallery_detail_name_default=0x7f050036;
        public static final int gallery_detail_name_dialogtitle=0x7f050035;
        public static final int gallery_detail_name_title=0x7f050034;
        public static final int gallery_detail_saved_message=0x7f05003a;
        public static final int gallery_detail_url_default=0x7f050039;
        public static final int gallery_detail_url_dialogtitle=0x7f050038;
        public static final int gallery_detail_url_title=0x7f050037;
        public static final int gallery_refresh=0x7f05004f;
        public static final int location=0x7f050057;
        public static final int name=0x7f050056;
        public static final int next_tip=0x7f050070;
        public static final int notification_download=0x7f05005b;
        public static final int notification_download_complete=0x7f050058;
        public static final int notification_download_failed=0x7f050059;
        public static final int notification_download_finished_toast=0x7f05005c;
        public static final int notification_download_stopped=0x7f05005a;
        public static final int offline_mode=0x7f050053;
        public static final int origin_page=0x7f050054;
        public static final int player_content_tap_for_fullscreen=0x7f050049;
        public static final int player_dialog_loading=0x7f05004a;
        public static final int player_optionsmenu_add_local=0x7f050046;
        public static final int player_optionsmenu_add_remote=0x7f050045;
        public static final int player_optionsmenu_download=0x7f050047;
        public static final int player_optionsmenu_edit=0x7f050048;
        public static final int player_unsupported_action=0x7f05004c;
        public static final int player_unsupported_uri_scheme=0x7f05004d;
        public static final int player_uri_not_specified=0x7f05004b;
        public static final int save=0x7f050052;
        public static final int scraper_empty_result=0x7f05006b;
        public static final int scraper_loading=0x7f05006a;
        public static final int scraper_name=0x7f05006c;
        public static final int scraper_no_object_selected=0x7f050067;
        public static final int scraper_progress_dialog=0x7f050069;
        public static final int scraper_progress_dialog_title=0x7f050068;
        public static final int scraper_storage_not_ready=0x7f050066;
        public static final int scraper_storage_not_ready_title=0x7f050065;
        public static final int sd_card_not_accessible=0x7f050016;
        public static final int title=0x7f050055;
        public static final int tooltip_dialog_title=0x7f050072;
        public static final int tooltip_list_application_tip1=0x7f050074;
        public static final int tooltip_news=0x7f050073;
    }
    public static final class style {
        public static final int Flasher=0x7f070000;
        public static final int Flasher_NoTitleBar=0x7f070001;
    }
    public static final class styleable {
        /** Attributes that can be used with a com_admob_android_ads_AdView.
           @see #com_admob_android_ads_AdView_backgroundColor
           @see #com_admob_android_ads_AdView_keywords
           @see #com_admob_android_ads_AdView_primaryTextColor
           @see #com_admob_android_ads_AdView_refreshInterval
           @see #com_admob_android_ads_AdView_secondaryTextColor
         */
        public static final int[] com_admob_android_ads_AdView = {
            0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003,
            0x7f010004
        };
        public static final int com_admob_android_ads_AdView_backgroundColor = 0;
        public static final int com_admob_android_ads_AdView_keywords = 3;
        public static final int com_admob_android_ads_AdView_primaryTextColor = 1;
        public static final int com_admob_android_ads_AdView_refreshInterval = 4;
        public static final int com_admob_android_ads_AdView_secondaryTextColor = 2;
    };
    public static final class xml {
        public static final int application_detail=0x7f040000;
        public static final int gallery_detail=0x7f040001;
    }
}
