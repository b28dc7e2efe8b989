package com.pelvivio.common;

public final class R {
    public static final class color {
        public static final int background=0x7f060006;
        public static final int black=0x7f060001;
        public static final int blue=0x7f060003;
        public static final int bubble_dark_background=0x7f060005;
        public static final int msg=0x7f060004;
        public static final int red=0x7f060002;
        public static final int white=0x7f060000;
    }
    public static final class drawable {
        public static final int delete=0x7f020045;
        public static final int ic_launcher=0x7f020049;
        public static final int update=0x7f020138;
    }
    public static final class id {
        public static final int tv_loadingmsg=0x7f0b0012;
    }
    public static final class layout {
        public static final int custom_progress_dialog=0x7f030003;
        public static final int main=0x7f030024;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f080000;
        public static final int AppTheme=0x7f080001;
        public static final int CustomDialog=0x7f080002;
        public static final int CustomProgressDialog=0x7f080003;
    }
    public static final class string {
        public static final int app_name=0x7f070000;
    }
}
