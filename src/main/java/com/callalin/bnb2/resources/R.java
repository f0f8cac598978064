package com.callalin.bnb2.resources;

public final class R {

    public static final class array {
        public static final int facebook_read_permissions = 2131492864;
    }

    public static final class drawable {
        public static final int notify_icon = 2130837997;
        public static final int notify_large_icon = 2130837998;
    }

    public static final class mipmap {
        public static final int game_icon = 2130903040;
    }

    public static final class string {
        public static final int app_name = 2131100236;
        public static final int daum_client_id = 2131100268;
        public static final int default_web_client_id = 2131100269;
        public static final int facebook_app_id = 2131100270;
        public static final int firebase_database_url = 2131100271;
        public static final int gcm_defaultSenderId = 2131100273;
        public static final int google_api_key = 2131100274;
        public static final int google_app_id = 2131100275;
        public static final int google_storage_bucket = 2131100277;
        public static final int gplus_app_id = 2131100278;
        public static final int hello_world = 2131100279;
        public static final int menu_settings = 2131100292;
    }
}
