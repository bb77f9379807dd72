package com.solmevio.clotheschanger;

public final class R {
    private R() {
    }

    public static final class attr {
        public static int colorEnd = 2130903270;
        public static int colorMiddle = 2130903273;
        public static int colorStart = 2130903299;
        public static int gradientAngle = 2130903508;

        private attr() {
        }
    }

    public static final class color {
        public static int black = 2131034145;
        public static int color_bg = 2131034161;
        public static int color_bg_item_premium_selected = 2131034162;
        public static int color_bg_item_premium_unselected = 2131034163;
        public static int color_main = 2131034164;
        public static int white = 2131034718;

        private color() {
        }
    }

    public static final class dimen {
        public static int button_padding_ver = 2131100391;
        public static int font_size_button = 2131100458;
        public static int font_size_title = 2131100459;
        public static int size_icon = 2131100873;
        public static int toolbar_height = 2131100887;
        public static int toolbar_padding_hoz = 2131100888;

        private dimen() {
        }
    }

    public static final class drawable {
        public static int bg_corner_top_white = 2131165274;
        public static int bg_create_enable = 2131165275;
        public static int bg_feature_premium = 2131165276;
        public static int bg_gender_selected = 2131165277;
        public static int bg_item_premium_regular = 2131165278;
        public static int bg_item_premium_selected = 2131165279;
        public static int bg_premium_button = 2131165280;
        public static int bg_select_result_regular = 2131165281;
        public static int bg_select_result_select = 2131165282;
        public static int bg_text_best_price = 2131165283;
        public static int bg_text_best_price_regular = 2131165284;
        public static int bg_text_pro = 2131165285;
        public static int button_background = 2131165294;
        public static int custom_bg_ads = 2131165314;
        public static int custom_bg_button = 2131165315;
        public static int custom_bg_clothes = 2131165316;
        public static int custom_bg_menu_generder = 2131165317;
        public static int custom_bg_selected = 2131165318;
        public static int custom_bg_text_clothes = 2131165319;
        public static int ic_back = 2131165327;
        public static int ic_camera = 2131165334;
        public static int ic_checked = 2131165335;
        public static int ic_close = 2131165337;
        public static int ic_delete_circle = 2131165338;
        public static int ic_flip = 2131165339;
        public static int ic_icon_feedback = 2131165340;
        public static int ic_icon_policy = 2131165341;
        public static int ic_icon_share = 2131165342;
        public static int ic_item_add_photo = 2131165343;
        public static int ic_launcher_background = 2131165345;
        public static int ic_launcher_foreground = 2131165346;
        public static int ic_loading_image = 2131165347;
        public static int ic_noti_fail = 2131165355;
        public static int ic_photos = 2131165356;
        public static int ic_setting = 2131165357;
        public static int ic_tick_premium = 2131165358;
        public static int ic_unchecked = 2131165359;
        public static int ic_vip_pro = 2131165360;
        public static int logo = 2131165361;
        public static int rounded_button = 2131165404;

        private drawable() {
        }
    }

    public static final class font {
        public static int roboto_medium = 2131230720;
        public static int roboto_regular = 2131230721;
        public static int russo_one = 2131230722;

        private font() {
        }
    }

    public static final class id {
        public static int animationLoading = 2131296351;
        public static int animationSplash = 2131296352;
        public static int btnAction = 2131296374;
        public static int btnBack = 2131296375;
        public static int btnClose = 2131296376;
        public static int btnDownload = 2131296377;
        public static int btnEdit = 2131296378;
        public static int btnFeedback = 2131296379;
        public static int btnFemale = 2131296380;
        public static int btnGenerate = 2131296381;
        public static int btnGotoPremium = 2131296382;
        public static int btnMale = 2131296383;
        public static int btnMonthly = 2131296384;
        public static int btnPolicy = 2131296385;
        public static int btnPremium = 2131296386;
        public static int btnShare = 2131296387;
        public static int btnShareFriend = 2131296388;
        public static int btnSub = 2131296389;
        public static int btnWatchAds = 2131296390;
        public static int btnWeekly = 2131296391;
        public static int btnYearly = 2131296392;
        public static int imgCameraPhotos = 2131296521;
        public static int imgCheckMonthly = 2131296522;
        public static int imgCheckWeekly = 2131296523;
        public static int imgCheckYearly = 2131296524;
        public static int imgClose = 2131296525;
        public static int imgClothes = 2131296526;
        public static int imgDelete = 2131296527;
        public static int imgFlip = 2131296528;
        public static int imgGallery = 2131296529;
        public static int imgItem = 2131296530;
        public static int imgModel = 2131296531;
        public static int imgResult = 2131296532;
        public static int imgTop = 2131296533;
        public static int imgUser = 2131296534;
        public static int imgVip = 2131296535;
        public static int layoutBottom = 2131296547;
        public static int layoutPro = 2131296548;
        public static int layoutResult = 2131296549;
        public static int lnGener = 2131296559;
        public static int rbClothesType = 2131296660;
        public static int rbFull = 2131296661;
        public static int rbLower = 2131296662;
        public static int rbUpper = 2131296663;
        public static int rvClothes = 2131296675;
        public static int rvGallery = 2131296676;
        public static int rvResult = 2131296677;
        public static int toolbar = 2131296779;
        public static int txtBestPrice = 2131296791;
        public static int txtCameraPhotos = 2131296792;
        public static int txtClothesType = 2131296793;
        public static int txtContent = 2131296794;
        public static int txtContentSorry = 2131296795;
        public static int txtGo = 2131296796;
        public static int txtItem = 2131296797;
        public static int txtLoading = 2131296798;
        public static int txtMonthly = 2131296799;
        public static int txtMonthlyPrice = 2131296800;
        public static int txtMonthlyPrice2 = 2131296801;
        public static int txtResult1 = 2131296802;
        public static int txtResult2 = 2131296803;
        public static int txtSorry = 2131296804;
        public static int txtTitle = 2131296805;
        public static int txtTitle2 = 2131296806;
        public static int txtTitleResult = 2131296807;
        public static int txtWeekly = 2131296808;
        public static int txtWeeklyPrice = 2131296809;
        public static int txtWeeklyPrice2 = 2131296810;
        public static int txtYearly = 2131296811;
        public static int txtYearlyPrice = 2131296812;
        public static int txtYearlyPrice2 = 2131296813;
        public static int view = 2131296820;
        public static int viewPager = 2131296821;

        private id() {
        }
    }

    public static final class layout {
        public static int activity_gallery = 2131492892;
        public static int activity_generate_clothes = 2131492893;
        public static int activity_generate_clothes_2 = 2131492894;
        public static int activity_list_clothes = 2131492895;
        public static int activity_list_result = 2131492896;
        public static int activity_main = 2131492897;
        public static int activity_premium = 2131492898;
        public static int activity_result = 2131492899;
        public static int activity_saved = 2131492900;
        public static int activity_settings = 2131492901;
        public static int activity_splash = 2131492902;
        public static int dialog_fail = 2131492919;
        public static int dialog_loading = 2131492920;
        public static int fragment_ads_premium = 2131492922;
        public static int fragment_clothes = 2131492923;
        public static int layout_item_camera_photos = 2131492926;
        public static int layout_item_clothes = 2131492927;
        public static int layout_item_data = 2131492928;
        public static int layout_item_gallery = 2131492929;
        public static int layout_item_result = 2131492930;

        private layout() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131558400;
        public static int ic_launcher_background = 2131558401;
        public static int ic_launcher_foreground = 2131558402;
        public static int ic_launcher_round = 2131558403;

        private mipmap() {
        }
    }

    public static final class raw {
        public static int loading = 2131689475;

        private raw() {
        }
    }

    public static final class string {
        public static int app_name = 2131755036;
        public static int com_google_firebase_crashlytics_mapping_file_id = 2131755052;
        public static int fb_token = 2131755075;
        public static int firebase_token = 2131755077;
        public static int gcm_defaultSenderId = 2131755078;
        public static int google_api_key = 2131755079;
        public static int google_app_id = 2131755080;
        public static int google_crash_reporting_api_key = 2131755081;
        public static int google_storage_bucket = 2131755082;
        public static int pkg3 = 2131755172;
        public static int project_id = 2131755173;
        public static int txt_add_photo = 2131755176;
        public static int txt_ads_content = 2131755177;
        public static int txt_ads_title = 2131755178;
        public static int txt_best_price = 2131755179;
        public static int txt_camera = 2131755180;
        public static int txt_clothes_photo = 2131755181;
        public static int txt_clothes_type = 2131755182;
        public static int txt_connect_error = 2131755183;
        public static int txt_content_connect_error = 2131755184;
        public static int txt_content_sorry = 2131755185;
        public static int txt_content_update = 2131755186;
        public static int txt_done = 2131755187;
        public static int txt_download = 2131755188;
        public static int txt_downloading = 2131755189;
        public static int txt_downloading_clothes = 2131755190;
        public static int txt_edit = 2131755191;
        public static int txt_error = 2131755192;
        public static int txt_exit = 2131755193;
        public static int txt_female = 2131755194;
        public static int txt_full_body = 2131755195;
        public static int txt_generate = 2131755196;
        public static int txt_go_to_premium = 2131755197;
        public static int txt_go_unlimited = 2131755198;
        public static int txt_later = 2131755199;
        public static int txt_loading_data = 2131755200;
        public static int txt_lower_body = 2131755201;
        public static int txt_male = 2131755202;
        public static int txt_model_photo = 2131755203;
        public static int txt_monthly = 2131755204;
        public static int txt_photos = 2131755205;
        public static int txt_policy_sub = 2131755206;
        public static int txt_premium_1 = 2131755207;
        public static int txt_premium_2 = 2131755208;
        public static int txt_premium_3 = 2131755209;
        public static int txt_premium_4 = 2131755210;
        public static int txt_result = 2131755211;
        public static int txt_retry = 2131755212;
        public static int txt_saved = 2131755213;
        public static int txt_select_clothes = 2131755214;
        public static int txt_select_model = 2131755215;
        public static int txt_settings = 2131755216;
        public static int txt_share = 2131755217;
        public static int txt_sorry = 2131755218;
        public static int txt_swapping_clothes = 2131755219;
        public static int txt_swapping_clothes_error = 2131755220;
        public static int txt_title_update = 2131755221;
        public static int txt_try_for_free = 2131755222;
        public static int txt_unlock_all = 2131755223;
        public static int txt_update = 2131755224;
        public static int txt_upload_clothes_error = 2131755225;
        public static int txt_upload_error = 2131755226;
        public static int txt_upload_model_error = 2131755227;
        public static int txt_uploading_clothes = 2131755228;
        public static int txt_uploading_model = 2131755229;
        public static int txt_upper_body = 2131755230;
        public static int txt_watch_ads = 2131755231;
        public static int txt_weekly = 2131755232;
        public static int txt_yearly = 2131755233;

        private string() {
        }
    }

    public static final class style {
        public static int AppBottomSheetDialogFaceSwap = 2131820552;
        public static int AppModalStyle = 2131820553;
        public static int Base_Theme_SolmeVio = 2131820636;
        public static int Base_Theme_SolmeVio2 = 2131820637;
        public static int Theme_SolmeVio = 2131821096;

        private style() {
        }
    }

    public static final class styleable {
        public static int GradientTextView_colorEnd = 0;
        public static int GradientTextView_colorMiddle = 1;
        public static int GradientTextView_colorStart = 2;
        public static int GradientTextView_gradientAngle = 3;
        public static int[] GradientTextView = {2130903270, 2130903273, 2130903299, 2130903508};

        private styleable() {
        }
    }

    public static final class xml {
        public static int backup_rules = 2131951616;
        public static int data_extraction_rules = 2131951618;
        public static int network_security_config = 2131951619;
        public static int provider_paths = 2131951620;

        private xml() {
        }
    }
}
