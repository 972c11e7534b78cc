/*
 * The activity opens on VoiceMenuSettings. Its rows either toggle a stored flag, enter a sub page
 * (VoiceMenuOptions, QuestionListFragment) or hand off to ShortcutSetter and other activities.
 * Each toggle reads the current value, writes the opposite, speaks the new state through
 * announceSwitch and calls refreshFragment, so fillSettingListItemMap rebuilds the labels from
 * stored values. Shake start is not kept in SettingsStore but as ShakeService's start function.
 * The static sendIconToDesktop pins a desktop icon for the assistant's screen.
 */
package com.elvator.settings.activity;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.text.InputType;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.elvator.common.CommandItem;
import com.elvator.common.ListItem;
import com.elvator.dmvoice.MainActivity;
import com.elvator.dmvoice.app.ApplicationNameActivity;
import com.elvator.dmvoice.entity.QAEntity;
import com.elvator.dmvoice.settings.SettingsStore;
import com.elvator.editor.ContentDetailEditor;
import com.elvator.phoneapp.AppsChangedReceiver;
import com.elvator.phoneapp.ShakeService;
import com.elvator.phoneapp.SpeakServiceForApp;
import com.elvator.phoneapp.kc.R;
import com.elvator.settings.account.SettingListFragment;
import com.elvator.settings.options.SettingKey;
import com.elvator.settings.subsettings.ShortcutSetter;
import com.elvator.shortcut.bean.STFuntionListItem;
import com.elvator.shortcut.bean.STFuntions;
import com.elvator.support.Fusion;
import com.elvator.support.app.ConfirmDialog;
import com.elvator.support.app.InputDialog;
import com.elvator.support.file.FileUtil;
import com.elvator.support.tts.InVoiceEngine;
import com.elvator.support.tts.InVoiceNaverClovaTTSFragment;
import com.elvator.support.tts.InVoicePreference;
import com.elvator.support.tts.InVoiceThirdTTSFragment;
import com.elvator.support.ui.CommonListActivity;
import com.elvator.support.ui.CommonListFragment;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * The voice assistant's menu: its own voice, app aliases, call and copy options, how it is started
 * (shake, gesture, key, desktop icon) and its frequently asked questions. The voice assistant's
 * screen opens it with its right key and on its first start. The settings live in the assistant's
 * own store (SettingsStore).
 */
public class DMVoiceMenuActivity extends SettingActivity {

    /**
     * The function number that binds the voice assistant to a key in the key function table.
     */
    private static final int LAUNCH_DMVOICE_FUNCTION_ID = 40;

    @Override
    protected void enterDefaultSetting() {
        // VoiceMenuSettings is the first page shown; the other pages are entered from its rows.
        enter(new VoiceMenuSettings(this));
    }

    /**
     * The value shown beside each toggle row, taken from the support library's strings rather than
     * this app's.
     */
    private static String onOffLabel(Context context, boolean on) {
        return context.getString(on ? com.elvator.support.R.string.switch_on : com.elvator.support.R.string.close);
    }

    /**
     * Speaks the state a toggle has just been set to, through forced speech.
     */
    private static void announceSwitch(Context context, boolean on) {
        Fusion.syncForceTTS(context.getString(on ? com.elvator.support.R.string.value_switch_on
                : com.elvator.support.R.string.value_switch_off));
    }

    /**
     * The menu itself. Row ids are the title string ids.
     */
    public static class VoiceMenuSettings extends SettingListFragment {
        /**
         * Bound to the assistant's function and key-table number; it supplies the gesture and key
         * names shown in the rows and opens their choice lists.
         */
        private final ShortcutSetter shortcut;

        public VoiceMenuSettings(CommonListActivity activity) {
            super(activity);
            shortcut = new ShortcutSetter(activity, STFuntions.LAUNCH_DMVOICE, LAUNCH_DMVOICE_FUNCTION_ID);
        }

        /**
         * True only when shake is bound exactly to LAUNCH_DMVOICE, so a shake bound to any other
         * function reads as off.
         */
        private static boolean isShakeStart() {
            return ShakeService.getStartFunction().getFun() == STFuntions.LAUNCH_DMVOICE;
        }

        @Override
        public void fillSettingListItemMap(Map<SettingKey, ListItem> itemMap) {
            // Every label is read from the stores each time the map is filled, which is what makes
            // refreshFragment show new values.
            SettingsStore store = SettingsStore.getInstance();
            itemMap.put(SettingKey.S711, new CommandItem(R.string.independent_voice_s,
                    mActivity.getString(R.string.independent_voice_s),
                    store.getVoicePreference().getInVoiceEngine().getName(mActivity)));
            itemMap.put(SettingKey.S712, new CommandItem(R.string.apply_alias_setting,
                    mActivity.getString(R.string.apply_alias_setting)));
            itemMap.put(SettingKey.S713, new CommandItem(R.string.answer_phone_by_voi,
                    mActivity.getString(R.string.answer_phone_by_voi), onOffLabel(mActivity, store.isCallAnswer())));
            itemMap.put(SettingKey.S7131, new CommandItem(R.string.shake_to_start_voic,
                    mActivity.getString(R.string.shake_to_start_voic), onOffLabel(mActivity, isShakeStart())));
            itemMap.put(SettingKey.S715, new CommandItem(R.string.automatically_copy_1,
                    mActivity.getString(R.string.automatically_copy_1), onOffLabel(mActivity, store.isAutoCopyResult())));
            itemMap.put(SettingKey.S716, new CommandItem(R.string.confirm_switch_befo,
                    mActivity.getString(R.string.confirm_switch_befo), onOffLabel(mActivity, store.isConfirmBeforeDial())));
            itemMap.put(SettingKey.S717, new CommandItem(R.string.enter_text_for_iden,
                    mActivity.getString(R.string.enter_text_for_iden)));
            itemMap.put(SettingKey.S719, new CommandItem(R.string.frequently_asked_qu,
                    mActivity.getString(R.string.frequently_asked_qu)));
            itemMap.put(SettingKey.S720, new CommandItem(R.string.send_icon_to_deskto,
                    mActivity.getString(R.string.send_icon_to_deskto)));
            itemMap.put(SettingKey.S721, new CommandItem(R.string.enable_gesture_sett,
                    mActivity.getString(R.string.enable_gesture_sett), shortcut.getGestureName()));
            itemMap.put(SettingKey.S7211, new CommandItem(R.string.start_shortcut_key,
                    mActivity.getString(R.string.start_shortcut_key), shortcut.getKeyName()));
        }

        @Override
        public String getPromptText() {
            return mActivity.getString(R.string.voice_assistant_set);
        }

        @Override
        public void onCmdItemClicked(CommandItem item) {
            SettingsStore store = SettingsStore.getInstance();
            switch (item.cmdStrId) {
                case R.string.independent_voice_s:
                    mActivity.enter(new VoiceMenuOptions(mActivity));
                    break;
                case R.string.apply_alias_setting:
                    mActivity.startActivity(new Intent(mActivity, ApplicationNameActivity.class));
                    break;
                case R.string.answer_phone_by_voi: {
                    boolean on = !store.isCallAnswer();
                    store.setCallAnswer(on);
                    announceSwitch(mActivity, on);
                    refreshFragment();
                    break;
                }
                case R.string.shake_to_start_voic: {
                    // Turning on replaces whatever function shake started before, and turning off
                    // sets UNDEFINE rather than restoring a previous function.
                    boolean on = !isShakeStart();
                    ShakeService.saveStartFunction(mActivity,
                            new STFuntionListItem(on ? STFuntions.LAUNCH_DMVOICE : STFuntions.UNDEFINE));
                    announceSwitch(mActivity, on);
                    refreshFragment();
                    break;
                }
                case R.string.automatically_copy_1: {
                    boolean on = !store.isAutoCopyResult();
                    store.setAutoCopyResult(on);
                    announceSwitch(mActivity, on);
                    refreshFragment();
                    break;
                }
                case R.string.confirm_switch_befo: {
                    boolean on = !store.isConfirmBeforeDial();
                    store.setConfirmBeforeDial(on);
                    announceSwitch(mActivity, on);
                    refreshFragment();
                    break;
                }
                case R.string.enter_text_for_iden:
                    // The typed request goes to the assistant's screen as if it had been spoken. The
                    // screen drops words that come before it has bound its voice service (a new
                    // screen binds in onStart), so it is opened or brought back first and handed the
                    // words as a new intent a second later.
                    InputDialog.openInput(mActivity, mActivity.getString(R.string.enter_text_for_iden), null, null,
                            InputType.TYPE_CLASS_TEXT, InputDialog.DefaultValidator, text -> {
                                Intent intent = new Intent(mActivity, MainActivity.class);
                                // CLEAR_TOP with SINGLE_TOP reuses a running assistant screen
                                // instead of stacking a new one; new Intent(intent) copies these
                                // flags, so the delayed start reaches the same screen.
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                mActivity.startActivity(intent);
                                new Handler(Looper.getMainLooper()).postDelayed(() ->
                                        mActivity.startActivity(new Intent(intent).putExtra("word_key", text)), 1000);
                            });
                    break;
                case R.string.frequently_asked_qu:
                    mActivity.enter(new QuestionListFragment(mActivity));
                    break;
                case R.string.send_icon_to_deskto:
                    // The app's dm_voice string becomes the icon's label.
                    sendIconToDesktop(mActivity, mActivity.getString(R.string.dm_voice));
                    break;
                case R.string.enable_gesture_sett:
                    // ShortcutSetter shows the gesture list and does the binding itself; this
                    // page's label is updated on its next fill.
                    shortcut.showGestureList();
                    break;
                case R.string.start_shortcut_key:
                    shortcut.showKeyList();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Which voice the assistant speaks with. Row ids are the title string ids.
     */
    public static class VoiceMenuOptions extends SettingListFragment {

        public VoiceMenuOptions(CommonListActivity activity) {
            super(activity);
        }

        /**
         * Adds "selected" as the value of the row whose engine equals the stored one, so exactly
         * one of the four rows is marked.
         */
        private CommandItem createItem(int titleId, InVoiceEngine engine) {
            InVoiceEngine current = SettingsStore.getInstance().getVoicePreference().getInVoiceEngine();
            return new CommandItem(titleId, mActivity.getString(titleId),
                    current == engine ? mActivity.getString(R.string.selected) : null);
        }

        @Override
        public void fillSettingListItemMap(Map<SettingKey, ListItem> itemMap) {
            // Each row stands for one engine; the row titled share screen reading stores
            // InVoiceEngine.Off.
            itemMap.put(SettingKey.S7221, createItem(R.string.use_naverclova_voice, InVoiceEngine.NaverClovaVoice));
            itemMap.put(SettingKey.S724, createItem(R.string.use_third_party_voi, InVoiceEngine.ThirdVoice));
            itemMap.put(SettingKey.S725, createItem(R.string.follow_screen_readi, InVoiceEngine.FollowDMVoice));
            itemMap.put(SettingKey.S726, createItem(R.string.share_screen_readin, InVoiceEngine.Off));
        }

        @Override
        public String getPromptText() {
            return mActivity.getString(R.string.independent_voice_s);
        }

        @Override
        public void onCmdItemClicked(CommandItem item) {
            // The same preference object is passed to the engine pages entered below.
            InVoicePreference preference = SettingsStore.getInstance().getVoicePreference();
            switch (item.cmdStrId) {
                case R.string.use_naverclova_voice:
                    // The engine changes only on confirmation.
                    ConfirmDialog.open(mActivity, mActivity.getString(R.string.naver_tts_valid_w), isOK -> {
                        if (isOK) {
                            // The engine is stored before its page opens, so it stays Naver Clova
                            // even if the user leaves that page without changes.
                            preference.setInVoiceEngine(InVoiceEngine.NaverClovaVoice);
                            mActivity.enter(new InVoiceNaverClovaTTSFragment(mActivity, preference));
                        }
                    });
                    break;
                case R.string.use_third_party_voi: {
                    // A TextToSpeech instance is made only to list the installed engines and is
                    // shut down at once; this row itself never changes the stored engine.
                    TextToSpeech tts = new TextToSpeech(mActivity, null);
                    List<TextToSpeech.EngineInfo> engines = tts.getEngines();
                    tts.shutdown();
                    if (Fusion.isEmpty(engines)) {
                        // With no engine installed the user hears this message and stays on this
                        // page.
                        Fusion.syncTTS(mActivity.getString(R.string.voice_library_is_no));
                        return;
                    }
                    mActivity.enter(new InVoiceThirdTTSFragment(mActivity, preference, engines));
                    break;
                }
                case R.string.follow_screen_readi:
                    // These two engines need no further setup, so they are stored directly and the
                    // page refreshes to move the "selected" mark.
                    preference.setInVoiceEngine(InVoiceEngine.FollowDMVoice);
                    Fusion.syncForceTTS(mActivity.getString(R.string.set_successfully));
                    refreshFragment();
                    break;
                case R.string.share_screen_readin:
                    preference.setInVoiceEngine(InVoiceEngine.Off);
                    Fusion.syncForceTTS(mActivity.getString(R.string.set_successfully));
                    refreshFragment();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * The assistant's questions and answers, from the qa.json that its screen keeps up to date in
     * its files directory. A click opens the question with its answer.
     */
    static class QuestionListFragment extends CommonListFragment {

        QuestionListFragment(CommonListActivity activity) {
            super(activity);
        }

        @Override
        public void fillListView(List<ListItem> model) {
            File file = new File(mActivity.getFilesDir(), "qa.json");
            // A missing, unreadable or empty file leaves the list empty, with no message.
            String content = file.exists() ? FileUtil.getContent(file) : null;
            if (TextUtils.isEmpty(content)) {
                return;
            }
            try {
                // A parse error is only printed and a null result is skipped, so the page then
                // shows no questions.
                List<QAEntity> questions = JSON.parseArray(content, QAEntity.class);
                if (questions != null) {
                    model.addAll(questions);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public String getPromptText() {
            return mActivity.getString(R.string.frequently_asked_qu);
        }

        @Override
        public void onCmdItemClicked(CommandItem item) {
            // Rows of any other type are ignored; a question row passes its content and its
            // question text to ContentDetailEditor.
            if (item instanceof QAEntity) {
                QAEntity question = (QAEntity) item;
                ContentDetailEditor.startFromContent(mActivity, question.getContent(), question.getQ());
            }
        }
    }

    /**
     * Puts an icon that opens the assistant's screen on the desktop. From API 26 the launcher is
     * asked to pin it and answers through AppsChangedReceiver; before that the launcher's install
     * broadcast is sent and success is spoken at once.
     */
    static void sendIconToDesktop(Context context, String title) {
        // The icon is the app's own launcher icon resource.
        int iconId = context.getApplicationInfo().icon;
        Intent launchIntent = new Intent(Intent.ACTION_MAIN);
        launchIntent.setClass(context, MainActivity.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ShortcutManager shortcutManager = (ShortcutManager) context.getSystemService(Context.SHORTCUT_SERVICE);
            if (shortcutManager != null && shortcutManager.isRequestPinShortcutSupported()) {
                // The shortcut id is MainActivity's class name, so repeated requests all name the
                // same pinned shortcut.
                ShortcutInfo info = new ShortcutInfo.Builder(context, MainActivity.class.getName())
                        .setShortLabel(title)
                        .setIcon(Icon.createWithResource(context, iconId))
                        .setIntent(launchIntent)
                        .build();
                // An explicit broadcast to AppsChangedReceiver, sent by the launcher only if the
                // user accepts the pin.
                Intent callback = new Intent("com.elvator.action.INSTALL_SHORTCUT");
                callback.setClass(context, AppsChangedReceiver.class);
                // Request code 0 with FLAG_UPDATE_CURRENT makes repeated calls reuse one
                // PendingIntent instead of creating new ones.
                PendingIntent successCallback = PendingIntent.getBroadcast(context, 0, callback,
                        PendingIntent.FLAG_UPDATE_CURRENT);
                // True means the request was handed to the launcher, not that the icon exists;
                // success is announced later by the receiver, so nothing is spoken here.
                if (shortcutManager.requestPinShortcut(info, successCallback.getIntentSender())) {
                    return;
                }
            }
            // Reached when there is no ShortcutManager, pinning is not supported or the request is
            // refused; no legacy broadcast is tried on API 26 and up.
            SpeakServiceForApp.speakNowToEnd(context.getString(R.string.failed_to_send_icon));
            return;
        }
        Intent addShortcutIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, title);
        addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                Intent.ShortcutIconResource.fromContext(context, iconId));
        // Asks the launcher not to add a second icon if one with this name already exists.
        addShortcutIntent.putExtra("duplicate", false);
        addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launchIntent);
        context.sendBroadcast(addShortcutIntent);
        // The broadcast returns no answer, so success is spoken without any confirmation from the
        // launcher.
        SpeakServiceForApp.speakNowToEnd(context.getString(R.string.icon_sent_successfu));
    }
}
