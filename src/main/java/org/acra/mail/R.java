package org.acra.mail;

public final class R {
    private R() {}

    public static final class attr {
        public static final int font = 2130969057;
        public static final int fontProviderAuthority = 2130969060;
        public static final int fontProviderCerts = 2130969061;
        public static final int fontProviderFetchStrategy = 2130969062;
        public static final int fontProviderFetchTimeout = 2130969063;
        public static final int fontProviderPackage = 2130969064;
        public static final int fontProviderQuery = 2130969065;
        public static final int fontStyle = 2130969067;
        public static final int fontWeight = 2130969069;

        private attr() {}
    }

    public static final class bool {
        public static final int abc_action_bar_embed_tabs = 2131034112;

        private bool() {}
    }

    public static final class color {
        public static final int notification_action_color_filter = 2131099965;
        public static final int notification_icon_bg_color = 2131099966;
        public static final int ripple_material_light = 2131099983;
        public static final int secondary_text_default_material_light = 2131099986;

        private color() {}
    }

    public static final class dimen {
        public static final int compat_button_inset_horizontal_material = 2131166072;
        public static final int compat_button_inset_vertical_material = 2131166073;
        public static final int compat_button_padding_horizontal_material = 2131166074;
        public static final int compat_button_padding_vertical_material = 2131166075;
        public static final int compat_control_corner_material = 2131166076;
        public static final int notification_action_icon_size = 2131166498;
        public static final int notification_action_text_size = 2131166499;
        public static final int notification_big_circle_margin = 2131166500;
        public static final int notification_content_margin_start = 2131166501;
        public static final int notification_large_icon_height = 2131166502;
        public static final int notification_large_icon_width = 2131166503;
        public static final int notification_main_column_padding_top = 2131166504;
        public static final int notification_media_narrow_margin = 2131166505;
        public static final int notification_right_icon_size = 2131166506;
        public static final int notification_right_side_padding_top = 2131166507;
        public static final int notification_small_icon_background_padding = 2131166508;
        public static final int notification_small_icon_size_as_large = 2131166509;
        public static final int notification_subtext_size = 2131166510;
        public static final int notification_top_pad = 2131166511;
        public static final int notification_top_pad_large_text = 2131166512;

        private dimen() {}
    }

    public static final class drawable {
        public static final int notification_action_background = 2131231294;
        public static final int notification_bg = 2131231295;
        public static final int notification_bg_low = 2131231296;
        public static final int notification_bg_low_normal = 2131231297;
        public static final int notification_bg_low_pressed = 2131231298;
        public static final int notification_bg_normal = 2131231299;
        public static final int notification_bg_normal_pressed = 2131231300;
        public static final int notification_icon_background = 2131231302;
        public static final int notification_template_icon_bg = 2131231308;
        public static final int notification_template_icon_low_bg = 2131231309;
        public static final int notification_tile_bg = 2131231310;
        public static final int notify_panel_notification_icon_bg = 2131231312;

        private drawable() {}
    }

    public static final class id {
        public static final int action_container = 2131361886;
        public static final int action_divider = 2131361888;
        public static final int action_image = 2131361890;
        public static final int action_text = 2131361897;
        public static final int actions = 2131361900;
        public static final int async = 2131361938;
        public static final int blocking = 2131361955;
        public static final int chronometer = 2131362078;
        public static final int forever = 2131362331;
        public static final int icon = 2131362378;
        public static final int icon_group = 2131362380;
        public static final int info = 2131362399;
        public static final int italic = 2131362404;
        public static final int line1 = 2131362542;
        public static final int line3 = 2131362543;
        public static final int normal = 2131362826;
        public static final int notification_background = 2131362830;
        public static final int notification_main_column = 2131362831;
        public static final int notification_main_column_container = 2131362832;
        public static final int right_icon = 2131362918;
        public static final int right_side = 2131362919;
        public static final int tag_transition_group = 2131363130;
        public static final int text = 2131363143;
        public static final int text2 = 2131363144;
        public static final int time = 2131363184;
        public static final int title = 2131363195;

        private id() {}
    }

    public static final class integer {
        public static final int status_bar_notification_info_maxnum = 2131427356;

        private integer() {}
    }

    public static final class layout {
        public static final int notification_action = 2131558711;
        public static final int notification_action_tombstone = 2131558712;
        public static final int notification_template_custom_big = 2131558719;
        public static final int notification_template_icon_group = 2131558720;
        public static final int notification_template_part_chronometer = 2131558724;
        public static final int notification_template_part_time = 2131558725;

        private layout() {}
    }

    public static final class string {
        public static final int status_bar_notification_info_overflow = 2131886704;

        private string() {}
    }

    public static final class style {
        public static final int TextAppearance_Compat_Notification = 2131952055;
        public static final int TextAppearance_Compat_Notification_Info = 2131952056;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131952058;
        public static final int TextAppearance_Compat_Notification_Time = 2131952061;
        public static final int TextAppearance_Compat_Notification_Title = 2131952063;
        public static final int Widget_Compat_NotificationActionContainer = 2131952301;
        public static final int Widget_Compat_NotificationActionText = 2131952302;

        private style() {}
    }

    public static final class styleable {
        public static final int FontFamilyFont_android_font = 0;
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_android_fontVariationSettings = 4;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_android_ttcIndex = 3;
        public static final int FontFamilyFont_font = 5;
        public static final int FontFamilyFont_fontStyle = 6;
        public static final int FontFamilyFont_fontVariationSettings = 7;
        public static final int FontFamilyFont_fontWeight = 8;
        public static final int FontFamilyFont_ttcIndex = 9;
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;
        public static final int FontFamily_fontProviderSystemFontFamily = 6;
        public static final int[] FontFamily = {2130969060, 2130969061, 2130969062, 2130969063, 2130969064, 2130969065,
                2130969066};
        public static final int[] FontFamilyFont = {16844082, 16844083, 16844095, 16844143, 16844144, 2130969057,
                2130969067, 2130969068, 2130969069, 2130969862};

        private styleable() {}
    }
}
