/*
 * A settings catalogue where each constant gets its display title and an optional group summary
 * from the app's string resources. Both are resolved once, when the enum class initializes,
 * through PhoneApp.instance, which must therefore be set before any constant is touched. Summaries
 * work by declaration order. A constant built with a summary resource starts a group, and
 * getSummary makes each later constant with an empty summary reuse the nearest earlier one by
 * walking back through values(). Reordering, inserting or moving constants can therefore change
 * the summary other entries show.
 */
package com.elvator.settings.options;

import android.text.TextUtils;

import com.elvator.phoneapp.PhoneApp;
import com.elvator.phoneapp.kc.R;

/**
 * Constant names serve as identifiers only and do not follow declaration order. S710 sits among
 * the S54x entries and S43511 comes last, so the position in this list, not the number in the
 * name, decides which summary group an entry joins.
 */
public enum SettingKey {
    /**
     * S3 has ordinal 0 and its own summary resource, so the backward walk in getSummary stops here
     * at the latest. It finds a summary here as long as that resource's text is not empty.
     */
    S3(R.string.cloud_clipboard, "", R.string.identify_settings_a_8),
    /**
     * Worked example: S4 has ordinal 1 and an empty summary, so getSummary steps to index 0 and
     * returns S3's resolved summary. S5 through S11 inherit it the same way.
     */
    S4(R.string.cloud_services, "", ""),
    S5(R.string.personal_informatio, "", ""),
    S6(R.string.account_security, "", ""),
    S9(R.string.privacy_center, "", ""),
    S11(R.string.exit_account, "", ""),
    /**
     * S31 starts a new group, and S32 through S47 and S4711 return this summary. S48 starts the
     * next group.
     */
    S31(R.string.cloud_service_space_1, "", R.string.identify_settings_a),
    S32(R.string.backup_and_recovery, "", ""),
    S33(R.string.cloud_service_histo, "", ""),
    S34(R.string.contact_cloud_sync, "", R.string.identify_settings_a_11),
    S35(R.string.point_out_memo_clou, "", ""),
    S36(R.string.identify_bookkeepin, "", ""),
    S37(R.string.point_out_desktop_i, "", ""),
    S38(R.string.identify_your_favor, "", ""),
    S39(R.string.point_out_input_met, "", ""),
    S40(R.string.identify_common_phr, "", ""),
    S42(R.string.point_out_to_set_up, "", ""),
    S43(R.string.accent_clock_cloud, "", ""),
    S44(R.string.accent_to_reading_c, "", ""),
    S45(R.string.identify_music_clou, "", ""),
    S46(R.string.identify_stock_clou, "", ""),
    S47(R.string.identify_remote_con, "", ""),
    S4711(R.string.account_checking_cl, "", ""),
    S48(R.string.identity_card_1, "", R.string.identify_settings_a_12),
    S49(R.string.emergency_contact_1, "", ""),
    S51(R.string.change_password, "", ""),
    S52(R.string.log_on_to_device_ma, "", ""),
    S53(R.string.security_center, "", ""),
    /**
     * S54 heads the group that S57, S58 and S59 inherit; S60 then starts another that runs to S63.
     */
    S54(R.string.retrieve_password, "", R.string.identify_settings_a_3),
    S57(R.string.account_freeze, "", ""),
    S58(R.string.unfreeze_account_nu, "", ""),
    S59(R.string.account_cancellatio, "", ""),
    S60(R.string.nickname_1, "", R.string.identify_settings_a_5),
    S61(R.string.account_id, "", ""),
    S62(R.string.phone_number, "", ""),
    S63(R.string.profile, "", ""),

    /**
     * S68 passes an int summary, so the resource constructor runs and a new group starts here. S69
     * through S74 report this summary instead of S60's.
     */
    S68(R.string.voice_settings, "", R.string.pointing_settings_s_12),
    S69(R.string.prompt_settings, "", ""),
    S70(R.string.announcement_broadc, "", ""),
    S72(R.string.graphics_translatio_1, "", ""),
    S73(R.string.super_editor_settin, "", ""),
    S74(R.string.more_settings, "", ""),

    /**
     * S7511 heads the group for S762, S763, S77, S78 and S80. S7221 further down uses the same
     * title resource with a different summary.
     */
    S7511(R.string.use_naverclova_voice, "", R.string.pointing_settings_s_4),
    S762(R.string.use_third_party_voi, "", ""),
    S763(R.string.read_the_scene, "", ""),
    S77(R.string.text_to_voice_setti, "", ""),
    S78(R.string.accessible_access, "", ""),
    S80(R.string.reading_remediation_2, "", ""),

    /**
     * Each of the five four-entry blocks from here down reuses the same four title resources but
     * has its own summary resource. The blocks look alike by title and differ only in constant
     * name and summary.
     */
    S813(R.string.pronunciation_role, "", R.string.point_out_settings_5),
    S823(R.string.pronunciation_speed, "", ""),
    S833(R.string.read_screen_volume_2, "", ""),
    S853(R.string.read_screen_tone, "", ""),
    /**
     * qqmmS823 walks back one step to qqmmS813 and gets its summary rather than S813's, because
     * the walk stops at the first non-empty summary it meets.
     */
    qqmmS813(R.string.pronunciation_role, "", R.string.point_out_settings_23),
    qqmmS823(R.string.pronunciation_speed, "", ""),
    qqmmS833(R.string.read_screen_volume_2, "", ""),
    qqmmS853(R.string.read_screen_tone, "", ""),
    /**
     * Same block layout as above: ocrS823, ocrS833 and ocrS853 inherit ocrS813's summary.
     */
    ocrS813(R.string.pronunciation_role, "", R.string.point_out_settings_22),
    ocrS823(R.string.pronunciation_speed, "", ""),
    ocrS833(R.string.read_screen_volume_2, "", ""),
    ocrS853(R.string.read_screen_tone, "", ""),

    /**
     * dmvoiceS813 through dmvoiceS853 form their own group. The clock block below starts again
     * with its own summary resource.
     */
    dmvoiceS813(R.string.pronunciation_role, "", R.string.point_out_settings_34),
    dmvoiceS823(R.string.pronunciation_speed, "", ""),
    dmvoiceS833(R.string.read_screen_volume_2, "", ""),
    dmvoiceS853(R.string.read_screen_tone, "", ""),
    clockS813(R.string.pronunciation_role, "", R.string.point_out_settings_21),     //时钟
    clockS823(R.string.pronunciation_speed, "", ""),
    clockS833(R.string.read_screen_volume_2, "", ""),
    clockS853(R.string.read_screen_tone, "", ""),

    /**
     * S92 heads a group of two: S93 inherits from it and S94 starts the next.
     */
    S92(R.string.add_remediation, "", R.string.pointing_settings_s_19),
    S93(R.string.reading_remediation_1, "", ""),

    /**
     * A long group starts here: S95 through S1091 all return S94's summary, because none of them
     * passes a summary resource.
     */
    S94(R.string.sound_theme, "", R.string.pointing_settings_s_7),
    S95(R.string.vibration_settings, "", ""),
    S951(R.string.vibration_feedback, "", ""),
    S952(R.string.vibration_intensity, "", ""),
    S96(R.string.serial_number_readi, "", ""),
    S97(R.string.read_volume_adjustm, "", ""),
    S98(R.string.read_list_scroll_po, "", ""),
    S99(R.string.readout_prompt_deta, "", ""),
    S991(R.string.action_item_prompt, "", ""),
    S100(R.string.unnamed_button_prom, "", ""),
    S101(R.string.read_out_focus_id, "", ""),
    S102(R.string.picture_prompt, "", ""),
    S103(R.string.read_aloud_element, "", ""),
    S104(R.string.decrease_other_volu, "", ""),
    S106(R.string.broadcast_current_s_1, "", ""),
    S107(R.string.number_of_missed_ca, "", ""),
    S108(R.string.low_battery_alert, "", ""),
    S109(R.string.read_aloud_with_cha, "", ""),
    S1091(R.string.funkeydownprompt_s, "", ""),

    /**
     * S110 starts a group of four ending at S113; S117 starts the following one at S121, S122 and
     * beyond.
     */
    S110(R.string.audio_feedback, "", R.string.pointing_settings_s_18),
    S111(R.string.theme_mode, "", ""),
    S112(R.string.sound_volume, "", ""),
    S113(R.string.theme_store, "", ""),
    S117(R.string.announcement_bar_br, "", R.string.pointing_settings_s_13),
    S118(R.string.bubble_broadcast_se, "", ""),
    S119(R.string.kakaotalk_newmsg_voice_settings, "", ""),
    S121(R.string.do_not_disturb_peri, "", ""),
    S122(R.string.broadcast_on_lock_s, "", ""),
    S123(R.string.broadcast_on_call, "", ""),
    S125(R.string.turn_off_screen_rea, "", ""),
    S126(R.string.pause_all_notificat_1, "", ""),
    S127(R.string.independent_voice_s, "", ""),

    /**
     * S132, S135 and S143 each start a short group of three to five entries; S143 uses a summary
     * resource whose name does not follow the pointing_settings pattern.
     */
    S132(R.string.notification_broadc_1, "", R.string.pointing_settings_s_6),
    S133(R.string.notification_mask_l, "", ""),
    S134(R.string.standalone_voice, "", ""),

    S135(R.string.bubble_broadcast_mo, "", R.string.pointing_settings_s_17),
    S136(R.string.bubble_history, "", ""),
    S137(R.string.bubble_content_mask, "", ""),
    S138(R.string.bubble_app_mask_lis, "", ""),
    S139(R.string.standalone_voice, "", ""),

    S143(R.string.kakaotalk_msg_announcement_mode, "", R.string.path_kakaotalk_msg_announment_s),
    S145(R.string.group_name_announcement, "", ""),
    S148(R.string.standalone_voice, "", ""),

    S149(R.string.add_period, "", R.string.pointing_settings_s_16),
    /*
    图形翻译
     */
    S159(R.string.load_graphics_trans, "", R.string.pointing_settings_s_11),
    /**
     * S160, S161 and S162 inherit S159's summary. S163 on the line below has its own, so the group
     * stops there.
     */
    S160(R.string.export_graphic_tran, "", ""),
    S161(R.string.import_graphics_tra, "", ""),
    S162(R.string.empty_graphics_tran, "", ""),
    S163(R.string.split_settings, "", R.string.pointing_settings_s_20),
    S164(R.string.filter_empty_lines, "", ""),

    S165(R.string.teleprompter_settin, "", ""),
    S166(R.string.font_display_settin, "", ""),
    /**
     * S167 heads the group that S171 through S175 inherit; S176 starts the next.
     */
    S167(R.string.focus_positioning, "", R.string.pointing_settings_s),
    S171(R.string.system_application, "", ""),

    S172(R.string.system_app_click_mo, "", ""),

    S173(R.string.super_read, "", ""),
    S174(R.string.use_proximity_senso, "", ""),
    S175(R.string.show_volume_control, "", ""),

    S176(R.string.shortcut_key_settin, "", R.string.point_up_settings_q_1),
    S177(R.string.quick_gestures_sett, "", ""),
    S178(R.string.two_step_gesture_se, "", ""),
    S1781(R.string.shake_settings, "", ""),
    S179(R.string.numbering_mode_mana, "", ""),
    S180(R.string.shortcut_management_1, "", ""),
    S181(R.string.global_shortcut_men, "", ""),
    S184(R.string.smart_mode_settings, "", ""),
    S185(R.string.tap_settings_contin, "", ""),
    /**
     * S165 and S166 have no summary resource, so they still return S163's, even though they come
     * after the entries linked to S159.
     */
    S186(R.string.press_and_hold_volu_1, "", R.string.point_settings_quic_2),
    S187(R.string.press_and_hold_volu, "", ""),
    S188(R.string.double_tap_volume, "", ""),
    S189(R.string.double_tap_volume_d, "", ""),
    S190(R.string.press_volume_up_and, "", ""),
    S191(R.string.answer_0, "", ""),
    S192(R.string.answer_1, "", ""),
    S193(R.string.answer_2, "", ""),
    S194(R.string.answer_3_keys, "", ""),
    S195(R.string.answer_4, "", ""),
    S196(R.string.answer_5, "", ""),
    S197(R.string.answer_6, "", ""),
    S198(R.string.answer_7, "", ""),
    S199(R.string.answer_8, "", ""),
    S200(R.string.answer_9, "", ""),
    S201(R.string.answer, "", ""),
    S202(R.string.answer_key, "", ""),
    S203(R.string.answer_key_key, "", ""),
    S204(R.string.answer_down, "", ""),
    S205(R.string.answer_key_left_k, "", ""),
    S206(R.string.answer_key_right, "", ""),
    /**
     * S186 starts a large group. Every entry down to S238, including the numbered S208–S217 and
     * the S218–S237 run, returns its summary.
     */
    S207(R.string.press_and_hold_answ, "", ""),
    S2071(R.string.press_and_hold_wech, "", ""),
    /**
     * S208 through S217 all share one title resource, so their titles are identical. Only the
     * constant distinguishes them.
     */
    S208(R.string.key_collection_and_num, "", ""),
    S209(R.string.key_collection_and_num, "", ""),
    S210(R.string.key_collection_and_num, "", ""),
    S211(R.string.key_collection_and_num, "", ""),
    S212(R.string.key_collection_and_num, "", ""),
    S213(R.string.key_collection_and_num, "", ""),
    S214(R.string.key_collection_and_num, "", ""),
    S215(R.string.key_collection_and_num, "", ""),
    S216(R.string.key_collection_and_num, "", ""),
    S217(R.string.key_collection_and_num, "", ""),

    /**
     * This id comes from the support library's R class, yet it goes through the same int
     * constructor and is resolved through PhoneApp.instance like the rest.
     */
    S218(com.elvator.support.R.string.long_press_key_star, "", ""),
    S219(com.elvator.support.R.string.long_press_key_pound, "", ""),
    S220(R.string.double_click_f, "", ""),
    S221(R.string.press_and_hold_f_ke, "", ""),
    S222(R.string.f_0, "", ""),
    S223(R.string.f_1, "", ""),
    S224(R.string.f_2, "", ""),
    S225(R.string.f_3, "", ""),
    S226(R.string.f_4, "", ""),
    S227(R.string.f_5, "", ""),
    S228(R.string.f_6, "", ""),
    S229(R.string.f_7, "", ""),
    S230(R.string.f_8, "", ""),
    S231(R.string.f_9, "", ""),
    S232(R.string.f, "", ""),
    S233(R.string.f_1, "", ""),
    S234(R.string.f_key, "", ""),
    S235(R.string.f_down, "", ""),
    S236(R.string.f_left, "", ""),
    S237(R.string.f_right_key, "", ""),

    /**
     * restore_default_set is used as the title of several entries (S238, S2551, S305, S352, S756),
     * each reporting the summary of whichever group it falls in.
     */
    S238(R.string.restore_default_set, "", ""),

    /**
     * S239 starts the group that holds all the Gesture constants below, because none of them
     * passes a summary resource.
     */
    S239(R.string.focus_switch_mode, "", R.string.point_settings_quic_5),

    S2391(R.string.enable_multi_finger, "", ""),
    S240(R.string.quick_swipe_left, "", ""),
    S241(R.string.quick_swipe_right, "", ""),
    S242(R.string.swiftup, "", ""),
    S243(R.string.swim_down, "", ""),

    S244(R.string.up_then_down, "", ""),
    S245(R.string.down_then_up, "", ""),
    S246(R.string.left_then_right, "", ""),
    S247(R.string.right_then_left, "", ""),
    S248(R.string.up_then_left, "", ""),
    S249(R.string.up_then_right, "", ""),
    S250(R.string.down_then_left, "", ""),
    S251(R.string.down_then_right, "", ""),
    S252(R.string.left_then_up, "", ""),
    S253(R.string.left_then_down, "", ""),
    S254(R.string.right_first_up, "", ""),
    S255(R.string.right_then_down, "", ""),

    /*
        手势操作
         */
    Gesture2FingerSingleTap(R.string.click_with_two_fing, "", ""),
    /**
     * Worked example: getSummary for Gesture2FingerDoubleTap steps back over
     * Gesture2FingerSingleTap, S255 … S240 and S2391 and stops at S239, returning its summary.
     */
    Gesture2FingerDoubleTap(com.elvator.support.R.string.double_click, "", ""),
    Gesture2FingerTripleTap(R.string.double_finger_strik_1, "", ""),

    Gesture3FingerSingleTap(R.string.click_with_three_fi, "", ""),
    Gesture3FingerDoubleTap(R.string.double_tap_with_thr, "", ""),
    Gesture3FingerTripleTap(R.string.three_fingers_thre_1, "", ""),

    Gesture2FingerSwipeUp(R.string.slide_up_with_two_f, "", ""),
    Gesture2FingerSwipeDown(R.string.two_fingers_down, "", ""),
    Gesture2FingerSwipeLeft(R.string.slide_left_with_two, "", ""),
    Gesture2FingerSwipeRight(R.string.slide_right_with_tw, "", ""),

    Gesture3FingerSwipeUp(R.string.slip_up_with_three, "", ""),
    Gesture3FingerSwipeDown(R.string.three_fingers_down, "", ""),
    Gesture3FingerSwipeLeft(R.string.slide_left_with_thr, "", ""),
    Gesture3FingerSwipeRight(R.string.slip_right_with_thr, "", ""),

    Gesture4FingerSwipeUp(R.string.four_fingers_slide, "", ""),
    Gesture4FingerSwipeDown(R.string.four_fingers_down, "", ""),
    Gesture4FingerSwipeLeft(R.string.four_finger_left_sl, "", ""),
    Gesture4FingerSwipeRight(R.string.four_fingers_swipe, "", ""),

    Gesture4FingerSingerTap(R.string.four_finger_click, "", ""),
    Gesture4FingerDoubleTap(R.string.double_tap_with_fou, "", ""),
    Gesture4FingerTripleTap(R.string.four_fingers_three, "", ""),

    Gesture2FingerDoubleTapAndHold(R.string.double_tap_and_hold_1, "", ""),
    Gesture3FingerDoubleTapAndHold(R.string.double_click_and_ho, "", ""),
    Gesture4FingerDoubleTapAndHold(R.string.double_tap_and_hold, "", ""),

    Gesture2FingerTripleTapAndHold(R.string.double_finger_strik, "", ""),
    Gesture3FingerSingleTapAndHold(R.string.click_and_hold_with, "", ""),
    Gesture3FingerTripleTapAndHold(R.string.three_fingers_thre, "", ""),
    /**
     * S2551 comes after the Gesture entries and still returns S239's summary; the next group
     * starts on the following line.
     */
    S2551(R.string.restore_default_set, "", ""),
    S256(R.string.gesture_management, "", R.string.point_settings_quic_1),

    S257(R.string.second_gesture_wait, "", ""),
    /**
     * S258 heads a group of three with S259 and S260.
     */
    S258(R.string.set_start_gesture, "", R.string.point_settings_quic),
    S259(R.string.set_numbering_funct_1, "", ""),
    S260(R.string.fixed_number_functi_1, "", ""),
    /**
     * S261 starts a long group: S262 through S3041 and S305 all inherit it until S331.
     */
    S261(R.string.drag_bar_reposition, "", R.string.posettings_quick_se),
    S262(com.elvator.support.R.string.full_text_reading, "", ""),

    S263(R.string.start_reading_from, "", ""),
    S264(R.string.repeat, "", ""),
    S265(R.string.read_it_word_for_wo, "", ""),
    S266(R.string.share_current_readi, "", ""),
    S267(R.string.capture_and_share, "", ""),
    S268(R.string.copy, "", ""),
    S269(R.string.append_replication, "", ""),
    S2691(R.string.paste, "", ""),
    S2692(R.string.clear_edit_box, "", ""),
    S270(R.string.full_text_copy, "", ""),
    S271(R.string.read_clipboard, "", ""),
    S272(R.string.clipboard_manager, "", ""),
    S273(R.string.super_editor_settin, "", ""),
    S274(R.string.extract_links_and_n, "", ""),
    S275(R.string.paste_sms_verificat, "", ""),
    S276(R.string.graphic_translation, "", ""),
    S279(R.string.media_control, "", ""),
    S280(R.string.notification_center, "", ""),
    S281(R.string.dm_market, "", ""),
    S282(R.string.thumbnail_settings, "", ""),
    S283(R.string.speed_adjustment, "", ""),
    S284(R.string.read_screen_volume_1, "", ""),
    S285(R.string.accessible_volume_a, "", ""),
    S286(R.string.media_volume_adjust, "", ""),
    S287(R.string.ringing_volume_adju, "", ""),
    S288(R.string.screen_brightness_a, "", ""),
    S289(R.string.set_default_input_m, "", ""),
    S290(R.string.super_reading_switc, "", ""),

    S291(R.string.turn_on_or_off_inte, "", ""),
    S292(R.string.list_scroll_prompt, "", ""),
    S293(R.string.pause_all_notificat, "", ""),
    S294(R.string.accessible_access_s, "", ""),

    S295(R.string.black_screen_power, "", ""),
    S296(R.string.flight_mode_switch, "", ""),
    S297(R.string.wireless_network_sw, "", ""),
    S298(R.string.data_network_switch, "", ""),
    S299(R.string.bluetooth_switch, "", ""),
    S300(R.string.mute_mode_switch, "", ""),
    S301(R.string.location_service_sw, "", ""),
    S302(R.string.automatic_screen_ro, "", ""),
    S303(R.string.flashlight_switch, "", ""),
    S304(R.string.turn_off_screen_rea, "", ""),
    S3041(R.string.configure_voice_sce, "", ""),
    S305(R.string.restore_default_set, "", ""),
    /**
     * S331 covers S332 and S333; S334 next starts the group that runs to S352.
     */
    S331(R.string.lock_screen_to_defa, "", R.string.point_up_settings_q),
    S332(R.string.press_any_shortcut_1, "", ""),
    S333(R.string.smart_mode_menu_set_2, "", ""),
    S334(R.string.defaulted, "", R.string.point_settings_quic_4),

    S335(R.string.character, "", ""),
    S336(R.string.words, "", ""),
    S337(R.string.line_by_line, "", ""),
    S338(R.string.paragraph, "", ""),
    S339(R.string.title, "", ""),
    S340(R.string.link, "", ""),
    S341(R.string.control, "", ""),
    S342(R.string.granularity_continuous_reading, "", ""),
    S343(R.string.list_quick_view, "", ""),
    S344(R.string.voice_engine, "", ""),
    S345(R.string.speed_adjustment, "", ""),
    S346(R.string.media_volume_adjust, "", ""),
    S347(R.string.ringing_volume_adju, "", ""),
    S348(R.string.read_screen_volume_2, "", ""),
    S349(R.string.accessible_volume_a, "", ""),
    S350(R.string.continuous_auto_tap_1, "", ""),
    S351(R.string.replication_and_app, "", ""),
    S352(R.string.restore_default_set, "", ""),
    /**
     * S353 starts the group for S354 through S358, and S359 starts the next one right after.
     */
    S353(R.string.click_mode, "", R.string.point_settings_quic_3),
    S354(R.string.tap_duration, "", ""),
    S355(R.string.hits_per_second, "", ""),
    S356(R.string.set_quick_gestures, "", ""),
    S357(R.string.set_shortcut_key, "", ""),
    S358(R.string.continuously_tap_he, "", ""),

    /**
     * S360 through S373 return S359's summary.
     */
    S359(R.string.previous_focus, "", R.string.accent_settings_qui),
    S360(R.string.next_focus, "", ""),
    S361(R.string.back, "", ""),

    S362(R.string.return_to_desktop, "", ""),
    S363(R.string.recently_run_apps, "", ""),
    S364(R.string.notification_bar, "", ""),
    S365(R.string.control_center, "", ""),
    S366(R.string.notification_center, "", ""),
    S367(R.string.smart_mode_forward, "", ""),
    S368(R.string.smart_mode_reverse, "", ""),
    S369(R.string.smart_mode_menu, "", ""),
    S370(R.string.apply_shortcut_menu, "", ""),
    S371(R.string.text_image_recognit_1, "", ""),
    S372(R.string.global_shortcut_men_1, "", ""),
    S373(R.string.numbering_mode, "", ""),

    /**
     * S374 heads the countdown entries S375 through S381.
     */
    S374(R.string.half_hour_countdown, "", R.string.accent_settings_qui_3),
    S375(R.string.countdown_1_hour, "", ""),
    S376(R.string.countdow_90_minutes, "", ""),
    S377(R.string.countdown_2_hour, "", ""),

    S378(R.string.custom_countdown, "", ""),
    S379(R.string.pause_or_resume_tim, "", ""),
    S380(R.string.start_or_stop_posit, "", ""),
    S381(R.string.start_or_stop_count, "", ""),

    /**
     * S382 covers S383, S384 and S385.
     */
    S382(R.string.current_time_broadc, "", R.string.point_out_settings_7),
    S383(R.string.broadcast_current_t, "", ""),
    S384(R.string.timed_time_broadcas, "", ""),
    S385(R.string.solar_week_and_luna, "", ""),

    /**
     * S386 starts a group running through S410; S3861 and everything up to S410 inherit it.
     */
    S386(R.string.disable_screen_read, "", R.string.point_out_settings_36),

    S3861(R.string.pause_continue_rea, "", ""),

    S387(R.string.voice_engine_forwar, "", ""),
    S388(R.string.voice_engine_revers, "", ""),

    S389(R.string.speed_adjustment, "", ""),

    S390(R.string.read_screen_volume_1, "", ""),

    S391(com.elvator.support.R.string.full_text_reading, "", ""),
    S392(R.string.start_reading_from, "", ""),
    S393(R.string.repeat, "", ""),
    S394(R.string.read_it_word_for_wo, "", ""),

    S395(R.string.hand_up_activation, "", ""),
    S396(R.string.super_reading_switc, "", ""),
    S397(R.string.reading_switch_for, "", ""),
    S398(R.string.pause_all_notificat, "", ""),

    S399(R.string.wechat_message_broa, "", ""),
    S400(R.string.qq_message_broadcas, "", ""),
    S401(R.string.notification_broadc, "", ""),
    S402(R.string.number_of_graphic_t, "", ""),

    S404(R.string.screen_freeze, "", ""),
    S405(R.string.screen_page_left, "", ""),
    S406(R.string.screen_page_right, "", ""),
    S407(R.string.list_scrolls_to_pre, "", ""),
    S408(R.string.list_scrolls_to_nex, "", ""),
    S409(R.string.focus_to_top, "", ""),
    S410(R.string.focus_to_bottom, "", ""),
    /**
     * S411 heads the group that includes S412, S4121, S4122 and the entries through S423.
     */
    S411(R.string.copy, "", R.string.point_out_settings_33),
    S412(R.string.append_replication, "", ""),
    S4121(R.string.paste, "", ""),
    S4122(R.string.clear_edit_box, "", ""),
    S413(R.string.focus_edit, "", ""),
    S414(R.string.screen_edit, "", ""),
    S415(R.string.full_text_editing, "", ""),
    S416(R.string.clipboard_edit, "", ""),
    S417(R.string.document_edit, "", ""),
    S418(R.string.new_edit, "", ""),
    S419(R.string.super_editor_settin, "", ""),
    S420(R.string.clipboard_manager, "", ""),
    S421(R.string.extract_links_and_n, "", ""),

    S422(R.string.move_focus_to_first, "", ""),
    S423(R.string.move_focus_to_last, "", ""),

    /**
     * S424 starts a group whose last member is S442, just before S444.
     */
    S424(R.string.focus_guided_tap, "", R.string.point_out_settings_16),
    S425(R.string.in_focus_guided_tap, "", ""),

    S426(R.string.full_screen_boot_ta, "", ""),
    S4261(R.string.continuous_full_scr, "", ""),

    S427(R.string.focus_text_recognit, "", ""),
    S428(R.string.full_screen_text_re_1, "", ""),
    S429(R.string.auto_focus_text_rec, "", ""),
    S430(R.string.automatic_full_scre_2, "", ""),
    S431(R.string.text_label_identifi, "", ""),
    S432(R.string.image_authenticatio, "", ""),
    S433(R.string.video_caption_recog, "", ""),
    S434(R.string.view_identification, "", ""),

    S435(R.string.focus_visual_dialog, "", ""),
    S436(R.string.full_screen_visual, "", ""),
    S437(R.string.image_label_identif, "", ""),
    S438(R.string.agreement_auto_chec, "", ""),
    S439(R.string.execute_by_action, "", ""),

    S440(R.string.perform_double_clic, "", ""),
    S441(R.string.continuous_auto_tap_1, "", ""),
    S442(R.string.continuous_auto_tap, "", ""),
    /**
     * S444 covers S445 through S459.
     */
    S444(R.string.open_system_setting, "", R.string.accent_settings_qui_1),
    S445(R.string.start_a_pointing_ap, "", ""),
    S446(R.string.start_a_system_app, "", ""),
    S447(R.string.start_or_stop_recor, "", ""),
    S448(R.string.dm_voice, "", ""),
    S449(R.string.voice_notes, "", ""),
    S450(R.string.take_whatever_you_w, "", ""),
    S451(R.string.make_a_fixed_call, "", ""),

    S452(R.string.weather_report, "", ""),
    S453(R.string.power_broadcast, "", ""),
    S454(R.string.network_and_sim_car, "", ""),
    S455(R.string.location_informatio, "", ""),
    S456(R.string.phone_status_announ, "", ""),
    S457(R.string.quick_app_list, "", ""),
    S458(R.string.enter_password_auto, "", ""),
    S459(R.string.drag_bar_reposition, "", ""),
    /**
     * S460 covers S461 through S475.
     */
    S460(R.string.screen_brightness_a, "", R.string.accent_settings_qui_2),
    S461(R.string.media_volume_adjust, "", ""),
    S462(R.string.ringing_volume_adju, "", ""),

    S463(R.string.accessible_volume_a, "", ""),
    S464(R.string.accessible_access_s, "", ""),
    S465(R.string.capture_and_share, "", ""),

    S466(R.string.flight_mode_switch, "", ""),
    S467(R.string.wireless_network_sw, "", ""),
    S468(R.string.data_network_switch, "", ""),
    S469(R.string.bluetooth_switch, "", ""),
    S470(R.string.mute_mode_switch, "", ""),
    S471(R.string.location_service_sw, "", ""),
    S472(R.string.flashlight_switch, "", ""),
    S473(R.string.automatic_screen_ro, "", ""),
    S474(R.string.black_screen_power, "", ""),

    S475(R.string.screen_lock, "", ""),
    /**
     * S476 covers S477 through S480.
     */
    S476(R.string.media_control, "", R.string.accent_settings_qui_4),
    S477(R.string.pause_continue, "", ""),
    S478(R.string.previous, "", ""),
    S479(R.string.next, "", ""),
    S480(R.string.pause_all, "", ""),

    /**
     * S514 heads a group of five ending at S518.
     */
    S514(R.string.touch_screen_switch, "", R.string.point_out_settings_18),
    S515(R.string.radio_switch, "", ""),
    S516(R.string.radio_channel_switc, "", ""),
    S517(R.string.radio_channel_switc_1, "", ""),
    S518(R.string.radio_headset_or_pl, "", ""),

    /**
     * S519 covers S521 through S524.
     */
    S519(R.string.text_image_recognit, "", R.string.point_out_settings_2),
    S521(R.string.view_identification, "", ""),
    S522(R.string.identify_menu_manag, "", ""),
    S523(R.string.independent_voice_s, "", ""),
    S524(R.string.help, "", ""),

    /**
     * S5271 covers S528 and S529.
     */
    S5271(R.string.continuous_full_scr_1, "", R.string.point_settings_reco_1),
    S528(R.string.identify_how_result, "", ""),
    S529(R.string.automatically_copy, "", ""),

    /**
     * S537 covers only S538.
     */
    S537(R.string.wireless_network_se, "", R.string.point_out_settings_10),
    S538(R.string.mobile_network_sett_2, "", ""),

    /**
     * S539 and S540 both pass summary resources, so S539's group holds only itself.
     */
    S539(R.string.select_wireless_acc, "", R.string.point_out_settings_15),
    S540(R.string.automatically_resto, "", R.string.pointing_settings_s_1),
    S541(R.string.use_the_volume_key, "", ""),
    S542(R.string.mute_mode_1, "", ""),
    S543(R.string.vibration_mode, "", ""),

    /**
     * Although declared between S543 and S544, S710 is treated by position: like S541, S542, S543
     * and the ringtone and volume entries after it, it returns S540's summary.
     */
    S710(R.string.accessible_volume, "", ""),
    S544(R.string.card_1_ringtone, "", ""),
    S5441(R.string.ringtone, "", ""),
    S545(R.string.card_2_ringtone, "", ""),
    S546(R.string.sms_ringtone, "", ""),
    S547(com.elvator.support.R.string.notification_ringto, "", ""),
    S548(R.string.ring_volume, "", ""),
    S549(R.string.media_volume, "", ""),
    S550(R.string.alarm_clock_volume, "", ""),

    /**
     * S551 covers S552 through S5611.
     */
    S551(R.string.communication_setti, "", R.string.point_out_settings_30),
    S552(R.string.clock_settings, "", ""),
    S5521(R.string.voice_assistant_set, "", ""),
    S553(R.string.input_method_settin, "", ""),
    S554(R.string.desktop_settings, "", ""),
    S5541(R.string.screen_recording_se_1, "", ""),
    S555(R.string.screen_brightness_s_1, "", ""),
    S556(R.string.list_theme_settings, "", ""),
    S557(R.string.system_font_setting, "", ""),
    S559(R.string.timed_power_on_and, "", ""),
    S560(R.string.turn_on_music, "", ""),
    S561(R.string.hang_up_key_on_lock, "", ""),
    S5611(R.string.backup_and_recovery, "", ""),

    /**
     * S5542 covers S5543 through S5546.
     */
    S5542(R.string.view_screen_recordi, "", R.string.point_out_settings_28),
    S5543(R.string.sound_source, "", ""),
    S5544(R.string.stop_recording_when, "", ""),
    S5545(R.string.start_recording_dir, "", ""),
    S5546(R.string.show_screen_touch, "", ""),

    /**
     * S562 covers S563 through S5741.
     */
    S562(R.string.speaker_switch_mode_1, "", R.string.point_out_settings_35),
    S563(R.string.method_of_incoming, "", ""),
    S564(R.string.read_aloud_using_ri, "", ""),
    S566(R.string.sms_auto_broadcast, "", ""),
    S568(R.string.default_dial_card, "", ""),
    S5681(R.string.auto_call_recording, "", ""),
    S569(R.string.confirm_before_call, "", ""),
    S570(R.string.display_the_last_fi, "", ""),
    S571(R.string.fast_dial_extension_1, "", ""),
    S572(R.string.hang_up_sms_reply_e, "", ""),
    S573(R.string.hangup_sms_reply_fu, "", ""),
    S574(R.string.dial_pad_sound_sett, "", ""),
    S5741(R.string.incall_shortcut_settings, "", ""),

    /**
     * S575 covers S576 through S585. S734 further down uses the same summary resource for a
     * separate group.
     */
    S575(R.string.add_alarm, "", R.string.point_settings_more_4),
    S576(R.string.countdown_settings, "", ""),
    S577(R.string.positive_timing_set, "", ""),
    S578(R.string.schedule_reminder, "", ""),
    S579(R.string.timeshare_settings, "", ""),
    S580(R.string.clock_voice_setting, "", ""),
    S581(R.string.timing_records, "", ""),
    S582(R.string.backup_and_recovery, "", ""),
    S584(R.string.question_feedback, "", ""),
    S585(R.string.lighting_clock_help, "", ""),

    /**
     * S586 covers only S5871.
     */
    S586(R.string.add_schedule, "", R.string.point_settings_more_1),
    S5871(R.string.independent_voice_s, "", ""),
    /**
     * S589 covers S590 and S591.
     */
    S589(R.string.on_time_alert, "", R.string.pointing_settings_m_1),
    S590(R.string.manual_timing, "", ""),
    S591(R.string.autoclock, "", ""),
    /**
     * S592 covers S594, S596, S597 and S598.
     */
    S592(R.string.autoclock_when_the, "", R.string.light_up_settings_m),
    S594(R.string.broadcast_current_s, "", ""),
    S596(R.string.shortcut_key_settin, "", ""),
    S597(R.string.quick_gestures_sett, "", ""),

    S598(R.string.broadcast_current_s, "", ""),
    /**
     * S599 covers S600, S601 and S602.
     */
    S599(R.string.time_report_type, "", R.string.pointing_settings_m_4),
    S600(R.string.time_period, "", ""),
    S601(R.string.time_reporting_mode, "", ""),
    S602(R.string.timestelling_sound, "", ""),
    /**
     * S603 covers S604, S605 and S606.
     */
    S603(R.string.shortcut_key_functi_1, "", R.string.point_out_settings_29),
    S604(R.string.press_and_hold_icon, "", ""),
    S605(R.string.notification_center_icon, "", ""),
    S606(R.string.number_of_apps_prom, "", ""),

    /**
     * S679 covers S680, S681 and S684.
     */
    S679(R.string.phone_model, "", R.string.identify_settings_a_4),
    S680(R.string.system_version, "", ""),
    S681(R.string.phone_serial_number_1, "", ""),

    S684(R.string.share_information, "", ""),
    /**
     * S707 covers S708.
     */
    S707(R.string.user_agreement, "", R.string.identify_settings_a_10),
    S708(R.string.privacy_policy_1, "", ""),

    /**
     * S711 covers S712 through S7211.
     */
    S711(R.string.independent_voice_s, "", R.string.point_out_settings_39),

    S712(R.string.apply_alias_setting, "", ""),
    S713(R.string.answer_phone_by_voi, "", ""),
    S7131(R.string.shake_to_start_voic, "", ""),
    S715(R.string.automatically_copy_1, "", ""),
    S716(R.string.confirm_switch_befo, "", ""),
    S717(R.string.enter_text_for_iden, "", ""),

    S718(R.string.help, "", ""),
    S719(R.string.frequently_asked_qu, "", ""),
    S720(R.string.send_icon_to_deskto, "", ""),
    S721(R.string.enable_gesture_sett, "", ""),
    S7211(R.string.start_shortcut_key, "", ""),

    /**
     * S7221 covers S724, S725 and S726.
     */
    S7221(R.string.use_naverclova_voice, "", R.string.point_out_settings_38),
    S724(R.string.use_third_party_voi, "", ""),
    S725(R.string.follow_screen_readi, "", ""),
    S726(R.string.share_screen_readin, "", ""),
    /**
     * S734 has its own summary resource, so it does not inherit from S726's group.
     */
    S734(R.string.send_icon_to_deskto, "", R.string.point_settings_more_4),
    /**
     * S735 covers S736 and S7362.
     */
    S735(R.string.share_phone_info, "", R.string.point_settings_abou),
    S736(R.string.share_phone_serial, "", ""),
    S7362(R.string.copy_phone_serial_n, "", ""),
    /**
     * S737 covers S738, S739 and S740.
     */
    S737(R.string.back_up_clock_data, "", R.string.point_settings_more_3),
    S738(R.string.back_up_clock_data_1, "", ""),
    S739(R.string.recover_clock_data, "", ""),
    S740(R.string.restore_clock_data, "", ""),
    /**
     * S741 covers S742 through S748.
     */
    S741(R.string.countdown_switch, "", R.string.point_settings_more_7),
    S742(R.string.countdown_time_sett, "", ""),
    S743(R.string.countdown_broadcast, "", ""),
    S744(R.string.countdown_reminder, "", ""),

    S745(R.string.countdown_1_minute, "", ""),
    S746(R.string.countdown_prompt_mo, "", ""),
    S747(R.string.countdown_prompt_se, "", ""),
    S748(R.string.countdown_sound_set, "", ""),
    /**
     * S749 covers S750 and S751.
     */
    S749(R.string.positive_timing_swi, "", R.string.pointing_settings_m_3),
    S750(R.string.timing_reminder_int, "", ""),
    S751(R.string.positive_timing_pro, "", ""),

    /**
     * S752 starts the last group: S753 through S756 and the three S435xx entries after them return
     * its summary.
     */
    S752(R.string.backup_point_settin, "", R.string.identify_settings_m),
    S753(R.string.back_up_spotlight_s, "", ""),
    S754(R.string.restore_point_setti, "", ""),
    S755(R.string.restore_point_setti_1, "", ""),

    S756(R.string.restore_default_set, "", ""),

    /**
     * S43511, S43512 and S43514 sit at the end of the list, so they inherit S752's summary even
     * though their names resemble the S43x entries.
     */
    S43511(R.string.focus_image_descrip, "", ""),
    S43512(R.string.full_screen_image_d_1, "", ""),
    /**
     * The semicolon ends the constant list. New constants added before it join whichever group
     * precedes them unless they pass their own summary resource.
     */
    S43514(R.string.auto_recognize_resu, "", "");
    /**
     * Resolved text of the title resource, in the locale active when the class was initialized; it
     * is not refreshed afterwards.
     */
    private String title;
    /**
     * Set once in the constructor; every constant above passes an empty string.
     */
    private String hint;
    /**
     * Either the resolved summary text or the literal passed to the String constructor. An empty
     * value means "inherit from the nearest earlier constant".
     */
    private String summary;

    /**
     * Chosen when the third argument is an int resource id. If PhoneApp.instance is null at class
     * initialization, the getString call fails and the whole enum cannot initialize.
     */
    private SettingKey(int t, String h, int summ) {
        title = PhoneApp.instance.getString(t);
        this.hint = h;
        // The summary is resolved now, so a summary resource whose text is empty would make this
        // constant fall back to an earlier group in getSummary.
        summary = PhoneApp.instance.getString(summ);
    }

    /**
     * Chosen when the third argument is a String, which here is always "", so the constant starts
     * no group of its own.
     */
    private SettingKey(int t, String h, String summ) {
        title = PhoneApp.instance.getString(t);
        this.hint = h;
        // The literal is kept unresolved; getSummary later treats empty or null the same through
        // TextUtils.isEmpty.
        summary = summ;
    }

    /**
     * Titles are not unique across constants, so matching by title can hit several entries.
     */
    public String getTitle() {
        return title;
    }

    // An entry without its own summary takes the one of the nearest earlier entry that has one.
    public String getSummary() {
        // TextUtils.isEmpty is true for both null and a zero-length string, so either triggers the
        // backward search.
        if (TextUtils.isEmpty(summary)) {
            // The ordinal is the declaration index, which is why the walk follows source order.
            int idx = this.ordinal();
            // values() returns a fresh array copy on each call, so every inheriting lookup
            // allocates and scans up to the whole preceding list.
            SettingKey[] val = SettingKey.values();
            String tmp;
            // Pre-decrement starts at the previous constant and ends once the index passes 0.
            // Example: for ocrS853 the walk checks ocrS833, ocrS823, then ocrS813, and returns
            // there.
            while (--idx >= 0) {
                // The assignment inside the condition keeps the candidate text so it can be
                // returned without a second read.
                if (!TextUtils.isEmpty((tmp = val[idx].summary))) {
                    return tmp;
                }
            }
        }
        // Reached either with the constant's own non-empty summary or, if no earlier constant had
        // one, with its own empty value unchanged.
        return summary;
    }

    /**
     * Returns the string given at construction, which is empty for every constant declared here.
     */
    public String getHint() {
        return hint;
    }
}
