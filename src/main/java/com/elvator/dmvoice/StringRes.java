/*
 * Holds a fixed table of named int constants that other classes read by name; it has no methods,
 * no instance state and nothing that changes while the program runs. Each field is a compile-time
 * constant, so javac copies its number into every class that names it, and a changed value reaches
 * those classes only after they too are recompiled. The single-field lines run in character-code
 * order of their names, and each value is larger than the one on the line above. The three
 * statements at the end declare twenty more names whose values sit exactly where those names would
 * sort. No two fields in the class share a value.
 */
package com.elvator.dmvoice;

/**
 * Asks tools that report unused code not to flag the fields here; it affects only such warnings,
 * never the fields or their values. The class is final, so it cannot be subclassed. With no
 * constructor written, Java supplies a public no-argument one, so an instance can be created, but
 * it holds nothing of its own because every field is static.
 */
@SuppressWarnings("unused")
public final class StringRes {
    /**
     * TrackType_audio through TrackType_video take six consecutive values, 2131623937 to
     * 2131623942, in the order audio, metadata, subtitle, timedtext, unknown, video. A value v
     * names one of them exactly when 2131623937 <= v <= 2131623942, and TrackType_audio + 5 equals
     * TrackType_video. Only N_A, declared at the end at 2131623936, is lower.
     */
    public static final int TrackType_audio = 2131623937;

    public static final int TrackType_metadata = 2131623938;

    public static final int TrackType_subtitle = 2131623939;

    public static final int TrackType_timedtext = 2131623940;

    public static final int TrackType_unknown = 2131623941;

    public static final int TrackType_video = 2131623942;

    /**
     * The VideoView names continue straight on from TrackType_video: sixteen fields from
     * 2131623943 to 2131623958, so the two families together fill 2131623937 through 2131623958
     * with no unnamed number. The six VideoView_ar_ fields take 2131623943 to 2131623948.
     * VideoView_ar_16_9_fit_parent comes before VideoView_ar_4_3_fit_parent because names compare
     * character by character and '1' sorts below '4', even though 16 is the larger number.
     */
    public static final int VideoView_ar_16_9_fit_parent = 2131623943;

    public static final int VideoView_ar_4_3_fit_parent = 2131623944;

    public static final int VideoView_ar_aspect_fill_parent = 2131623945;

    public static final int VideoView_ar_aspect_fit_parent = 2131623946;

    public static final int VideoView_ar_aspect_wrap_content = 2131623947;

    public static final int VideoView_ar_match_parent = 2131623948;

    /**
     * The three error names take 2131623949 to 2131623951: VideoView_error_button, then
     * VideoView_error_text_invalid_progressive_playback, then VideoView_error_text_unknown. So
     * VideoView_error_button + 2 equals VideoView_error_text_unknown.
     */
    public static final int VideoView_error_button = 2131623949;

    public static final int VideoView_error_text_invalid_progressive_playback = 2131623950;

    public static final int VideoView_error_text_unknown = 2131623951;

    /**
     * Four player names take 2131623952 to 2131623955. Capital letters sort below lower-case ones,
     * which is why VideoView_player_AndroidMediaPlayer and both Ijk names come before
     * VideoView_player_none. IjkExo precedes IjkMedia because 'E' sorts below 'M'.
     */
    public static final int VideoView_player_AndroidMediaPlayer = 2131623952;

    public static final int VideoView_player_IjkExoMediaPlayer = 2131623953;

    public static final int VideoView_player_IjkMediaPlayer = 2131623954;

    public static final int VideoView_player_none = 2131623955;

    /**
     * The three render names close the VideoView family: VideoView_render_none 2131623956,
     * VideoView_render_surface_view 2131623957 and VideoView_render_texture_view 2131623958, the
     * last number before the first gap in the table.
     */
    public static final int VideoView_render_none = 2131623956;

    public static final int VideoView_render_surface_view = 2131623957;

    public static final int VideoView_render_texture_view = 2131623958;

    /**
     * a_cache is 2131623969, eleven above VideoView_render_texture_view, so the ten numbers
     * 2131623959 to 2131623968 belong to no field here and a search of this class for any of them
     * finds nothing. a_cache sorts before every abc_ name because '_' has a lower character code
     * than 'b'.
     */
    public static final int a_cache = 2131623969;

    /**
     * The abc_ fields run without a break from 2131623972 here to abc_toolbar_collapse_description
     * at 2131624010: thirty-nine names on thirty-nine consecutive numbers. So 2131623972 <= v <=
     * 2131624010 holds for exactly these fields. The two numbers between a_cache and this field,
     * 2131623970 and 2131623971, name nothing.
     */
    public static final int abc_action_bar_home_description = 2131623972;

    public static final int abc_action_bar_up_description = 2131623973;

    public static final int abc_action_menu_overflow_description = 2131623974;

    public static final int abc_action_mode_done = 2131623975;

    public static final int abc_activity_chooser_view_see_all = 2131623976;

    public static final int abc_activitychooserview_choose_application = 2131623977;

    public static final int abc_capital_off = 2131623978;

    public static final int abc_capital_on = 2131623979;

    /**
     * Twelve abc_font_family fields take 2131623980 to 2131623991. The four display names are
     * consecutive, 2131623984 to 2131623987, so abc_font_family_display_n equals 2131623983 + n
     * for n from 1 to 4; for n = 3 that gives 2131623986, the display_3 value.
     */
    public static final int abc_font_family_body_1_material = 2131623980;

    public static final int abc_font_family_body_2_material = 2131623981;

    public static final int abc_font_family_button_material = 2131623982;

    public static final int abc_font_family_caption_material = 2131623983;

    public static final int abc_font_family_display_1_material = 2131623984;

    public static final int abc_font_family_display_2_material = 2131623985;

    public static final int abc_font_family_display_3_material = 2131623986;

    public static final int abc_font_family_display_4_material = 2131623987;

    public static final int abc_font_family_headline_material = 2131623988;

    public static final int abc_font_family_menu_material = 2131623989;

    public static final int abc_font_family_subhead_material = 2131623990;

    public static final int abc_font_family_title_material = 2131623991;

    /**
     * Nine abc_menu_*_shortcut_label fields take 2131623992 to 2131624000 in alphabetical order of
     * their middle word, from alt to sym, so abc_menu_sym_shortcut_label minus
     * abc_menu_alt_shortcut_label is 8. abc_prepend_shortcut_label follows at 2131624001 because
     * "abc_p" sorts after "abc_m".
     */
    public static final int abc_menu_alt_shortcut_label = 2131623992;

    public static final int abc_menu_ctrl_shortcut_label = 2131623993;

    public static final int abc_menu_delete_shortcut_label = 2131623994;

    public static final int abc_menu_enter_shortcut_label = 2131623995;

    public static final int abc_menu_function_shortcut_label = 2131623996;

    public static final int abc_menu_meta_shortcut_label = 2131623997;

    public static final int abc_menu_shift_shortcut_label = 2131623998;

    public static final int abc_menu_space_shortcut_label = 2131623999;

    public static final int abc_menu_sym_shortcut_label = 2131624000;

    public static final int abc_prepend_shortcut_label = 2131624001;

    /**
     * abc_search_hint at 2131624002 is followed by the five abc_searchview_description fields on
     * 2131624003 to 2131624007. "search_" sorts before "searchview" because '_' is lower than 'v'.
     */
    public static final int abc_search_hint = 2131624002;

    public static final int abc_searchview_description_clear = 2131624003;

    public static final int abc_searchview_description_query = 2131624004;

    public static final int abc_searchview_description_search = 2131624005;

    public static final int abc_searchview_description_submit = 2131624006;

    public static final int abc_searchview_description_voice = 2131624007;

    public static final int abc_shareactionprovider_share_with = 2131624008;

    public static final int abc_shareactionprovider_share_with_application = 2131624009;

    public static final int abc_toolbar_collapse_description = 2131624010;

    /**
     * accent is 2131624012, two above abc_toolbar_collapse_description, which leaves 2131624011
     * unnamed. The next field, accessible_access_s, jumps fourteen to 2131624026.
     */
    public static final int accent = 2131624012;

    public static final int accessible_access_s = 2131624026;

    public static final int accessible_volume_a = 2131624028;

    public static final int account_book = 2131624029;

    /**
     * The action_ fields are not contiguous. action_change_appname 2131624053 and action_clear
     * 2131624054 are followed by action_help at 2131624056, and action_press_speak at 2131624060
     * follows action_ise_speaking at 2131624058. A range test from 2131624053 to 2131624061
     * therefore also accepts 2131624055 and 2131624059, which no field here carries.
     */
    public static final int action_change_appname = 2131624053;

    public static final int action_clear = 2131624054;

    public static final int action_help = 2131624056;

    public static final int action_install_yuji = 2131624057;

    public static final int action_ise_speaking = 2131624058;

    public static final int action_press_speak = 2131624060;

    public static final int action_settings = 2131624061;

    public static final int activation = 2131624063;

    public static final int acute = 2131624065;

    public static final int add_call = 2131624070;

    public static final int add_voice_shortcut = 2131624080;

    public static final int add_what_you_just_h = 2131624081;

    public static final int adjust_the_progress = 2131624090;

    public static final int after_performing_th = 2131624097;

    public static final int afternoon = 2131624099;

    public static final int agree = 2131624100;

    public static final int alias_name = 2131624113;

    public static final int all_selected = 2131624117;

    public static final int ampersand = 2131624121;

    public static final int an_exception_occurr = 2131624122;

    public static final int android_icon = 2131624124;

    public static final int anger = 2131624127;

    /**
     * answer is 2131624131, and answer_0 through answer_9 take 2131624132 to 2131624141 in order,
     * so answer_0 + d lands on the field for digit d. For d = 3 that is 2131624135, which is held
     * by answer_3_keys; no field is named answer_3. answer_down follows at 2131624142.
     */
    public static final int answer = 2131624131;

    public static final int answer_0 = 2131624132;

    public static final int answer_1 = 2131624133;

    public static final int answer_2 = 2131624134;

    public static final int answer_3_keys = 2131624135;

    public static final int answer_4 = 2131624136;

    public static final int answer_5 = 2131624137;

    public static final int answer_6 = 2131624138;

    public static final int answer_7 = 2131624139;

    public static final int answer_8 = 2131624140;

    public static final int answer_9 = 2131624141;

    public static final int answer_down = 2131624142;

    /**
     * answer_key is 2131624144, one past the unnamed 2131624143. answer_key_key, answer_key_left_k
     * and answer_key_long_press follow on 2131624145 to 2131624147, so the answer_key names run
     * unbroken into the answer_key_plus block.
     */
    public static final int answer_key = 2131624144;

    public static final int answer_key_key = 2131624145;

    public static final int answer_key_left_k = 2131624146;

    public static final int answer_key_long_press = 2131624147;

    /**
     * answer_key_plus_0 to answer_key_plus_9 take 2131624148 to 2131624157, so answer_key_plus_0 +
     * 7 is 2131624155, the value of answer_key_plus_7. Such a sum is itself a constant expression
     * and may serve as a case label. The rule covers only the ten digit names and holds only while
     * their values stay consecutive.
     */
    public static final int answer_key_plus_0 = 2131624148;

    public static final int answer_key_plus_1 = 2131624149;

    public static final int answer_key_plus_2 = 2131624150;

    public static final int answer_key_plus_3 = 2131624151;

    public static final int answer_key_plus_4 = 2131624152;

    public static final int answer_key_plus_5 = 2131624153;

    public static final int answer_key_plus_6 = 2131624154;

    public static final int answer_key_plus_7 = 2131624155;

    public static final int answer_key_plus_8 = 2131624156;

    public static final int answer_key_plus_9 = 2131624157;

    /**
     * After the digits, the six remaining answer_key_plus names follow in alphabetical order
     * (down, left, pound, right, star, up) on 2131624158 to 2131624163, so the family covers
     * sixteen consecutive numbers. The f3_key_plus names repeat the same sixteen suffixes in the
     * same order 950 higher: answer_key_plus_up 2131624163 + 950 = 2131625113, the value of
     * f3_key_plus_up.
     */
    public static final int answer_key_plus_down = 2131624158;

    public static final int answer_key_plus_left = 2131624159;

    public static final int answer_key_plus_pound = 2131624160;

    public static final int answer_key_plus_right = 2131624161;

    public static final int answer_key_plus_star = 2131624162;

    public static final int answer_key_plus_up = 2131624163;

    /**
     * answer_key_right, 2131624164, comes after every answer_key_plus name because "answer_key_r"
     * sorts after "answer_key_p". It is not part of the sixteen-value plus run, although it
     * follows that run directly.
     */
    public static final int answer_key_right = 2131624164;

    public static final int answer_or_end_phone = 2131624165;

    /**
     * app_id is 2131624171. The number just below it, 2131624170, belongs to app_filemanager,
     * declared in the last statement of the class. After app_notepad at 2131624180, the seven
     * numbers 2131624181 to 2131624187 are unnamed before app_title at 2131624188.
     */
    public static final int app_id = 2131624171;

    public static final int app_jsq = 2131624173;

    public static final int app_jzb = 2131624174;

    public static final int app_list_menu = 2131624175;

    public static final int app_lyj = 2131624176;

    public static final int app_management = 2131624177;

    public static final int app_name = 2131624178;

    public static final int app_not_found = 2131624179;

    public static final int app_notepad = 2131624180;

    public static final int app_title = 2131624188;

    public static final int app_tkq = 2131624189;

    public static final int append_replication = 2131624193;

    public static final int applause = 2131624194;

    public static final int application_selecti = 2131624196;

    public static final int approx = 2131624203;

    /**
     * The four are_you_sure fields are spread unevenly: 2131624212, 2131624217, 2131624236 and
     * 2131624250. Gaps of 5, 19 and 14 separate them, so no single offset leads from one to the
     * next.
     */
    public static final int are_you_sure_del = 2131624212;

    public static final int are_you_sure_del_backup = 2131624217;

    public static final int are_you_sure_recover = 2131624236;

    public static final int are_you_sure_upgrade = 2131624250;

    public static final int arrogance = 2131624261;

    public static final int at_night = 2131624264;

    public static final int at_symbol = 2131624265;

    public static final int attention_each_symbol = 2131624266;

    public static final int audio_recording = 2131624269;

    public static final int auto_check_failed = 2131624276;

    public static final int auto_check_force_all = 2131624277;

    public static final int auto_copy_result = 2131624278;

    public static final int auto_image_descript = 2131624280;

    public static final int automatic_determina = 2131624287;

    public static final int automatic_screen_ro = 2131624291;

    public static final int automatically_doubl = 2131624295;

    public static final int automatically_ident = 2131624296;

    public static final int automatically_tap_t = 2131624298;

    public static final int awkward = 2131624302;

    /**
     * back, back_press and back_to_previous_in take 2131624311 to 2131624313, and backkey comes
     * later at 2131624317 because '_' sorts below 'k'. backkey_to_cance is backkey + 1
     * (2131624318). The same one-step pairing appears at centerkey 2131624452 and
     * centerkey_to_conf 2131624453.
     */
    public static final int back = 2131624311;

    public static final int back_press = 2131624312;

    public static final int back_to_previous_in = 2131624313;

    public static final int backkey = 2131624317;

    public static final int backkey_to_cance = 2131624318;

    public static final int backup_0 = 2131624320;

    public static final int backup_device = 2131624324;

    public static final int backup_failed_unab = 2131624327;

    public static final int bad = 2131624333;

    public static final int bank_card_ocr = 2131624334;

    public static final int bar = 2131624335;

    public static final int base_action_help = 2131624337;

    public static final int basketball = 2131624338;

    public static final int battery_level = 2131624339;

    public static final int beauty = 2131624342;

    public static final int beer = 2131624343;

    public static final int bibliographic_file = 2131624345;

    public static final int bit_rate = 2131624351;

    public static final int black_screen_power = 2131624352;

    public static final int blow_kisses = 2131624355;

    public static final int blow_teeth = 2131624356;

    /**
     * bluetooth 2131624357 is followed by bluetooth_already_off and bluetooth_already_on on
     * 2131624358 and 2131624359, then bluetooth_no_adapter at 2131624361 and bluetooth_switch at
     * 2131624362. In every already_off/already_on pair in the class, the on value is the off value
     * plus one, because "off" sorts before "on".
     */
    public static final int bluetooth = 2131624357;

    public static final int bluetooth_already_off = 2131624358;

    public static final int bluetooth_already_on = 2131624359;

    public static final int bluetooth_no_adapter = 2131624361;

    public static final int bluetooth_switch = 2131624362;

    public static final int bomb = 2131624364;

    public static final int book_download_path = 2131624365;

    public static final int bookfilelist_w = 2131624366;

    public static final int bookkeeping = 2131624367;

    public static final int break_vertical_bar = 2131624370;

    public static final int brightness_range_error = 2131624371;

    public static final int brightness_set_to = 2131624372;

    /**
     * broadcast_current_t and broadcast_current_t_1 sit at 2131624379 and 2131624380, while
     * 2131624378, between broadcast_current_s and broadcast_current_t, is unnamed.
     * broadcast_the_curre is 2131624387 and its _1, _2 and _3 variants follow on 2131624388 to
     * 2131624390, so broadcast_the_curre + 3 equals broadcast_the_curre_3.
     */
    public static final int broadcast_current_l = 2131624376;

    public static final int broadcast_current_s = 2131624377;

    public static final int broadcast_current_t = 2131624379;

    public static final int broadcast_current_t_1 = 2131624380;

    public static final int broadcast_current_w = 2131624381;

    public static final int broadcast_the_curre = 2131624387;

    public static final int broadcast_the_curre_1 = 2131624388;

    public static final int broadcast_the_curre_2 = 2131624389;

    public static final int broadcast_the_curre_3 = 2131624390;

    public static final int broadcast_the_remai = 2131624391;

    public static final int broadcast_the_remai_1 = 2131624392;

    public static final int browser_favorites = 2131624394;

    public static final int by_number_or_center_key = 2131624413;

    public static final int bytes = 2131624415;

    public static final int cake = 2131624416;

    public static final int calculator = 2131624417;

    /**
     * cancel 2131624433 and cancel_backup_unab 2131624435 leave 2131624434 unnamed. cancel_logon
     * and cancel_return follow on 2131624436 and 2131624437. canceled, at 2131624439, sorts after
     * all cancel_ names because '_' is below 'e'.
     */
    public static final int cancel = 2131624433;

    public static final int cancel_backup_unab = 2131624435;

    public static final int cancel_logon = 2131624436;

    public static final int cancel_return = 2131624437;

    public static final int canceled = 2131624439;

    public static final int cannot_back_up_more = 2131624441;

    public static final int capture_and_share = 2131624445;

    public static final int card_two = 2131624449;

    public static final int cellphone_card_not = 2131624450;

    public static final int cent_symbol = 2131624451;

    public static final int centerkey = 2131624452;

    public static final int centerkey_to_conf = 2131624453;

    public static final int check_your_networ = 2131624464;

    public static final int chinese = 2131624465;

    public static final int chopper = 2131624468;

    public static final int clear_edit_box = 2131624470;

    public static final int clear_quit_contact = 2131624471;

    public static final int clear_quit_contact_prompt = 2131624472;

    public static final int clear_statussize = 2131624475;

    public static final int click = 2131624478;

    public static final int click_and_hold_with = 2131624479;

    public static final int click_wechat = 2131624486;

    public static final int click_with_three_fi = 2131624487;

    public static final int click_with_two_fing = 2131624488;

    public static final int clipboard_edit = 2131624492;

    public static final int clipboard_manager = 2131624495;

    public static final int clock_settings = 2131624497;

    public static final int close = 2131624505;

    public static final int closing_bracket = 2131624509;

    public static final int closing_parenthesis = 2131624510;

    public static final int cloud_backup = 2131624511;

    public static final int cloud_sync_configur = 2131624526;

    public static final int clover = 2131624528;

    public static final int clv_serial_num_report = 2131624529;

    public static final int cm = 2131624530;

    public static final int coffee = 2131624539;

    public static final int cold_sweat = 2131624540;

    public static final int colon = 2131624542;

    public static final int color = 2131624543;

    public static final int comma = 2131624546;

    /**
     * From common_currency_sym at 2131624548 to common_signin_button_text_long at 2131624567, the
     * common_ names fill twenty consecutive numbers. The fifteen common_google_play_services
     * fields in the middle take 2131624549 to 2131624563.
     */
    public static final int common_currency_sym = 2131624548;

    public static final int common_google_play_services_enable_button = 2131624549;

    public static final int common_google_play_services_enable_text = 2131624550;

    public static final int common_google_play_services_enable_title = 2131624551;

    public static final int common_google_play_services_install_button = 2131624552;

    public static final int common_google_play_services_install_text = 2131624553;

    public static final int common_google_play_services_install_title = 2131624554;

    public static final int common_google_play_services_notification_channel_name = 2131624555;

    public static final int common_google_play_services_notification_ticker = 2131624556;

    public static final int common_google_play_services_unknown_issue = 2131624557;

    public static final int common_google_play_services_unsupported_text = 2131624558;

    public static final int common_google_play_services_update_button = 2131624559;

    public static final int common_google_play_services_update_text = 2131624560;

    public static final int common_google_play_services_update_title = 2131624561;

    public static final int common_google_play_services_updating_text = 2131624562;

    public static final int common_google_play_services_wear_update_text = 2131624563;

    public static final int common_open_on_phone = 2131624564;

    public static final int common_phrases = 2131624565;

    public static final int common_signin_button_text = 2131624566;

    public static final int common_signin_button_text_long = 2131624567;

    public static final int communication_scena = 2131624568;

    public static final int configure_voice_sce = 2131624577;

    public static final int confirm = 2131624578;

    public static final int confirm_before_dail = 2131624580;

    public static final int confirmdialog_w = 2131624586;

    public static final int contact_list_interf = 2131624596;

    public static final int contacts = 2131624600;

    public static final int contactselector_query_input_prompt = 2131624601;

    public static final int content_cannot_be_e = 2131624602;

    /**
     * continuous_auto_tap 2131624610 and continuous_auto_tap_1 2131624611 form a base/_1 pair one
     * apart. continuous_full_scr follows at 2131624613, after the unnamed 2131624612.
     */
    public static final int continuous_auto_tap = 2131624610;

    public static final int continuous_auto_tap_1 = 2131624611;

    public static final int continuous_full_scr = 2131624613;

    public static final int control_center = 2131624619;

    public static final int control_radio_playb = 2131624621;

    public static final int control_system_play = 2131624622;

    public static final int control_system_play_1 = 2131624623;

    public static final int control_to_move_the = 2131624624;

    public static final int control_to_move_the_1 = 2131624625;

    public static final int convert = 2131624626;

    public static final int cool = 2131624627;

    public static final int copy = 2131624629;

    public static final int copy_current_locati = 2131624632;

    public static final int copy_phone_serial_n = 2131624635;

    public static final int copy_the_serial_num = 2131624640;

    public static final int copy_what_you_just = 2131624641;

    public static final int copyright_symbol = 2131624643;

    public static final int countdown_limit_one_minute = 2131624654;

    public static final int countdown_minutes = 2131624655;

    public static final int crazy = 2131624676;

    public static final int cry = 2131624678;

    public static final int currency_symbol = 2131624680;

    public static final int current_directory = 2131624683;

    public static final int current_time_broadc = 2131624687;

    public static final int current_yx_memory = 2131624691;

    public static final int currently = 2131624692;

    public static final int curse = 2131624693;

    public static final int custom_countdown = 2131624695;

    /**
     * d_hours_d_minute 2131624706, d_minutes_d_seco 2131624707 and d_seconds 2131624709 are close
     * but not contiguous: 2131624708 names nothing.
     */
    public static final int d_hours_d_minute = 2131624706;

    public static final int d_minutes_d_seco = 2131624707;

    public static final int d_seconds = 2131624709;

    public static final int dash = 2131624711;

    public static final int data = 2131624712;

    public static final int data_network_switch = 2131624720;

    public static final int data_ready_to_sync = 2131624723;

    public static final int day = 2131624729;

    public static final int decay = 2131624731;

    public static final int decrease_granularity = 2131624732;

    public static final int delete = 2131624749;

    public static final int delete_backup_conte = 2131624757;

    public static final int describe_the_scene = 2131624765;

    public static final int deselected = 2131624767;

    public static final int desktop_icon = 2131624768;

    public static final int despise = 2131624775;

    public static final int directory = 2131624819;

    public static final int directory_file_list = 2131624820;

    public static final int disable_screen_read = 2131624824;

    public static final int disagree_and_exit = 2131624826;

    public static final int display = 2131624829;

    public static final int diverter = 2131624833;

    /**
     * The twelve dm_ fields take 2131624834 to 2131624845, just after diverter at 2131624833.
     * dm_voice at 2131624845 is ten below dmvoice_app_name at 2131624855, which leaves nine
     * unnamed numbers. "dm_" sorts before "dmv" because '_' is lower than 'v'.
     */
    public static final int dm_call_history = 2131624834;

    public static final int dm_clock = 2131624835;

    public static final int dm_communication = 2131624836;

    public static final int dm_contacts = 2131624837;

    public static final int dm_lockscreen = 2131624838;

    public static final int dm_market = 2131624839;

    public static final int dm_music = 2131624840;

    public static final int dm_phone = 2131624841;

    public static final int dm_remote = 2131624842;

    public static final int dm_settings = 2131624843;

    public static final int dm_sms = 2131624844;

    public static final int dm_voice = 2131624845;

    public static final int dmvoice_app_name = 2131624855;

    public static final int dmvoice_configuration = 2131624856;

    public static final int do_not_display = 2131624858;

    public static final int do_nothing = 2131624862;

    public static final int do_switch = 2131624863;

    public static final int document_edit = 2131624867;

    public static final int dollar_sign = 2131624870;

    public static final int dont = 2131624872;

    /**
     * dot, dot_1 and dot_2 take 2131624873 to 2131624875, so dot + n equals dot_n for n = 1 and 2.
     */
    public static final int dot = 2131624873;

    public static final int dot_1 = 2131624874;

    public static final int dot_2 = 2131624875;

    /**
     * The double and doubleclick names cover 2131624876 to 2131624893 with one unnamed number,
     * 2131624883, between double_quotes and double_tap_and_hold. double_quotes sits among these
     * names only because "double_q" sorts between "double_f" and "double_t".
     */
    public static final int double_click = 2131624876;

    public static final int double_click_1 = 2131624877;

    public static final int double_click_and_ho = 2131624878;

    public static final int double_click_f = 2131624879;

    public static final int double_finger_strik = 2131624880;

    public static final int double_finger_strik_1 = 2131624881;

    public static final int double_quotes = 2131624882;

    public static final int double_tap_and_hold = 2131624884;

    public static final int double_tap_and_hold_1 = 2131624885;

    public static final int double_tap_and_long = 2131624886;

    public static final int double_tap_volume = 2131624887;

    public static final int double_tap_volume_d = 2131624888;

    public static final int double_tap_with_fou = 2131624889;

    public static final int double_tap_with_thr = 2131624890;

    /**
     * doubleclick_f3, doubleclick_volume_down and doubleclick_volume_up take 2131624891 to
     * 2131624893. The longpress_ triple further on has the same shape at 2131625759 to 2131625761,
     * so the two triples are 868 apart name for name.
     */
    public static final int doubleclick_f3 = 2131624891;

    public static final int doubleclick_volume_down = 2131624892;

    public static final int doubleclick_volume_up = 2131624893;

    /**
     * down_arrow 2131624894 is followed by down_then_left, down_then_right and down_then_up on
     * 2131624895 to 2131624897. Each *_then_ family in the class (down, left, right, up) takes
     * three consecutive numbers; for example, left_then_down to left_then_up are 2131625669 to
     * 2131625671.
     */
    public static final int down_arrow = 2131624894;

    public static final int down_then_left = 2131624895;

    public static final int down_then_right = 2131624896;

    public static final int down_then_up = 2131624897;

    public static final int download_failed_fi = 2131624905;

    public static final int download_failed_pl = 2131624906;

    public static final int download_path = 2131624914;

    public static final int download_successful = 2131624923;

    public static final int downloaded_persent = 2131624930;

    public static final int drag_bar_reposition = 2131624937;

    public static final int drag_up_and_down_wi = 2131624938;

    public static final int driving_card_ocr = 2131624939;

    /**
     * dummyTagId, 2131624940, takes its place from its leading "du" between driving_card_ocr and
     * early_morning. The capitals later in the name play no part in where it falls.
     */
    public static final int dummyTagId = 2131624940;

    public static final int early_morning = 2131624946;

    public static final int edit_word = 2131624956;

    public static final int eject_ime_switch_au = 2131624973;

    public static final int ellipsis = 2131624974;

    /**
     * emotion 2131624985 and emotion_selection_s 2131624986 are followed by emotionstrength
     * 2131624987 and emotionstrength_selection_s 2131624988. Each base name is paired with its
     * _selection_s name one above it, and "emotion_" sorts before "emotions" because '_' is lower
     * than 's'.
     */
    public static final int emotion = 2131624985;

    public static final int emotion_selection_s = 2131624986;

    public static final int emotionstrength = 2131624987;

    public static final int emotionstrength_selection_s = 2131624988;

    /**
     * end_str, at 2131625011, is 23 above emotionstrength_selection_s, so the 22 numbers between
     * them are unnamed.
     */
    public static final int end_str = 2131625011;

    public static final int english = 2131625014;

    public static final int english_1 = 2131625015;

    public static final int enter = 2131625016;

    public static final int enter_multi_select = 2131625019;

    public static final int enter_numbering_mod = 2131625022;

    public static final int enter_telnumber = 2131625025;

    /**
     * The nine enter_the_ fields take 2131625028 to 2131625036 without a gap, from
     * enter_the_continuou to enter_the_system_sc.
     */
    public static final int enter_the_continuou = 2131625028;

    public static final int enter_the_phone_s_n = 2131625029;

    public static final int enter_the_recently = 2131625030;

    public static final int enter_the_screen_re = 2131625031;

    public static final int enter_the_screen_vo = 2131625032;

    public static final int enter_the_system_ba = 2131625033;

    public static final int enter_the_system_me = 2131625034;

    public static final int enter_the_system_ri = 2131625035;

    public static final int enter_the_system_sc = 2131625036;

    public static final int enter_youtube_search = 2131625038;

    public static final int enterkey = 2131625041;

    public static final int equal_sign = 2131625042;

    /**
     * The error_ names cover every number from 2131625044 to 2131625054, eleven in all, but only
     * eight are declared here. error_no_result (2131625048), error_no_sim_card (2131625049) and
     * error_semantic_parse (2131625054) come from the last statements. They fill the holes between
     * error_no_phone_number and error_no_speech_detected, and the one after error_recording.
     */
    public static final int error_contact_no_number = 2131625044;

    public static final int error_contact_not_found = 2131625045;

    public static final int error_network = 2131625046;

    public static final int error_no_phone_number = 2131625047;

    public static final int error_no_speech_detected = 2131625050;

    public static final int error_other_app_recording = 2131625051;

    public static final int error_phone_card = 2131625052;

    public static final int error_recording = 2131625053;

    public static final int euro_symbol = 2131625057;

    public static final int excited = 2131625061;

    public static final int exclamation_mark = 2131625062;

    public static final int execute_by_action = 2131625063;

    public static final int execute_lock_screen = 2131625064;

    public static final int exit = 2131625065;

    public static final int exit_multi_select_m = 2131625067;

    public static final int expression = 2131625076;

    public static final int expression_input = 2131625077;

    public static final int extension = 2131625078;

    public static final int extract_links_and_n = 2131625092;

    /**
     * f, at 2131625097, starts a run of 33 consecutive numbers that ends at f_star, 2131625129.
     * The run holds sixteen f3_key_plus names, then the ten f_ digits, then six other f_ names.
     * The f3 names come first because '3' sorts below '_'.
     */
    public static final int f = 2131625097;

    /**
     * f3_key_plus_d equals 2131625098 + d for digits 0 to 9; for d = 9 that is 2131625107. The
     * non-digit suffixes follow in the same order as in the answer_key_plus block, down through
     * up, on 2131625108 to 2131625113.
     */
    public static final int f3_key_plus_0 = 2131625098;

    public static final int f3_key_plus_1 = 2131625099;

    public static final int f3_key_plus_2 = 2131625100;

    public static final int f3_key_plus_3 = 2131625101;

    public static final int f3_key_plus_4 = 2131625102;

    public static final int f3_key_plus_5 = 2131625103;

    public static final int f3_key_plus_6 = 2131625104;

    public static final int f3_key_plus_7 = 2131625105;

    public static final int f3_key_plus_8 = 2131625106;

    public static final int f3_key_plus_9 = 2131625107;

    public static final int f3_key_plus_down = 2131625108;

    public static final int f3_key_plus_left = 2131625109;

    public static final int f3_key_plus_pound = 2131625110;

    public static final int f3_key_plus_right = 2131625111;

    public static final int f3_key_plus_star = 2131625112;

    public static final int f3_key_plus_up = 2131625113;

    /**
     * f_0 to f_9 take 2131625114 to 2131625123, so f_d is 2131625114 + d. The offset of 16 from
     * f3_key_plus_d to f_d holds for all ten digits: f3_key_plus_4 is 2131625102 and f_4 is
     * 2131625118.
     */
    public static final int f_0 = 2131625114;

    public static final int f_1 = 2131625115;

    public static final int f_2 = 2131625116;

    public static final int f_3 = 2131625117;

    public static final int f_4 = 2131625118;

    public static final int f_5 = 2131625119;

    public static final int f_6 = 2131625120;

    public static final int f_7 = 2131625121;

    public static final int f_8 = 2131625122;

    public static final int f_9 = 2131625123;

    /**
     * The six f_ names after the digits (down, key, left, megabytes, right_key, star) do not
     * mirror the f3_key_plus suffixes. Adding 16 to f3_key_plus_down (2131625108) happens to give
     * f_down (2131625124). But f3_key_plus_left + 16 is 2131625125, which is f_key, not f_left.
     */
    public static final int f_down = 2131625124;

    public static final int f_key = 2131625125;

    public static final int f_left = 2131625126;

    public static final int f_megabytes = 2131625127;

    public static final int f_right_key = 2131625128;

    public static final int f_star = 2131625129;

    public static final int fade = 2131625130;

    /**
     * fahrenheit 2131625131 and failed 2131625132 are adjacent, but the other failed_ names are
     * spaced out: failed_the_service 2131625134, failed_to_recover_d 2131625142,
     * failed_to_restore_d 2131625145 and failed_with_msg 2131625151.
     */
    public static final int fahrenheit = 2131625131;

    public static final int failed = 2131625132;

    public static final int failed_the_service = 2131625134;

    public static final int failed_to_recover_d = 2131625142;

    public static final int failed_to_restore_d = 2131625145;

    public static final int failed_with_msg = 2131625151;

    public static final int fastgpt_key = 2131625154;

    public static final int feature_not_supported = 2131625155;

    public static final int file_manager = 2131625160;

    public static final int file_size = 2131625164;

    public static final int files_selected_count_w = 2131625165;

    public static final int fingertip_input_met = 2131625172;

    public static final int fist = 2131625174;

    /**
     * flashlight is 2131625178, and its already_off/already_on pair follows at 2131625179 and
     * 2131625180. flashlight_switch is at 2131625182, with 2131625181 unnamed before it.
     */
    public static final int flashlight = 2131625178;

    public static final int flashlight_already_off = 2131625179;

    public static final int flashlight_already_on = 2131625180;

    public static final int flashlight_switch = 2131625182;

    public static final int flight_mode_switch = 2131625187;

    /**
     * The focus_ names from focus_edit 2131625189 to focus_visual_dialog 2131625205 are not
     * contiguous. 2131625190, 2131625193 to 2131625200, and 2131625204 carry no field here.
     */
    public static final int focus_edit = 2131625189;

    public static final int focus_guided_tap = 2131625191;

    public static final int focus_image_descrip = 2131625192;

    public static final int focus_text_recognit = 2131625201;

    public static final int focus_to_bottom = 2131625202;

    public static final int focus_to_top = 2131625203;

    public static final int focus_visual_dialog = 2131625205;

    public static final int follow_screen_readi = 2131625210;

    public static final int follow_the_voice_of = 2131625211;

    public static final int football = 2131625214;

    public static final int format_input_max = 2131625221;

    public static final int format_input_prefix = 2131625222;

    public static final int format_input_remain = 2131625223;

    /**
     * four_finger_click 2131625226 through four_fingers_three 2131625231 take six consecutive
     * numbers. The "four_finger_" names precede the "four_fingers_" ones because '_' sorts below
     * 's'.
     */
    public static final int four_finger_click = 2131625226;

    public static final int four_finger_left_sl = 2131625227;

    public static final int four_fingers_down = 2131625228;

    public static final int four_fingers_slide = 2131625229;

    public static final int four_fingers_swipe = 2131625230;

    public static final int four_fingers_three = 2131625231;

    public static final int fps = 2131625232;

    public static final int freeze_the_screen_t = 2131625236;

    public static final int full_screen_boot_ta = 2131625242;

    public static final int full_screen_image_d = 2131625244;

    public static final int full_screen_text_re = 2131625247;

    public static final int full_screen_visual = 2131625249;

    public static final int full_text_copy = 2131625251;

    public static final int full_text_editing = 2131625252;

    public static final int full_text_reading = 2131625254;

    public static final int full_width_quotatio = 2131625255;

    public static final int fullwidth_apostroph = 2131625256;

    public static final int game_action_help = 2131625260;

    public static final int general_word_ocr = 2131625263;

    /**
     * Each gesture_ direction opens a block of four consecutive numbers: gesture_down 2131625269
     * to 2131625272, gesture_left 2131625276 to 2131625279, gesture_right 2131625282 to 2131625285
     * and gesture_up 2131625287 to 2131625290. The blocks start 7, 6 and 5 apart, so no fixed step
     * moves from one direction to the next. Numbers in the gaps, such as 2131625273, name nothing.
     */
    public static final int gesture_down = 2131625269;

    public static final int gesture_down_left = 2131625270;

    public static final int gesture_down_right = 2131625271;

    public static final int gesture_down_up = 2131625272;

    public static final int gesture_left = 2131625276;

    public static final int gesture_left_down = 2131625277;

    public static final int gesture_left_right = 2131625278;

    public static final int gesture_left_up = 2131625279;

    public static final int gesture_right = 2131625282;

    public static final int gesture_right_down = 2131625283;

    public static final int gesture_right_left = 2131625284;

    public static final int gesture_right_up = 2131625285;

    public static final int gesture_up = 2131625287;

    public static final int gesture_up_down = 2131625288;

    public static final int gesture_up_left = 2131625289;

    public static final int gesture_up_right = 2131625290;

    public static final int get_synchronization = 2131625301;

    public static final int get_the_current_scr = 2131625302;

    public static final int gift = 2131625308;

    public static final int give_a_kiss = 2131625309;

    public static final int global_shortcut_men = 2131625310;

    public static final int go_directly_to_the = 2131625312;

    public static final int go_to_system_contro = 2131625313;

    public static final int go_to_the_alert_not = 2131625314;

    public static final int go_to_the_light_and = 2131625315;

    public static final int go_to_the_list_of_q = 2131625316;

    public static final int go_to_the_super_edi = 2131625317;

    public static final int go_to_the_system_no = 2131625318;

    public static final int goodbye = 2131625320;

    public static final int gpt_voice_recognize_prompt = 2131625324;

    public static final int gpt_voice_recognize_system = 2131625325;

    public static final int grammar_local = 2131625326;

    public static final int grammar_net = 2131625327;

    public static final int graphic_translation = 2131625351;

    public static final int grievance = 2131625354;

    public static final int h_point_mm_min_ss_s = 2131625356;

    public static final int halo = 2131625359;

    public static final int hand_up_activation = 2131625360;

    public static final int handshake = 2131625362;

    public static final int hatching_fire = 2131625370;

    public static final int heartbreak = 2131625372;

    public static final int heifangkuai = 2131625373;

    public static final int heilingxing = 2131625374;

    public static final int heiyuanquan = 2131625375;

    /**
     * hh_point_mm_minute 2131625378 and hh_points_mm_minute 2131625379 differ by one letter and
     * sit one apart. h_point_mm_min_ss_s is lower, at 2131625356.
     */
    public static final int hh_point_mm_minute = 2131625378;

    public static final int hh_points_mm_minute = 2131625379;

    public static final int high = 2131625381;

    public static final int hold_the_fist = 2131625389;

    public static final int hold_the_line = 2131625390;

    public static final int home_press = 2131625392;

    public static final int hour_point = 2131625393;

    public static final int hours = 2131625394;

    public static final int how_words_are_prono = 2131625396;

    public static final int huawei_voice_input = 2131625397;

    public static final int hug = 2131625398;

    public static final int hum_left = 2131625399;

    public static final int hum_right = 2131625400;

    public static final int hungry = 2131625401;

    public static final int i_m_going_to_cry = 2131625402;

    /**
     * The four identifies_ names take 2131625410 to 2131625413, followed by identify at 2131625414
     * and identify_account_nu at 2131625415. "identifies" sorts before "identify" because 'i' is
     * lower than 'y'.
     */
    public static final int identifies_a_one_se = 2131625410;

    public static final int identifies_the_enti = 2131625411;

    public static final int identifies_the_imag = 2131625412;

    public static final int identifies_the_text = 2131625413;

    public static final int identify = 2131625414;

    public static final int identify_account_nu = 2131625415;

    public static final int identify_record = 2131625424;

    public static final int identify_shares = 2131625437;

    public static final int identity_ocr = 2131625447;

    public static final int image_content_recog = 2131625454;

    public static final int image_or_button_translation = 2131625459;

    public static final int in_a_daze = 2131625476;

    public static final int in_focus_guided_tap = 2131625477;

    public static final int in_progress = 2131625480;

    public static final int in_progress_percent = 2131625481;

    public static final int in_the_place_where = 2131625486;

    public static final int increase_granularity = 2131625531;

    /**
     * The input_ names are spread with gaps, from input_alias_name_tips 2131625535 to
     * input_too_many_w 2131625551. input_maxlen_limit_w (2131625539) and input_minlen_limit_w
     * (2131625542) are three apart, with input_method_thesau between them at 2131625541.
     */
    public static final int input_alias_name_tips = 2131625535;

    public static final int input_cannot_be_emp = 2131625536;

    public static final int input_maxlen_limit_w = 2131625539;

    public static final int input_method_thesau = 2131625541;

    public static final int input_minlen_limit_w = 2131625542;

    public static final int input_not_enough_w = 2131625544;

    public static final int input_ok = 2131625545;

    public static final int input_searchword = 2131625550;

    public static final int input_too_many_w = 2131625551;

    public static final int inputdialog_made_chang_w = 2131625553;

    public static final int insidious = 2131625556;

    public static final int install_phonepackage_w = 2131625562;

    public static final int intonation = 2131625566;

    public static final int ise_menu_help_toast = 2131625573;

    public static final int it_is_convenient_to = 2131625574;

    public static final int it_s_embarrassing = 2131625575;

    public static final int item_backup = 2131625577;

    public static final int item_list_sync_manage = 2131625593;

    public static final int item_recover = 2131625599;

    public static final int item_setselected_w = 2131625600;

    public static final int jump = 2131625601;

    public static final int ka_i = 2131625605;

    /**
     * The seven key_ fields take 2131625615 to 2131625621. key_f1_name, key_f2_name and
     * key_f3_name are the last three, so key_f1_name + 2 equals key_f3_name, 2131625621.
     */
    public static final int key_collection_and_num = 2131625615;

    public static final int key_del_name = 2131625616;

    public static final int key_dpad_left = 2131625617;

    public static final int key_dpad_right = 2131625618;

    public static final int key_f1_name = 2131625619;

    public static final int key_f2_name = 2131625620;

    public static final int key_f3_name = 2131625621;

    public static final int kilograms = 2131625631;

    public static final int kilometers = 2131625632;

    public static final int kim_voice_setti = 2131625633;

    public static final int kiss = 2131625634;

    public static final int knife = 2131625635;

    public static final int knock = 2131625636;

    public static final int kongxinghao = 2131625637;

    public static final int kowtow = 2131625638;

    public static final int ladybug = 2131625643;

    public static final int language = 2131625644;

    public static final int last_modified_on = 2131625648;

    public static final int launch_app = 2131625651;

    public static final int launch_dmvoice = 2131625652;

    public static final int leave_blank_to_clea = 2131625654;

    /**
     * The left_ names run unbroken from left_angle_bracket 2131625656 to left_then_up 2131625671,
     * sixteen numbers. Their right_ counterparts are not a fixed distance away: right_arrow −
     * left_arrow is 2131626911 − 2131625658 = 1253, while right_slash − left_slash is 2131626922 −
     * 2131625667 = 1255. The right_ run holds names with no left_ twin and has holes of its own.
     */
    public static final int left_angle_bracket = 2131625656;

    public static final int left_angle_bracket_1 = 2131625657;

    public static final int left_arrow = 2131625658;

    public static final int left_book_name = 2131625659;

    public static final int left_bracket = 2131625660;

    public static final int left_fling = 2131625661;

    public static final int left_fling_edit = 2131625662;

    public static final int left_hexagon_parent = 2131625663;

    public static final int left_pointing_doubl = 2131625664;

    public static final int left_pointing_singl = 2131625665;

    public static final int left_single_dan = 2131625666;

    public static final int left_slash = 2131625667;

    public static final int left_tai_chi = 2131625668;

    public static final int left_then_down = 2131625669;

    public static final int left_then_right = 2131625670;

    public static final int left_then_up = 2131625671;

    public static final int letter_pronunciatio = 2131625674;

    public static final int letters_index_w = 2131625675;

    public static final int license_plate_card_ocr = 2131625677;

    public static final int light_clock = 2131625678;

    public static final int light_up_the_music = 2131625681;

    public static final int lightning = 2131625683;

    public static final int line_feed = 2131625685;

    public static final int lingxing = 2131625688;

    public static final int list_scroll_prompt = 2131625696;

    public static final int list_scrolls_to_nex = 2131625697;

    public static final int list_scrolls_to_pre = 2131625698;

    public static final int listen_and_repeat_w = 2131625702;

    public static final int local_help = 2131625714;

    /**
     * location_fail 2131625718, location_informatio 2131625720 with its _1 twin at 2131625721, and
     * location_service_sw 2131625723 leave 2131625719 and 2131625722 unnamed.
     */
    public static final int location_fail = 2131625718;

    public static final int location_informatio = 2131625720;

    public static final int location_informatio_1 = 2131625721;

    public static final int location_service_sw = 2131625723;

    public static final int log_in_to_identify = 2131625728;

    public static final int login_failed_accou = 2131625732;

    /**
     * long_press_key_0 is 2131625735. From key 1 on, each digit has a bare field and a _plus_num
     * field, so long_press_key_n is 2131625734 + 2n and long_press_key_n_plus_num is one more, for
     * n from 1 to 9; for n = 4 that gives 2131625742 and 2131625743. The formula does not cover 0,
     * which has no _plus_num twin and sits at 2131625735, not 2131625734.
     */
    public static final int long_press_key_0 = 2131625735;

    public static final int long_press_key_1 = 2131625736;

    public static final int long_press_key_1_plus_num = 2131625737;

    public static final int long_press_key_2 = 2131625738;

    public static final int long_press_key_2_plus_num = 2131625739;

    public static final int long_press_key_3 = 2131625740;

    public static final int long_press_key_3_plus_num = 2131625741;

    public static final int long_press_key_4 = 2131625742;

    public static final int long_press_key_4_plus_num = 2131625743;

    public static final int long_press_key_5 = 2131625744;

    public static final int long_press_key_5_plus_num = 2131625745;

    public static final int long_press_key_6 = 2131625746;

    public static final int long_press_key_6_plus_num = 2131625747;

    public static final int long_press_key_7 = 2131625748;

    public static final int long_press_key_7_plus_num = 2131625749;

    public static final int long_press_key_8 = 2131625750;

    public static final int long_press_key_8_plus_num = 2131625751;

    public static final int long_press_key_9 = 2131625752;

    public static final int long_press_key_9_plus_num = 2131625753;

    /**
     * long_press_key_pound 2131625754 and long_press_key_star 2131625755 close the long_press_key
     * run right after long_press_key_9_plus_num at 2131625753. The run therefore spans 21
     * consecutive numbers from 2131625735.
     */
    public static final int long_press_key_pound = 2131625754;

    public static final int long_press_key_star = 2131625755;

    public static final int longpress_f3 = 2131625759;

    public static final int longpress_volume_down = 2131625760;

    public static final int longpress_volume_up = 2131625761;

    public static final int look_at_the_picture = 2131625762;

    public static final int love = 2131625763;

    public static final int love_1 = 2131625764;

    public static final int love_you = 2131625765;

    public static final int lovely = 2131625766;

    public static final int low = 2131625767;

    public static final int lowercase = 2131625770;

    public static final int lunch_recognize_menu = 2131625771;

    /**
     * m_d_eeee is 2131625773, and m_month_d, m_month_d_h_point_m and m_month_d_h_point_m_without_s
     * take 2131625775 to 2131625777. Each longer name sits one above the name it extends, because
     * a name sorts directly after its own prefix when nothing else falls between them.
     */
    public static final int m_d_eeee = 2131625773;

    public static final int m_month_d = 2131625775;

    public static final int m_month_d_h_point_m = 2131625776;

    public static final int m_month_d_h_point_m_without_s = 2131625777;

    public static final int make_a_fixed_call = 2131625783;

    public static final int manage_call = 2131625786;

    /**
     * The ten mapp_ fields take 2131625796 to 2131625805, from mapp_appmarket to mapp_timer, with
     * no unnamed number between them.
     */
    public static final int mapp_appmarket = 2131625796;

    public static final int mapp_appsmanager = 2131625797;

    public static final int mapp_browser = 2131625798;

    public static final int mapp_calllog = 2131625799;

    public static final int mapp_contact = 2131625800;

    public static final int mapp_filemanager = 2131625801;

    public static final int mapp_phonecall = 2131625802;

    public static final int mapp_settings = 2131625803;

    public static final int mapp_sms = 2131625804;

    public static final int mapp_timer = 2131625805;

    public static final int media_control = 2131625813;

    public static final int media_information = 2131625815;

    public static final int media_volume_adjust = 2131625818;

    public static final int medium = 2131625822;

    public static final int memory_card = 2131625823;

    public static final int menu_help_toast = 2131625830;

    public static final int merge_calls = 2131625834;

    public static final int message_send_ok = 2131625839;

    /**
     * Seventeen mi_ fields fill 2131625841 to 2131625857. The three mi__selected_ names, with two
     * underscores, come first because the second '_' sorts below any letter. mi_bit_rate follows
     * at 2131625844.
     */
    public static final int mi__selected_audio_track = 2131625841;

    public static final int mi__selected_subtitle_track = 2131625842;

    public static final int mi__selected_video_track = 2131625843;

    public static final int mi_bit_rate = 2131625844;

    public static final int mi_channels = 2131625845;

    public static final int mi_codec = 2131625846;

    public static final int mi_frame_rate = 2131625847;

    public static final int mi_language = 2131625848;

    public static final int mi_length = 2131625849;

    public static final int mi_media = 2131625850;

    public static final int mi_pixel_format = 2131625851;

    public static final int mi_player = 2131625852;

    public static final int mi_profile_level = 2131625853;

    public static final int mi_resolution = 2131625854;

    public static final int mi_sample_rate = 2131625855;

    public static final int mi_stream_fmt1 = 2131625856;

    public static final int mi_type = 2131625857;

    public static final int micro_symbol = 2131625858;

    public static final int mill = 2131625863;

    public static final int milligrams = 2131625864;

    public static final int millimeters = 2131625865;

    public static final int min = 2131625866;

    public static final int minutes = 2131625868;

    public static final int mm_dd_dd_yyyy = 2131625874;

    public static final int mm_dd_dd_yyyy_hh_hh = 2131625875;

    public static final int mm_dd_hh_hh_hh_hh_m = 2131625876;

    public static final int mm_dd_yyyy = 2131625878;

    public static final int mm_month_dd_hh_poin = 2131625881;

    public static final int mobile_data_already_off = 2131625884;

    public static final int mobile_data_already_on = 2131625885;

    public static final int money = 2131625904;

    public static final int monitor_the_selecte = 2131625905;

    public static final int month = 2131625906;

    public static final int moon = 2131625908;

    public static final int morning = 2131625912;

    /**
     * The twelve move_ fields from move_focus_backward 2131625917 to move_to_top 2131625928 leave
     * no gap. move_the_screen_rea and its _1 and _2 twins take 2131625924 to 2131625926, so
     * move_the_screen_rea + 2 equals move_the_screen_rea_2.
     */
    public static final int move_focus_backward = 2131625917;

    public static final int move_focus_forward = 2131625918;

    public static final int move_focus_to_first = 2131625919;

    public static final int move_focus_to_last = 2131625920;

    public static final int move_left = 2131625921;

    public static final int move_right = 2131625922;

    public static final int move_screen_reading = 2131625923;

    public static final int move_the_screen_rea = 2131625924;

    public static final int move_the_screen_rea_1 = 2131625925;

    public static final int move_the_screen_rea_2 = 2131625926;

    public static final int move_to_bottom = 2131625927;

    public static final int move_to_top = 2131625928;

    public static final int multi_contacts_select = 2131625931;

    public static final int multiple_focuses_of = 2131625933;

    public static final int multiple_lines_al = 2131625934;

    public static final int multiplication_sign = 2131625935;

    public static final int music_download_path = 2131625936;

    public static final int music_file = 2131625937;

    public static final int musicfilelist_w = 2131625938;

    public static final int mute_mode_switch = 2131625943;

    public static final int naughty = 2131625959;

    /**
     * naver_engine_error and naver_tts_valid_w (2131625960, 2131625961) precede
     * naverclova_voice_des and naverclova_voice_setti (2131625962, 2131625963), because '_' sorts
     * below 'c'.
     */
    public static final int naver_engine_error = 2131625960;

    public static final int naver_tts_valid_w = 2131625961;

    public static final int naverclova_voice_des = 2131625962;

    public static final int naverclova_voice_setti = 2131625963;

    /**
     * need_to_enter_pin_o 2131625966 and need_to_enter_puk_c 2131625967 are adjacent, since "pi"
     * sorts before "pu".
     */
    public static final int need_to_enter_pin_o = 2131625966;

    public static final int need_to_enter_puk_c = 2131625967;

    public static final int network_and_sim_car = 2131625969;

    public static final int network_photo_ocr = 2131625973;

    public static final int network_request_fai = 2131625974;

    public static final int new_edit = 2131625976;

    public static final int new_version_detecte = 2131625982;

    public static final int next = 2131625983;

    public static final int next_focus = 2131625985;

    public static final int next_page = 2131625986;

    public static final int nextstep = 2131625988;

    public static final int no_contacts_on_your = 2131626000;

    public static final int no_data_to_recover = 2131626004;

    public static final int no_data_to_sync = 2131626005;

    public static final int no_files_in_in_the = 2131626012;

    public static final int no_files_in_the_dir = 2131626013;

    public static final int no_files_in_this_di = 2131626014;

    public static final int no_kakaotalk_contacts_found = 2131626020;

    public static final int no_network_connecti = 2131626023;

    public static final int no_related_contacts = 2131626027;

    public static final int no_selected_items = 2131626035;

    public static final int no_set = 2131626036;

    public static final int no_sim_card_found = 2131626038;

    public static final int no_synced_content_f = 2131626041;

    public static final int non_symbolic = 2131626045;

    public static final int not_equal_to = 2131626051;

    public static final int not_selected = 2131626057;

    public static final int not_sign = 2131626059;

    public static final int note_completed = 2131626062;

    public static final int notepad = 2131626068;

    public static final int notification_bar = 2131626071;

    public static final int notification_broadc = 2131626072;

    public static final int notification_center = 2131626075;

    public static final int notification_ringto = 2131626085;

    public static final int notify_operation = 2131626111;

    public static final int number_cannot_be_em = 2131626121;

    public static final int numbering_mode = 2131626129;

    /**
     * ok_str is 2131626141, and ok, declared in the last statement, is 2131626140, one below it.
     * Because every value in the class is distinct, any choice of these names can label the cases
     * of a single switch. Two equal constants there would be a compile error.
     */
    public static final int ok_str = 2131626141;

    public static final int on_or_off = 2131626144;

    public static final int on_or_off_1 = 2131626145;

    public static final int one_sentence_at_a_t = 2131626148;

    public static final int online_help = 2131626152;

    public static final int open = 2131626157;

    public static final int open_application = 2131626158;

    public static final int open_brace = 2131626159;

    public static final int open_double_quotati = 2131626160;

    public static final int open_menu = 2131626164;

    public static final int open_notification_bar = 2131626166;

    public static final int open_point_phone = 2131626167;

    public static final int open_system_setting = 2131626168;

    public static final int opening_parenthesis = 2131626172;

    public static final int opens_a_blank_docum = 2131626173;

    public static final int opens_the_interface = 2131626174;

    public static final int opens_the_point_cli = 2131626175;

    public static final int or = 2131626185;

    public static final int other_files = 2131626189;

    public static final int page_reading = 2131626196;

    public static final int panic = 2131626197;

    public static final int paste = 2131626207;

    public static final int paste_sms_verificat = 2131626209;

    public static final int pause_all = 2131626215;

    public static final int pause_all_notificat = 2131626216;

    public static final int pause_automatic_bro = 2131626218;

    /**
     * The six pause_or_resume_ fields take 2131626224 to 2131626229. Each _1 name is one above its
     * base, so pause_or_resume_pla + 1 is pause_or_resume_pla_1, 2131626226.
     */
    public static final int pause_or_resume_hig = 2131626224;

    public static final int pause_or_resume_pla = 2131626225;

    public static final int pause_or_resume_pla_1 = 2131626226;

    public static final int pause_or_resume_rea = 2131626227;

    public static final int pause_or_resume_rea_1 = 2131626228;

    public static final int pause_or_resume_tim = 2131626229;

    public static final int pause_playback_of_a = 2131626230;

    public static final int pause_timing_from_t = 2131626232;

    public static final int paused = 2131626234;

    public static final int percent_sign = 2131626236;

    public static final int perform_a_double_po = 2131626238;

    public static final int perform_a_double_po_1 = 2131626239;

    public static final int perform_double_clic = 2131626240;

    public static final int period = 2131626242;

    public static final int phone_androidId = 2131626250;

    public static final int phone_call_confirm_with_number = 2131626251;

    public static final int phone_call_error = 2131626252;

    /**
     * phone_call_multi_n is 2131626252 + n for n from 1 to 4. The send_message_ fields repeat the
     * same tail (multi_1 to multi_4, select_contact, select_phone) 843 higher:
     * phone_call_select_phone 2131626258 + 843 = 2131627101, the value of
     * send_message_select_phone. phone_call_confirm_with_number and phone_call_error have no
     * send_message_ twins.
     */
    public static final int phone_call_multi_1 = 2131626253;

    public static final int phone_call_multi_2 = 2131626254;

    public static final int phone_call_multi_3 = 2131626255;

    public static final int phone_call_multi_4 = 2131626256;

    public static final int phone_call_select_contact = 2131626257;

    public static final int phone_call_select_phone = 2131626258;

    public static final int phone_card_network = 2131626259;

    public static final int phone_electricity = 2131626260;

    /**
     * phone_info is 2131626261, and its numbered variants follow in character order, not numeric
     * order. phone_info_1 is 2131626262, phone_info_10 to phone_info_14 take 2131626263 to
     * 2131626267, and phone_info_2 to phone_info_9 take 2131626268 to 2131626275. So phone_info +
     * n gives phone_info_n only for n = 1; phone_info + 2, for example, is 2131626263, which is
     * phone_info_10.
     */
    public static final int phone_info = 2131626261;

    public static final int phone_info_1 = 2131626262;

    public static final int phone_info_10 = 2131626263;

    public static final int phone_info_11 = 2131626264;

    public static final int phone_info_12 = 2131626265;

    public static final int phone_info_13 = 2131626266;

    public static final int phone_info_14 = 2131626267;

    public static final int phone_info_2 = 2131626268;

    public static final int phone_info_3 = 2131626269;

    public static final int phone_info_4 = 2131626270;

    public static final int phone_info_5 = 2131626271;

    public static final int phone_info_6 = 2131626272;

    public static final int phone_info_7 = 2131626273;

    public static final int phone_info_8 = 2131626274;

    public static final int phone_info_9 = 2131626275;

    public static final int phone_netword_operation_name = 2131626278;

    public static final int phone_number = 2131626279;

    public static final int phone_number_settin = 2131626280;

    public static final int phone_pixels = 2131626281;

    public static final int phone_resolution = 2131626282;

    public static final int phone_ringtone_set = 2131626283;

    public static final int phone_status_announ = 2131626286;

    public static final int phone_statussize = 2131626287;

    public static final int photo_scence_desc = 2131626297;

    public static final int pick_your_nose = 2131626299;

    public static final int picture_translation = 2131626304;

    public static final int pig_s_head = 2131626306;

    public static final int ping_pong = 2131626307;

    public static final int plain_and_simple = 2131626308;

    public static final int play_music_ok = 2131626310;

    public static final int please_enter_a_spec = 2131626332;

    public static final int please_install_a_ne = 2131626382;

    public static final int please_select_an_ex = 2131626398;

    public static final int please_select_the_d = 2131626403;

    public static final int please_select_which = 2131626410;

    public static final int please_set_the_pron = 2131626430;

    public static final int please_set_the_read = 2131626431;

    public static final int please_set_the_scre = 2131626433;

    public static final int please_wait = 2131626449;

    public static final int plus = 2131626450;

    public static final int point = 2131626452;

    public static final int point_note = 2131626454;

    public static final int point_out_reading = 2131626460;

    public static final int point_zero = 2131626504;

    public static final int poo = 2131626525;

    public static final int poor = 2131626526;

    public static final int popup_more_actions = 2131626529;

    public static final int popup_the_global_sh = 2131626530;

    public static final int positive_timing_can = 2131626535;

    public static final int pound_no = 2131626547;

    public static final int pound_sign = 2131626548;

    public static final int pout = 2131626549;

    public static final int power_broadcast = 2131626551;

    public static final int precision_word_ocr = 2131626552;

    /**
     * The fourteen pref_key_ fields take 2131626571 to 2131626584 without a gap.
     */
    public static final int pref_key_enable_background_play = 2131626571;

    public static final int pref_key_enable_detached_surface_texture = 2131626572;

    public static final int pref_key_enable_no_view = 2131626573;

    public static final int pref_key_enable_surface_view = 2131626574;

    public static final int pref_key_enable_texture_view = 2131626575;

    public static final int pref_key_last_directory = 2131626576;

    public static final int pref_key_media_codec_handle_resolution_change = 2131626577;

    public static final int pref_key_pixel_format = 2131626578;

    public static final int pref_key_player = 2131626579;

    public static final int pref_key_using_android_player = 2131626580;

    public static final int pref_key_using_media_codec = 2131626581;

    public static final int pref_key_using_media_codec_auto_rotate = 2131626582;

    public static final int pref_key_using_mediadatasource = 2131626583;

    public static final int pref_key_using_opensl_es = 2131626584;

    /**
     * The eleven pref_summary_ fields take 2131626625 to 2131626635. Three pref_key_ names
     * (last_directory, pixel_format, player) have no summary twin, so the distance between
     * matching key and summary names drifts. pref_summary_enable_background_play −
     * pref_key_enable_background_play is 54, while pref_summary_using_opensl_es −
     * pref_key_using_opensl_es is 51.
     */
    public static final int pref_summary_enable_background_play = 2131626625;

    public static final int pref_summary_enable_detached_surface_texture = 2131626626;

    public static final int pref_summary_enable_no_view = 2131626627;

    public static final int pref_summary_enable_surface_view = 2131626628;

    public static final int pref_summary_enable_texture_view = 2131626629;

    public static final int pref_summary_media_codec_handle_resolution_change = 2131626630;

    public static final int pref_summary_using_android_player = 2131626631;

    public static final int pref_summary_using_media_codec = 2131626632;

    public static final int pref_summary_using_media_codec_auto_rotate = 2131626633;

    public static final int pref_summary_using_mediadatasource = 2131626634;

    public static final int pref_summary_using_opensl_es = 2131626635;

    /**
     * The eighteen pref_title_ fields take 2131626637 to 2131626654. Their distance to the summary
     * twins drifts as well: 12 for enable_background_play (2131626637 − 2131626625) but 19 for
     * using_opensl_es (2131626654 − 2131626635).
     */
    public static final int pref_title_enable_background_play = 2131626637;

    public static final int pref_title_enable_detached_surface_texture = 2131626638;

    public static final int pref_title_enable_no_view = 2131626639;

    public static final int pref_title_enable_surface_view = 2131626640;

    public static final int pref_title_enable_texture_view = 2131626641;

    public static final int pref_title_general = 2131626642;

    public static final int pref_title_ijkplayer_audio = 2131626643;

    public static final int pref_title_ijkplayer_video = 2131626644;

    public static final int pref_title_media_codec_handle_resolution_change = 2131626645;

    public static final int pref_title_misc = 2131626646;

    public static final int pref_title_pixel_format = 2131626647;

    public static final int pref_title_player = 2131626648;

    public static final int pref_title_render_view = 2131626649;

    public static final int pref_title_using_android_player = 2131626650;

    public static final int pref_title_using_media_codec = 2131626651;

    public static final int pref_title_using_media_codec_auto_rotate = 2131626652;

    public static final int pref_title_using_mediadatasource = 2131626653;

    public static final int pref_title_using_opensl_es = 2131626654;

    /**
     * press_and_hold_0 to press_and_hold_9 take 2131626665 to 2131626674, even though some of
     * these names end in _ke and some do not, so the field for digit d is 2131626665 + d.
     * press_and_hold_th (2131626678) and press_and_hold_volu (2131626680) each follow an unnamed
     * number.
     */
    public static final int press_and_hold_0 = 2131626665;

    public static final int press_and_hold_1_ke = 2131626666;

    public static final int press_and_hold_2 = 2131626667;

    public static final int press_and_hold_3_ke = 2131626668;

    public static final int press_and_hold_4_ke = 2131626669;

    public static final int press_and_hold_5 = 2131626670;

    public static final int press_and_hold_6_ke = 2131626671;

    public static final int press_and_hold_7 = 2131626672;

    public static final int press_and_hold_8_ke = 2131626673;

    public static final int press_and_hold_9 = 2131626674;

    public static final int press_and_hold_answ = 2131626675;

    public static final int press_and_hold_f_ke = 2131626676;

    public static final int press_and_hold_th = 2131626678;

    public static final int press_and_hold_volu = 2131626680;

    public static final int press_and_hold_volu_1 = 2131626681;

    public static final int press_and_hold_wech = 2131626682;

    /**
     * press_ok, 2131626684, comes after all press_and_hold_ names because 'a' sorts below 'o'.
     * press_volume_down_up_at_the_same_time and press_volume_up_and follow at 2131626686 and
     * 2131626687.
     */
    public static final int press_ok = 2131626684;

    public static final int press_volume_down_up_at_the_same_time = 2131626686;

    public static final int press_volume_up_and = 2131626687;

    public static final int previous = 2131626688;

    public static final int previous_focus = 2131626689;

    public static final int previous_page = 2131626690;

    public static final int pride = 2131626692;

    public static final int pronunciation_role = 2131626712;

    public static final int pronunciation_speed = 2131626713;

    public static final int pronunciation_voice = 2131626714;

    public static final int put_away_keyboard = 2131626717;

    public static final int qa = 2131626718;

    public static final int query = 2131626721;

    public static final int query_contacts = 2131626723;

    public static final int question_mark = 2131626727;

    public static final int question_mark_1 = 2131626728;

    public static final int quick_app_list = 2131626729;

    /**
     * From quick_swipe_left at 2131626734 to quickly_turn_the_da at 2131626754, 21 names sit on 21
     * consecutive numbers. quick_app_list, at 2131626729, is separated from them by four unnamed
     * numbers.
     */
    public static final int quick_swipe_left = 2131626734;

    public static final int quick_swipe_right = 2131626735;

    public static final int quick_turn_on_or_of = 2131626736;

    public static final int quickly_activate_po = 2131626737;

    public static final int quickly_open_a_spec = 2131626738;

    public static final int quickly_open_a_spec_1 = 2131626739;

    public static final int quickly_open_or_clo = 2131626740;

    public static final int quickly_start_a_cus = 2131626741;

    /**
     * quickly_start_or_st is 2131626742 and its _1 to _4 variants follow, so quickly_start_or_st +
     * 4 equals quickly_start_or_st_4, 2131626746. By contrast, turn_off_automatic_4 further down
     * is only one above turn_off_automatic.
     */
    public static final int quickly_start_or_st = 2131626742;

    public static final int quickly_start_or_st_1 = 2131626743;

    public static final int quickly_start_or_st_2 = 2131626744;

    public static final int quickly_start_or_st_3 = 2131626745;

    public static final int quickly_start_or_st_4 = 2131626746;

    public static final int quickly_start_the_v = 2131626747;

    public static final int quickly_turn_airpla = 2131626748;

    public static final int quickly_turn_flashl = 2131626749;

    public static final int quickly_turn_mute_o = 2131626750;

    public static final int quickly_turn_on_or = 2131626751;

    public static final int quickly_turn_on_or_1 = 2131626752;

    public static final int quickly_turn_on_or_2 = 2131626753;

    public static final int quickly_turn_the_da = 2131626754;

    public static final int quit_select_all = 2131626756;

    public static final int radio_channel_switc = 2131626758;

    public static final int radio_channel_switc_1 = 2131626759;

    public static final int radio_headset_or_pl = 2131626760;

    public static final int radio_switch = 2131626761;

    /**
     * The read_ names are scattered from read_all_content 2131626764 to read_what_you_ve_ju
     * 2131626790, with unnamed stretches such as 2131626765 to 2131626770. read_screen_tone and
     * read_screen_volume are adjacent at 2131626783 and 2131626784.
     */
    public static final int read_all_content = 2131626764;

    public static final int read_button_informa = 2131626771;

    public static final int read_clipboard = 2131626772;

    public static final int read_from_beginning = 2131626774;

    public static final int read_from_the_curre = 2131626775;

    public static final int read_it_word_for_wo = 2131626776;

    public static final int read_numbers_by_num = 2131626778;

    public static final int read_numbers_numeri = 2131626779;

    public static final int read_picture_inform = 2131626781;

    public static final int read_screen_tone = 2131626783;

    public static final int read_screen_volume = 2131626784;

    public static final int read_value_content = 2131626788;

    public static final int read_what_you_ve_ju = 2131626790;

    public static final int reading_switch_for = 2131626800;

    public static final int recent = 2131626804;

    public static final int recent_app = 2131626805;

    public static final int recent_press = 2131626806;

    public static final int recently_run_apps = 2131626808;

    public static final int recognize_the_image = 2131626810;

    public static final int recognize_the_text = 2131626811;

    public static final int recorder = 2131626815;

    public static final int registered_trademar = 2131626827;

    public static final int remote_control = 2131626835;

    public static final int remote_controller = 2131626836;

    public static final int repeat = 2131626838;

    public static final int report_current_time = 2131626847;

    public static final int restore = 2131626869;

    public static final int return_to_desktop = 2131626891;

    public static final int reversed_sigh = 2131626895;

    public static final int rice = 2131626907;

    public static final int right_angle_bracket = 2131626908;

    public static final int right_angle_bracket_1 = 2131626909;

    public static final int right_angle_left_do = 2131626910;

    public static final int right_arrow = 2131626911;

    public static final int right_bracket = 2131626912;

    public static final int right_double_quotat = 2131626913;

    public static final int right_fling = 2131626915;

    public static final int right_hexagon_paren = 2131626916;

    public static final int right_pointed_doubl = 2131626917;

    public static final int right_pointed_singl = 2131626918;

    public static final int right_right_double = 2131626919;

    public static final int right_shumin = 2131626920;

    public static final int right_single_dan = 2131626921;

    public static final int right_slash = 2131626922;

    public static final int right_stroke_call = 2131626923;

    public static final int right_swipe_to_save = 2131626927;

    public static final int right_swipe_to_save_1 = 2131626928;

    public static final int right_tai_chi = 2131626929;

    public static final int right_then_down = 2131626930;

    public static final int right_then_left = 2131626931;

    public static final int right_then_up = 2131626932;

    /**
     * ringer_mode_nomal, ringer_mode_silent and ringer_mode_vibrate take 2131626937 to 2131626939.
     * The three numbers just below, 2131626934 to 2131626936, belong to ring_volume_adjusted,
     * ring_volume_max and ring_volume_min from the last statements, because "ring_" sorts before
     * "ringe".
     */
    public static final int ringer_mode_nomal = 2131626937;

    public static final int ringer_mode_silent = 2131626938;

    public static final int ringer_mode_vibrate = 2131626939;

    public static final int ringing_volume_adju = 2131626940;

    public static final int rmb_symbol = 2131626949;

    public static final int rose = 2131626950;

    public static final int sad = 2131626952;

    public static final int sample = 2131626955;

    public static final int save_changes = 2131626962;

    public static final int scale = 2131626979;

    public static final int scare = 2131626980;

    public static final int scenario = 2131626981;

    public static final int scene_recognition = 2131626986;

    public static final int screen_brightness_a = 2131627021;

    public static final int screen_edit = 2131627027;

    /**
     * screen_freeze, screen_freeze_switc, screen_lock, screen_page_left and screen_page_right take
     * five consecutive numbers, 2131627029 to 2131627033. screen_brightness_a and screen_edit sit
     * lower, at 2131627021 and 2131627027.
     */
    public static final int screen_freeze = 2131627029;

    public static final int screen_freeze_switc = 2131627030;

    public static final int screen_lock = 2131627031;

    public static final int screen_page_left = 2131627032;

    public static final int screen_page_right = 2131627033;

    public static final int search = 2131627045;

    public static final int search_fail = 2131627049;

    public static final int search_menu_title = 2131627054;

    public static final int seconds = 2131627067;

    public static final int section_symbol = 2131627068;

    public static final int seduction = 2131627070;

    public static final int seek_load_cost = 2131627072;

    public static final int select = 2131627073;

    public static final int select_all = 2131627074;

    public static final int select_directory_in = 2131627076;

    public static final int select_file_interfa = 2131627078;

    public static final int select_this_directo = 2131627082;

    public static final int selected = 2131627084;

    public static final int semicolon = 2131627090;

    public static final int send = 2131627091;

    /**
     * send_message_multi_1 to send_message_multi_4 take 2131627096 to 2131627099, so
     * send_message_multi_n is 2131627095 + n. send_message_select_contact and
     * send_message_select_phone follow at 2131627100 and 2131627101.
     */
    public static final int send_message_multi_1 = 2131627096;

    public static final int send_message_multi_2 = 2131627097;

    public static final int send_message_multi_3 = 2131627098;

    public static final int send_message_multi_4 = 2131627099;

    public static final int send_message_select_contact = 2131627100;

    public static final int send_message_select_phone = 2131627101;

    public static final int sendmsg_inchatui_confirm = 2131627104;

    public static final int senior_action_help = 2131627105;

    public static final int separate_links_and = 2131627106;

    public static final int server_returned_dat = 2131627116;

    public static final int service_bound = 2131627117;

    public static final int set_default_input_m = 2131627126;

    public static final int set_successfully = 2131627142;

    public static final int set_up_a_fixed_numb = 2131627150;

    public static final int settings = 2131627157;

    public static final int settings_i = 2131627158;

    public static final int settings_w = 2131627162;

    public static final int setup_failed_file = 2131627165;

    public static final int shake_start_dmvoice = 2131627168;

    public static final int shaking = 2131627170;

    public static final int share_current_readi = 2131627173;

    public static final int share_screen_readin = 2131627177;

    public static final int shh = 2131627182;

    public static final int short_dash = 2131627184;

    public static final int short_horizontal = 2131627185;

    /**
     * shortcut_key_allow 2131627190, shortcut_menu 2131627195 and shortcut_setup_prompt 2131627200
     * are spaced exactly five apart, with four unnamed numbers in each gap.
     */
    public static final int shortcut_key_allow = 2131627190;

    public static final int shortcut_menu = 2131627195;

    public static final int shortcut_setup_prompt = 2131627200;

    public static final int show_info = 2131627211;

    public static final int show_of_love = 2131627212;

    public static final int shut_up = 2131627216;

    public static final int shy = 2131627217;

    public static final int sign_in_and_identif = 2131627218;

    public static final int sijiao = 2131627223;

    public static final int sim_card_selection = 2131627224;

    public static final int simple_smile = 2131627227;

    public static final int simulate_longpress = 2131627228;

    public static final int single_dan_quot = 2131627231;

    public static final int size = 2131627233;

    public static final int skeleton = 2131627236;

    public static final int skipping_rope = 2131627237;

    public static final int sleep = 2131627238;

    /**
     * slide_left_to_cance and slide_left_to_cance_s are 2131627239 and 2131627240, and
     * slide_right_to_conf and slide_right_to_conf_s are 2131627246 and 2131627247, so each _s name
     * is one above its base. 2131627245, between slide_left_with_two and slide_right_to_conf, is
     * unnamed.
     */
    public static final int slide_left_to_cance = 2131627239;

    public static final int slide_left_to_cance_s = 2131627240;

    public static final int slide_left_to_delet = 2131627241;

    public static final int slide_left_to_undo = 2131627242;

    public static final int slide_left_with_thr = 2131627243;

    public static final int slide_left_with_two = 2131627244;

    public static final int slide_right_to_conf = 2131627246;

    public static final int slide_right_to_conf_s = 2131627247;

    public static final int slide_right_with_tw = 2131627248;

    public static final int slide_up_and_down_t = 2131627249;

    public static final int slide_up_with_two_f = 2131627250;

    public static final int slip_right_with_thr = 2131627253;

    public static final int slip_up_with_three = 2131627254;

    public static final int slot_call = 2131627255;

    public static final int smart_mode_forward = 2131627259;

    public static final int smart_mode_menu = 2131627260;

    public static final int smart_mode_reverse = 2131627265;

    public static final int smile = 2131627267;

    public static final int smile_1 = 2131627268;

    public static final int sms_ringtone_set_su = 2131627274;

    public static final int sneer = 2131627280;

    public static final int solar_week_and_lun = 2131627281;

    public static final int soldier = 2131627283;

    public static final int some_apps_need_to_b = 2131627284;

    public static final int some_apps_need_to_t = 2131627285;

    public static final int some_focus_can_t_be = 2131627286;

    public static final int some_third_party_ap = 2131627288;

    public static final int sorry_speak_content = 2131627289;

    public static final int space = 2131627306;

    public static final int speak_for_call_phone = 2131627308;

    public static final int speak_language = 2131627309;

    public static final int speech_test_content = 2131627316;

    public static final int speechrole = 2131627317;

    public static final int speechrole_selection_s = 2131627318;

    public static final int speechspeed = 2131627319;

    public static final int speed_adjustment = 2131627320;

    public static final int speek_test_text = 2131627321;

    public static final int spit = 2131627322;

    public static final int square_meter = 2131627331;

    public static final int square_root = 2131627332;

    /**
     * The st_ fields form one unbroken block of 43 consecutive numbers, from st_call_someone
     * 2131627333 to st_undefined 2131627375. A value lies in the block exactly when 2131627333 <=
     * v <= 2131627375, and every number in that range belongs to one st_ name. st_undefined comes
     * last because 'u' sorts after the first letter of every other word following "st_".
     */
    public static final int st_call_someone = 2131627333;

    public static final int st_content_changed_prompt = 2131627334;

    public static final int st_dmvoice_notepad = 2131627335;

    public static final int st_focus_first_edittext = 2131627336;

    public static final int st_focus_last_edittext = 2131627337;

    public static final int st_launch_system_settings = 2131627338;

    public static final int st_list_scroll_last_page = 2131627339;

    public static final int st_list_scroll_next_page = 2131627340;

    public static final int st_move_focus_bottom = 2131627341;

    public static final int st_move_focus_top = 2131627342;

    public static final int st_next_frequency_fmradio = 2131627343;

    public static final int st_notify_state = 2131627344;

    public static final int st_open_close_data_roaming = 2131627345;

    public static final int st_open_close_fmradio = 2131627346;

    public static final int st_open_close_wifi = 2131627347;

    public static final int st_open_dm_apps = 2131627348;

    public static final int st_open_notification_bar = 2131627349;

    public static final int st_open_system_apps = 2131627350;

    public static final int st_open_virtual_window = 2131627351;

    public static final int st_openclose_dmphoneapp = 2131627352;

    public static final int st_openclose_revert_counter = 2131627353;

    public static final int st_openclose_voice = 2131627354;

    public static final int st_popup_menu = 2131627355;

    public static final int st_previous_frequency_fmradio = 2131627356;

    public static final int st_recent_apps = 2131627357;

    public static final int st_recognize = 2131627358;

    public static final int st_repeat_all = 2131627359;

    public static final int st_repeat_remain = 2131627360;

    public static final int st_report_time_and_revertcounter = 2131627361;

    public static final int st_screencap = 2131627362;

    public static final int st_show_app_shortcut_menu = 2131627363;

    public static final int st_simulate_longpress = 2131627364;

    public static final int st_start_pause_dmbook = 2131627365;

    public static final int st_start_pause_dmmusic = 2131627366;

    public static final int st_start_record = 2131627367;

    public static final int st_start_stop_dmrecord = 2131627368;

    public static final int st_start_universal_gestures = 2131627369;

    public static final int st_super_reading = 2131627370;

    public static final int st_suspendcontinue_revert_counter = 2131627371;

    public static final int st_switch_screen_dim_state = 2131627372;

    public static final int st_third_app_handup_activation = 2131627373;

    public static final int st_toggle_audio_output_fmradio = 2131627374;

    public static final int st_undefined = 2131627375;

    public static final int star = 2131627378;

    public static final int start_a_new_countdo = 2131627379;

    public static final int start_a_pointing_ap = 2131627380;

    public static final int start_a_system_app = 2131627381;

    public static final int start_dmvoice = 2131627387;

    public static final int start_dmvoice_gesture = 2131627388;

    public static final int start_dmvoice_shortcut = 2131627389;

    public static final int start_download = 2131627390;

    /**
     * start_or_stop_2_hou through start_or_stop_recor take seven consecutive numbers, 2131627393
     * to 2131627399. The names starting with a digit, 2_hou and 90_mi, come before the lettered
     * ones because digits sort below letters.
     */
    public static final int start_or_stop_2_hou = 2131627393;

    public static final int start_or_stop_90_mi = 2131627394;

    public static final int start_or_stop_count = 2131627395;

    public static final int start_or_stop_half = 2131627396;

    public static final int start_or_stop_one_h = 2131627397;

    public static final int start_or_stop_posit = 2131627398;

    public static final int start_or_stop_recor = 2131627399;

    public static final int start_reading_from = 2131627403;

    public static final int start_voice_assista = 2131627412;

    public static final int status_bar_notification_info_overflow = 2131627415;

    /**
     * stfuntion_onoff, 2131627421, follows the star, start and status names because "stf" sorts
     * after "sta". It lies well outside the st_ block, which ends at 2131627375.
     */
    public static final int stfuntion_onoff = 2131627421;

    public static final int stream_ring_mute = 2131627426;

    public static final int stream_ring_shock = 2131627427;

    public static final int street_dance = 2131627428;

    public static final int stroke_right_to_con = 2131627430;

    public static final int strong = 2131627431;

    public static final int struggle = 2131627432;

    public static final int success = 2131627434;

    public static final int sun = 2131627436;

    public static final int super_edit = 2131627438;

    public static final int super_editor = 2131627440;

    public static final int super_reading_switc = 2131627450;

    public static final int surprised = 2131627451;

    public static final int swap_call = 2131627454;

    public static final int swap_front_rear_camera = 2131627455;

    public static final int swap_video_voice = 2131627456;

    public static final int sweat = 2131627457;

    public static final int swiftup = 2131627458;

    public static final int swim_down = 2131627459;

    /**
     * The switch_ names from switch_notification 2131627462 to switch_to_previous_1 2131627482
     * have holes at 2131627464, at 2131627473 to 2131627475, and at 2131627479 to 2131627480.
     */
    public static final int switch_notification = 2131627462;

    public static final int switch_on = 2131627463;

    public static final int switch_onoff_camera = 2131627465;

    public static final int switch_onoff_mute = 2131627466;

    public static final int switch_onoff_recorder = 2131627467;

    public static final int switch_onoff_speaker = 2131627468;

    public static final int switch_report_kakao_msg_mode = 2131627469;

    public static final int switch_report_kakao_msg_mode_desc = 2131627470;

    public static final int switch_smart_mode_b = 2131627471;

    public static final int switch_smart_mode_f = 2131627472;

    public static final int switch_to_multi_sel = 2131627476;

    public static final int switch_to_next_radi = 2131627477;

    public static final int switch_to_next_spee = 2131627478;

    public static final int switch_to_previous = 2131627481;

    public static final int switch_to_previous_1 = 2131627482;

    /**
     * The sixteen swith_off_ fields take 2131627487 to 2131627502, and the sixteen swith_on_
     * fields take 2131627503 to 2131627518, with the same suffixes in the same order. For every
     * suffix, the on value is the off value plus 16: swith_off_wlan 2131627502 + 16 = 2131627518,
     * the value of swith_on_wlan.
     */
    public static final int swith_off_all_notification_report = 2131627487;

    public static final int swith_off_auto_screen_image = 2131627488;

    public static final int swith_off_auto_show_ime = 2131627489;

    public static final int swith_off_bluetooth = 2131627490;

    public static final int swith_off_button_report = 2131627491;

    public static final int swith_off_data_network = 2131627492;

    public static final int swith_off_flash_light = 2131627493;

    public static final int swith_off_flight_mode = 2131627494;

    public static final int swith_off_iamge_report = 2131627495;

    public static final int swith_off_location_service = 2131627496;

    public static final int swith_off_stopspeek_proximity_close = 2131627497;

    public static final int swith_off_stream_accessibility = 2131627498;

    public static final int swith_off_super_reading = 2131627499;

    public static final int swith_off_thirdapp_handup_activicatiion = 2131627500;

    public static final int swith_off_view_scroll_effect = 2131627501;

    public static final int swith_off_wlan = 2131627502;

    public static final int swith_on_all_notification_report = 2131627503;

    public static final int swith_on_auto_screen_image = 2131627504;

    public static final int swith_on_auto_show_ime = 2131627505;

    public static final int swith_on_bluetooth = 2131627506;

    public static final int swith_on_button_report = 2131627507;

    public static final int swith_on_data_network = 2131627508;

    public static final int swith_on_flash_light = 2131627509;

    public static final int swith_on_flight_mode = 2131627510;

    public static final int swith_on_iamge_report = 2131627511;

    public static final int swith_on_location_service = 2131627512;

    public static final int swith_on_stopspeek_proximity_close = 2131627513;

    public static final int swith_on_stream_accessibility = 2131627514;

    public static final int swith_on_super_reading = 2131627515;

    public static final int swith_on_thirdapp_handup_activicatiion = 2131627516;

    public static final int swith_on_view_scroll_effect = 2131627517;

    public static final int swith_on_wlan = 2131627518;

    public static final int swivel = 2131627519;

    public static final int sync_account = 2131627579;

    public static final int take_a_screenshot_o = 2131627596;

    public static final int take_whatever_you_w = 2131627597;

    public static final int tap_and_hold = 2131627599;

    public static final int tcp_speed = 2131627605;

    public static final int tears = 2131627606;

    public static final int temporarily_switch = 2131627654;

    /**
     * text_cn_syllable through text_en_word fill nine consecutive numbers, 2131627661 to
     * 2131627669. text_think_header and text_thinking_header are adjacent at 2131627681 and
     * 2131627682 because "think_" sorts before "thinki".
     */
    public static final int text_cn_syllable = 2131627661;

    public static final int text_cn_word = 2131627662;

    public static final int text_content_can_be = 2131627663;

    public static final int text_copy_code_notice = 2131627664;

    public static final int text_default_tab_content = 2131627665;

    public static final int text_default_tab_title = 2131627666;

    public static final int text_edit = 2131627667;

    public static final int text_en_sentence = 2131627668;

    public static final int text_en_word = 2131627669;

    public static final int text_image_recognit = 2131627671;

    public static final int text_input_title = 2131627673;

    public static final int text_think_header = 2131627681;

    public static final int text_thinking_header = 2131627682;

    public static final int text_visiting_web_prefix = 2131627684;

    /**
     * textview names sort by characters, so the numbers follow the suffixes 1, 10 to 14, 16 to 19,
     * 2, 22 to 29, 3, 30 to 36, then 4 to 9, over 33 consecutive values from 2131627687 to
     * 2131627719. No fields exist for 15, 20 or 21, and textview1 + 1 is textview10 (2131627688),
     * not textview2.
     */
    public static final int textview1 = 2131627687;

    public static final int textview10 = 2131627688;

    public static final int textview11 = 2131627689;

    public static final int textview12 = 2131627690;

    public static final int textview13 = 2131627691;

    public static final int textview14 = 2131627692;

    public static final int textview16 = 2131627693;

    public static final int textview17 = 2131627694;

    public static final int textview18 = 2131627695;

    public static final int textview19 = 2131627696;

    public static final int textview2 = 2131627697;

    public static final int textview22 = 2131627698;

    public static final int textview23 = 2131627699;

    public static final int textview24 = 2131627700;

    public static final int textview25 = 2131627701;

    public static final int textview26 = 2131627702;

    public static final int textview27 = 2131627703;

    public static final int textview28 = 2131627704;

    public static final int textview29 = 2131627705;

    public static final int textview3 = 2131627706;

    public static final int textview30 = 2131627707;

    public static final int textview31 = 2131627708;

    public static final int textview32 = 2131627709;

    public static final int textview33 = 2131627710;

    public static final int textview34 = 2131627711;

    public static final int textview35 = 2131627712;

    public static final int textview36 = 2131627713;

    public static final int textview4 = 2131627714;

    public static final int textview5 = 2131627715;

    public static final int textview6 = 2131627716;

    public static final int textview7 = 2131627717;

    public static final int textview8 = 2131627718;

    public static final int textview9 = 2131627719;

    public static final int thai_baht = 2131627720;

    public static final int the_current_system = 2131627731;

    public static final int the_directory_does = 2131627734;

    public static final int the_id_number_you_p = 2131627739;

    public static final int the_password_you_pr = 2131627751;

    public static final int the_smart_mode_menu = 2131627754;

    public static final int the_text_image_reco = 2131627758;

    public static final int this_function_allow = 2131627774;

    public static final int this_function_allow_1 = 2131627775;

    public static final int this_second_gestur = 2131627778;

    public static final int this_synchronized_consume_data_w = 2131627779;

    public static final int thousand_semicolon = 2131627780;

    /**
     * three_fingers_down 2131627781, three_fingers_thre 2131627782 and three_fingers_thre_1
     * 2131627783 are consecutive.
     */
    public static final int three_fingers_down = 2131627781;

    public static final int three_fingers_thre = 2131627782;

    public static final int three_fingers_thre_1 = 2131627783;

    public static final int time_gregorian_cal = 2131627791;

    public static final int timed_time_broadcas = 2131627815;

    public static final int toast_code_clipboard = 2131627846;

    /**
     * The nine toggle_ fields fill 2131627848 to 2131627856 without a gap.
     */
    public static final int toggle_bluetooth_enable = 2131627848;

    public static final int toggle_confirmed_prompt = 2131627849;

    public static final int toggle_del_confirmed_prompt = 2131627850;

    public static final int toggle_flashlight = 2131627851;

    public static final int toggle_locationservice_enable = 2131627852;

    public static final int toggle_player = 2131627853;

    public static final int toggle_ratio = 2131627854;

    public static final int toggle_render = 2131627855;

    public static final int toggle_tp_state = 2131627856;

    public static final int torture = 2131627861;

    public static final int touch_screen_switch = 2131627862;

    public static final int tracks = 2131627866;

    public static final int trademark_symbols = 2131627867;

    /**
     * traffic_query 2131627868, traffic_query_failed 2131627869 and traffic_query_wait 2131627870
     * are consecutive; each longer name sorts after the base it extends.
     */
    public static final int traffic_query = 2131627868;

    public static final int traffic_query_failed = 2131627869;

    public static final int traffic_query_wait = 2131627870;

    public static final int trapped = 2131627878;

    public static final int tts_voice_select_w = 2131627882;

    public static final int turn_back = 2131627884;

    public static final int turn_bluetooth_on_o = 2131627885;

    public static final int turn_fm_radio_on_or = 2131627886;

    /**
     * turn_off_automatic is 2131627887 and turn_off_automatic_4 is 2131627888, one above it, so
     * the 4 in the name is not an offset. Among the turn_ names, 2131627892 and 2131627896 are
     * unnamed.
     */
    public static final int turn_off_automatic = 2131627887;

    public static final int turn_off_automatic_4 = 2131627888;

    public static final int turn_off_black_scre = 2131627889;

    public static final int turn_off_pointing_s = 2131627890;

    public static final int turn_off_screen_rea = 2131627891;

    public static final int turn_on_automatic_i = 2131627893;

    public static final int turn_on_automatic_s = 2131627894;

    public static final int turn_on_black_scree = 2131627895;

    public static final int turn_on_or_off_inte = 2131627897;

    public static final int turn_on_or_off_the = 2131627898;

    public static final int turn_screen_reading = 2131627899;

    public static final int two_fingers_down = 2131627902;

    public static final int two_step_mode = 2131627904;

    public static final int un_redial_phone = 2131627907;

    public static final int unable_to_access = 2131627908;

    public static final int unable_to_connect_t = 2131627909;

    public static final int uncheck = 2131627931;

    public static final int undefined = 2131627934;

    public static final int underline = 2131627935;

    public static final int understand_mind = 2131627936;

    public static final int understander_no_speak = 2131627937;

    /**
     * unknown (2131627949) and undefined (2131627934) hold values separate from TrackType_unknown
     * (2131623941), VideoView_error_text_unknown (2131623951) and st_undefined (2131627375).
     * Comparing a value with one of these never matches another.
     */
    public static final int unknown = 2131627949;

    public static final int unknown_sim_card_st = 2131627952;

    public static final int unselect = 2131627959;

    public static final int unstable_version = 2131627963;

    public static final int up_arrow = 2131627964;

    public static final int up_then_down = 2131627965;

    public static final int up_then_left = 2131627966;

    public static final int up_then_right = 2131627967;

    public static final int upload_progress = 2131627980;

    public static final int upper_case = 2131627981;

    /**
     * use_native_tts 2131627987 and use_naverclova_voice 2131627988 are adjacent.
     * use_the_same_voice follows at 2131627991, use_third_party_voi and its _1 twin at 2131627993
     * and 2131627994, and use_thirdparty_tts at 2131627995, after the third_party names because
     * '_' sorts below 'p'.
     */
    public static final int use_native_tts = 2131627987;

    public static final int use_naverclova_voice = 2131627988;

    public static final int use_the_same_voice = 2131627991;

    public static final int use_third_party_voi = 2131627993;

    public static final int use_third_party_voi_1 = 2131627994;

    public static final int use_thirdparty_tts = 2131627995;

    public static final int user_cancel = 2131627999;

    /**
     * v_cache, 2131628007, sorts before value_switch_off because '_' is lower than 'a'.
     */
    public static final int v_cache = 2131628007;

    /**
     * value_switch_off 2131628045 and value_switch_on 2131628046 keep the same off-before-on
     * order, one apart, seen in the already_off/already_on pairs.
     */
    public static final int value_switch_off = 2131628045;

    public static final int value_switch_on = 2131628046;

    public static final int vcf_file_search_w = 2131628052;

    public static final int vdec = 2131628053;

    public static final int vehicle_card_ocr = 2131628054;

    public static final int vertical_bar = 2131628065;

    public static final int victory = 2131628083;

    public static final int view_contacts = 2131628090;

    public static final int view_recognition_re = 2131628095;

    public static final int voice_engine_forwar = 2131628105;

    public static final int voice_engine_revers = 2131628106;

    public static final int voice_library_is_no = 2131628109;

    public static final int voice_library_selec = 2131628110;

    public static final int voice_notes = 2131628112;

    public static final int voice_records_s = 2131628114;

    public static final int voice_scene_configuration = 2131628116;

    public static final int voice_settings_inte = 2131628118;

    public static final int voice_settings_list = 2131628119;

    public static final int voice_upgrade_prompt = 2131628120;

    public static final int voice_upgrade_uninstall = 2131628121;

    public static final int voice_vol_settings = 2131628122;

    /**
     * volume is 2131628128. The volume_ names declared in the last statements take 2131628129,
     * 2131628130, 2131628132 and 2131628134, leaving 2131628131 and 2131628133 unnamed before
     * watermelon at 2131628141.
     */
    public static final int volume = 2131628128;

    public static final int watermelon = 2131628141;

    public static final int wave = 2131628142;

    public static final int weak = 2131628144;

    /**
     * The five weather_ fields take 2131628145 to 2131628149 without a gap.
     */
    public static final int weather_current = 2131628145;

    public static final int weather_highest = 2131628146;

    public static final int weather_lowest = 2131628147;

    public static final int weather_report = 2131628148;

    public static final int weather_to = 2131628149;

    public static final int web_search_prompt = 2131628153;

    public static final int welcome = 2131628160;

    public static final int welcome_message = 2131628162;

    public static final int when_enabled_touch = 2131628168;

    public static final int when_the_current_pa = 2131628172;

    public static final int when_the_current_pa_1 = 2131628173;

    public static final int white_eyes = 2131628175;

    public static final int white_square_left_p = 2131628176;

    public static final int white_square_right = 2131628177;

    public static final int wifi_already_off = 2131628179;

    public static final int wifi_already_on = 2131628180;

    public static final int wipe_the_sweat = 2131628187;

    public static final int wireless_network_sw = 2131628197;

    public static final int word_recognize = 2131628198;

    public static final int words_are_limited_t = 2131628201;

    public static final int wrong_number = 2131628204;

    public static final int xinhao = 2131628206;

    public static final int yawn = 2131628207;

    public static final int year = 2131628208;

    public static final int yen = 2131628209;

    /**
     * The five you_can_ fields take 2131628213, 2131628214 and 2131628216 to 2131628218, with
     * 2131628215 unnamed. you_need_to_log_in_2 and you_need_to_log_in_3 are 2131628241 and
     * 2131628242; no field here is named you_need_to_log_in_1.
     */
    public static final int you_can_choose_to_r = 2131628213;

    public static final int you_can_enter_the_p = 2131628214;

    public static final int you_can_obtain_the = 2131628216;

    public static final int you_can_rename_the = 2131628217;

    public static final int you_can_select_one = 2131628218;

    public static final int you_currently_have = 2131628219;

    public static final int you_do_not_seem_to = 2131628220;

    public static final int you_have_not_insert = 2131628230;

    public static final int you_have_not_saved = 2131628232;

    public static final int you_have_not_select_1 = 2131628234;

    public static final int you_need_to_log_in_2 = 2131628241;

    public static final int you_need_to_log_in_3 = 2131628242;

    public static final int your_current_entry = 2131628250;

    public static final int your_phone_039 = 2131628254;

    public static final int yuanquan = 2131628260;

    public static final int yuanquanneidian = 2131628261;

    /**
     * yx_memory is 2131628262, while current_yx_memory is 2131624691. The shared tail of their
     * names does not tie their values together.
     */
    public static final int yx_memory = 2131628262;

    /**
     * zero, at 2131628264, is the largest value in the class, and N_A, at 2131623936, is the
     * smallest. The 1517 single-field lines and the 20 names in the last statements make 1537
     * fields in a span of 4329 numbers, so 2792 numbers in that span name no field.
     */
    public static final int zero = 2131628264;

    /**
     * A declaration with commas gives every listed name the same modifiers, so each of these is
     * public static final int exactly like the single-field lines. The values are not in rising
     * order here, but each fits where its name would sort. N_A is one below TrackType_audio, ok is
     * one below ok_str, error_no_result and error_no_sim_card fill 2131625048 and 2131625049,
     * permission_record_prompt (2131626244) falls between period and phone_androidId, and
     * cannot_open_app (2131624443) falls between cannot_back_up_more and capture_and_share.
     */
    public static final int N_A = 2131623936, ok = 2131626140, error_no_result = 2131625048, error_semantic_parse = 2131625054, error_no_sim_card = 2131625049, permission_record_prompt = 2131626244, cannot_open_app = 2131624443;

    /**
     * seek_cost, 2131627071, fits between seduction (2131627070) and seek_load_cost (2131627072),
     * and load_cost, 2131625708, between listen_and_repeat_w and local_help.
     * media_volume_adjusted_to and media_volume_max take 2131625819 and 2131625820, after
     * media_volume_adjust. volume_adjusted_error and volume_adjusted_to take 2131628129 and
     * 2131628130, above volume. ring_volume_adjusted, 2131626934, is two above right_then_up,
     * leaving 2131626933 unnamed.
     */
    public static final int seek_cost = 2131627071, load_cost = 2131625708, media_volume_adjusted_to = 2131625819, volume_adjusted_to = 2131628130, media_volume_max = 2131625820, volume_adjusted_error = 2131628129, ring_volume_adjusted = 2131626934;

    /**
     * media_volume_min, 2131625821, completes a run of four numbers from media_volume_adjust
     * (2131625818) up to just below medium (2131625822). volume_media and volume_ring take
     * 2131628132 and 2131628134, ring_volume_max and ring_volume_min take 2131626935 and
     * 2131626936, and app_filemanager, 2131624170, sits one below app_id.
     */
    public static final int media_volume_min = 2131625821, volume_media = 2131628132, volume_ring = 2131628134, ring_volume_max = 2131626935, ring_volume_min = 2131626936,app_filemanager = 2131624170;

}
