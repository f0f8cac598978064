package com.callalin.pub.bar;

public final class R {

    public static final class attr {
        public static final int adSize = 2130772005;
        public static final int adSizes = 2130772006;
        public static final int adUnitId = 2130772007;
        public static final int buttonSize = 2130772291;
        public static final int circleCrop = 2130772252;
        public static final int colorScheme = 2130772292;
        public static final int imageAspectRatio = 2130772251;
        public static final int imageAspectRatioAdjust = 2130772250;
        public static final int scopeUris = 2130772293;
    }

    public static final class color {
        public static final int common_google_signin_btn_text_dark = 2131427527;
        public static final int common_google_signin_btn_text_dark_default = 2131427329;
        public static final int common_google_signin_btn_text_dark_disabled = 2131427330;
        public static final int common_google_signin_btn_text_dark_focused = 2131427331;
        public static final int common_google_signin_btn_text_dark_pressed = 2131427332;
        public static final int common_google_signin_btn_text_light = 2131427528;
        public static final int common_google_signin_btn_text_light_default = 2131427333;
        public static final int common_google_signin_btn_text_light_disabled = 2131427334;
        public static final int common_google_signin_btn_text_light_focused = 2131427335;
        public static final int common_google_signin_btn_text_light_pressed = 2131427336;
        public static final int common_google_signin_btn_tint = 2131427529;
    }

    public static final class drawable {
        public static final int common_full_open_on_phone = 2130837842;
        public static final int common_google_signin_btn_icon_dark = 2130837843;
        public static final int common_google_signin_btn_icon_dark_focused = 2130837844;
        public static final int common_google_signin_btn_icon_dark_normal = 2130837845;
        public static final int common_google_signin_btn_icon_dark_normal_background = 2130837846;
        public static final int common_google_signin_btn_icon_disabled = 2130837847;
        public static final int common_google_signin_btn_icon_light = 2130837848;
        public static final int common_google_signin_btn_icon_light_focused = 2130837849;
        public static final int common_google_signin_btn_icon_light_normal = 2130837850;
        public static final int common_google_signin_btn_icon_light_normal_background = 2130837851;
        public static final int common_google_signin_btn_text_dark = 2130837852;
        public static final int common_google_signin_btn_text_dark_focused = 2130837853;
        public static final int common_google_signin_btn_text_dark_normal = 2130837854;
        public static final int common_google_signin_btn_text_dark_normal_background = 2130837855;
        public static final int common_google_signin_btn_text_disabled = 2130837856;
        public static final int common_google_signin_btn_text_light = 2130837857;
        public static final int common_google_signin_btn_text_light_focused = 2130837858;
        public static final int common_google_signin_btn_text_light_normal = 2130837859;
        public static final int common_google_signin_btn_text_light_normal_background = 2130837860;
        public static final int googleg_disabled_color_18 = 2130837914;
        public static final int googleg_standard_color_18 = 2130837915;
    }

    public static final class id {
        public static final int adjust_height = 2131558454;
        public static final int adjust_width = 2131558455;
        public static final int auto = 2131558470;
        public static final int button = 2131558481;
        public static final int center = 2131558483;
        public static final int dark = 2131558471;
        public static final int date = 2131558693;
        public static final int icon_only = 2131558467;
        public static final int light = 2131558472;
        public static final int none = 2131558423;
        public static final int normal = 2131558419;
        public static final int radio = 2131558516;
        public static final int standard = 2131558468;
        public static final int text = 2131558414;
        public static final int text2 = 2131558415;
        public static final int wide = 2131558469;
        public static final int wrap_content = 2131558435;
    }

    public static final class integer {
        public static final int google_play_services_version = 2131296267;
    }

    public static final class string {
        public static final int common_google_play_services_enable_button = 2131099688;
        public static final int common_google_play_services_enable_text = 2131099689;
        public static final int common_google_play_services_enable_title = 2131099690;
        public static final int common_google_play_services_install_button = 2131099691;
        public static final int common_google_play_services_install_text = 2131099692;
        public static final int common_google_play_services_install_title = 2131099693;
        public static final int common_google_play_services_notification_ticker = 2131099695;
        public static final int common_google_play_services_unknown_issue = 2131099696;
        public static final int common_google_play_services_unsupported_text = 2131099697;
        public static final int common_google_play_services_update_button = 2131099698;
        public static final int common_google_play_services_update_text = 2131099699;
        public static final int common_google_play_services_update_title = 2131099700;
        public static final int common_google_play_services_updating_text = 2131099701;
        public static final int common_google_play_services_wear_update_text = 2131099702;
        public static final int common_open_on_phone = 2131099703;
        public static final int common_signin_button_text = 2131099704;
        public static final int common_signin_button_text_long = 2131099705;
        public static final int fcm_fallback_notification_channel_label = 2131099706;
        public static final int s1 = 2131099707;
        public static final int s2 = 2131099708;
        public static final int s3 = 2131099709;
        public static final int s4 = 2131099710;
        public static final int s5 = 2131099711;
        public static final int s6 = 2131099712;
        public static final int s7 = 2131099713;
    }

    public static final class style {
        public static final int Theme_IAPTheme = 2131231039;
    }

    public static final class styleable {
        public static final int AdsAttrs_adSize = 0;
        public static final int AdsAttrs_adSizes = 1;
        public static final int AdsAttrs_adUnitId = 2;
        public static final int LoadingImageView_circleCrop = 2;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 0;
        public static final int SignInButton_buttonSize = 0;
        public static final int SignInButton_colorScheme = 1;
        public static final int SignInButton_scopeUris = 2;
        public static final int[] AdsAttrs = {2130772005, 2130772006, 2130772007};
        public static final int[] LoadingImageView = {2130772250, 2130772251, 2130772252};
        public static final int[] SignInButton = {2130772291, 2130772292, 2130772293};
    }
}
