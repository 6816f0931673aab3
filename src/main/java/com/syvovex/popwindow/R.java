package com.syvovex.popwindow;

public final class R {
    private R() {
    }

    public static final class anim {
        public static final int fade_in = 0x7f010016;
        public static final int fade_out = 0x7f010017;
    }

    public static final class id {
        public static final int list_item_imageview = 0x7f080213;
        public static final int list_item_textview = 0x7f080214;
        public static final int pop_layout = 0x7f0802b5;
        public static final int pop_list = 0x7f0802b6;
    }

    public static final class layout {
        public static final int pop_window = 0x7f0a0156;
        public static final int pop_window_item = 0x7f0a0157;
    }

    public static final class string {
        public static final int app_name = 0x7f0e001e;
    }

    public static final class style {
        public static final int AnimationPreview = 0x7f0f0009;
    }
}
