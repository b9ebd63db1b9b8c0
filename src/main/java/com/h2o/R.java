package com.h2o;

public final class R {
    private R() {
    }

    public static final class anim {
        private anim() {
        }

        public static int layout_animation_right_to_left = 0x7f01001d;
        public static int right_to_left = 0x7f010031;
        public static int slide_left = 0x7f010032;
        public static int slide_right = 0x7f010033;
    }

    public static final class animator {
        private animator() {
        }

        public static int custom_ci_animator = 0x7f020002;
    }

    public static final class array {
        private array() {
        }

        public static int instructions = 0x7f030000;
        public static int onboarding_rules = 0x7f030001;
    }

    public static final class attr {
        private attr() {
        }

        public static int bulletColor = 0x7f040091;
        public static int bulletGapWidth = 0x7f040092;
        public static int bulletItems = 0x7f040093;
    }

    public static final class color {
        private color() {
        }

        public static int bg_color = 0x7f060021;
        public static int black = 0x7f060022;
        public static int dark_grey = 0x7f06003c;
        public static int grey = 0x7f06006b;
        public static int ic_launcher_background = 0x7f06006e;
        public static int light_grey = 0x7f06006f;
        public static int notification_action = 0x7f0603a9;
        public static int primary = 0x7f0603ac;
        public static int primaryDark = 0x7f0603ad;
        public static int primaryLight = 0x7f0603ae;
        public static int slider_active = 0x7f0603bd;
        public static int slider_halo = 0x7f0603be;
        public static int slider_inactive = 0x7f0603bf;
        public static int slider_thumb = 0x7f0603c0;
        public static int slider_tick_active = 0x7f0603c1;
        public static int slider_tick_inactive = 0x7f0603c2;
        public static int text_dark = 0x7f0603c9;
        public static int text_light = 0x7f0603ca;
        public static int white = 0x7f0603cf;
    }

    public static final class dimen {
        private dimen() {
        }

        public static int activity_horizontal_margin = 0x7f070051;
        public static int activity_vertical_margin = 0x7f070052;
        public static int fab_margin = 0x7f070094;
        public static int viewpager_page_margin = 0x7f07040b;
    }

    public static final class drawable {
        private drawable() {
        }

        public static int arrow_down = 0x7f080080;
        public static int bg_onboarding_completed = 0x7f080083;
        public static int bg_onboarding_ongoing = 0x7f080084;
        public static int bg_onboarding_pending = 0x7f080085;
        public static int bottom_nav_decoration = 0x7f080086;
        public static int bottom_sheet_background = 0x7f080087;
        public static int card_bg_with_blue_border = 0x7f080090;
        public static int card_bg_with_border = 0x7f080091;
        public static int card_bg_with_grey_border = 0x7f080092;
        public static int chip_group_decoration = 0x7f080093;
        public static int chip_plan_group_decoration = 0x7f080094;
        public static int circle_core_temp = 0x7f080095;
        public static int circle_heart_rate = 0x7f080096;
        public static int circle_hydration = 0x7f080097;
        public static int circle_hydration_with_border = 0x7f080098;
        public static int circle_signal_weak = 0x7f080099;
        public static int circle_water_intake = 0x7f08009a;
        public static int circle_white = 0x7f08009b;
        public static int circle_white_with_border = 0x7f08009c;
        public static int circular_bg = 0x7f08009d;
        public static int circular_progress = 0x7f08009e;
        public static int custom_card_bg = 0x7f0800b2;
        public static int custom_checkbox_selector = 0x7f0800b3;
        public static int custom_radio_activity_level = 0x7f0800b4;
        public static int home_chart_bg = 0x7f0800bc;
        public static int ic_account = 0x7f0800bd;
        public static int ic_activity_level = 0x7f0800be;
        public static int ic_analytics = 0x7f0800bf;
        public static int ic_analytics_selected = 0x7f0800c0;
        public static int ic_app_notification = 0x7f0800c1;
        public static int ic_arrow_down = 0x7f0800c3;
        public static int ic_arrow_left = 0x7f0800c4;
        public static int ic_arrow_right = 0x7f0800c5;
        public static int ic_basic_info = 0x7f0800c6;
        public static int ic_battery = 0x7f0800c7;
        public static int ic_blood = 0x7f0800c8;
        public static int ic_bluetooth = 0x7f0800c9;
        public static int ic_calendar = 0x7f0800ca;
        public static int ic_check_mark_circle = 0x7f0800d1;
        public static int ic_checkbox_checked = 0x7f0800d2;
        public static int ic_checkbox_unchecked = 0x7f0800d3;
        public static int ic_close = 0x7f0800d6;
        public static int ic_delete = 0x7f0800d7;
        public static int ic_drink_water = 0x7f0800d8;
        public static int ic_drop = 0x7f0800d9;
        public static int ic_edit = 0x7f0800da;
        public static int ic_home = 0x7f0800dd;
        public static int ic_home_selected = 0x7f0800de;
        public static int ic_info = 0x7f0800df;
        public static int ic_insights = 0x7f0800e0;
        public static int ic_launcher_background = 0x7f0800e2;
        public static int ic_launcher_foreground = 0x7f0800e3;
        public static int ic_logout = 0x7f0800e4;
        public static int ic_mobile = 0x7f0800e8;
        public static int ic_notes = 0x7f0800ee;
        public static int ic_notes_black = 0x7f0800ef;
        public static int ic_notes_check = 0x7f0800f0;
        public static int ic_notes_edit = 0x7f0800f1;
        public static int ic_notification = 0x7f0800f2;
        public static int ic_progress_arrow_right = 0x7f0800f3;
        public static int ic_record_activity = 0x7f0800f4;
        public static int ic_settings = 0x7f0800f6;
        public static int ic_settings_selected = 0x7f0800f7;
        public static int ic_slider = 0x7f0800f8;
        public static int ic_stopwatch = 0x7f0800f9;
        public static int ic_tab_basic = 0x7f0800fa;
        public static int ic_tab_pro = 0x7f0800fb;
        public static int ic_tabs_basic = 0x7f0800fc;
        public static int ic_tabs_pro = 0x7f0800fd;
        public static int ic_task_upload = 0x7f0800fe;
        public static int ic_trend_analysis = 0x7f0800ff;
        public static int ic_wait = 0x7f080100;
        public static int ic_watch_connected = 0x7f080101;
        public static int img_analytics = 0x7f080102;
        public static int img_device_scan = 0x7f080103;
        public static int img_forgot_password = 0x7f080104;
        public static int img_h20_splash = 0x7f080105;
        public static int img_human = 0x7f080106;
        public static int img_tick = 0x7f080107;
        public static int img_water_drop = 0x7f080108;
        public static int img_water_drop_white = 0x7f080109;
        public static int login_img = 0x7f08010a;
        public static int radio_activity_level_selector = 0x7f080154;
        public static int radio_button_selector = 0x7f080155;
        public static int radio_outline_selector = 0x7f080156;
        public static int radio_selected = 0x7f080157;
        public static int radio_text_selector = 0x7f080158;
        public static int radio_unselected = 0x7f080159;
        public static int rounded_bg = 0x7f08015a;
        public static int segment_button_color = 0x7f08015b;
        public static int segment_plan_button_color = 0x7f08015c;
        public static int segment_text_selector = 0x7f08015d;
        public static int selected_dot = 0x7f08015e;
        public static int setting_card_rounded_corners = 0x7f08015f;
        public static int shadow_bg = 0x7f080160;
        public static int shadow_divider = 0x7f080161;
        public static int splash_bg = 0x7f080162;
        public static int switch_thumb_color = 0x7f080163;
        public static int switch_track_color = 0x7f080164;
        public static int text_bg_blue = 0x7f080166;
        public static int tips_arrow_down = 0x7f080167;
        public static int toolbar_logo = 0x7f080168;
        public static int tooltip_background = 0x7f080169;
        public static int unselected_dot = 0x7f08016c;
        public static int white_bg_with_blue_border = 0x7f08016d;
    }

    public static final class font {
        private font() {
        }

        public static int inter_bold = 0x7f090000;
        public static int poppins = 0x7f090001;
        public static int poppins_medium = 0x7f090002;
        public static int poppins_regular = 0x7f090003;
        public static int poppins_semi_bold = 0x7f090004;
    }

    public static final class id {
        private id() {
        }

        public static int FirstFragment = 0x7f0a0005;
        public static int SecondFragment = 0x7f0a000d;
        public static int action_FirstFragment_to_SecondFragment = 0x7f0a0036;
        public static int action_SecondFragment_to_FirstFragment = 0x7f0a0037;
        public static int analytics_chips_group = 0x7f0a0054;
        public static int arrow = 0x7f0a005c;
        public static int avg_heart_rate = 0x7f0a0066;
        public static int birth_month_auto_text_view = 0x7f0a006e;
        public static int birth_month_layout = 0x7f0a006f;
        public static int birth_year_auto_text_view = 0x7f0a0070;
        public static int birth_year_layout = 0x7f0a0071;
        public static int bottomNavigationView = 0x7f0a0074;
        public static int btnAddIntake = 0x7f0a0079;
        public static int btnBack = 0x7f0a007a;
        public static int btnBackLogin = 0x7f0a007b;
        public static int btnBeginSetup = 0x7f0a007c;
        public static int btnClose = 0x7f0a007d;
        public static int btnContinue = 0x7f0a007e;
        public static int btnContinurProfile = 0x7f0a007f;
        public static int btnDeviceConnect = 0x7f0a0080;
        public static int btnGetStarted = 0x7f0a0081;
        public static int btnLogin = 0x7f0a0082;
        public static int btnNext = 0x7f0a0083;
        public static int btnSchedule = 0x7f0a0084;
        public static int btnSignUp = 0x7f0a0085;
        public static int btnSkip = 0x7f0a0086;
        public static int btnSubscriptionContinue = 0x7f0a0087;
        public static int btn_bigin_onboarding = 0x7f0a0088;
        public static int btn_cancel = 0x7f0a0089;
        public static int btn_complete_drinking = 0x7f0a008a;
        public static int btn_confirm = 0x7f0a008b;
        public static int btn_connect_device = 0x7f0a008c;
        public static int btn_daily = 0x7f0a008d;
        public static int btn_dashboard = 0x7f0a008e;
        public static int btn_delete = 0x7f0a008f;
        public static int btn_drinking = 0x7f0a0090;
        public static int btn_edit = 0x7f0a0091;
        public static int btn_hourly = 0x7f0a0092;
        public static int btn_monthly = 0x7f0a0093;
        public static int btn_retry_uploading = 0x7f0a0094;
        public static int btn_schedule = 0x7f0a0095;
        public static int btn_start_recording = 0x7f0a0096;
        public static int btn_weekly = 0x7f0a0097;
        public static int btn_yearly = 0x7f0a0098;
        public static int button_add_intake = 0x7f0a009a;
        public static int button_cancel = 0x7f0a009b;
        public static int button_close = 0x7f0a009c;
        public static int button_continue = 0x7f0a009d;
        public static int button_delete = 0x7f0a009e;
        public static int button_logout = 0x7f0a009f;
        public static int cardHydrationPercentage = 0x7f0a00a3;
        public static int card_device_status = 0x7f0a00a4;
        public static int card_do_it_later = 0x7f0a00a5;
        public static int card_first = 0x7f0a00a6;
        public static int card_log_earlier = 0x7f0a00a7;
        public static int card_second = 0x7f0a00a8;
        public static int checkBox = 0x7f0a00b2;
        public static int checkbox_log_earlier = 0x7f0a00b4;
        public static int combinedChart = 0x7f0a00be;
        public static int confirm_password_edit_text = 0x7f0a00c2;
        public static int confirm_password_layout = 0x7f0a00c3;
        public static int confirmation_text = 0x7f0a00c4;
        public static int contentContainer = 0x7f0a00c9;
        public static int date_auto_text_view = 0x7f0a00d7;
        public static int date_layout = 0x7f0a00d8;
        public static int desc = 0x7f0a00e0;
        public static int description = 0x7f0a00e1;
        public static int email_edit_text = 0x7f0a0100;
        public static int email_layout = 0x7f0a0101;
        public static int error_container = 0x7f0a0108;
        public static int first_name_layout = 0x7f0a0112;
        public static int flWaterProgressView = 0x7f0a0119;
        public static int fragment_container = 0x7f0a011d;
        public static int fragment_main = 0x7f0a011f;
        public static int gender_auto_text_view = 0x7f0a0122;
        public static int gender_layout = 0x7f0a0123;
        public static int heading = 0x7f0a012d;
        public static int height_edit_text = 0x7f0a012e;
        public static int height_layout = 0x7f0a012f;
        public static int highlight = 0x7f0a0135;
        public static int hydration_chart = 0x7f0a013b;
        public static int ic_ble = 0x7f0a013c;
        public static int icon = 0x7f0a013d;
        public static int imageIcon = 0x7f0a0144;
        public static int imgLogin = 0x7f0a0145;
        public static int img_bottom_activity = 0x7f0a0146;
        public static int img_close = 0x7f0a0147;
        public static int img_end_activity = 0x7f0a0148;
        public static int img_splash = 0x7f0a0149;
        public static int img_start_activity = 0x7f0a014a;
        public static int img_toolbar = 0x7f0a014b;
        public static int img_top_activity = 0x7f0a014c;
        public static int indicator = 0x7f0a0150;
        public static int intakeRecyclerView = 0x7f0a0153;
        public static int ivInfoAddIntake = 0x7f0a0159;
        public static int label = 0x7f0a015c;
        public static int labelHeartRate = 0x7f0a015d;
        public static int labelHydration = 0x7f0a015e;
        public static int labelWaterIntake = 0x7f0a015f;
        public static int label_date_time = 0x7f0a0160;
        public static int label_time = 0x7f0a0161;
        public static int label_title = 0x7f0a0162;
        public static int label_water_intake = 0x7f0a0163;
        public static int last_name_layout = 0x7f0a0165;
        public static int layout_day_4 = 0x7f0a0167;
        public static int layout_day_5 = 0x7f0a0168;
        public static int layout_days_protocol = 0x7f0a0169;
        public static int ll_add_water_intake = 0x7f0a0173;
        public static int ll_begin_setup = 0x7f0a0174;
        public static int ll_connect = 0x7f0a0175;
        public static int ll_date_time = 0x7f0a0176;
        public static int ll_notification = 0x7f0a0177;
        public static int ll_record_time = 0x7f0a0178;
        public static int ll_subscription_basic = 0x7f0a0179;
        public static int ll_subscription_pro = 0x7f0a017a;
        public static int main = 0x7f0a017e;
        public static int main_image = 0x7f0a017f;
        public static int materialCardView = 0x7f0a0184;
        public static int message = 0x7f0a019a;
        public static int motionView = 0x7f0a01a3;
        public static int nav_graph = 0x7f0a01bd;
        public static int navigation_analytics = 0x7f0a01bf;
        public static int navigation_home = 0x7f0a01c9;
        public static int navigation_settings = 0x7f0a01cb;
        public static int new_password_edit_text = 0x7f0a01cf;
        public static int new_password_layout = 0x7f0a01d0;
        public static int password_edit_text = 0x7f0a01f8;
        public static int password_layout = 0x7f0a01f9;
        public static int pill = 0x7f0a01ff;
        public static int progress_bar = 0x7f0a0205;
        public static int progress_text = 0x7f0a0208;
        public static int radioImperial = 0x7f0a020a;
        public static int radioMetric = 0x7f0a020b;
        public static int radio_athletic_activity = 0x7f0a020c;
        public static int radio_group_activity = 0x7f0a020d;
        public static int radio_high_activity = 0x7f0a020e;
        public static int radio_low_activity = 0x7f0a020f;
        public static int radio_moderate_activity = 0x7f0a0210;
        public static int radio_subscription_basic = 0x7f0a0211;
        public static int radio_subscription_pro = 0x7f0a0212;
        public static int recording_progress = 0x7f0a0214;
        public static int rl_hydration_chart = 0x7f0a021d;
        public static int rvDeviceScan = 0x7f0a0221;
        public static int rv_intake_log = 0x7f0a0222;
        public static int scroll_view = 0x7f0a022c;
        public static int select_date = 0x7f0a0238;
        public static int select_sport_auto_text_view = 0x7f0a023a;
        public static int select_sport_layout = 0x7f0a023b;
        public static int select_time = 0x7f0a023c;
        public static int slider_intake = 0x7f0a0249;
        public static int subscription_plan_chips_group = 0x7f0a0268;
        public static int swipeRefreshLayout = 0x7f0a026a;
        public static int switch_notification = 0x7f0a026b;
        public static int text1 = 0x7f0a027b;
        public static int textView5 = 0x7f0a0282;
        public static int time_auto_text_view = 0x7f0a028e;
        public static int time_layout = 0x7f0a028f;
        public static int title = 0x7f0a0290;
        public static int toolbar = 0x7f0a0294;
        public static int toolbar_divider = 0x7f0a0295;
        public static int tooltipText = 0x7f0a0296;
        public static int tvAddCustomEntry = 0x7f0a02a6;
        public static int tvCoreTempHome = 0x7f0a02a7;
        public static int tvDesc = 0x7f0a02a8;
        public static int tvDesc2 = 0x7f0a02a9;
        public static int tvDeviceMac = 0x7f0a02aa;
        public static int tvDeviceName = 0x7f0a02ab;
        public static int tvDeviceStatus = 0x7f0a02ac;
        public static int tvEmail = 0x7f0a02ad;
        public static int tvEngagementMessage = 0x7f0a02ae;
        public static int tvForgotPassword = 0x7f0a02af;
        public static int tvForgotPasswordMessage = 0x7f0a02b0;
        public static int tvHeartRateHome = 0x7f0a02b1;
        public static int tvMessage = 0x7f0a02b2;
        public static int tvPrimaryMessage = 0x7f0a02b3;
        public static int tvTitle = 0x7f0a02b4;
        public static int tvTitle2 = 0x7f0a02b5;
        public static int tvTitleAddIntake = 0x7f0a02b6;
        public static int tvTotalWaterIntake = 0x7f0a02b7;
        public static int tvWelcome = 0x7f0a02b8;
        public static int tv_action_day_1 = 0x7f0a02b9;
        public static int tv_action_day_2 = 0x7f0a02ba;
        public static int tv_action_day_3 = 0x7f0a02bb;
        public static int tv_action_day_4 = 0x7f0a02bc;
        public static int tv_action_day_5 = 0x7f0a02bd;
        public static int tv_add_missed_entry = 0x7f0a02be;
        public static int tv_avg_hydration = 0x7f0a02bf;
        public static int tv_bmi_value = 0x7f0a02c0;
        public static int tv_cancel = 0x7f0a02c1;
        public static int tv_change_password = 0x7f0a02c2;
        public static int tv_complete_profile = 0x7f0a02c3;
        public static int tv_device_connected = 0x7f0a02c4;
        public static int tv_device_status = 0x7f0a02c5;
        public static int tv_do_it_later = 0x7f0a02c6;
        public static int tv_drink_water = 0x7f0a02c7;
        public static int tv_edit_profile = 0x7f0a02c8;
        public static int tv_end_onboarding = 0x7f0a02c9;
        public static int tv_height = 0x7f0a02ca;
        public static int tv_instructions = 0x7f0a02cb;
        public static int tv_intake_amount = 0x7f0a02cc;
        public static int tv_intake_log = 0x7f0a02cd;
        public static int tv_intake_ml = 0x7f0a02ce;
        public static int tv_login = 0x7f0a02cf;
        public static int tv_logout = 0x7f0a02d0;
        public static int tv_onboarding_day1 = 0x7f0a02d1;
        public static int tv_onboarding_day2 = 0x7f0a02d2;
        public static int tv_onboarding_day3 = 0x7f0a02d3;
        public static int tv_onboarding_day4 = 0x7f0a02d4;
        public static int tv_onboarding_day5 = 0x7f0a02d5;
        public static int tv_onboarding_rules = 0x7f0a02d6;
        public static int tv_onboarding_state_day1 = 0x7f0a02d7;
        public static int tv_onboarding_state_day2 = 0x7f0a02d8;
        public static int tv_onboarding_state_day3 = 0x7f0a02d9;
        public static int tv_onboarding_state_day4 = 0x7f0a02da;
        public static int tv_onboarding_state_day5 = 0x7f0a02db;
        public static int tv_profile_desc = 0x7f0a02dc;
        public static int tv_record_first = 0x7f0a02dd;
        public static int tv_record_last = 0x7f0a02de;
        public static int tv_record_time_min = 0x7f0a02df;
        public static int tv_record_time_sec = 0x7f0a02e0;
        public static int tv_reschedule = 0x7f0a02e1;
        public static int tv_resend_email_timer = 0x7f0a02e2;
        public static int tv_rules = 0x7f0a02e3;
        public static int tv_session_log = 0x7f0a030a;
        public static int tv_sign_up = 0x7f0a02e4;
        public static int tv_subscription_plan_content = 0x7f0a02e5;
        public static int tv_subscription_price = 0x7f0a02e6;
        public static int tv_title = 0x7f0a02e7;
        public static int tv_title_record_time = 0x7f0a02e8;
        public static int tv_title_session_end = 0x7f0a02e9;
        public static int tv_wait = 0x7f0a02ea;
        public static int tv_water_intake = 0x7f0a02eb;
        public static int tv_weight = 0x7f0a02ec;
        public static int undo = 0x7f0a02ee;
        public static int unitRadioGroup = 0x7f0a02f0;
        public static int user_real_name = 0x7f0a02f4;
        public static int valueHeartRate = 0x7f0a02f5;
        public static int valueHydration = 0x7f0a02f6;
        public static int valueWaterIntake = 0x7f0a02f7;
        public static int viewPager = 0x7f0a02fa;
        public static int viewStatusCircle = 0x7f0a02fb;
        public static int view_recording = 0x7f0a02fd;
        public static int waterProgressView = 0x7f0a0306;
        public static int water_drop = 0x7f0a0307;
        public static int weight_edit_text = 0x7f0a0308;
        public static int weight_layout = 0x7f0a0309;
    }

    public static final class layout {
        private layout() {
        }

        public static int activity_days_onboarding = 0x7f0d001c;
        public static int activity_device_scan = 0x7f0d001d;
        public static int activity_intake_logs = 0x7f0d001e;
        public static int activity_intro = 0x7f0d001f;
        public static int activity_login = 0x7f0d0020;
        public static int activity_main = 0x7f0d0021;
        public static int activity_onboarding = 0x7f0d0022;
        public static int activity_pro_onboarding = 0x7f0d0023;
        public static int activity_profile = 0x7f0d0024;
        public static int activity_splash = 0x7f0d0025;
        public static int activity_subscription = 0x7f0d0026;
        public static int bottom_sheet_base = 0x7f0d0027;
        public static int bottom_sheet_change_password = 0x7f0d0028;
        public static int bottom_sheet_confirm_datetime = 0x7f0d0029;
        public static int bottom_sheet_delete_intake = 0x7f0d002a;
        public static int bottom_sheet_log_intake = 0x7f0d002b;
        public static int bottom_sheet_logout = 0x7f0d002c;
        public static int bottom_sheet_message = 0x7f0d002d;
        public static int bottom_sheet_schedule = 0x7f0d002e;
        public static int custom_dropdown_item = 0x7f0d0030;
        public static int custom_marker_view = 0x7f0d0031;
        public static int custom_multiselect_dropdown_item = 0x7f0d0032;
        public static int custom_snackbar = 0x7f0d0033;
        public static int error_snackbar = 0x7f0d0043;
        public static int fragment_analytics = 0x7f0d0044;
        public static int fragment_create_password = 0x7f0d0045;
        public static int fragment_do_it_later = 0x7f0d0046;
        public static int fragment_drinking = 0x7f0d0047;
        public static int fragment_forgot_password = 0x7f0d0048;
        public static int fragment_home = 0x7f0d0049;
        public static int fragment_notification_settings = 0x7f0d004a;
        public static int fragment_protocol_complete = 0x7f0d004b;
        public static int fragment_recording = 0x7f0d004c;
        public static int fragment_recording_data = 0x7f0d004d;
        public static int fragment_reschedule = 0x7f0d004e;
        public static int fragment_schedule = 0x7f0d004f;
        public static int fragment_session_logs = 0x7f0d0050;
        public static int fragment_session_overview = 0x7f0d0051;
        public static int fragment_settings = 0x7f0d0052;
        public static int fragment_sign_up = 0x7f0d0053;
        public static int item_bottom_navigation = 0x7f0d0056;
        public static int item_device_scan = 0x7f0d0057;
        public static int item_intake_log = 0x7f0d0058;
        public static int item_intake_option = 0x7f0d0059;
        public static int item_onboarding = 0x7f0d005a;
        public static int layout_days_protocol = 0x7f0d005b;
        public static int progress_dialog = 0x7f0d0097;
        public static int tooltip_popup = 0x7f0d009c;
    }

    public static final class menu {
        private menu() {
        }

        public static int bottom_nav = 0x7f0f0000;
    }

    public static final class mipmap {
        private mipmap() {
        }

        public static int ic_launcher = 0x7f100000;
        public static int ic_launcher_foreground = 0x7f100001;
        public static int ic_launcher_round = 0x7f100002;
    }

    public static final class navigation {
        private navigation() {
        }

        public static int nav_graph = 0x7f110000;
    }

    public static final class string {
        private string() {
        }

        public static int action_sign_in = 0x7f14001b;
        public static int action_sign_in_short = 0x7f14001c;
        public static int app_name = 0x7f14001e;
        public static int first_fragment_label = 0x7f14004e;
        public static int forgot_password_message = 0x7f14004f;
        public static int gcm_defaultSenderId = 0x7f140050;
        public static int google_api_key = 0x7f140051;
        public static int google_app_id = 0x7f140052;
        public static int google_crash_reporting_api_key = 0x7f140053;
        public static int google_storage_bucket = 0x7f140054;
        public static int hello_blank_fragment = 0x7f140055;
        public static int invalid_password = 0x7f14005a;
        public static int invalid_username = 0x7f14005b;
        public static int login_failed = 0x7f14005d;
        public static int next = 0x7f140105;
        public static int previous = 0x7f14010c;
        public static int project_id = 0x7f14010d;
        public static int prompt_email = 0x7f14010e;
        public static int prompt_password = 0x7f14010f;
        public static int second_fragment_label = 0x7f140116;
        public static int snackbar_message = 0x7f14011a;
        public static int subscription_plan_content = 0x7f14011f;
        public static int title_activity_login = 0x7f140123;
        public static int title_custom_entry = 0x7f140124;
        public static int title_missing_entry = 0x7f140125;
        public static int title_top_point = 0x7f140126;
        public static int title_undo = 0x7f140127;
        public static int welcome = 0x7f14012a;
    }

    public static final class style {
        private style() {
        }

        public static int Base_Theme_H2o = 0x7f150058;
        public static int BottomNavigationViewStyle = 0x7f150123;
        public static int MaterialButtonStyle = 0x7f150140;
        public static int MyTransparentBottomSheet = 0x7f150147;
        public static int MyTransparentBottomSheetDialog = 0x7f150148;
        public static int PlanSegmentedChip = 0x7f150149;
        public static int PoppinsAutoTextViewStyle = 0x7f150158;
        public static int PoppinsRadioButtonTextStyle = 0x7f150159;
        public static int PoppinsTextViewStyle = 0x7f15015a;
        public static int SegmentedChip = 0x7f15016c;
    }

    public static final class styleable {
        private styleable() {
        }

        public static int[] BulletTextView = {0x7f040091, 0x7f040092, 0x7f040093};
        public static int BulletTextView_bulletColor = 0;
        public static int BulletTextView_bulletGapWidth = 1;
        public static int BulletTextView_bulletItems = 2;
    }

    public static final class transition {
        private transition() {
        }

        public static int slide_right = 0x7f170000;
    }

    public static final class xml {
        private xml() {
        }

        public static int backup_rules = 0x7f180000;
        public static int data_extraction_rules = 0x7f180001;
    }
}
