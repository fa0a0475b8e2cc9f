package com.evnetix.br;

public final class R {
    public static final class attr {
    }
    public static final class dimen {
        public static final int cl_hsvHeight = 0x7f040000;

        public static final int cl_hsvWidth = 0x7f040001;

        public static final int cl_hueWidth = 0x7f040002;

        public static final int cl_spacer = 0x7f040003;
    }
    public static final class drawable {
        public static final int blesk = 0x7f020000;

        public static final int btn_cancel = 0x7f020001;

        public static final int btn_col = 0x7f020002;

        public static final int btn_exit = 0x7f020003;

        public static final int btn_menu = 0x7f020004;

        public static final int btn_new = 0x7f020005;

        public static final int btn_opensave = 0x7f020006;

        public static final int btn_pick = 0x7f020007;

        public static final int btn_rate = 0x7f020008;

        public static final int btn_save = 0x7f020009;

        public static final int btn_spen = 0x7f02000a;

        public static final int btn_zoom = 0x7f02000b;

        public static final int cl_arrow_down = 0x7f02000c;

        public static final int cl_arrow_right = 0x7f02000d;

        public static final int cl_cursor = 0x7f02000e;

        public static final int cl_hue = 0x7f02000f;

        public static final int cl_target = 0x7f020010;

        public static final int ic_launcher = 0x7f020011;

        public static final int image_delete = 0x7f020012;

        public static final int image_edit = 0x7f020013;

        public static final int image_open = 0x7f020014;

        public static final int image_send = 0x7f020015;

        public static final int mn_fill = 0x7f020016;

        public static final int mn_grad = 0x7f020017;

        public static final int mn_pen = 0x7f020018;

        public static final int mns_fill = 0x7f020019;

        public static final int mns_grad = 0x7f02001a;

        public static final int mns_pen = 0x7f02001b;

        public static final int mns_shine = 0x7f02001c;

        public static final int open_image = 0x7f02001d;

        public static final int rate_bg = 0x7f02001e;
    }
    public static final class id {
        public static final int ImageView01 = 0x7f06002f;

        public static final int ImageView02 = 0x7f06002e;

        public static final int ImageView03 = 0x7f06002d;

        public static final int ImageView04 = 0x7f06002c;

        public static final int bottomToolbar = 0x7f06000b;

        public static final int btn_cancel = 0x7f060016;

        public static final int btn_col1 = 0x7f060017;

        public static final int btn_col10 = 0x7f060023;

        public static final int btn_col11 = 0x7f060024;

        public static final int btn_col12 = 0x7f060025;

        public static final int btn_col13 = 0x7f060026;

        public static final int btn_col14 = 0x7f060027;

        public static final int btn_col15 = 0x7f060028;

        public static final int btn_col16 = 0x7f060029;

        public static final int btn_col17 = 0x7f06002a;

        public static final int btn_col18 = 0x7f06002b;

        public static final int btn_col2 = 0x7f06001b;

        public static final int btn_col3 = 0x7f06001c;

        public static final int btn_col4 = 0x7f06001d;

        public static final int btn_col5 = 0x7f06001e;

        public static final int btn_col6 = 0x7f06001f;

        public static final int btn_col7 = 0x7f060020;

        public static final int btn_col8 = 0x7f060021;

        public static final int btn_col9 = 0x7f060022;

        public static final int btn_finger = 0x7f060019;

        public static final int btn_later = 0x7f060032;

        public static final int btn_menu = 0x7f060014;

        public static final int btn_never = 0x7f060033;

        public static final int btn_pick = 0x7f060018;

        public static final int btn_rate = 0x7f060031;

        public static final int btn_zoom = 0x7f060015;

        public static final int cl_cursor = 0x7f060004;

        public static final int cl_dialogView = 0x7f060000;

        public static final int cl_state = 0x7f060006;

        public static final int cl_target = 0x7f060005;

        public static final int cl_viewContainer = 0x7f060001;

        public static final int cl_viewHue = 0x7f060003;

        public static final int cl_viewSatBri = 0x7f060002;

        public static final int cl_warnaBaru = 0x7f060008;

        public static final int cl_warnaLama = 0x7f060007;

        public static final int colorRL = 0x7f06000d;

        public static final int colorToolbar = 0x7f06000c;

        public static final int colorView = 0x7f06000e;

        public static final int imageLayout = 0x7f06000a;

        public static final int imageView1 = 0x7f060030;

        public static final int imgShow = 0x7f060034;

        public static final int mainRL = 0x7f060009;

        public static final int pictRL = 0x7f06000f;

        public static final int pictView = 0x7f060010;

        public static final int savepictRL = 0x7f060011;

        public static final int savepictView = 0x7f060012;

        public static final int scrollView1 = 0x7f06001a;

        public static final int topToolbar = 0x7f060013;
    }
    public static final class layout {
        public static final int colordiag = 0x7f030000;

        public static final int main = 0x7f030001;

        public static final int rate = 0x7f030002;

        public static final int show = 0x7f030003;
    }
    public static final class string {
        public static final int app_name = 0x7f050001;

        public static final int menu_title = 0x7f050002;

        public static final int select_image = 0x7f050003;

        public static final int open_saved = 0x7f050004;

        public static final int rate_app = 0x7f050006;

        public static final int rate_link = 0x7f050000;

        public static final int save_image = 0x7f050005;

        public static final int str_later = 0x7f050011;

        public static final int exit = 0x7f050007;

        public static final int yes = 0x7f05000a;

        public static final int no = 0x7f05000b;

        public static final int exit_ask = 0x7f05000c;

        public static final int error_save_str = 0x7f05000d;

        public static final int rate_ask = 0x7f05000e;

        public static final int rate_str = 0x7f05000f;

        public static final int not_ask_str = 0x7f050010;

        public static final int open_image = 0x7f050013;

        public static final int edit_image = 0x7f050014;

        public static final int low_memory_str = 0x7f050012;

        public static final int send_image = 0x7f050015;

        public static final int delete_image = 0x7f050016;

        public static final int menu_fill = 0x7f050017;

        public static final int menu_grad = 0x7f050018;

        public static final int menu_pen = 0x7f050019;

        public static final int menu_shine = 0x7f05001a;

        public static final int bonus_text = 0x7f05001b;

        public static final int bonus_rate = 0x7f05001c;

        public static final int bonus_later = 0x7f05001d;

        public static final int save_image_ask = 0x7f050008;

        public static final int delete_image_ask = 0x7f050009;
    }
}
