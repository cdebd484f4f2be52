package com.mob.basikefa;

public final class R {
    private R() {}
    public static final class color {
        private color() {}
        public static int abyss = 0x7f050019;
    }
    public static final class drawable {
        private drawable() {}
        public static int ic_launcher_background = 0x7f07005f;
        public static int ic_launcher_foreground = 0x7f070060;
    }
    public static final class mipmap {
        private mipmap() {}
        public static int ic_launcher = 0x7f0c0000;
    }
    public static final class string {
        private string() {}
        public static int app_name = 0x7f0e001c;
    }
    public static final class style {
        private style() {}
        public static int Theme_BasiKefa = 0x7f0f010f;
    }
}
