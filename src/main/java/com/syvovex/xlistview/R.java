package com.syvovex.xlistview;

public final class R {
    public static final class drawable {
        public static final int xlistview_arrow = 0x7f0701c9;
    }
    public static final class id {
        public static final int xlistview_footer_content = 0x7f0803bb;
        public static final int xlistview_footer_hint_textview = 0x7f0803bc;
        public static final int xlistview_footer_progressbar = 0x7f0803bd;
        public static final int xlistview_header_arrow = 0x7f0803be;
        public static final int xlistview_header_content = 0x7f0803bf;
        public static final int xlistview_header_hint_textview = 0x7f0803c0;
        public static final int xlistview_header_progressbar = 0x7f0803c1;
        public static final int xlistview_header_text = 0x7f0803c2;
        public static final int xlistview_header_time = 0x7f0803c3;
    }
    public static final class layout {
        public static final int xlistview_footer = 0x7f0a0164;
        public static final int xlistview_header = 0x7f0a0165;
    }
    public static final class string {
        public static final int app_name = 0x7f0e001e;
        public static final int title_activity_data_storage = 0x7f0e0031;
        public static final int xlistview_footer_hint_normal = 0x7f0e0033;
        public static final int xlistview_footer_hint_ready = 0x7f0e0034;
        public static final int xlistview_header_hint_loading = 0x7f0e0035;
        public static final int xlistview_header_hint_normal = 0x7f0e0036;
        public static final int xlistview_header_hint_ready = 0x7f0e0037;
        public static final int xlistview_header_last_time = 0x7f0e0038;
    }
}
