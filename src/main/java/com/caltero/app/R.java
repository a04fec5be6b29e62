package com.caltero.app;

public final class R {
    private R() {}

    public static final class color {
        private color() {}
        public static int caltero_bg_dark = 0x7f020004;
    }

    public static final class drawable {
        private drawable() {}
        public static int ic_launcher_caltero = 0x7f040006;
    }

    public static final class string {
        private string() {}
        public static int action_follow = 0x7f080000;
        public static int action_following = 0x7f080001;
        public static int action_new_order = 0x7f080002;
        public static int action_new_product = 0x7f080003;
        public static int action_place_tailoring_order = 0x7f080004;
        public static int action_read_more = 0x7f080005;
        public static int app_name = 0x7f080007;
        public static int nav_home = 0x7f08000f;
        public static int nav_messages = 0x7f080010;
        public static int nav_notifications = 0x7f080011;
        public static int nav_workspace = 0x7f080012;
        public static int search_global_hint = 0x7f080013;
        public static int slogan_freedom = 0x7f080014;
        public static int tab_my_store = 0x7f080016;
        public static int tab_my_tailoring = 0x7f080017;
        public static int tab_orders = 0x7f080018;
        public static int welcome_empty_hint = 0x7f080019;
        public static int welcome_title = 0x7f08001a;
    }

    public static final class style {
        private style() {}
        public static int Theme_Caltero_Native = 0x7f090005;
    }

    public static final class xml {
        private xml() {}
        public static int file_paths = 0x7f0b0000;
    }
}
