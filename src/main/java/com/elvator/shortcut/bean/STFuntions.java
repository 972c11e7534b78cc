/*
 * Enumerates every function that triggers can run, each with a label resource, an optional fixed
 * number for the number pad, a minimum API level and capability flags. The two getName overloads
 * produce list labels, and the second appends what a binding's data points at. getNum exposes the
 * pad number. isValid combines the API level and the flags with the caller's whitelist state to
 * decide whether a function can run now.
 */
package com.elvator.shortcut.bean;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.elvator.common.CommonUtils;
import com.elvator.phoneapp.kc.R;

/**
 * The functions that gestures, keys, numbers, shake and the shortcut menus can run. Bindings are
 * stored by constant name (fastjson writes enums by name), so a constant must never be renamed.
 * ShortcutHandler.executeShortcutWithParam runs them.
 */
public enum STFuntions {
    /**
     * UNDEFINE is the fallback that every binding item uses when no function is set; with num 0,
     * minSdk 0 and no flags, isValid always returns true for it.
     */
    UNDEFINE(R.string.undefined),

    // navigation
    SHOW_SHORTCUT_MENU(R.string.global_shortcut_men_1, 6),
    GO_BACK(R.string.back),
    GO_HOME(R.string.return_to_desktop),
    SHOW_RECENTS(R.string.recently_run_apps, 18),
    SHOW_NOTIFICATIONS(R.string.notification_bar, 11),
    SHOW_CONTROL_CENTER(R.string.control_center),
    ENTER_NOTIFICATION_CENTER(R.string.notification_center),
    /**
     * Written as STFuntions.CURSOR rather than CURSOR because a simple name here would be an
     * illegal forward reference to a static field; as a compile-time constant the qualified form
     * is inlined, so the flag is 1 and not a default 0.
     */
    NAVIGATE_FORWARD(R.string.next_focus, 0, 0, STFuntions.CURSOR),
    NAVIGATE_BACKWARD(R.string.previous_focus, 0, 0, STFuntions.CURSOR),
    GRANULARITY_INCREASE(R.string.smart_mode_forward, 0, 16, STFuntions.CURSOR),
    GRANULARITY_DECREASE(R.string.smart_mode_reverse, 0, 16, STFuntions.CURSOR),
    SHOW_GRANULARITY_MENU(R.string.smart_mode_menu, 0, 16, STFuntions.CURSOR),
    /**
     * The four-argument form with num 0 and minSdk 21: isValid returns false below API 21, and no
     * pad number is assigned.
     */
    SHOW_OCR_MENU(R.string.text_image_recognit_1, 0, 21, 0),
    START_UNIVERSAL_GESTURE(R.string.numbering_mode, 0, 21, 0),
    START_COMBINED_GESTURES(R.string.combined_gesture_define),

    // timing
    SWITCH_ONOFF_COUNT_DOWN(R.string.start_or_stop_count, 1),
    START_COUNT_DOWN_30MIN(R.string.half_hour_countdown),
    START_COUNT_DOWN_60MIN(R.string.countdown_1_hour),
    START_COUNT_DOWN_90MIN(R.string.countdow_90_minutes),
    START_COUNT_DOWN_120MIN(R.string.countdown_2_hour),
    START_COUNT_DOWN_MINS(R.string.custom_countdown),
    START_OR_SUSPEND_COUNT_DOWN(R.string.pause_or_resume_tim, 50),
    SWITCH_ONOFF_TIME_KEEPING(R.string.start_or_stop_posit),
    DMCLOCK_SETTINGS(R.string.clock_settings),

    // time and date reports
    REPORT_TIME(R.string.current_time_broadc),
    REPORT_TIME_AND_REVERT_COUNTER(R.string.broadcast_current_t, 3),
    REPORT_REVERT_COUNTER(R.string.timed_time_broadcas),
    REPORT_WEEK_DATE(R.string.solar_week_and_luna),
    REPORT_DETAILED_DATE(R.string.solar_week_and_lun),

    // speech and reading
    SUSPEND_CONTINUOUS_MAIN_SPEAK(R.string.pause_continue_rea),
    SWITCH_ONOFF_DMPHONEAPP(R.string.turn_off_screen_rea, 5),
    DISABLE_DMPHONEAPP(R.string.disable_screen_read),
    SWITCH_ONOFF_DMPHONEAPP_VOICE(R.string.st_openclose_voice, 4),
    DISABLE_DMPHONEAPP_VOICE(R.string.openclosevoice),
    TTS_ENGINE_NEXT(R.string.voice_engine_forwar),
    TTS_ENGINE_PREVIOUS(R.string.voice_engine_revers),
    ADJUST_SPEED_OF_SPEECH(R.string.speed_adjustment),
    ADJUST_DMPHONEAPP_VOLUME(R.string.read_screen_volume_1),
    FULL_SCREEN_READ_FROM_BEGINNING(R.string.full_text_reading, 24),
    FULL_SCREEN_READ_FROM_CURSOR(R.string.start_reading_from, 25),
    REPORT_CURSOR(R.string.repeat, 0, 0, STFuntions.CURSOR),
    REPORT_CURSOR_WITH_EXPLAIN(R.string.read_it_word_for_wo, 0, 0, STFuntions.CURSOR),
    THIRDAPP_HANDUP_ACTIVICATION(R.string.hand_up_activation, 62),
    SWITCH_ONOFF_SUPER_READING(R.string.super_reading_switc, 66),
    SWITCH_ONOFF_CONTENT_CHANGED_PROMPT(R.string.reading_switch_for, 63),
    SWITCH_ONOFF_ALL_NOTIFICATION_REPORT(R.string.pause_all_notificat),
    /**
     * Has both a pad number, 36, and minSdk 21, so on an older device getNum still returns 36
     * while isValid reports the function unusable.
     */
    SWITCH_ONOFF_REPORT_SYSTEM_NOTIFICATION(R.string.notification_broadc, 36, 21, 0),
    SWITCH_ONOFF_REPORT_KAKAOTALK_MSG(R.string.switch_report_kakao_msg_mode),
    SWITCH_ONOFF_IMAGE_REPORT(R.string.readimageinfo),
    SWITCH_ONOFF_BUTTON_REPORT(R.string.unnamed_button_prom),
    SWITCH_ONOFF_VIEW_SCROLL_EFFECT(R.string.list_scroll_prompt),
    STOPSPEAK_PROXIMITY_CLOSE(R.string.turn_on_or_off_inte),
    SETUP_APP_SCENCE_TTS(R.string.configure_voice_sce),
    IMAGE_REMARKS(R.string.graphic_translation, 19, 21, 0),
    SCREEN_FREEZE(R.string.screen_freeze),
    SWITCH_ONOFF_SCREEN_FREEZE(R.string.screen_freeze_switc),
    SCREEN_PAGE_LEFT(R.string.screen_page_left),
    SCREEN_PAGE_RIGHT(R.string.screen_page_right),
    /**
     * Carries a pad number and the CURSOR flag at once: getNum returns 20 even in a whitelisted
     * package, where isValid is false, because getNum never consults isValid.
     */
    NAVIGATE_LAST_PAGE(R.string.list_scrolls_to_pre, 20, 0, STFuntions.CURSOR),
    NAVIGATE_NEXT_PAGE(R.string.list_scrolls_to_nex, 21, 0, STFuntions.CURSOR),
    NAVIGATE_TO_BEGINNING(R.string.focus_to_top, 22, 0, STFuntions.CURSOR),
    NAVIGATE_TO_END(R.string.focus_to_bottom, 23, 0, STFuntions.CURSOR),

    // editing and clipboard
    COPY(R.string.copy),
    COPY_WITH_APPEND(R.string.append_replication),
    PASTE(R.string.paste),
    EDITTEXT_CLEAR(R.string.clear_edit_box),
    FULL_COPY(R.string.full_text_copy),
    CURRENT_TEXT_SHARE(R.string.share_current_readi),
    REPORT_CLIPBOARD_CONTENT(R.string.read_clipboard),
    INSERT_VERIFICATION_CODE(R.string.paste_sms_verificat),
    UNIVERSAL_EDITOR(R.string.focus_edit),
    /**
     * This entry has pad number 7, while the other DM_EDITOR entries below have none, so only this
     * editor function has a fixed pad number.
     */
    DM_VIRTUAL_SCREEN(R.string.screen_edit, 7),
    DM_EDITOR_FULL(R.string.full_text_editing),
    DM_EDITOR_CLIPBOARD(R.string.clipboard_edit),
    DM_EDITOR_FILE(R.string.document_edit),
    DM_EDITOR_NEW(R.string.new_edit),
    DM_EDITOR_SELECTOR(R.string.super_editor_settin),
    CLIPBOARD_MANAGEMENT(R.string.clipboard_manager),
    EXTRACT_URL(R.string.extract_links_and_n),
    FOCUS_FIRST_EDITTEXT(R.string.move_focus_to_first, 17),
    FOCUS_LAST_EDITTEXT(R.string.move_focus_to_last, 57),
    TOGGLE_DEFAULT_IME(R.string.set_default_input_m),
    SWITCH_ONOFF_AUTO_SHOW_IME(R.string.auto_popup_input_me),

    // tapping and recognition
    FOCUS_CLICK_GUIDE(R.string.focus_guided_tap),
    FOCUS_CHARATER_CLICK_GUIDE(R.string.in_focus_guided_tap),
    FULL_SCREEN_WORDS_CLICK_GUIDE(R.string.full_screen_boot_ta),
    CONTINUOUS_SCREEN_WORDS_CLICK_GUIDE(R.string.continuous_full_scr),
    FOCUS_OCR(R.string.focus_text_recognit),
    FULL_SCREEN_OCR(R.string.full_screen_text_re_1),
    IMAGE_OCR(R.string.text_recognition),
    FOCUS_IMAGE_RECOGNITION(R.string.focus_image_descrip),
    SCREEN_IMAGE_RECOGNITION(R.string.full_screen_image_d_1),
    FOCUS_IMAGE_WORDS(R.string.focus_visual_dialog),
    SCREEN_IMAGE_WORDS(R.string.full_screen_visual),
    DESCRIBING_PICTURE(R.string.describe_the_scene),
    SWITCH_ONOFF_AUTO_SCREEN_IMAGE(R.string.auto_image_descript),
    AUTO_SCREEN_IMAGE_ON(R.string.swith_on_auto_screen_image),
    AUTO_SCREEN_IMAGE_OFF(R.string.swith_off_auto_screen_image),
    CHECK_OCR_RECORD(R.string.view_recognition_re),
    FOCUS_LONG_PRESS(R.string.st_simulate_longpress, 55),
    FOCUS_DOUBLE_CLICK(R.string.perform_double_clic),
    CONTINUOUS_CLICK(R.string.continuous_auto_tap_1),
    CONTINUOUS_CLICK_SETTINGS(R.string.continuous_auto_tap),
    SEEKBAR_SET_PROGRESS(R.string.drag_bar_reposition),

    // apps, calls and reports
    LAUNCH_SYSTEM_SETTINGS(R.string.open_system_setting, 37),
    LAUNCH_DMSETTINGS(R.string.thumbnail_settings),
    LAUNCH_DMMARKET(R.string.dm_market),
    LAUNCH_DM_APP(R.string.start_a_pointing_ap),
    LAUNCH_SYSTEM_APP(R.string.start_a_system_app),
    START_RECORD(R.string.start_or_stop_recor, 8),
    SWITCH_ONOFF_AUDIO_RECORD(R.string.st_start_stop_dmrecord, 33),
    LAUNCH_DMVOICE(R.string.dm_voice, 40),
    START_VOICE_ASSISTANT(R.string.start_voice_assista),
    VOICE_NOTES(R.string.voice_notes, 58),
    START_OR_SUSPEND_DMMUSIC(R.string.st_start_pause_dmmusic, 15),
    START_OR_SUSPEND_DMBOOK(R.string.st_start_pause_dmbook, 16),
    KANKAN_TAKEPICTURE(R.string.take_whatever_you_w),
    ENTER_YOUTUBE_SEARCH(R.string.enter_youtube_search),
    CALL_SOMEONE(R.string.make_a_fixed_call),
    MAKE_PHONE_CALL(R.string.call_someone),
    PHONECALL_ANSWER_OR_HANGUP(R.string.answer_or_end_phone),
    REPORT_WEATHER(R.string.weather_report),
    REPORT_BATTERY_LEVEL(R.string.power_broadcast),
    REPORT_NETWORK_INFO(R.string.network_and_sim_car),
    REPORT_LOCATION_INFO(R.string.location_informatio),
    COPY_AND_SHARE_LOCATION_INFO(R.string.copy_current_locati),
    REPORT_CURRENT_STATE(R.string.phone_status_announ),
    COPY_DEVICE_ID(R.string.copy_phone_serial_n),
    QUICK_APP_LIST(R.string.quick_app_list),

    // system
    ADJUST_BRIGHTNESS(R.string.screen_brightness_a),
    ADJUST_MEDIA_VOLUME(R.string.media_volume_adjust),
    ADJUST_RING_VOLUME(R.string.ringing_volume_adju),
    ADJUST_ACCESSIBILITY_VOLUME(R.string.accessible_volume_a, 0, 26, 0),
    SWITCH_ONOFF_STREAM_ACCESSIBILITY(R.string.accessible_access_s, 0, 26, 0),
    SCREENSHOTS_AND_SHARE(R.string.capture_and_share, 26),
    SWITCH_ONOFF_FLIGHT_MODE(R.string.flight_mode_switch),
    SWITCH_ONOFF_WLAN(R.string.wireless_network_sw, 32),
    SWITCH_ONOFF_DATA_NETWORK(R.string.data_network_switch, 31),
    SWITCH_ONOFF_BLUETOOTH(R.string.bluetooth_switch, 45),
    SWITCH_ONOFF_SLIENT_MODE(R.string.mute_mode_switch),
    SWITCH_ONOFF_LOCATION_SERVICE(R.string.location_service_sw, 46),
    /**
     * Example for isValid: on API 22 the test 22 < 23 returns false before the flags are looked
     * at; on API 23 and up it returns true, since this entry has no flags.
     */
    SWITCH_ONOFF_FLASHLIGHT(R.string.flashlight_switch, 44, 23, 0),
    SWITCH_ONOFF_SCREEN_ROTATION(R.string.automatic_screen_ro),
    SCREEN_ROTATION_ON(R.string.turn_on_automatic_s),
    SCREEN_ROTATION_OFF(R.string.turn_off_automatic),
    SWITCH_ONOFF_SCREEN_DIM(R.string.black_screen_power, 10),
    OPEN_SCREEN_DIM_STATE(R.string.turn_on_black_scree),
    CLOSE_SCREEN_DIM_STATE(R.string.turn_off_black_scre),
    SCREEN_LOCK(R.string.screen_lock),

    // media
    MEDIA_CONTROL_MENU(R.string.media_control),
    MEDIA_PLAY_PAUSE(R.string.pause_continue),
    MEDIA_PREVIOUS(R.string.previous),
    MEDIA_NEXT(R.string.next),
    MEDIA_PAUSE(R.string.pause_all),

    // keyboard-phone extras: touch screen and FM radio
    TOGGLE_TP_STATE(R.string.touch_screen_switch, 43),
    /**
     * FM_RADIO entries are checked against CommonUtils.isFmRadioSupported on every isValid call;
     * with minSdk 0 and whitelisted ignored for them, that probe is the only thing that can reject
     * them.
     */
    SWITCH_ONOFF_FMRADIO(R.string.radio_switch, 51, 0, STFuntions.FM_RADIO),
    FMRADIO_NEXT_FREQUENCY(R.string.radio_channel_switc, 52, 0, STFuntions.FM_RADIO),
    FMRADIO_LAST_FREQUENCY(R.string.radio_channel_switc_1, 56, 0, STFuntions.FM_RADIO),
    TOGGLE_OUTPUT_FMRADIO(R.string.radio_headset_or_pl, 53, 0, STFuntions.FM_RADIO);

    /**
     * Works on the screen reader's own focus. Reading is turned off in whitelisted packages (see
     * ShortcutMenuManager.closeMenu), so these are not valid there.
     */
    private static final int CURSOR = 1;
    /**
     * Needs the FM radio of the keyboard phones.
     */
    private static final int FM_RADIO = 2;

    private final int nameResId;
    private final int num;
    /**
     * Compared against Build.VERSION.SDK_INT; 0 always passes because SDK_INT is at least 1.
     */
    private final int minSdk;
    /**
     * A bit set of CURSOR and FM_RADIO; each constant sets at most one of them, but isValid tests
     * each bit on its own and would apply both.
     */
    private final int flags;

    /**
     * Shorthand for a function with no pad number, no API floor and no flags; the two-argument
     * form below adds only the pad number.
     */
    STFuntions(int nameResId) {
        this(nameResId, 0, 0, 0);
    }

    STFuntions(int nameResId, int num) {
        this(nameResId, num, 0, 0);
    }

    /**
     * num is the function's fixed number on the number pad: the function code the older key table
     * (KeyFunctionTable) and MyAccessibilityService.handleShortcut use for it. Functions that need
     * data (an app or a contact) and START_UNIVERSAL_GESTURE itself have none (0). minSdk is the
     * lowest API level the function works on, 0 for any.
     */
    STFuntions(int nameResId, int num, int minSdk, int flags) {
        this.nameResId = nameResId;
        this.num = num;
        this.minSdk = minSdk;
        this.flags = flags;
    }

    /**
     * The bare label, which the data overload also uses as its starting point.
     */
    public String getName(Context context) {
        return context.getString(nameResId);
    }

    /**
     * The name followed by what data binds: the contact of CALL_SOMEONE ("slot#number[#name]",
     * the name if there is one, else the number) or the app label of the launch functions
     * ("label#package#class"). Other functions, and empty data, give the plain name.
     */
    public String getName(Context context, String data) {
        String name = getName(context);
        // Checked first so that split is never called on null data.
        if (TextUtils.isEmpty(data)) {
            return name;
        }
        // split drops trailing empty fields, so "1#555#" gives two parts and falls through to the
        // number below.
        String[] parts = data.split("#");
        String extra = null;
        switch (this) {
            case CALL_SOMEONE:
                // Example: "1#555#Home" has three parts with a non-empty third, so the result is
                // the name plus ",Home"; "1#555" gives the name plus ",555"; "1" alone leaves
                // extra null and returns the plain name.
                if (parts.length > 2 && !TextUtils.isEmpty(parts[2])) {
                    extra = parts[2];
                } else if (parts.length > 1) {
                    extra = parts[1];
                }
                break;
            case LAUNCH_DM_APP:
            case LAUNCH_SYSTEM_APP:
                // The label is the text before the first '#', matching the field order of
                // AppInfo.toString; an empty label leaves the plain name.
                extra = parts[0];
                break;
            default:
                break;
        }
        // The separator is a bare comma with no space, so a launch binding reads as the function
        // name, a comma, then the app label.
        return TextUtils.isEmpty(extra) ? name : name + "," + extra;
    }

    /**
     * No function carries a description text of its own, so this is null; callers show the name
     * alone then.
     */
    public String getDesc(Context context) {
        return null;
    }

    /**
     * The fixed number under which the number pad runs this function when the number is not bound
     * to anything else, or 0 when it has none.
     */
    public int getNum() {
        return num;
    }

    /**
     * Whether the function can run on this device now. whitelisted tells that the current package
     * is on the whitelist, where the screen reader's reading is off.
     */
    public boolean isValid(boolean whitelisted) {
        // The checks run in this order and stop at the first failure, so the FM radio probe runs
        // only for FM_RADIO functions that already meet the API level.
        if (Build.VERSION.SDK_INT < minSdk) {
            return false;
        }
        // Example: NAVIGATE_FORWARD returns false here when whitelisted is true; when it is false,
        // the function has no FM_RADIO bit, so it skips the FM check and returns true.
        if ((flags & CURSOR) != 0 && whitelisted) {
            return false;
        }
        if ((flags & FM_RADIO) != 0 && !CommonUtils.isFmRadioSupported()) {
            return false;
        }
        return true;
    }
}
