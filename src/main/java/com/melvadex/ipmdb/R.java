package com.melvadex.ipmdb;

public final class R {
    public static final class attr {
    }
    public static final class color {
        public static final int orange=0x7f060000;
        public static final int white=0x7f060001;
    }
    public static final class dimen {
        public static final int padding_large=0x7f040002;
        public static final int padding_medium=0x7f040001;
        public static final int padding_small=0x7f040000;
    }
    public static final class drawable {
        public static final int back=0x7f020000;
        public static final int boxborder=0x7f020001;
        public static final int chart_1=0x7f020002;
        public static final int chart_10=0x7f020003;
        public static final int chart_10_grey=0x7f020004;
        public static final int chart_11=0x7f020005;
        public static final int chart_11_grey=0x7f020006;
        public static final int chart_12=0x7f020007;
        public static final int chart_12_grey=0x7f020008;
        public static final int chart_13=0x7f020009;
        public static final int chart_13_grey=0x7f02000a;
        public static final int chart_14=0x7f02000b;
        public static final int chart_14_grey=0x7f02000c;
        public static final int chart_15=0x7f02000d;
        public static final int chart_15_grey=0x7f02000e;
        public static final int chart_16=0x7f02000f;
        public static final int chart_16_grey=0x7f020010;
        public static final int chart_17=0x7f020011;
        public static final int chart_17_grey=0x7f020012;
        public static final int chart_18=0x7f020013;
        public static final int chart_18_grey=0x7f020014;
        public static final int chart_19=0x7f020015;
        public static final int chart_19_grey=0x7f020016;
        public static final int chart_1_grey=0x7f020017;
        public static final int chart_2=0x7f020018;
        public static final int chart_20=0x7f020019;
        public static final int chart_20_grey=0x7f02001a;
        public static final int chart_21=0x7f02001b;
        public static final int chart_21_grey=0x7f02001c;
        public static final int chart_22=0x7f02001d;
        public static final int chart_22_grey=0x7f02001e;
        public static final int chart_23=0x7f02001f;
        public static final int chart_23_grey=0x7f020020;
        public static final int chart_24=0x7f020021;
        public static final int chart_24_grey=0x7f020022;
        public static final int chart_25=0x7f020023;
        public static final int chart_25_grey=0x7f020024;
        public static final int chart_26=0x7f020025;
        public static final int chart_26_grey=0x7f020026;
        public static final int chart_27=0x7f020027;
        public static final int chart_27_grey=0x7f020028;
        public static final int chart_2_grey=0x7f020029;
        public static final int chart_3=0x7f02002a;
        public static final int chart_3_grey=0x7f02002b;
        public static final int chart_4=0x7f02002c;
        public static final int chart_4_grey=0x7f02002d;
        public static final int chart_5=0x7f02002e;
        public static final int chart_5_grey=0x7f02002f;
        public static final int chart_6=0x7f020030;
        public static final int chart_6_grey=0x7f020031;
        public static final int chart_7=0x7f020032;
        public static final int chart_7_grey=0x7f020033;
        public static final int chart_8=0x7f020034;
        public static final int chart_8_grey=0x7f020035;
        public static final int chart_9=0x7f020036;
        public static final int chart_9_grey=0x7f020037;
        public static final int charts_off=0x7f020038;
        public static final int charts_on=0x7f020039;
        public static final int dbimage=0x7f02003a;
        public static final int del_sync_ic=0x7f02003b;
        public static final int del_sync_ic_gray=0x7f02003c;
        public static final int drillup=0x7f02003d;
        public static final int export_off=0x7f02003e;
        public static final int export_on=0x7f02003f;
        public static final int foucus=0x7f020040;
        public static final int gbs_logo=0x7f020041;
        public static final int home_header=0x7f020042;
        public static final int home_img=0x7f020043;
        public static final int homeabout=0x7f020044;
        public static final int homefavourite=0x7f020045;
        public static final int homegbs=0x7f020046;
        public static final int homehelp=0x7f020047;
        public static final int homesetting=0x7f020048;
        public static final int ic_action_search=0x7f020049;
        public static final int ic_launcher=0x7f02004a;
        public static final int jpeg2=0x7f02004b;
        public static final int jpeg4=0x7f02004c;
        public static final int listitemfocus=0x7f02004d;
        public static final int notes_db=0x7f02004e;
        public static final int pdf2=0x7f02004f;
        public static final int pdf4=0x7f020050;
        public static final int png2=0x7f020051;
        public static final int png4=0x7f020052;
        public static final int search_header=0x7f020053;
        public static final int search_header_gray=0x7f020054;
        public static final int searchcancel=0x7f020055;
        public static final int splashicon=0x7f020056;
        public static final int splashicon_land=0x7f020057;
    }
    public static final class id {
        public static final int app_home_title=0x7f090002;
        public static final int btn_back=0x7f090004;
        public static final int btn_chart=0x7f09000d;
        public static final int btn_chartdrillback=0x7f09000b;
        public static final int btn_exp_jpeg=0x7f090007;
        public static final int btn_exp_pdf=0x7f090009;
        public static final int btn_exp_png=0x7f090008;
        public static final int btn_export=0x7f09000e;
        public static final int btn_export_dsb=0x7f090011;
        public static final int btn_home=0x7f090001;
        public static final int chart_webview=0x7f09000a;
        public static final int chart_webview_export=0x7f090005;
        public static final int chartsarea=0x7f090012;
        public static final int countClose=0x7f09001d;
        public static final int countOpen=0x7f09001b;
        public static final int countnum=0x7f09001c;
        public static final int ctypepgwebview=0x7f09000f;
        public static final int dsbCountLinLay=0x7f09001a;
        public static final int dwnprogressimg=0x7f090018;
        public static final int edit_bx_password=0x7f09002d;
        public static final int edit_bx_servername=0x7f09002b;
        public static final int edit_bx_username=0x7f09002c;
        public static final int fav_list_row=0x7f090015;
        public static final int fav_listview=0x7f090024;
        public static final int fav_sync_btn=0x7f090025;
        public static final int grid_item_image=0x7f090028;
        public static final int grid_item_label=0x7f090029;
        public static final int gridlinerlayout=0x7f090027;
        public static final int gridview=0x7f09002a;
        public static final int header=0x7f090000;
        public static final int helpwebview=0x7f090003;
        public static final int home_footer=0x7f09000c;
        public static final int http_checkbox=0x7f09002e;
        public static final int image_search=0x7f090020;
        public static final int image_sync=0x7f090016;
        public static final int linearLayout1=0x7f090019;
        public static final int linearLayout2=0x7f09001e;
        public static final int menu_settings=0x7f090030;
        public static final int notesImage=0x7f090014;
        public static final int search_cancel=0x7f090023;
        public static final int setting_save_btn=0x7f09002f;
        public static final int settings_back=0x7f09001f;
        public static final int srch=0x7f090022;
        public static final int srch_layout=0x7f090021;
        public static final int syncText=0x7f090017;
        public static final int sync_time_txt=0x7f090026;
        public static final int tableRow2=0x7f090006;
        public static final int weblayout=0x7f090010;
        public static final int widg_table_outer=0x7f090013;
    }
    public static final class layout {
        public static final int aboutscreen=0x7f030000;
        public static final int chartexport=0x7f030001;
        public static final int dashboardchart=0x7f030002;
        public static final int dashboardcharttype=0x7f030003;
        public static final int dashboardwidget_new=0x7f030004;
        public static final int dsblistrow=0x7f030005;
        public static final int favlistrow=0x7f030006;
        public static final int favoritelists=0x7f030007;
        public static final int griditem=0x7f030008;
        public static final int main=0x7f030009;
        public static final int settings=0x7f03000a;
        public static final int splash=0x7f03000b;
    }
    public static final class menu {
        public static final int activity_main=0x7f080000;
    }
    public static final class string {
        public static final int app_name=0x7f050000;
        public static final int app_version=0x7f050003;
        public static final int chart_pg_title=0x7f050008;
        public static final int chtype_pg_title=0x7f050009;
        public static final int dsb_pg_title=0x7f050007;
        public static final int export_pg_title=0x7f05000a;
        public static final int fav_pg_title=0x7f050006;
        public static final int griditemimage=0x7f05000b;
        public static final int intro_content=0x7f050004;
        public static final int menu_settings=0x7f050001;
        public static final int setting_pg_title=0x7f050005;
        public static final int title_activity_main=0x7f050002;
    }
    public static final class style {
        public static final int AppTheme=0x7f07001b;
        public static final int app_heading=0x7f070005;
        public static final int chart_img_row=0x7f070012;
        public static final int chart_title_row=0x7f070010;
        public static final int chart_type_imgview=0x7f070013;
        public static final int chart_type_title=0x7f070011;
        public static final int datadwnprogresscircle=0x7f07001a;
        public static final int exportButtonsForNormal=0x7f070019;
        public static final int fav_row=0x7f07000b;
        public static final int footer_common_btn=0x7f070017;
        public static final int footer_menu_btn=0x7f070016;
        public static final int footer_menubar=0x7f070014;
        public static final int headder_menu=0x7f070000;
        public static final int home_center_logo=0x7f070004;
        public static final int imageSync=0x7f07000e;
        public static final int intro_content=0x7f070003;
        public static final int list_bottom_textview=0x7f07000d;
        public static final int list_textview=0x7f07000c;
        public static final int page_title=0x7f070006;
        public static final int radiobtns_fornormal=0x7f070018;
        public static final int setting_checkbx=0x7f070008;
        public static final int setting_editbx=0x7f070009;
        public static final int setting_txtbx=0x7f070007;
        public static final int sync_text=0x7f070015;
        public static final int temp_editbx=0x7f07000a;
        public static final int top_header_left=0x7f070001;
        public static final int top_header_right=0x7f070002;
        public static final int web_outer_lay=0x7f07000f;
    }
}
