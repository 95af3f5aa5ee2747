package com.ralvenor.channel.jiuyou;

public final class R {

    private R() {
    }

    public static final class string {
        public static final int app_name = 2130968576;
        public static final int tz_sdk_channel_ver = 2130968577;

        private string() {
        }
    }

    public static final class layout {
        public static final int activity_main = 2130903040;
        public static final int loading_view = 2130903041;

        private layout() {
        }
    }

    public static final class drawable {
        public static final int bg_loading_view = 2130771968;
        public static final int ic_launcher_background = 2130771969;
        public static final int sdk_init_loading = 2130771970;

        private drawable() {
        }
    }

    public static final class xml {
        public static final int sdk_file_paths = 2131034112;

        private xml() {
        }
    }

    public static final class id {
        public static final int btn_cfg = 2130837504;
        public static final int btn_kfsd = 2130837505;
        public static final int btn_log_out = 2130837506;
        public static final int btn_login = 2130837507;
        public static final int btn_pay = 2130837508;
        public static final int create_role_btn = 2130837509;
        public static final int edit_text = 2130837510;
        public static final int iv_icon = 2130837511;
        public static final int ll_content = 2130837512;
        public static final int role_upgrade_btn = 2130837513;
        public static final int tv_text = 2130837514;

        private id() {
        }
    }
}
