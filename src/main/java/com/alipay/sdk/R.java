package com.alipay.sdk;

public final class R {
    private R() {}

    public static final class attr {
        private attr() {}

        public static int alpha = 0x7f03002d;
        public static int font = 0x7f0300ed;
        public static int fontProviderAuthority = 0x7f0300ef;
        public static int fontProviderCerts = 0x7f0300f0;
        public static int fontProviderFetchStrategy = 0x7f0300f2;
        public static int fontProviderFetchTimeout = 0x7f0300f3;
        public static int fontProviderPackage = 0x7f0300f4;
        public static int fontProviderQuery = 0x7f0300f5;
        public static int fontStyle = 0x7f0300f7;
        public static int fontVariationSettings = 0x7f0300f8;
        public static int fontWeight = 0x7f0300f9;
        public static int ttcIndex = 0x7f030255;
    }

    public static final class color {
        private color() {}

        public static int notification_action_color_filter = 0x7f050042;
        public static int notification_icon_bg_color = 0x7f050043;
        public static int ripple_material_light = 0x7f050050;
        public static int secondary_text_default_material_light = 0x7f050052;
    }

    public static final class dimen {
        private dimen() {}

        public static int compat_button_inset_horizontal_material = 0x7f060051;
        public static int compat_button_inset_vertical_material = 0x7f060052;
        public static int compat_button_padding_horizontal_material = 0x7f060053;
        public static int compat_button_padding_vertical_material = 0x7f060054;
        public static int compat_control_corner_material = 0x7f060055;
        public static int compat_notification_large_icon_max_height = 0x7f060056;
        public static int compat_notification_large_icon_max_width = 0x7f060057;
        public static int notification_action_icon_size = 0x7f060061;
        public static int notification_action_text_size = 0x7f060062;
        public static int notification_big_circle_margin = 0x7f060063;
        public static int notification_content_margin_start = 0x7f060064;
        public static int notification_large_icon_height = 0x7f060065;
        public static int notification_large_icon_width = 0x7f060066;
        public static int notification_main_column_padding_top = 0x7f060067;
        public static int notification_media_narrow_margin = 0x7f060068;
        public static int notification_right_icon_size = 0x7f060069;
        public static int notification_right_side_padding_top = 0x7f06006a;
        public static int notification_small_icon_background_padding = 0x7f06006b;
        public static int notification_small_icon_size_as_large = 0x7f06006c;
        public static int notification_subtext_size = 0x7f06006d;
        public static int notification_top_pad = 0x7f06006e;
        public static int notification_top_pad_large_text = 0x7f06006f;
    }

    public static final class drawable {
        private drawable() {}

        public static int notification_action_background = 0x7f070085;
        public static int notification_bg = 0x7f070086;
        public static int notification_bg_low = 0x7f070087;
        public static int notification_bg_low_normal = 0x7f070088;
        public static int notification_bg_low_pressed = 0x7f070089;
        public static int notification_bg_normal = 0x7f07008a;
        public static int notification_bg_normal_pressed = 0x7f07008b;
        public static int notification_icon_background = 0x7f07008c;
        public static int notification_template_icon_bg = 0x7f07008e;
        public static int notification_template_icon_low_bg = 0x7f07008f;
        public static int notification_tile_bg = 0x7f070090;
        public static int notify_panel_notification_icon_bg = 0x7f070091;
    }

    public static final class id {
        private id() {}

        public static int action_container = 0x7f090038;
        public static int action_divider = 0x7f09003a;
        public static int action_image = 0x7f09003b;
        public static int action_text = 0x7f090042;
        public static int actions = 0x7f090043;
        public static int async = 0x7f090058;
        public static int blocking = 0x7f090066;
        public static int chronometer = 0x7f09007d;
        public static int forever = 0x7f0900bd;
        public static int icon = 0x7f0900d1;
        public static int icon_group = 0x7f0900d2;
        public static int info = 0x7f0900dc;
        public static int italic = 0x7f0900e0;
        public static int line1 = 0x7f0900f0;
        public static int line3 = 0x7f0900f1;
        public static int normal = 0x7f09012e;
        public static int notification_background = 0x7f090130;
        public static int notification_main_column = 0x7f090131;
        public static int notification_main_column_container = 0x7f090132;
        public static int right_icon = 0x7f090169;
        public static int right_side = 0x7f09016a;
        public static int tag_transition_group = 0x7f0901b3;
        public static int tag_unhandled_key_event_manager = 0x7f0901b4;
        public static int tag_unhandled_key_listeners = 0x7f0901b5;
        public static int text = 0x7f0901b7;
        public static int text2 = 0x7f0901b8;
        public static int time = 0x7f0901bd;
        public static int title = 0x7f0901be;
    }

    public static final class integer {
        private integer() {}

        public static int status_bar_notification_info_maxnum = 0x7f0a0006;
    }

    public static final class layout {
        private layout() {}

        public static int notification_action = 0x7f0c001f;
        public static int notification_action_tombstone = 0x7f0c0020;
        public static int notification_template_custom_big = 0x7f0c0021;
        public static int notification_template_icon_group = 0x7f0c0022;
        public static int notification_template_part_chronometer = 0x7f0c0023;
        public static int notification_template_part_time = 0x7f0c0024;
    }

    public static final class string {
        private string() {}

        public static int alipay_standard_sdk_loading = 0x7f10001b;
        public static int alipay_standard_sdk_loading_go_auth = 0x7f10001c;
        public static int alipay_standard_sdk_loading_go_pay = 0x7f10001d;
        public static int status_bar_notification_info_overflow = 0x7f10007e;
    }

    public static final class style {
        private style() {}

        public static int TextAppearance_Compat_Notification = 0x7f1100f8;
        public static int TextAppearance_Compat_Notification_Info = 0x7f1100f9;
        public static int TextAppearance_Compat_Notification_Line2 = 0x7f1100fa;
        public static int TextAppearance_Compat_Notification_Time = 0x7f1100fb;
        public static int TextAppearance_Compat_Notification_Title = 0x7f1100fc;
        public static int Widget_Compat_NotificationActionContainer = 0x7f11016d;
        public static int Widget_Compat_NotificationActionText = 0x7f11016e;
    }

    public static final class styleable {
        private styleable() {}

        public static int ColorStateListItem_alpha = 0x00000003;
        public static int ColorStateListItem_android_alpha = 0x00000001;
        public static int ColorStateListItem_android_color = 0x00000000;
        public static int ColorStateListItem_android_lStar = 0x00000002;
        public static int ColorStateListItem_lStar = 0x00000004;
        public static int FontFamilyFont_android_font = 0x00000000;
        public static int FontFamilyFont_android_fontStyle = 0x00000002;
        public static int FontFamilyFont_android_fontVariationSettings = 0x00000004;
        public static int FontFamilyFont_android_fontWeight = 0x00000001;
        public static int FontFamilyFont_android_ttcIndex = 0x00000003;
        public static int FontFamilyFont_font = 0x00000005;
        public static int FontFamilyFont_fontStyle = 0x00000006;
        public static int FontFamilyFont_fontVariationSettings = 0x00000007;
        public static int FontFamilyFont_fontWeight = 0x00000008;
        public static int FontFamilyFont_ttcIndex = 0x00000009;
        public static int FontFamily_fontProviderAuthority = 0x00000000;
        public static int FontFamily_fontProviderCerts = 0x00000001;
        public static int FontFamily_fontProviderFallbackQuery = 0x00000002;
        public static int FontFamily_fontProviderFetchStrategy = 0x00000003;
        public static int FontFamily_fontProviderFetchTimeout = 0x00000004;
        public static int FontFamily_fontProviderPackage = 0x00000005;
        public static int FontFamily_fontProviderQuery = 0x00000006;
        public static int FontFamily_fontProviderSystemFontFamily = 0x00000007;
        public static int GradientColorItem_android_color = 0x00000000;
        public static int GradientColorItem_android_offset = 0x00000001;
        public static int GradientColor_android_centerColor = 0x00000007;
        public static int GradientColor_android_centerX = 0x00000003;
        public static int GradientColor_android_centerY = 0x00000004;
        public static int GradientColor_android_endColor = 0x00000001;
        public static int GradientColor_android_endX = 0x0000000a;
        public static int GradientColor_android_endY = 0x0000000b;
        public static int GradientColor_android_gradientRadius = 0x00000005;
        public static int GradientColor_android_startColor = 0x00000000;
        public static int GradientColor_android_startX = 0x00000008;
        public static int GradientColor_android_startY = 0x00000009;
        public static int GradientColor_android_tileMode = 0x00000006;
        public static int GradientColor_android_type = 0x00000002;
        public static int[] ColorStateListItem = { 16843173, 16843551, 16844359, 2130903085, 2130903328 };
        public static int[] FontFamily = {
            2130903279, 2130903280, 2130903281, 2130903282, 2130903283, 2130903284, 2130903285, 2130903286
        };
        public static int[] FontFamilyFont = {
            16844082, 16844083, 16844095, 16844143, 16844144, 2130903277, 2130903287, 2130903288, 2130903289,
            2130903637
        };
        public static int[] GradientColor = {
            16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049,
            16844050, 16844051
        };
        public static int[] GradientColorItem = { 16843173, 16844052 };
    }
}
