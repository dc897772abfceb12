package com.valrovan.sdk.tracecheck;

public final class R {

    private R() {}

    public static final class color {
        public static int ln_tracecheck_color_black = 2131099823;
        public static int ln_tracecheck_color_gray = 2131099824;
        public static int ln_tracecheck_color_translucent_black = 2131099825;
        public static int ln_tracecheck_color_translucent_white = 2131099826;
        public static int ln_tracecheck_color_white = 2131099827;
        public static int ln_tracecheck_color_yellow = 2131099828;

        private color() {}
    }

    public static final class drawable {
        public static int ln_tracecheck_button_background = 2131231119;
        public static int ln_tracecheck_floatball_background = 2131231120;
        public static int ln_tracecheck_header_background = 2131231121;
        public static int ln_tracecheck_ic_close = 2131231122;
        public static int ln_tracecheck_ic_copy = 2131231123;
        public static int ln_tracecheck_ic_delete = 2131231124;
        public static int ln_tracecheck_window_background = 2131231125;

        private drawable() {}
    }

    public static final class id {
        public static int ln_tracecheck_detail_content = 2131297080;
        public static int ln_tracecheck_detail_scrollview = 2131297081;
        public static int ln_tracecheck_detail_title = 2131297082;
        public static int ln_tracecheck_header_container = 2131297083;
        public static int ln_tracecheck_iv_close_detail = 2131297084;
        public static int ln_tracecheck_ll_clear = 2131297085;
        public static int ln_tracecheck_ll_close = 2131297086;
        public static int ln_tracecheck_ll_copy = 2131297087;
        public static int ln_tracecheck_lv = 2131297088;
        public static int ln_tracecheck_tab_layout = 2131297089;
        public static int ln_tracecheck_tv_info = 2131297090;

        private id() {}
    }

    public static final class layout {
        public static int ln_tracecheck_activity_result = 2131493086;
        public static int ln_tracecheck_layout_desc = 2131493087;
        public static int ln_tracecheck_layout_header = 2131493088;
        public static int ln_tracecheck_layout_list_item = 2131493089;

        private layout() {}
    }

    public static final class string {
        public static int ln_tracecheck_string_clear = 2131755461;
        public static int ln_tracecheck_string_close = 2131755462;
        public static int ln_tracecheck_string_copy = 2131755463;
        public static int ln_tracecheck_string_copy_to_clipboard = 2131755464;
        public static int ln_tracecheck_string_select_one_log_please = 2131755465;
        public static int ln_trackcheck_string_floatball_text = 2131755466;
        public static int ln_trackcheck_string_log_desc = 2131755467;
        public static int ln_trackcheck_string_log_detail = 2131755468;
        public static int ln_trackcheck_string_log_method = 2131755469;
        public static int ln_trackcheck_string_log_time = 2131755470;
        public static int ln_trackcheck_string_log_type = 2131755471;
        public static int ln_trackcheck_string_sdk_interface = 2131755472;
        public static int ln_trackcheck_string_sdk_method = 2131755473;
        public static int ln_trackcheck_string_trace_event_for_af = 2131755474;
        public static int ln_trackcheck_string_trace_event_for_stat_sdk = 2131755475;
        public static int ln_trackcheck_string_trace_event_for_unknown_type = 2131755476;

        private string() {}
    }
}
