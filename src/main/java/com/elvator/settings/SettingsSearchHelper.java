/*
 * Searches the settings pages by keyword and lists the matching settings so each can be opened
 * from the results. search asks for a keyword, normalises it, builds a fixed set of settings
 * pages, and collects every setting whose title or summary matches the keyword directly or through
 * pinyin. Each match is wrapped in a SearchResultItem that keeps the page instance it came from,
 * so showing, refreshing and clicking a result are all handed back to that page. Clicks on
 * settings of the four account pages go through a login and token check first, and Wi-Fi and
 * editor settings open their own activities instead.
 */
package com.elvator.settings;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.speech.tts.TextToSpeech;
import android.text.InputType;
import android.text.TextUtils;

import com.elvator.account.CloudAccount;
import com.elvator.account.authenticator.AuthenticatorActivity;
import com.elvator.account.bean.DMAccount;
import com.elvator.clock.AlarmHelper;
import com.elvator.clock.BackupRestoreSettings;
import com.elvator.clock.RevertCounterSettings;
import com.elvator.clock.TimeKeepingSettingFragment;
import com.elvator.clock.reminder.AlarmSettingsFragment;
import com.elvator.clock.reminder.ClockReportSettings;
import com.elvator.clock.reminder.ManualReportSettings;
import com.elvator.clock.reminder.ScheduleSettings;
import com.elvator.clock.reminder.TimeReportSettings;
import com.elvator.clock.reminder.WakeUpReportSettings;
import com.elvator.clock.reminder.VoiceSettingsPage;
import com.elvator.common.CommandItem;
import com.elvator.common.CommonUtils;
import com.elvator.common.ListItem;
import com.elvator.phoneapp.SpeakServiceForApp;
import com.elvator.phoneapp.kc.R;
import com.elvator.phoneapp.translation.TranslationFragment;
import com.elvator.settings.activity.DMEditorSettingsWrap;
import com.elvator.settings.activity.DMVoiceMenuActivity;
import com.elvator.settings.account.AboutPhoneSettings;
import com.elvator.settings.account.AccountCenterFragment;
import com.elvator.settings.account.AccountSecuritySettings;
import com.elvator.settings.account.CloudServiceSettings;
import com.elvator.settings.account.CloudSyncFragment;
import com.elvator.settings.account.DesktopSettings;
import com.elvator.settings.account.GranularityOrderList;
import com.elvator.settings.account.GranularitySettingList;
import com.elvator.settings.account.NotifyReportSettings;
import com.elvator.settings.account.NotifySilentPeriodSettings;
import com.elvator.settings.account.PersonalInfoFragment;
import com.elvator.settings.account.ScreenRecordFragment;
import com.elvator.settings.account.SettingListFragment;
import com.elvator.settings.account.SoundSettingsPage;
import com.elvator.settings.account.ToastNotifySettings;
import com.elvator.settings.account.VoiceEngineSettingList;
import com.elvator.settings.listfragments.BackupRestoreFragment;
import com.elvator.settings.options.SettingKey;
import com.elvator.settings.subsettings.CallSettingsPage;
import com.elvator.settings.subsettings.NewGestureManager;
import com.elvator.settings.subsettings.ShortcutSettingsActivity;
import com.elvator.settings.subsettings.OcrSettingsPage;
import com.elvator.settings.subsettings.SystemSettingsFragment;
import com.elvator.settings.subsettings.ReadingRevisionFragment;
import com.elvator.settings.subsettings.OcrSettingsFragment;
import com.elvator.settings.subsettings.GestureSettingsList;
import com.elvator.settings.subsettings.KeyShortcutSettingsList;
import com.elvator.settings.subsettings.MenuOrderEditor;
import com.elvator.settings.subsettings.ShortcutFunctionListFragment;
import com.elvator.settings.subsettings.OtherSettingsFragment;
import com.elvator.settings.subsettings.TtsSettingsFragment;
import com.elvator.settings.subsettings.VibrationSettingsPage;
import com.elvator.settings.subsettings.ContinuousClickSettings;
import com.elvator.settings.subsettings.ReportSettingsFragment;
import com.elvator.settings.subsettings.AudioFeedbackSettings;
import com.elvator.settings.subsettings.TtsSettingsList;
import com.elvator.settings.subsettings.NotificationReportSettingsList;
import com.elvator.support.Fusion;
import com.elvator.support.Log;
import com.elvator.support.app.InputDialog;
import com.elvator.support.auth.NewDAuth;
import com.elvator.support.tts.InVoicePreference;
import com.elvator.support.ui.CommonListActivity;
import com.elvator.support.ui.CommonListFragment;
import com.elvator.util.PinyinConverter;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * 设置项搜索封装类。
 */
public class SettingsSearchHelper {
    // 打开这些页面的设置项前需要先校验账号登录状态
    private final Class<? extends SettingListFragment>[] searchableFragmentClasses = new Class[] {
            CloudServiceSettings.class,
            CloudSyncFragment.class,
            PersonalInfoFragment.class,
            AccountCenterFragment.class,
    };

    /**
     * Pushes a results page onto the activity's list stack. The anonymous fragment supplies the
     * list, the prompt and the click handling, and its selectedItem remembers the last clicked
     * result so activity results can be routed to it.
     */
    private void showSearchResults(final CommonListActivity activity, final List<SearchResultItem> results) {
        activity.enter(new CommonListFragment(activity) {
            private SearchResultItem selectedItem;

            @Override
            public void fillListView(List<ListItem> list) {
                // Each result re-reads its item from its owning page before it is listed, so
                // values changed after a result was clicked show up when the list is filled again.
                for (SearchResultItem item : results) {
                    item.refreshItem();
                    list.add(item);
                    // For these two keys the owning page is given the result item itself. The
                    // casts assume that S741 only comes from RevertCounterSettings and S749 only
                    // from TimeKeepingSettingFragment.
                    if (item.settingKey == SettingKey.S741) {
                        ((RevertCounterSettings) item.settingFragment).setSelectedItem(item);
                    } else if (item.settingKey == SettingKey.S749) {
                        ((TimeKeepingSettingFragment) item.settingFragment).setWatchedItem(item);
                    }
                }
            }

            @Override
            public String getPromptText() {
                return activity.getString(R.string.search_results_inte_1);
            }

            @Override
            public void onDataItemClicked(ListItem dataItem) {
                // The clicked result is kept so that a later activity result can be forwarded to
                // the page it came from.
                selectedItem = (SearchResultItem) dataItem;
                selectedItem.execute();
            }

            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                // Request code 80 is the code execute uses when it starts the editor settings
                // activity, so its return only needs the list refreshed. Any other code goes to
                // the page of the last clicked result, so a result must have been clicked first.
                if (requestCode == 80) {
                    refreshFragment();
                } else {
                    selectedItem.settingFragment.onActivityResult(requestCode, resultCode, data);
                }
            }
        });
    }

    /**
     * Compares the exact runtime class, so a subclass of a listed page does not count. execute
     * uses a true result to require a login before it handles the click.
     */
    private boolean isSearchableFragment(SettingListFragment fragment) {
        for (Class<? extends SettingListFragment> clz : searchableFragmentClasses) {
            if (fragment.getClass() == clz) {
                return true;
            }
        }
        return false;
    }

    /**
     * Tries up to three matches and stops at the first hit. It first checks whether the
     * lower-cased text contains the keyword as a substring. Only for keywords made of letters
     * alone does it then compare against the text's pinyin initials and its full pinyin from
     * PinyinConverter.
     */
    private boolean matchesKeyword(String text, String lowerKeyword, boolean keywordIsAlphabetic) {
        if (text.toLowerCase(Locale.ENGLISH).contains(lowerKeyword)) {
            return true;
        }
        if (!keywordIsAlphabetic) {
            return false;
        }
        if (PinyinConverter.toPinyinLetters(text).contains(lowerKeyword)) {
            return true;
        }
        if (PinyinConverter.toFullPinyin(text).contains(lowerKeyword)) {
            return true;
        }
        return false;
    }

    /**
     * Opens a text input dialog. Everything else runs in its callback once a value passes
     * InputDialog.DefaultValidator, and it ends either with a spoken message or with the results
     * page.
     */
    public void search(final CommonListActivity activity) {
        InputDialog.openInput(activity, activity.getString(R.string.please_enter_search), null, null, InputType.TYPE_CLASS_TEXT,
                InputDialog.DefaultValidator, value -> {
            // Strips ASCII punctuation but keeps spaces, then lower-cases the value. For example
            // "Wi-Fi" becomes "wifi", while "..." becomes empty and is rejected below.
            final String lowerKeyword = value.replaceAll("[\\p{Punct}&&[^·\u0020]]", "")
                    .toLowerCase(Locale.ENGLISH);
            // An empty keyword is contained in every text and would match all settings, so it is
            // refused with a forced spoken prompt.
            if (TextUtils.isEmpty(lowerKeyword)) {
                Fusion.syncForceTTS(activity.getString(R.string.keyword_cannot_be_e));
                return;
            }

            // 收集所有可搜索的设置页面
            List<SettingListFragment> fragments = new ArrayList<>();
            // The pages are built only to read their setting items. Their order here sets the
            // order of the results, and the same instance later receives the click for each of its
            // results.
            fragments.add(new AccountCenterFragment(activity));
            fragments.add(new CloudServiceSettings(activity));
            fragments.add(new CloudSyncFragment(activity));
            fragments.add(new AccountSecuritySettings(activity));
            fragments.add(new PersonalInfoFragment(activity));

            fragments.add(new TtsSettingsFragment(activity));
            fragments.add(new TtsSettingsList(activity));
            // 获取已安装的TTS引擎列表
            TextToSpeech tts = new TextToSpeech(activity, null);
            List<TextToSpeech.EngineInfo> engineInfoList = tts.getEngines();
            tts.shutdown();
            // Each voice engine page pairs a voice preference source with its own four setting
            // keys, so the same kind of setting from different voice channels shows up as separate
            // results.
            fragments.add(new VoiceEngineSettingList(activity, SpeakServiceForApp.mainVoicePreference, engineInfoList,
                    new SettingKey[]{SettingKey.S813, SettingKey.S823, SettingKey.S833, SettingKey.S853}));
            fragments.add(new VoiceEngineSettingList(activity, SpeakServiceForApp.qqVoicePreference, engineInfoList,
                    new SettingKey[]{SettingKey.qqmmS813, SettingKey.qqmmS823, SettingKey.qqmmS833, SettingKey.qqmmS853}));
            fragments.add(new VoiceEngineSettingList(activity, SpeakServiceForApp.ocrVoicePreference, engineInfoList, new SettingKey[]{SettingKey.ocrS813, SettingKey.ocrS823, SettingKey.ocrS833, SettingKey.ocrS853}));
            // Called before AlarmHelper.inVoicePreference is read on the next line, so this setup
            // runs ahead of its use.
            AlarmHelper.initVoiceConfig();
            fragments.add(new VoiceEngineSettingList(activity, AlarmHelper.inVoicePreference, engineInfoList, new SettingKey[]{SettingKey.clockS813, SettingKey.clockS823, SettingKey.clockS833, SettingKey.clockS853}));
            // This voice channel reads its preference from the private "dmvoice" shared
            // preferences file, wrapped in a new InVoicePreference.
            SharedPreferences pref = activity.getSharedPreferences("dmvoice", Context.MODE_PRIVATE);
            InVoicePreference inVoicePreference = new InVoicePreference(pref);
            fragments.add(new VoiceEngineSettingList(activity, inVoicePreference, engineInfoList, new SettingKey[]{SettingKey.dmvoiceS813, SettingKey.dmvoiceS823, SettingKey.dmvoiceS833, SettingKey.dmvoiceS853}));
            fragments.add(new ReadingRevisionFragment(activity));

            fragments.add(new ReportSettingsFragment(activity));
            fragments.add(new VibrationSettingsPage(activity));
            fragments.add(new AudioFeedbackSettings(activity));
            fragments.add(new NotificationReportSettingsList(activity));
            fragments.add(new NotifyReportSettings(activity));
            fragments.add(new ToastNotifySettings(activity));
            fragments.add(new NotifySilentPeriodSettings(activity));

            fragments.add(new TranslationFragment(activity));
            fragments.add(new DMEditorSettingsWrap.EditorSettingsFragment(activity));
            fragments.add(new OtherSettingsFragment(activity));
            fragments.add(new ShortcutSettingsActivity.ShortcutListPage(activity));
            fragments.add(new KeyShortcutSettingsList(activity));
            fragments.add(new GestureSettingsList(activity));
            fragments.add(new NewGestureManager.GestureMenu(activity, true, true));
            fragments.add(new NewGestureManager.GestureMenu(activity, true, false));
            fragments.add(new NewGestureManager.GestureMenu(activity, false, false));
            fragments.add(new MenuOrderEditor.MenuItemListFragment(activity));
            fragments.add(new GranularitySettingList(activity));
            fragments.add(new GranularityOrderList(activity));
            fragments.add(new ContinuousClickSettings(activity));
            fragments.add(new ShortcutFunctionListFragment(activity));
            fragments.add(new OcrSettingsFragment(activity));
            fragments.add(new OcrSettingsPage(activity));

            fragments.add(new WifiSettingActivity.ConnectionSettingFragment(activity));
            fragments.add(new WifiSettingActivity.WifiSettingFragment(activity));

            fragments.add(new SoundSettingsPage(activity));
            fragments.add(new SystemSettingsFragment(activity));
            fragments.add(new CallSettingsPage(activity));

            fragments.add(new AlarmSettingsFragment(activity));
            fragments.add(new ScheduleSettings(activity));
            fragments.add(new VoiceSettingsPage(activity));
            fragments.add(new TimeReportSettings(activity));
            fragments.add(new WakeUpReportSettings(activity));
            fragments.add(new ManualReportSettings(activity));
            fragments.add(new ClockReportSettings(activity));
            fragments.add(new BackupRestoreSettings(activity));
            fragments.add(new RevertCounterSettings(activity));
            fragments.add(new TimeKeepingSettingFragment(activity));

            fragments.add(new DesktopSettings(activity));

            fragments.add(new AboutPhoneSettings(activity));

            fragments.add(new DMVoiceMenuActivity.VoiceMenuSettings(activity));
            fragments.add(new DMVoiceMenuActivity.VoiceMenuOptions(activity));
            fragments.add(new BackupRestoreFragment(activity));

            // The screen recording page is searchable only where CommonUtils reports screen
            // recording as supported.
            if (CommonUtils.isScreenRecordSupported()) {
                fragments.add(new ScreenRecordFragment(activity));
            }

            final List<SearchResultItem> results = new ArrayList<>();

            // Decided once for the whole search: "wifi" counts as alphabetic, while "wi fi" or
            // "5g" does not and is matched by plain text only.
            final boolean keywordIsAlphabetic = Pattern.matches("^[a-zA-Z]+$", lowerKeyword);
            for (final SettingListFragment fragment : fragments) {
                // A LinkedHashMap keeps each page's items in the order the page adds them, so
                // results from one page keep that order. A key that one page adds twice gives only
                // one result.
                Map<SettingKey, ListItem> itemMap = new LinkedHashMap<>();
                fragment.fillSettingListItemMap(itemMap);
                for (Map.Entry<SettingKey, ListItem> entry : itemMap.entrySet()) {
                    SettingKey settingKey = entry.getKey();
                    final ListItem item = entry.getValue();
                    final String name = settingKey.getTitle();
                    final String desc = settingKey.getSummary();
                    // A setting is kept when its title or its summary matches. The same key found
                    // on two different pages gives two results, each tied to its own page.
                    if (!matchesKeyword(name, lowerKeyword, keywordIsAlphabetic)
                            && !matchesKeyword(desc, lowerKeyword, keywordIsAlphabetic)) {
                        continue;
                    }
                    results.add(new SearchResultItem(activity, settingKey, fragment, item));
                }
            }

            if (results.isEmpty()) {
                Fusion.syncTTS(activity.getString(R.string.unable_to_search_setings));
            } else {
                showSearchResults(activity, results);
            }
        });
    }

    /**
     * 封装搜索结果项。
     */
    public class SearchResultItem extends ListItem {
        private final CommonListActivity activity;
        private final SettingKey settingKey;
        /**
         * The page the setting was found on. It rebuilds the item on refresh and receives the
         * click, so a result never creates its own page.
         */
        private final SettingListFragment settingFragment;
        /**
         * Not final because refreshItem replaces it with a fresh item from settingFragment each
         * time the results list is filled.
         */
        private ListItem item;

        SearchResultItem(CommonListActivity activity, SettingKey settingKey, SettingListFragment settingFragment,
                         ListItem item) {
            this.activity = activity;
            this.settingKey = settingKey;
            this.settingFragment = settingFragment;
            this.item = item;
        }

        public ListItem getListItem() {
            return item;
        }

        /**
         * Rebuilds the owning page's whole item map and keeps only the entry for this key. If the
         * page no longer adds this key, item becomes null.
         */
        public void refreshItem() {
            Map<SettingKey, ListItem> itemMap = new LinkedHashMap<>();
            settingFragment.fillSettingListItemMap(itemMap);
            this.item = itemMap.get(settingKey);
        }

        /**
         * Hands the click to the owning page just as the page's own list would: command items go
         * to onCmdItemClicked and all other items go to onDataItemClicked.
         */
        private void dispatchClick() {
            if (item instanceof CommandItem) {
                settingFragment.onCmdItemClicked((CommandItem) item);
            } else {
                settingFragment.onDataItemClicked(item);
            }
        }

        /**
         * Clears the stored token of the current account, when there is one, before opening
         * AuthenticatorActivity with jumpToMain set to true.
         */
        private void startAuthenticator() {
            DMAccount account = CloudAccount.loadCurrentAccount();
            if ((account != null)) {
                account.setLastToken(null);
            }
            Intent intent = new Intent(activity, AuthenticatorActivity.class);
            intent.putExtra("jumpToMain", true);
            activity.startActivity(intent);
        }

        /**
         * Chooses how a click is handled. Account pages need a login check, and Wi-Fi and editor
         * settings open their own activity with the setting named. Every other setting is handled
         * directly by its page.
         */
        public void execute() {
            if (isSearchableFragment(settingFragment)) {
                DMAccount account = CloudAccount.loadCurrentAccount();
                // This branch needs both a loaded account and a non-empty last token. Without
                // either, the outer else opens the authenticator.
                if (account != null && !Fusion.isEmpty(account.getLastToken())) { // 已经登录
                    Log.d("TOKEN已经存在");
                    final AccountManager am = AccountManager.get(activity);
                    NewDAuth dAuth = NewDAuth.getInstance();
                    // System accounts of this type whose name differs from the current login name
                    // are removed, so only accounts matching it remain before a token is
                    // requested.
                    Account[] accounts = am.getAccountsByType("com.elvator.dmaccount");
                    if ((accounts != null) && (accounts.length > 0)) {
                        for (int i = 0; i < accounts.length; i++) {
                            if (!TextUtils.equals(accounts[i].name, account.getLoginname())) {
                                am.removeAccount(accounts[i], null, null);
                            }
                        }
                        // The handler is created on the calling thread's looper, so the token
                        // result is handled on that thread. When what is 1, the handler speaks
                        // msg.obj if it is a String and opens the authenticator. When what is 0 or
                        // 2, the click goes through to the page. Any other value is ignored.
                        Handler handler = new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                switch (msg.what) {
                                case 1:
                                    if ((msg.obj != null) && (msg.obj instanceof String)) {
                                        Fusion.syncForceTTS((String) msg.obj);
                                    }
                                    startAuthenticator();
                                    break;
                                case 0:
                                case 2:
                                    dispatchClick();
                                    break;
                                }
                            }
                        };
                        dAuth.getAuthToken(activity, handler);
                    } else {
                        startAuthenticator();
                    }
                } else { // 未登录
                    startAuthenticator();
                }
            } else {
                // Wi-Fi settings open WifiSettingActivity instead of the search page's own
                // fragment instance. The activity is given the page class as a Serializable extra,
                // along with the setting key name.
                if ((settingFragment.getClass() == WifiSettingActivity.WifiSettingFragment.class)
                        || (settingFragment.getClass() == WifiSettingActivity.ConnectionSettingFragment.class)) { // WIFI目录
                    Intent intent = new Intent(activity, WifiSettingActivity.class);
                    intent.putExtra("fragment_class_name", settingFragment.getClass());
                    intent.putExtra("setting_name", settingKey.name());
                    activity.startActivity(intent);
                } else if (settingFragment.getClass() == DMEditorSettingsWrap.EditorSettingsFragment.class) {
                    Intent intent = new Intent(activity, DMEditorSettingsWrap.class);
                    intent.putExtra("fragment_class_name", settingFragment.getClass());
                    intent.putExtra("setting_name", settingKey.name());
                    // Started for a result with request code 80, which the results page answers by
                    // refreshing its list when the editor returns.
                    activity.startActivityForResult(intent, 80);
                } else {
                    dispatchClick();
                }
            }
        }

        /**
         * ListItem's accessor is protected, and Java lets a subclass in another package call it
         * only on its own type. Reflection is therefore used to reach it on the wrapped item, and
         * invoke still dispatches to the item's own override.
         */
        @Override
        protected String getDescription() {
            try {
                Method method = ListItem.class.getDeclaredMethod("getDescription");
                method.setAccessible(true);
                String desc = (String) method.invoke(item);
                // A non-empty description gets the first path resource and the setting's summary
                // appended. An empty description, or any failure such as a null item, yields the
                // second path resource followed by the summary alone.
                if (!TextUtils.isEmpty(desc)) {
                    return desc + activity.getString(R.string.path_1) + settingKey.getSummary();
                }
            } catch (Exception e) {
            }
            return activity.getString(R.string.path_2) + settingKey.getSummary();
        }

        @Override
        protected String getItem() {
            // Shows the wrapped item's own text. Any failure, such as a null item after
            // refreshItem, returns null.
            try {
                Method method = ListItem.class.getDeclaredMethod("getItem");
                method.setAccessible(true);
                return (String) method.invoke(item);
            } catch (Exception e) {
            }
            return null;
        }

        @Override
        protected String getSpeakString() {
            try {
                Method method = ListItem.class.getDeclaredMethod("getSpeakString");
                method.setAccessible(true);
                // Speaks the item's speak string followed by the first path resource and the
                // setting's summary, or returns null if the reflective call fails.
                return method.invoke(item) + activity.getString(R.string.path_1) + settingKey.getSummary();
            } catch (Exception e) {
            }
            return null;
        }
    }
}
