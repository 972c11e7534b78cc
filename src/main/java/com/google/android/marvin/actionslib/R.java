package com.google.android.marvin.actionslib;

public final class R {
    private R() {
    }

    public static final class string {
        public static final int letter_key = 2131625673;
        public static final int menu_key = 2131625832;
        public static final int modifier_key = 2131625891;
        public static final int search_key = 2131627051;
        public static final int am = 2131624120;
        public static final int bars = 2131624336;
        public static final int bluetooth = 2131624357;
        public static final int charging = 2131624461;
        public static final int gps = 2131625322;
        public static final int midnight = 2131625862;
        public static final int no_data_network = 2131626003;
        public static final int noon = 2131626047;
        public static final int pm = 2131626451;
        public static final int wifi = 2131628178;

        public static final int mobile_data_network = 2131625886;
        public static final int threeg_data_network = 2131627784;
        public static final int edge_data_network = 2131624947;

        public static final int earcon_tick = 2131624944;
        public static final int earcon_tock = 2131624945;
        public static final int preferences_label = 2131626661;

        private string() {
        }
    }
}
