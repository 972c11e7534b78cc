/*
 * Keeps a second fixed table of named int constants, kept apart from DrawableRes, whose values
 * rise strictly down the class from 2131230724 to 2131231124 and are all distinct. As in that
 * table, there are no methods and no state. Every field is a compile-time constant that javac
 * copies into each class reading it, so a changed number takes effect elsewhere only after those
 * classes are recompiled. The lowest value here is above 2131165371, the highest drawable value,
 * so a number from one table never equals one from the other, even for fields that share a name.
 */
package com.elvator.dmvoice;

/**
 * Final and static-only like DrawableRes: it cannot be extended, and an instance made through the
 * default public constructor would carry no data.
 */
public final class IdRes {
    /**
     * The table starts at 2131230724, and this field and RelativeLayout1 are consecutive. The next
     * field, action0, jumps to 2131230729, so the step between neighbours varies and offsets from
     * one constant do not reliably reach another.
     */
    public static final int RelativeLayout = 2131230724;
    public static final int RelativeLayout1 = 2131230725;
    /**
     * From here through alertTitle the values are consecutive, running from 2131230729 up to
     * 2131230756, which is 27 more than this first one.
     */
    public static final int action0 = 2131230729;
    public static final int action_bar = 2131230730;
    public static final int action_bar_activity_content = 2131230731;
    public static final int action_bar_container = 2131230732;
    public static final int action_bar_root = 2131230733;
    public static final int action_bar_spinner = 2131230734;
    public static final int action_bar_subtitle = 2131230735;
    public static final int action_bar_title = 2131230736;
    public static final int action_change_appname = 2131230737;
    public static final int action_clear = 2131230738;
    public static final int action_container = 2131230739;
    public static final int action_context_bar = 2131230740;
    public static final int action_divider = 2131230741;
    public static final int action_image = 2131230742;
    public static final int action_ise_speaking = 2131230743;
    public static final int action_layout = 2131230744;
    public static final int action_menu_divider = 2131230745;
    public static final int action_menu_presenter = 2131230746;
    public static final int action_mode_bar = 2131230747;
    public static final int action_mode_bar_stub = 2131230748;
    public static final int action_mode_close_button = 2131230749;
    public static final int action_text = 2131230750;
    public static final int actions = 2131230751;
    public static final int activity_chooser_view_content = 2131230752;
    public static final int add = 2131230753;
    public static final int adjust_height = 2131230754;
    public static final int adjust_width = 2131230755;
    public static final int alertTitle = 2131230756;
    /**
     * The run breaks again: alertTitle is 2131230756 and this is 2131230761, a jump of five.
     */
    public static final int app_image = 2131230761;
    public static final int async = 2131230762;
    public static final int auto = 2131230763;
    public static final int blocking = 2131230765;
    public static final int bt_agree = 2131230768;
    public static final int bt_disagree = 2131230769;
    public static final int btn1 = 2131230772;
    public static final int btn2 = 2131230773;
    /**
     * btn_left and btn_right carry 2131230774 and 2131230775 here but 2131165274 and 2131165275 in
     * DrawableRes, so the class qualifier, not the field name, picks the number. Static-importing
     * both classes on demand and using the bare name is a compile-time ambiguity.
     */
    public static final int btn_left = 2131230774;
    public static final int btn_right = 2131230775;
    public static final int buttonPanel = 2131230776;
    public static final int cancel_action = 2131230777;
    public static final int capture_textview = 2131230778;
    public static final int center = 2131230779;
    public static final int centerImage = 2131230780;
    public static final int chat_from_content = 2131230784;
    public static final int chat_from_moreresult_text = 2131230785;
    public static final int chat_send_content = 2131230786;
    public static final int checkbox = 2131230787;
    public static final int chronometer = 2131230788;
    public static final int content = 2131230792;
    public static final int contentPanel = 2131230793;
    public static final int custom = 2131230795;
    public static final int customPanel = 2131230796;
    public static final int dark = 2131230797;
    public static final int day = 2131230798;
    public static final int decor_content_parent = 2131230799;
    public static final int default_activity_button = 2131230800;
    public static final int description = 2131230801;
    public static final int displayedtext = 2131230803;
    public static final int divider = 2131230804;
    public static final int edit_query = 2131230807;
    /**
     * edit_query is 2131230807 and this is 2131230816, a gap of nine, one of several uneven steps
     * through the middle of the table.
     */
    public static final int end = 2131230816;
    public static final int end_padder = 2131230817;
    public static final int et_searchword = 2131230819;
    public static final int expand_activities_button = 2131230821;
    public static final int expanded_menu = 2131230822;
    public static final int forever = 2131230826;
    public static final int group_divider = 2131230828;
    public static final int headline = 2131230829;
    public static final int home = 2131230830;
    /**
     * icon here is 2131230832, against 2131165328 in DrawableRes. Passing one where the other is
     * expected is not caught by the compiler, because both are plain int.
     */
    public static final int icon = 2131230832;
    public static final int icon1 = 2131230833;
    public static final int icon_group = 2131230834;
    public static final int icon_only = 2131230835;
    public static final int im_stared_badge = 2131230837;
    public static final int image = 2131230838;
    public static final int imageView = 2131230839;
    public static final int info = 2131230841;
    public static final int ise_edit = 2131230843;
    public static final int italic = 2131230844;
    public static final int item = 2131230845;
    public static final int iv_list_item_icon = 2131230847;
    public static final int layout = 2131230849;
    public static final int light = 2131230851;
    public static final int line1 = 2131230853;
    public static final int line3 = 2131230854;
    public static final int linearlayout = 2131230855;
    public static final int list = 2131230856;
    public static final int listMode = 2131230857;
    public static final int list_item = 2131230858;
    public static final int ll_layout = 2131230859;
    /**
     * These three fields sharing a name prefix are consecutive, 2131230860 to 2131230862. They are
     * constants like the rest, and nothing here ties them to each other beyond their values.
     */
    public static final int markwon_drawables_scheduler = 2131230860;
    public static final int markwon_drawables_scheduler_last_text_hashcode = 2131230861;
    public static final int markwon_tables_scheduler = 2131230862;
    public static final int media_actions = 2131230863;
    public static final int message = 2131230864;
    public static final int month = 2131230866;
    public static final int multiply = 2131230867;
    public static final int name = 2131230868;
    public static final int newcontent = 2131230874;
    public static final int none = 2131230875;
    public static final int normal = 2131230876;
    public static final int notification_background = 2131230877;
    public static final int notification_main_column = 2131230878;
    public static final int notification_main_column_container = 2131230879;
    public static final int parentPanel = 2131230883;
    /**
     * preview at 2131230894 follows parentPanel at 2131230883, a step of eleven.
     */
    public static final int preview = 2131230894;
    public static final int preview_view = 2131230895;
    public static final int progress_circular = 2131230897;
    public static final int progress_horizontal = 2131230898;
    public static final int radio = 2131230902;
    public static final int right_icon = 2131230905;
    public static final int right_side = 2131230906;
    public static final int ripple_layout = 2131230907;
    public static final int screen = 2131230908;
    public static final int scrollIndicatorDown = 2131230909;
    public static final int scrollIndicatorUp = 2131230910;
    public static final int scrollView = 2131230911;
    public static final int search_badge = 2131230912;
    public static final int search_bar = 2131230913;
    public static final int search_button = 2131230914;
    public static final int search_close_btn = 2131230915;
    public static final int search_edit_frame = 2131230916;
    public static final int search_go_btn = 2131230917;
    public static final int search_mag_icon = 2131230918;
    public static final int search_plate = 2131230919;
    public static final int search_src_text = 2131230920;
    public static final int search_voice_btn = 2131230921;
    public static final int search_word = 2131230922;
    public static final int select_dialog_listview = 2131230924;
    public static final int shortcut = 2131230925;
    /**
     * The widest gap in the table lies here: shortcut above is 2131230925 and spacer is
     * 2131231064, 139 apart. So the numbers after this point do not continue the run before it.
     */
    public static final int spacer = 2131231064;
    public static final int split_action_bar = 2131231065;
    public static final int src_atop = 2131231066;
    public static final int src_in = 2131231067;
    public static final int src_over = 2131231068;
    public static final int standard = 2131231069;
    public static final int start = 2131231070;
    public static final int status_bar_latest_event_content = 2131231071;
    public static final int submenuarrow = 2131231072;
    public static final int submit_area = 2131231073;
    public static final int tab1 = 2131231074;
    public static final int tab2 = 2131231075;
    public static final int tab3 = 2131231076;
    public static final int tabMode = 2131231077;
    /**
     * table, like every field here, is a distinct constant expression, so these ids can be used
     * together as case labels in one switch over an int.
     */
    public static final int table = 2131231082;
    public static final int tag_transition_group = 2131231083;
    public static final int tag_unhandled_key_event_manager = 2131231084;
    public static final int tag_unhandled_key_listeners = 2131231085;
    public static final int text = 2131231086;
    public static final int text2 = 2131231087;
    public static final int textSpacerNoButtons = 2131231088;
    public static final int textSpacerNoTitle = 2131231089;
    public static final int textView1 = 2131231090;
    public static final int time = 2131231092;
    public static final int title = 2131231093;
    public static final int titleDividerNoCustom = 2131231094;
    public static final int title_template = 2131231095;
    public static final int topPanel = 2131231097;
    public static final int tv_app_name = 2131231099;
    public static final int tv_list_item_description = 2131231100;
    public static final int tv_list_item_description2 = 2131231101;
    public static final int tv_list_item_title = 2131231102;
    public static final int tv_privatepolicy = 2131231103;
    public static final int tv_unread_badge = 2131231104;
    public static final int uniform = 2131231105;
    public static final int up = 2131231106;
    public static final int value = 2131231108;
    public static final int video_view = 2131231109;
    public static final int webview = 2131231116;
    public static final int welcomeinfo = 2131231117;
    public static final int wide = 2131231118;
    public static final int word_input_back = 2131231121;
    public static final int word_input_enter = 2131231122;
    public static final int wrap_content = 2131231123;
    /**
     * This is the largest value, 2131231124. The table covers the 401 integers from 2131230724 up
     * to here but defines 177 fields. The top value still lies 16252523 below Integer.MAX_VALUE,
     * 2147483647, so small int offsets added to these constants do not overflow.
     */
    public static final int year = 2131231124;
}
