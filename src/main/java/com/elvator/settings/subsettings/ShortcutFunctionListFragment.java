/*
 * Lets the user pick an app function, grouped by category or found by name search, and send it on
 * to one of several shortcut-binding screens. The top list shows a search command, the navigation
 * functions directly, and one command per non-empty category; choosing a category or searching
 * opens a nested list built by showFunctionList. Every list keeps only functions that pass
 * isValid(false). The selected item is kept in a field shared by the top list and its nested
 * lists, so a click, any contact or app picker, and the final binding menu all work on the same
 * item. When a refresh handler is given, the screen acts as a picker and returns the chosen item
 * instead of opening the binding menu.
 */
package com.elvator.settings.subsettings;

import android.content.Intent;
import android.text.TextUtils;

import com.elvator.common.CommandItem;
import com.elvator.common.ListItem;
import com.elvator.phoneapp.ShakeService;
import com.elvator.phoneapp.kc.R;
import com.elvator.settings.account.SettingListFragment;
import com.elvator.settings.appsmanager.AppInfo;
import com.elvator.settings.appsmanager.AppListManager;
import com.elvator.settings.appsmanager.DMAliasEditActivity;
import com.elvator.settings.contactmanager.ContactSelector;
import com.elvator.settings.options.SettingKey;
import com.elvator.shortcut.bean.STFuntionListItem;
import com.elvator.shortcut.bean.STFuntions;
import com.elvator.support.Fusion;
import com.elvator.support.app.InputDialog;
import com.elvator.support.ui.CommonListActivity;
import com.elvator.support.ui.CommonListFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Navigation functions appear directly in the top list; the other nine arrays are categories
 * opened through command items. Each array's order also fixes which SettingKey each function
 * receives in fillSettingListItemMap.
 */
public class ShortcutFunctionListFragment extends SettingListFragment {
    /**
     * Set on every data-item click, whether in this list or a nested one, and read later by the
     * operation menu and by onActivityResult. It also receives the contact or app data returned by
     * a picker.
     */
    private STFuntionListItem selectedItem;
    /**
     * True after a nested list built by showFunctionList has filled itself, and false again when
     * this top list refills. onActivityResult at this level acts only while it is false, so a
     * picker result is handled by exactly one level.
     */
    private boolean resultsShown = false;
    private final STFuntions[] navigationFunctions = {
            STFuntions.NAVIGATE_BACKWARD,
            STFuntions.NAVIGATE_FORWARD,
            STFuntions.GO_BACK,
            STFuntions.GO_HOME,
            STFuntions.SHOW_RECENTS,
            STFuntions.SHOW_NOTIFICATIONS,
            STFuntions.SHOW_CONTROL_CENTER,
            STFuntions.ENTER_NOTIFICATION_CENTER,
            STFuntions.GRANULARITY_INCREASE,
            STFuntions.GRANULARITY_DECREASE,
            STFuntions.SHOW_GRANULARITY_MENU,
            STFuntions.SHOW_OCR_MENU,
            STFuntions.SHOW_SHORTCUT_MENU,
            STFuntions.START_UNIVERSAL_GESTURE,
    };
    private final STFuntions[] timingFunctions = {
            STFuntions.SWITCH_ONOFF_COUNT_DOWN,
            STFuntions.START_COUNT_DOWN_30MIN,
            STFuntions.START_COUNT_DOWN_60MIN,
            STFuntions.START_COUNT_DOWN_90MIN,
            STFuntions.START_COUNT_DOWN_120MIN,
            STFuntions.START_COUNT_DOWN_MINS,
            STFuntions.START_OR_SUSPEND_COUNT_DOWN,
            STFuntions.SWITCH_ONOFF_TIME_KEEPING
    };
    private final STFuntions[] reportFunctions = {
            STFuntions.REPORT_TIME,
            STFuntions.REPORT_TIME_AND_REVERT_COUNTER,
            STFuntions.REPORT_REVERT_COUNTER,
            STFuntions.REPORT_WEEK_DATE,
            STFuntions.REPORT_DETAILED_DATE
    };
    private final STFuntions[] speechFunctions = {
            STFuntions.SUSPEND_CONTINUOUS_MAIN_SPEAK,
            STFuntions.SWITCH_ONOFF_DMPHONEAPP,
            STFuntions.TTS_ENGINE_NEXT,
            STFuntions.TTS_ENGINE_PREVIOUS,
            STFuntions.ADJUST_SPEED_OF_SPEECH,
            STFuntions.ADJUST_DMPHONEAPP_VOLUME,
            STFuntions.FULL_SCREEN_READ_FROM_BEGINNING,
            STFuntions.FULL_SCREEN_READ_FROM_CURSOR,
            STFuntions.REPORT_CURSOR,
            STFuntions.REPORT_CURSOR_WITH_EXPLAIN,
            STFuntions.THIRDAPP_HANDUP_ACTIVICATION,
            STFuntions.SWITCH_ONOFF_SUPER_READING,
            STFuntions.SWITCH_ONOFF_CONTENT_CHANGED_PROMPT,
            STFuntions.SWITCH_ONOFF_ALL_NOTIFICATION_REPORT,
            STFuntions.SWITCH_ONOFF_REPORT_SYSTEM_NOTIFICATION,
            STFuntions.IMAGE_REMARKS,
            STFuntions.SCREEN_FREEZE,
            STFuntions.SCREEN_PAGE_LEFT,
            STFuntions.SCREEN_PAGE_RIGHT,
            STFuntions.NAVIGATE_LAST_PAGE,
            STFuntions.NAVIGATE_NEXT_PAGE,
            STFuntions.NAVIGATE_TO_BEGINNING,
            STFuntions.NAVIGATE_TO_END,
    };
    private final STFuntions[] editFunctions = {
            STFuntions.COPY,
            STFuntions.COPY_WITH_APPEND,
            STFuntions.PASTE,
            STFuntions.EDITTEXT_CLEAR,
            STFuntions.UNIVERSAL_EDITOR,
            STFuntions.DM_VIRTUAL_SCREEN,
            STFuntions.DM_EDITOR_FULL,
            STFuntions.DM_EDITOR_CLIPBOARD,
            STFuntions.DM_EDITOR_FILE,
            STFuntions.DM_EDITOR_NEW,
            STFuntions.DM_EDITOR_SELECTOR,
            STFuntions.CLIPBOARD_MANAGEMENT,
            STFuntions.EXTRACT_URL,
            STFuntions.FOCUS_FIRST_EDITTEXT,
            STFuntions.FOCUS_LAST_EDITTEXT,
    };
    private final STFuntions[] clickFunctions = {
            STFuntions.FOCUS_CLICK_GUIDE,
            STFuntions.FOCUS_CHARATER_CLICK_GUIDE,
            STFuntions.FULL_SCREEN_WORDS_CLICK_GUIDE,
            STFuntions.CONTINUOUS_SCREEN_WORDS_CLICK_GUIDE,
            STFuntions.FOCUS_OCR,
            STFuntions.FULL_SCREEN_OCR,
            STFuntions.FOCUS_IMAGE_RECOGNITION,
            STFuntions.SCREEN_IMAGE_RECOGNITION,
            STFuntions.FOCUS_IMAGE_WORDS,
            STFuntions.SCREEN_IMAGE_WORDS,
            STFuntions.SWITCH_ONOFF_AUTO_SCREEN_IMAGE,
            STFuntions.CHECK_OCR_RECORD,
            STFuntions.FOCUS_LONG_PRESS,
            STFuntions.FOCUS_DOUBLE_CLICK,
            STFuntions.CONTINUOUS_CLICK,
            STFuntions.CONTINUOUS_CLICK_SETTINGS,
    };
    private final STFuntions[] launchFunctions = {
            STFuntions.LAUNCH_SYSTEM_SETTINGS,
            STFuntions.LAUNCH_DM_APP,
            STFuntions.LAUNCH_SYSTEM_APP,
            STFuntions.START_RECORD,
            STFuntions.LAUNCH_DMVOICE,
            STFuntions.VOICE_NOTES,
            STFuntions.KANKAN_TAKEPICTURE,
            STFuntions.CALL_SOMEONE,
            STFuntions.REPORT_WEATHER,
            STFuntions.REPORT_BATTERY_LEVEL,
            STFuntions.REPORT_NETWORK_INFO,
            STFuntions.REPORT_LOCATION_INFO,
            STFuntions.REPORT_CURRENT_STATE,
            STFuntions.QUICK_APP_LIST,
            STFuntions.SEEKBAR_SET_PROGRESS,
    };
    private final STFuntions[] systemFunctions = {
            STFuntions.ADJUST_BRIGHTNESS,
            STFuntions.ADJUST_MEDIA_VOLUME,
            STFuntions.ADJUST_RING_VOLUME,
            STFuntions.ADJUST_ACCESSIBILITY_VOLUME,
            STFuntions.SWITCH_ONOFF_STREAM_ACCESSIBILITY,
            STFuntions.SCREENSHOTS_AND_SHARE,
            STFuntions.SWITCH_ONOFF_FLIGHT_MODE,
            STFuntions.SWITCH_ONOFF_WLAN,
            STFuntions.SWITCH_ONOFF_DATA_NETWORK,
            STFuntions.SWITCH_ONOFF_BLUETOOTH,
            STFuntions.SWITCH_ONOFF_SLIENT_MODE,
            STFuntions.SWITCH_ONOFF_LOCATION_SERVICE,
            STFuntions.SWITCH_ONOFF_FLASHLIGHT,
            STFuntions.SWITCH_ONOFF_SCREEN_ROTATION,
            STFuntions.SWITCH_ONOFF_SCREEN_DIM,
            STFuntions.SCREEN_LOCK,
    };
    private final STFuntions[] mediaFunctions = {
            STFuntions.MEDIA_CONTROL_MENU,
            STFuntions.MEDIA_PLAY_PAUSE,
            STFuntions.MEDIA_PREVIOUS,
            STFuntions.MEDIA_NEXT,
            STFuntions.MEDIA_PAUSE,
    };
    private final STFuntions[] radioFunctions = {
            STFuntions.TOGGLE_TP_STATE,
            STFuntions.SWITCH_ONOFF_FMRADIO,
            STFuntions.FMRADIO_NEXT_FREQUENCY,
            STFuntions.FMRADIO_LAST_FREQUENCY,
            STFuntions.TOGGLE_OUTPUT_FMRADIO,
    };

    /**
     * Command item ids 0 to 8 index this array directly, so its order must match the label array
     * in fillListView. Navigation functions are not included because they are listed inline, but
     * searchFunctions scans them separately.
     */
    private STFuntions[][] functionGroups = new STFuntions[][]{
            timingFunctions,
            reportFunctions,
            speechFunctions,
            editFunctions,
            clickFunctions,
            launchFunctions,
            systemFunctions,
            mediaFunctions,
            radioFunctions,
    };

    /**
     * True in picker mode: the list then offers an UNDEFINE entry, uses a different prompt, and
     * hands the selection to the refresh handler instead of opening the binding menu.
     */
    private final boolean hasRefreshHandler;

    public ShortcutFunctionListFragment(CommonListActivity activity) {
        this(activity, null);
    }

    public ShortcutFunctionListFragment(CommonListActivity activity, CommonListFragment.RefreshRequestHandler refreshHandler) {
        super(activity, refreshHandler);
        this.hasRefreshHandler = refreshHandler != null;
        // Asks the shared AppListManager to reload as soon as the fragment is built, before the
        // user reaches either app-launch function.
        AppListManager.getInstance(activity).requestReload();
    }

    /**
     * Takes the item already stored in selectedItem to its next step. The request number is passed
     * unchanged to notifyBackToPreviousLevel; the top list passes 1 and nested lists pass 2.
     */
    private void showShortcutOperationMenu(int request) {
        // Picker mode: the handler receives the chosen item first, and then the activity navigates
        // back, so the caller sees the choice before this screen leaves.
        if (hasRefreshHandler) {
            handler.onRefreshRequest(selectedItem);
            mActivity.notifyBackToPreviousLevel(mActivity, request);
        } else {
            // Normal mode: pushes a five-entry menu whose command ids 0 to 4 are the cases of the
            // switch below.
            mActivity.enter(new CommonListFragment(mActivity) {
                @Override
                public void fillListView(List<ListItem> items) {
                    items.add(new CommandItem(0, mActivity.getString(R.string.set_as_shortcut_key)));
                    items.add(new CommandItem(1, mActivity.getString(R.string.set_as_quick_gestur)));
                    items.add(new CommandItem(2, mActivity.getString(R.string.set_to_numbering_mo)));
                    items.add(new CommandItem(3, mActivity.getString(R.string.set_to_two_step_ges)));
                    items.add(new CommandItem(4, mActivity.getString(R.string.set_to_shake_operat)));
                }

                @Override
                public String getPromptText() {
                    return mActivity.getString(R.string.shortcut_operation);
                }

                @Override
                public void onCmdItemClicked(CommandItem command) {
                    // Pops this menu before acting, so the chosen binding screen replaces it
                    // rather than stacking on top of it. The shake case opens nothing and only
                    // saves and confirms.
                    mActivity.back();
                    switch (command.cmdStrId) {
                        case 0:
                            mActivity.enter(new KeyShortcutSettingsList(mActivity, selectedItem));
                            break;
                        case 1:
                            mActivity.enter(new GestureSettingsList(mActivity, null, selectedItem));
                            break;
                        case 2:
                            mActivity.enter(new NumberBindingFragment(mActivity, selectedItem));
                            break;
                        case 3:
                            NewGestureManager.openGestureList(mActivity, selectedItem);
                            break;
                        // Saves the function as the shake action at once and confirms by speech,
                        // with no further screen.
                        case 4:
                            ShakeService.saveStartFunction(mActivity, selectedItem);
                            Fusion.syncForceTTS(mActivity.getString(R.string.set_successfully));
                            break;
                        default:
                    }
                }
            });
        }
    }

    /**
     * Opens a nested list of the given functions under a prompt made of the title followed by a
     * fixed suffix string. Its click and result handling repeats the top level's, but it passes 2
     * instead of 1 to showShortcutOperationMenu.
     */
    private void showFunctionList(STFuntions[] functions, final String title) {
        mActivity.enter(new CommonListFragment(mActivity) {
            @Override
            public String getPromptText() {
                return title + mActivity.getString(R.string.interface_w);
            }

            @Override
            public void fillListView(List<ListItem> items) {
                // Marks that a nested list is on screen, so the top fragment's onActivityResult
                // stays silent while this list handles picker results.
                resultsShown = true;
                // Invalid functions are dropped here, so a search result or category can show
                // fewer entries than the array it was given.
                for (STFuntions fun : functions) {
                    if (fun.isValid(false)) {
                        items.add(new STFuntionListItem(fun));
                    }
                }
            }

            @Override
            public void onActivityResult(int request, int result, Intent dat) {
                // -1 equals Activity.RESULT_OK, so a cancelled picker leaves selectedItem's data
                // unchanged and opens nothing. Request 38 is the contact picker and 37 is the app
                // picker, matching the codes used in onDataItemClicked below.
                if (result == -1) {
                    if (request == 38) {
                        String info = dat.getStringExtra("contact_info");
                        selectedItem.setData(info);
                        showShortcutOperationMenu(2);
                    } else if (request == 37) {
                        AppInfo info = (AppInfo) dat.getSerializableExtra("val_app_info");
                        selectedItem.setData(info.toString());
                        showShortcutOperationMenu(2);
                    }
                }
            }

            @Override
            public void onDataItemClicked(ListItem item) {
                // Two function kinds need extra data before they can be bound: CALL_SOMEONE opens
                // a contact picker, and the two app-launch functions open DMAliasEditActivity,
                // with is_dm telling it which of the two was chosen. All other functions go
                // straight to the operation menu.
                selectedItem = (STFuntionListItem) item;
                if (selectedItem.getFun() == STFuntions.CALL_SOMEONE) {
                    Intent intent = new Intent(mActivity, ContactSelector.class);
                    mActivity.startActivityForResult(intent, 38);
                } else if (selectedItem.getFun() == STFuntions.LAUNCH_DM_APP || selectedItem.getFun() == STFuntions.LAUNCH_SYSTEM_APP) {
                    boolean isDm = selectedItem.getFun() == STFuntions.LAUNCH_DM_APP;
                    Intent intent = new Intent(mActivity, DMAliasEditActivity.class);
                    intent.putExtra("is_dm", isDm);
                    mActivity.startActivityForResult(intent, 37);
                } else {
                    showShortcutOperationMenu(2);
                }
            }
        });
    }

    /**
     * Returns on the first function that passes isValid(false); it is used only to decide whether
     * a category command is listed. An empty array gives false.
     */
    private boolean hasValidFunction(STFuntions[] functions) {
        for (STFuntions fun : functions) {
            if (fun.isValid(false)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Collects every valid function whose display name contains the text as a case-sensitive
     * substring, scanning navigation functions first and then each category in functionGroups
     * order. The result list keeps that order.
     */
    private void searchFunctions(String text) {
        List<STFuntions> fundata = new ArrayList<>();
        for (STFuntions fun : navigationFunctions) {
            if (fun.getName(mActivity).contains(text) && fun.isValid(false)) {
                fundata.add(fun);
            }
        }
        for (int i = 0; i < functionGroups.length; ++i) {
            for (int j = 0; j < functionGroups[i].length; ++j) {
                STFuntions fun = functionGroups[i][j];
                if (fun.getName(mActivity).contains(text) && fun.isValid(false)) {
                    fundata.add(fun);
                }
            }
        }
        // With no matches, nothing opens and only the no-results message is spoken, so the user
        // stays on the current list.
        if (fundata.isEmpty()) {
            Fusion.syncTTS(mActivity.getString(R.string.no_results_found));
        } else {
            // The list is opened first, and then the match count is spoken as a forced
            // announcement, for example 3 for three matches.
            showFunctionList(fundata.toArray(new STFuntions[fundata.size()]), mActivity.getString(R.string.search_results));
            Fusion.syncForceTTS(mActivity.getString(R.string.search_results_inte, fundata.size()));
        }
    }

    @Override
    public void fillListView(List<ListItem> items) {
        // Refilling the top list means no nested list is active, so picker results are again
        // handled at this level.
        resultsShown = false;
        // Id -1 is reserved for search and never collides with category indexes, which start at 0.
        items.add(new CommandItem(-1, mActivity.getString(com.elvator.support.R.string.search)));
        // The UNDEFINE entry is offered only in picker mode.
        if (hasRefreshHandler) {
            items.add(new STFuntionListItem(STFuntions.UNDEFINE));
        }
        for (STFuntions fun : navigationFunctions) {
            if (fun.isValid(false)) {
                items.add(new STFuntionListItem(fun));
            }
        }
        // Labels are paired with functionGroups by position: label i opens functionGroups[i] and
        // is used as the nested list's title.
        String[] cmdStrings = new String[]{
                mActivity.getString(R.string.timing_shortcuts),
                mActivity.getString(R.string.time_tapping_shortc),
                mActivity.getString(R.string.screen_reading_shor),
                mActivity.getString(R.string.edit_shortcut),
                mActivity.getString(R.string.identify_shortcuts),
                mActivity.getString(R.string.apply_shortcut),
                mActivity.getString(R.string.system_shortcuts),
                mActivity.getString(R.string.media_shortcuts),
                mActivity.getString(R.string.keyboard_machine_cu),
        };
        // A category whose functions all fail isValid(false) gets no command, so visible command
        // ids can skip numbers, for example 0, 2, 3. The id still points to the right array.
        for (int i = 0; i < cmdStrings.length; ++i) {
            String cmdString = cmdStrings[i];
            if (hasValidFunction(functionGroups[i])) {
                items.add(new CommandItem(i, cmdString));
            }
        }
    }

    /**
     * Puts valid functions into the map under fixed SettingKeys, pairing function i of each array
     * with key i of the matching key array. Reordering either array changes which key a function
     * is stored under, and an invalid function leaves its key absent without shifting the others.
     */
    @Override
    public void fillSettingListItemMap(Map<SettingKey, ListItem> items) {
        SettingKey[] settingKeys = new SettingKey[]{
                SettingKey.S359,
                SettingKey.S360,
                SettingKey.S361,
                SettingKey.S362,
                SettingKey.S363,
                SettingKey.S364,
                SettingKey.S365,
                SettingKey.S366,
                SettingKey.S367,
                SettingKey.S368,
                SettingKey.S369,
                SettingKey.S370,
                SettingKey.S371,
                SettingKey.S372,
                SettingKey.S373,
        };
        // The loop runs over the 14 navigation functions, so the fifteenth key, S373, never
        // receives an entry.
        for (int i = 0; i < navigationFunctions.length; ++i) {
            STFuntions fun = navigationFunctions[i];
            if (fun.isValid(false)) {
                items.put(settingKeys[i], new STFuntionListItem(fun));
            }
        }
        settingKeys = new SettingKey[]{
                SettingKey.S374,
                SettingKey.S375,
                SettingKey.S376,
                SettingKey.S377,
                SettingKey.S378,
                SettingKey.S379,
                SettingKey.S380,
                SettingKey.S381,
        };
        for (int i = 0; i < timingFunctions.length; ++i) {
            STFuntions fun = timingFunctions[i];
            if (fun.isValid(false)) {
                items.put(settingKeys[i], new STFuntionListItem(fun));
            }
        }
        settingKeys = new SettingKey[]{
                SettingKey.S382,
                SettingKey.S383,
                SettingKey.S384,
                SettingKey.S385,
        };
        // Math.min keeps the index inside both arrays; with 5 report functions and 4 keys, only
        // the first four are mapped and REPORT_DETAILED_DATE gets no key.
        for (int i = 0; i < Math.min(reportFunctions.length, settingKeys.length); ++i) {
            STFuntions fun = reportFunctions[i];
            if (fun.isValid(false)) {
                items.put(settingKeys[i], new STFuntionListItem(fun));
            }
        }
        settingKeys = new SettingKey[]{
                SettingKey.S3861,
                SettingKey.S386,
                SettingKey.S387,
                SettingKey.S388,
                SettingKey.S389,
                SettingKey.S390,
                SettingKey.S391,
                SettingKey.S392,
                SettingKey.S393,
                SettingKey.S394,
                SettingKey.S395,
                SettingKey.S396,
                SettingKey.S397,
                SettingKey.S398,
                SettingKey.S399,
                SettingKey.S400,
                SettingKey.S401,
                SettingKey.S402,
                SettingKey.S404,
                SettingKey.S405,
                SettingKey.S406,
                SettingKey.S407,
                SettingKey.S408,
                SettingKey.S409,
                SettingKey.S410,
        };
        // 23 speech functions against 25 keys: Math.min stops at 23, so S409 and S410 stay unused.
        for (int i = 0; i < Math.min(speechFunctions.length, settingKeys.length); ++i) {
            STFuntions fun = speechFunctions[i];
            if (fun.isValid(false)) {
                items.put(settingKeys[i], new STFuntionListItem(fun));
            }
        }
        settingKeys = new SettingKey[]{
                SettingKey.S411,
                SettingKey.S412,
                SettingKey.S4121,
                SettingKey.S4122,
                SettingKey.S413,
                SettingKey.S414,
                SettingKey.S415,
                SettingKey.S416,
                SettingKey.S417,
                SettingKey.S418,
                SettingKey.S419,
                SettingKey.S420,
                SettingKey.S421,
                SettingKey.S422,
                SettingKey.S423,
        };
        // 15 edit functions against 15 keys, so every function is paired, starting with COPY at
        // S411.
        for (int i = 0; i < Math.min(editFunctions.length, settingKeys.length); ++i) {
            STFuntions fun = editFunctions[i];
            if (fun.isValid(false)) {
                items.put(settingKeys[i], new STFuntionListItem(fun));
            }
        }
        settingKeys = new SettingKey[]{
                SettingKey.S424,
                SettingKey.S425,
                SettingKey.S426,
                SettingKey.S4261,
                SettingKey.S427,
                SettingKey.S428,
                SettingKey.S429,
                SettingKey.S430,
                SettingKey.S431,
                SettingKey.S433,
                SettingKey.S435,
                SettingKey.S436,
                SettingKey.S43511,
                SettingKey.S43512,
                SettingKey.S437,
                SettingKey.S432,
                SettingKey.S434,
                SettingKey.S438,
                SettingKey.S439,
                SettingKey.S440,
                SettingKey.S441,
                SettingKey.S442,
        };
        // The bound is the 16 click functions, not the 22 keys, so index 15
        // (CONTINUOUS_CLICK_SETTINGS) gets S432, and S434 and S438 to S442 get no entry.
        for (int i = 0; i < clickFunctions.length; ++i) {
            STFuntions fun = clickFunctions[i];
            if (fun.isValid(false)) {
                items.put(settingKeys[i], new STFuntionListItem(fun));
            }
        }
        settingKeys = new SettingKey[]{
                SettingKey.S444,
                SettingKey.S445,
                SettingKey.S446,
                SettingKey.S447,
                SettingKey.S448,
                SettingKey.S449,
                SettingKey.S450,
                SettingKey.S451,
                SettingKey.S452,
                SettingKey.S453,
                SettingKey.S454,
                SettingKey.S455,
                SettingKey.S456,
                SettingKey.S457,
                SettingKey.S458,
                SettingKey.S459,
        };
        // 15 launch functions against 16 keys, so S459 is left unused.
        for (int i = 0; i < Math.min(launchFunctions.length, settingKeys.length); ++i) {
            STFuntions fun = launchFunctions[i];
            if (fun.isValid(false)) {
                items.put(settingKeys[i], new STFuntionListItem(fun));
            }
        }
        settingKeys = new SettingKey[]{
                SettingKey.S460,
                SettingKey.S461,
                SettingKey.S462,
                SettingKey.S463,
                SettingKey.S464,
                SettingKey.S465,
                SettingKey.S466,
                SettingKey.S467,
                SettingKey.S468,
                SettingKey.S469,
                SettingKey.S470,
                SettingKey.S471,
                SettingKey.S472,
                SettingKey.S473,
                SettingKey.S474,
                SettingKey.S475,
        };
        // 16 system functions against 16 keys, so SCREEN_LOCK takes the last key, S475.
        for (int i = 0; i < Math.min(systemFunctions.length, settingKeys.length); ++i) {
            STFuntions fun = systemFunctions[i];
            if (fun.isValid(false)) {
                items.put(settingKeys[i], new STFuntionListItem(fun));
            }
        }
        settingKeys = new SettingKey[]{
                SettingKey.S476,
                SettingKey.S477,
                SettingKey.S478,
                SettingKey.S479,
                SettingKey.S480,
        };
        for (int i = 0; i < Math.min(mediaFunctions.length, settingKeys.length); ++i) {
            STFuntions fun = mediaFunctions[i];
            if (fun.isValid(false)) {
                items.put(settingKeys[i], new STFuntionListItem(fun));
            }
        }
        settingKeys = new SettingKey[]{
                SettingKey.S514,
                SettingKey.S515,
                SettingKey.S516,
                SettingKey.S517,
                SettingKey.S518,
        };
        for (int i = 0; i < Math.min(radioFunctions.length, settingKeys.length); ++i) {
            STFuntions fun = radioFunctions[i];
            if (fun.isValid(false)) {
                items.put(settingKeys[i], new STFuntionListItem(fun));
            }
        }
    }

    /**
     * Picker mode uses the function-selection prompt; otherwise the management prompt is used.
     */
    @Override
    public String getPromptText() {
        return hasRefreshHandler ? mActivity.getString(R.string.function_selection) : mActivity.getString(R.string.shortcut_function_management);
    }

    /**
     * Handles picker results only for items clicked in the top list; a nested list handles its
     * own, as resultsShown decides. Request and result codes follow the same rules as in
     * showFunctionList.
     */
    @Override
    public void onActivityResult(int request, int result, Intent dat) {
        // The casts and extras assume the picker returned data with these keys; a null Intent is
        // not checked here.
        if (!resultsShown && result == -1) {
            if (request == 38) {
                String info = dat.getStringExtra("contact_info");
                selectedItem.setData(info);
                showShortcutOperationMenu(1);
            } else if (request == 37) {
                AppInfo info = (AppInfo) dat.getSerializableExtra("val_app_info");
                selectedItem.setData(info.toString());
                showShortcutOperationMenu(1);
            }
        }
    }

    /**
     * The command id selects the action: -1 opens a one-line input dialog for search, and any
     * other id indexes functionGroups, with the item's own text becoming the nested list's title.
     */
    @Override
    public void onCmdItemClicked(CommandItem command) {
        int cellTrimIndex = command.cmdStrId;
        if (cellTrimIndex == -1) {
            InputDialog.openInput(mActivity, mActivity.getString(R.string.please_enter_featur), null, null,
                    1, InputDialog.DefaultValidator, (text) -> {
                        // Search without punctuation, unless nothing else is left
                        String stripped = text.replaceAll("[\\p{Punct}]", "");
                        // For example, "copy," is searched as "copy", while "..." strips to an
                        // empty string and so is searched as typed. \p{Punct} covers ASCII
                        // punctuation only, so other symbols stay in the search text.
                        searchFunctions(!TextUtils.isEmpty(stripped) ? stripped : text);
                    });
        } else {
            showFunctionList(functionGroups[cellTrimIndex], command.cmdStr);
        }
    }

    /**
     * Top-level counterpart of the nested list's click handler: it stores the item, opens a picker
     * for the contact and app-launch functions, and otherwise goes to the operation menu.
     */
    @Override
    public void onDataItemClicked(ListItem item) {
        selectedItem = (STFuntionListItem) item;
        Intent intent;
        // Request code 38 must match the contact branch in both onActivityResult methods.
        if (selectedItem.getFun() == STFuntions.CALL_SOMEONE) {
            intent = new Intent(mActivity, ContactSelector.class);
            mActivity.startActivityForResult(intent, 38);
        } else if (selectedItem.getFun() == STFuntions.LAUNCH_DM_APP || selectedItem.getFun() == STFuntions.LAUNCH_SYSTEM_APP) {
            boolean isDm = selectedItem.getFun() == STFuntions.LAUNCH_DM_APP;
            intent = new Intent(mActivity, DMAliasEditActivity.class);
            intent.putExtra("is_dm", isDm);
            mActivity.startActivityForResult(intent, 37);
        } else {
            // Passes 1 because this is the top list, whereas nested lists pass 2 for the same
            // step.
            showShortcutOperationMenu(1);
        }
    }
}
