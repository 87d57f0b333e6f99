package cn.lormenia.datarecovery;

public final class R {
    private R() {}

    public static final class color {
        private color() {}

        public static int black = 0x7f050021;
        public static int purple_200 = 0x7f05004c;
        public static int purple_500 = 0x7f05004d;
        public static int purple_700 = 0x7f05004e;
        public static int splash_background = 0x7f050055;
        public static int teal_200 = 0x7f05005c;
        public static int teal_700 = 0x7f05005d;
        public static int white = 0x7f050062;
    }

    public static final class drawable {
        private drawable() {}

        public static int customer_service_hero_illustration = 0x7f07005a;
        public static int first_install_recovery_popup = 0x7f07005b;
        public static int home_robot = 0x7f07005c;
        public static int ic_crown = 0x7f070063;
        public static int ic_launcher_background = 0x7f070065;
        public static int ic_launcher_foreground = 0x7f070066;
        public static int ic_launcher_foreground_inset = 0x7f070067;
        public static int ic_tab_help = 0x7f070069;
        public static int ic_tab_home = 0x7f07006a;
        public static int ic_tab_orders = 0x7f07006b;
        public static int ic_tab_profile = 0x7f07006c;
        public static int ic_tab_service = 0x7f07006d;
        public static int ic_wechat_logo = 0x7f07006e;
        public static int launch_bottom_logo = 0x7f070070;
        public static int member_center_basic_member_icon = 0x7f070071;
        public static int member_center_comparison_authorization = 0x7f070072;
        public static int member_center_comparison_certification = 0x7f070073;
        public static int member_center_comparison_data_type = 0x7f070074;
        public static int member_center_comparison_difficulty = 0x7f070075;
        public static int member_center_comparison_header_background = 0x7f070076;
        public static int member_center_comparison_privacy = 0x7f070077;
        public static int member_center_comparison_success_rate = 0x7f070078;
        public static int member_center_customer_review = 0x7f070079;
        public static int member_center_hero_background = 0x7f07007a;
        public static int member_center_payment = 0x7f07007b;
        public static int member_center_plan_selected_background = 0x7f07007c;
        public static int member_center_service_description = 0x7f07007d;
        public static int member_center_service_description_background = 0x7f07007e;
        public static int member_center_service_flow = 0x7f07007f;
        public static int member_center_service_flow_order = 0x7f070080;
        public static int member_center_service_flow_recover = 0x7f070081;
        public static int member_center_service_flow_scan = 0x7f070082;
        public static int member_center_standard_member_icon = 0x7f070083;
        public static int member_center_why_choose_icon = 0x7f070084;
        public static int qrcode_payment_panel_background = 0x7f070092;
        public static int splash_empty_icon = 0x7f070093;
        public static int usage_guide_background = 0x7f070098;
        public static int usage_guide_confirm_button = 0x7f070099;
        public static int usage_guide_copy_button = 0x7f07009a;
        public static int usage_guide_step1 = 0x7f07009b;
        public static int usage_guide_step2 = 0x7f07009c;
        public static int usage_guide_step3 = 0x7f07009d;
        public static int usage_guide_step4 = 0x7f07009e;
        public static int usage_guide_warning = 0x7f07009f;
    }

    public static final class font {
        private font() {}

        public static int noto_sans_sc_vf = 0x7f080000;
    }

    public static final class mipmap {
        private mipmap() {}

        public static int ic_launcher = 0x7f0d0000;
        public static int ic_launcher_foreground = 0x7f0d0001;
        public static int ic_launcher_round = 0x7f0d0002;
    }

    public static final class string {
        private string() {}

        public static int app_name = 0x7f100021;
    }

    public static final class style {
        private style() {}

        public static int Theme_JifengDataRecovery = 0x7f110116;
        public static int Theme_JifengDataRecovery_Splash = 0x7f110117;
    }

    public static final class xml {
        private xml() {}

        public static int backup_rules = 0x7f130000;
        public static int data_extraction_rules = 0x7f130001;
        public static int network_security_config = 0x7f130002;
    }
}
