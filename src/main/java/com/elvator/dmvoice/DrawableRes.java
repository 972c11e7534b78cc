/*
 * Keeps a fixed table of named int constants that other code can refer to by name instead of
 * writing the raw number. There are no methods and no mutable state, so there is no call order to
 * respect and nothing shared beyond the constants themselves. Each field is a compile-time
 * constant, so javac copies its value into every class that reads it, and a changed number here
 * reaches those classes only when they are recompiled. Values rise strictly down the class from
 * 2131165184 to 2131165371. They are all distinct and all below the lowest IdRes value,
 * 2131230724.
 */
package com.elvator.dmvoice;

/**
 * Declared final, so it cannot be extended. With no constructor written, Java supplies a public
 * no-argument one, but an instance would hold nothing because every field is static. Callers read
 * the fields through the class name; for example, DrawableRes.icon yields 2131165328.
 */
public final class DrawableRes {
    /**
     * This is the smallest value in the table. From here the numbers climb by exactly one per
     * field through chatto_bg_pressed, so 2131165184 plus 102 gives 2131165286 for that field; the
     * same steady step does not carry on past it.
     */
    public static final int abc_ab_share_pack_mtrl_alpha = 2131165184;
    /**
     * Every value is a distinct constant expression, so several of these fields can appear as case
     * labels in one switch statement. If two fields ever shared a value, such a switch would stop
     * compiling with a duplicate case label error.
     */
    public static final int abc_action_bar_item_background_material = 2131165185;
    public static final int abc_btn_borderless_material = 2131165186;
    public static final int abc_btn_check_material = 2131165187;
    /**
     * The digits at the end of a name say nothing about its value: this field is 2131165188 and
     * the one ending in 015 is 2131165189, a difference of one.
     */
    public static final int abc_btn_check_to_on_mtrl_000 = 2131165188;
    public static final int abc_btn_check_to_on_mtrl_015 = 2131165189;
    public static final int abc_btn_colored_material = 2131165190;
    public static final int abc_btn_default_mtrl_shape = 2131165191;
    public static final int abc_btn_radio_material = 2131165192;
    public static final int abc_btn_radio_to_on_mtrl_000 = 2131165193;
    public static final int abc_btn_radio_to_on_mtrl_015 = 2131165194;
    /**
     * Likewise, the digits 00001 and 00012 in these two names sit beside values 2131165195 and
     * 2131165196, so parsing digits out of a name does not give its constant.
     */
    public static final int abc_btn_switch_to_on_mtrl_00001 = 2131165195;
    public static final int abc_btn_switch_to_on_mtrl_00012 = 2131165196;
    public static final int abc_cab_background_internal_bg = 2131165197;
    public static final int abc_cab_background_top_material = 2131165198;
    public static final int abc_cab_background_top_mtrl_alpha = 2131165199;
    public static final int abc_control_background_material = 2131165200;
    public static final int abc_dialog_material_background = 2131165201;
    public static final int abc_edit_text_material = 2131165202;
    public static final int abc_ic_ab_back_material = 2131165203;
    public static final int abc_ic_arrow_drop_right_black_24dp = 2131165204;
    public static final int abc_ic_clear_material = 2131165205;
    public static final int abc_ic_commit_search_api_mtrl_alpha = 2131165206;
    public static final int abc_ic_go_search_api_material = 2131165207;
    public static final int abc_ic_menu_copy_mtrl_am_alpha = 2131165208;
    public static final int abc_ic_menu_cut_mtrl_alpha = 2131165209;
    public static final int abc_ic_menu_overflow_material = 2131165210;
    public static final int abc_ic_menu_paste_mtrl_am_alpha = 2131165211;
    public static final int abc_ic_menu_selectall_mtrl_alpha = 2131165212;
    public static final int abc_ic_menu_share_mtrl_alpha = 2131165213;
    public static final int abc_ic_search_api_material = 2131165214;
    public static final int abc_ic_star_black_16dp = 2131165215;
    public static final int abc_ic_star_black_36dp = 2131165216;
    public static final int abc_ic_star_black_48dp = 2131165217;
    public static final int abc_ic_star_half_black_16dp = 2131165218;
    public static final int abc_ic_star_half_black_36dp = 2131165219;
    public static final int abc_ic_star_half_black_48dp = 2131165220;
    public static final int abc_ic_voice_search_api_material = 2131165221;
    public static final int abc_item_background_holo_dark = 2131165222;
    public static final int abc_item_background_holo_light = 2131165223;
    public static final int abc_list_divider_material = 2131165224;
    public static final int abc_list_divider_mtrl_alpha = 2131165225;
    public static final int abc_list_focused_holo = 2131165226;
    public static final int abc_list_longpressed_holo = 2131165227;
    public static final int abc_list_pressed_holo_dark = 2131165228;
    public static final int abc_list_pressed_holo_light = 2131165229;
    public static final int abc_list_selector_background_transition_holo_dark = 2131165230;
    public static final int abc_list_selector_background_transition_holo_light = 2131165231;
    public static final int abc_list_selector_disabled_holo_dark = 2131165232;
    public static final int abc_list_selector_disabled_holo_light = 2131165233;
    public static final int abc_list_selector_holo_dark = 2131165234;
    public static final int abc_list_selector_holo_light = 2131165235;
    public static final int abc_menu_hardkey_panel_mtrl_mult = 2131165236;
    public static final int abc_popup_background_mtrl_mult = 2131165237;
    public static final int abc_ratingbar_indicator_material = 2131165238;
    public static final int abc_ratingbar_material = 2131165239;
    public static final int abc_ratingbar_small_material = 2131165240;
    public static final int abc_scrubber_control_off_mtrl_alpha = 2131165241;
    public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131165242;
    public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131165243;
    public static final int abc_scrubber_primary_mtrl_alpha = 2131165244;
    public static final int abc_scrubber_track_mtrl_alpha = 2131165245;
    public static final int abc_seekbar_thumb_material = 2131165246;
    public static final int abc_seekbar_tick_mark_material = 2131165247;
    public static final int abc_seekbar_track_material = 2131165248;
    public static final int abc_spinner_mtrl_am_alpha = 2131165249;
    public static final int abc_spinner_textfield_background_material = 2131165250;
    public static final int abc_switch_thumb_material = 2131165251;
    public static final int abc_switch_track_mtrl_alpha = 2131165252;
    public static final int abc_tab_indicator_material = 2131165253;
    public static final int abc_tab_indicator_mtrl_alpha = 2131165254;
    public static final int abc_text_cursor_material = 2131165255;
    public static final int abc_text_select_handle_left_mtrl_dark = 2131165256;
    public static final int abc_text_select_handle_left_mtrl_light = 2131165257;
    public static final int abc_text_select_handle_middle_mtrl_dark = 2131165258;
    public static final int abc_text_select_handle_middle_mtrl_light = 2131165259;
    public static final int abc_text_select_handle_right_mtrl_dark = 2131165260;
    public static final int abc_text_select_handle_right_mtrl_light = 2131165261;
    public static final int abc_textfield_activated_mtrl_alpha = 2131165262;
    public static final int abc_textfield_default_mtrl_alpha = 2131165263;
    public static final int abc_textfield_search_activated_mtrl_alpha = 2131165264;
    public static final int abc_textfield_search_default_mtrl_alpha = 2131165265;
    public static final int abc_textfield_search_material = 2131165266;
    public static final int abc_vector_test = 2131165267;
    public static final int ai = 2131165268;
    public static final int bg_chat = 2131165269;
    public static final int bg_unread_badge = 2131165270;
    public static final int bottom_bar = 2131165271;
    public static final int btn_1 = 2131165272;
    public static final int btn_2 = 2131165273;
    /**
     * The name btn_left also exists in IdRes with the different value 2131230774, while this one
     * is 2131165274. A class that static-imports both classes on demand and writes btn_left
     * unqualified fails to compile on the ambiguous reference, so the class prefix decides which
     * number is meant. btn_right and icon share names across both tables in the same way.
     */
    public static final int btn_left = 2131165274;
    public static final int btn_right = 2131165275;
    public static final int btnbackground = 2131165276;
    public static final int chat_bg_default = 2131165277;
    public static final int chat_from_msg = 2131165278;
    public static final int chat_send_btn = 2131165279;
    public static final int chat_send_msg = 2131165280;
    public static final int chatfrom_bg_focused = 2131165281;
    public static final int chatfrom_bg_normal = 2131165282;
    public static final int chatfrom_bg_pressed = 2131165283;
    public static final int chatto_bg_focused = 2131165284;
    public static final int chatto_bg_normal = 2131165285;
    public static final int chatto_bg_pressed = 2131165286;
    /**
     * The one-per-line step breaks here: the field above is 2131165286 and this one is 2131165288.
     * So chatto_bg_pressed + 1, which is 2131165287, equals no field in this class, and arithmetic
     * between neighbouring constants cannot be relied on.
     */
    public static final int close_normal = 2131165288;
    public static final int close_press = 2131165289;
    public static final int close_selector = 2131165290;
    public static final int common_full_open_on_phone = 2131165291;
    /**
     * The fields from here through the next seventeen lines are consecutive, 2131165292 to
     * 2131165309. Within this block alone, a field's value is 2131165292 plus its position
     * counting from zero; for example, the last one, at position 17, is 2131165309.
     */
    public static final int common_google_signin_btn_icon_dark = 2131165292;
    public static final int common_google_signin_btn_icon_dark_focused = 2131165293;
    public static final int common_google_signin_btn_icon_dark_normal = 2131165294;
    public static final int common_google_signin_btn_icon_dark_normal_background = 2131165295;
    public static final int common_google_signin_btn_icon_disabled = 2131165296;
    public static final int common_google_signin_btn_icon_light = 2131165297;
    public static final int common_google_signin_btn_icon_light_focused = 2131165298;
    public static final int common_google_signin_btn_icon_light_normal = 2131165299;
    public static final int common_google_signin_btn_icon_light_normal_background = 2131165300;
    public static final int common_google_signin_btn_text_dark = 2131165301;
    public static final int common_google_signin_btn_text_dark_focused = 2131165302;
    public static final int common_google_signin_btn_text_dark_normal = 2131165303;
    public static final int common_google_signin_btn_text_dark_normal_background = 2131165304;
    public static final int common_google_signin_btn_text_disabled = 2131165305;
    public static final int common_google_signin_btn_text_light = 2131165306;
    public static final int common_google_signin_btn_text_light_focused = 2131165307;
    public static final int common_google_signin_btn_text_light_normal = 2131165308;
    public static final int common_google_signin_btn_text_light_normal_background = 2131165309;
    public static final int common_guide_bulb = 2131165310;
    public static final int dialog_bg = 2131165311;
    /**
     * Another break, with 2131165311 above and 2131165313 here. The other points where the step
     * exceeds one are close_normal, ic_launcher, msgbox_rec and shape_view, each also a jump of
     * two.
     */
    public static final int fling_left = 2131165313;
    /**
     * This name differs from fling_left only by its trailing underscore, yet its value is
     * 2131165314 against 2131165313. A slip of that one character still compiles and silently
     * yields the neighbouring number.
     */
    public static final int fling_left_ = 2131165314;
    public static final int fling_left_pressed = 2131165315;
    public static final int fling_right = 2131165316;
    public static final int fling_right_pressed = 2131165317;
    public static final int focused_application_background = 2131165318;
    public static final int googleg_disabled_color_18 = 2131165319;
    public static final int googleg_standard_color_18 = 2131165320;
    public static final int grid_selector = 2131165321;
    public static final int ic_launcher = 2131165323;
    public static final int ic_launcher_folder = 2131165324;
    public static final int ic_menu_help = 2131165325;
    public static final int ic_mp_song_playback = 2131165326;
    public static final int ic_star = 2131165327;
    /**
     * icon is 2131165328 here but 2131230832 in IdRes. The two can never match by value at run
     * time, because the ranges of the two classes do not overlap, but in source only the qualifier
     * tells them apart.
     */
    public static final int icon = 2131165328;
    public static final int icon_book = 2131165329;
    public static final int icon_mblue = 2131165330;
    public static final int icon_mblue2 = 2131165331;
    public static final int icon_more = 2131165332;
    public static final int icon_voice = 2131165333;
    public static final int img_search = 2131165334;
    public static final int ind_unread = 2131165335;
    public static final int item_focused_background = 2131165336;
    public static final int login_edit_normal = 2131165337;
    public static final int msgbox_rec = 2131165339;
    public static final int msgbox_send = 2131165340;
    public static final int multi_selected = 2131165341;
    public static final int notification_action_background = 2131165342;
    public static final int notification_bg = 2131165343;
    public static final int notification_bg_low = 2131165344;
    public static final int notification_bg_low_normal = 2131165345;
    public static final int notification_bg_low_pressed = 2131165346;
    public static final int notification_bg_normal = 2131165347;
    public static final int notification_bg_normal_pressed = 2131165348;
    public static final int notification_icon_background = 2131165349;
    public static final int notification_template_icon_bg = 2131165350;
    public static final int notification_template_icon_low_bg = 2131165351;
    public static final int notification_tile_bg = 2131165352;
    public static final int notify_panel_notification_icon_bg = 2131165353;
    public static final int progressbar_mini = 2131165354;
    public static final int quickcontact_slider_presence_active = 2131165355;
    public static final int round_corner = 2131165356;
    public static final int selector_list_item = 2131165357;
    public static final int shape_view = 2131165359;
    public static final int shapebuttonblue = 2131165360;
    public static final int stat_notify_alarm = 2131165361;
    public static final int timg = 2131165362;
    public static final int title_bar = 2131165363;
    public static final int tooltip_frame_dark = 2131165364;
    public static final int tooltip_frame_light = 2131165365;
    public static final int voice_empty = 2131165366;
    public static final int voice_full = 2131165367;
    public static final int voice_icon = 2131165368;
    public static final int voice_rcd_btn_nor = 2131165369;
    public static final int voice_rcd_btn_pressed = 2131165370;
    /**
     * This is the largest value. The table spans the 188 integers from 2131165184 to 2131165371
     * but defines 183 fields, the five unused numbers being the gaps noted above, so iterating
     * over the numeric range visits numbers that name no field.
     */
    public static final int waiting = 2131165371;
}
