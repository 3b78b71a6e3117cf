package com.android.volley;

public final class R {

    private R() {
    }

    public static final class color {
        public static final int photo_crop_dim_color = 2131034261;
        public static final int photo_crop_highlight_color = 2131034262;
        public static final int solid_black = 2131034278;

        private color() {
        }
    }

    public static final class dimen {
        public static final int photo_crop_stroke_width = 2131099891;
        public static final int photo_crop_width = 2131099892;
        public static final int photo_preview_size = 2131099893;

        private dimen() {
        }
    }

    public static final class string {
        public static final int auth_failed = 2131755039;
        public static final int generic_error = 2131755120;
        public static final int generic_server_down = 2131755121;
        public static final int generic_server_timeout = 2131755122;
        public static final int no_internet = 2131755175;
        public static final int no_network_connection = 2131755176;
        public static final int parsing_failed = 2131755178;

        private string() {
        }
    }
}
