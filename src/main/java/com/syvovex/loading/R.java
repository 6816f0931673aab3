package com.syvovex.loading;

public final class R {
    private R() {
    }

    public static final class anim {
        public static final int dialog_enter = 0x7f010014;
        public static final int dialog_exit = 0x7f010015;
    }

    public static final class drawable {
        public static final int dialog_loading = 0x7f0700bb;
        public static final int loading_bg = 0x7f07012e;
        public static final int popup_bg = 0x7f070178;
    }

    public static final class id {
        public static final int dialog_loading_view = 0x7f08012a;
        public static final int dialog_view = 0x7f08012b;
        public static final int img = 0x7f0801e6;
        public static final int progressBar1 = 0x7f0802c2;
        public static final int tipTextView = 0x7f080378;
    }

    public static final class layout {
        public static final int dialog_loading = 0x7f0a00d0;
        public static final int thridlogin_dialog_loading = 0x7f0a015f;
    }

    public static final class mipmap {
        public static final int dialog_loading_img = 0x7f0c0002;
        public static final int loading_icon = 0x7f0c000b;
    }

    public static final class string {
        public static final int app_name = 0x7f0e001e;
    }

    public static final class style {
        public static final int MyDialogStyle = 0x7f0f00cf;
        public static final int PopWindowAnimStyle = 0x7f0f00e4;
        public static final int TransDialogStyle = 0x7f0f0167;
        public static final int WhiteDialogStyle = 0x7f0f0168;
    }
}
