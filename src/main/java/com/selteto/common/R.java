package com.selteto.common;

public final class R {
    private R() {
    }

    public static final class style {
        public static final int common_dialog = 2131952754;
        private style() {
        }
    }
    public static final class string {
        public static final int common_cancel = 2131886324;
        public static final int common_net_data_empty = 2131886340;
        public static final int common_net_dis = 2131886341;
        public static final int common_net_err = 2131886342;
        public static final int common_net_timeout = 2131886343;
        public static final int common_open = 2131886344;
        public static final int zhuzisdk_common_crash_toast = 2131886845;
        private string() {
        }
    }
}
