package com.jaltarel.ai;

public final class R {

    private R() {
    }

    // ─── string resources ────────────────────────────────────
    public static final class string {
        private string() {
        }

        public static int gcm_defaultSenderId = 0x7f0b0022;
        public static int google_api_key = 0x7f0b0023;
        public static int google_app_id = 0x7f0b0024;
        public static int google_crash_reporting_api_key = 0x7f0b0025;
        public static int google_storage_bucket = 0x7f0b0026;
        public static int project_id = 0x7f0b0074;
    }

    // ─── drawable resources ───────────────────────────────────
    public static final class drawable {
        private drawable() {
        }

        public static int ic_launcher_foreground = 0x7f04001e;
        public static int ic_notification = 0x7f04001f;
        public static int logo = 0x7f040021;
        public static int logo_full_dark = 0x7f040022;
        public static int logo_full_light = 0x7f040023;
    }

    // ─── mipmap resources ─────────────────────────────────────
    public static final class mipmap {
        private mipmap() {
        }

        public static int ic_launcher = 0x7f090000;
        public static int ic_launcher_round = 0x7f090001;
    }

    // ─── font resources ───────────────────────────────────────
    public static final class font {
        private font() {
        }

        public static int cairo_bold = 0x7f050000;
        public static int cairo_regular = 0x7f050001;
        public static int plex_arabic_bold = 0x7f050002;
        public static int plex_arabic_regular = 0x7f050003;
    }

    // ─── style resources ──────────────────────────────────────
    public static final class style {
        private style() {
        }

        public static int Theme_JaltarelAI = 0x7f0c0010;
    }

    // ─── color resources ──────────────────────────────────────
    public static final class color {
        private color() {
        }

        public static int ic_launcher_background = 0x7f02000f;
    }

    // ─── xml resources ────────────────────────────────────────
    public static final class xml {
        private xml() {
        }

        public static int file_paths = 0x7f0e0000;
    }
}
