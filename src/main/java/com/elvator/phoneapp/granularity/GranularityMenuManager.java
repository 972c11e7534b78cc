/*
 * Holds the current smart-mode granularity and turns gestures into actions for that mode. Actions
 * include cursor navigation, reading, copying, tapping, volume, speech speed and TTS engine
 * changes. Modes can be chosen from a list menu, cycled in order, or set by name. Each path ends
 * in setGranularity. The modes offered and their order come from a JSON list in Config under
 * getName(). getMenuItems rebuilds defaults from the enum when nothing usable is stored.
 * adjustGranularity declines gestures while the mode is DEFAULT, so callers can fall back to their
 * normal handling.
 */
package com.elvator.phoneapp.granularity;

import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.speech.tts.TextToSpeech;
import android.support.v4.view.accessibility.AccessibilityNodeInfoCompat;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.elvator.common.CommandItem;
import com.elvator.common.ListItem;
import com.elvator.common.ModeManager;
import com.elvator.phoneapp.Config;
import com.elvator.phoneapp.LaunchHelper;
import com.elvator.phoneapp.MyAccessibilityService;
import com.elvator.phoneapp.PhoneApp;
import com.elvator.phoneapp.SpeakServiceForApp;
import com.elvator.phoneapp.AccessibilityNodeHelper;
import com.elvator.phoneapp.kc.R;
import com.elvator.phoneapp.shortcut.AutoTapper;
import com.elvator.phoneapp.shortcut.ShortcutHandler;
import com.elvator.phoneapp.shortcut.ShortcutMenuManager;
import com.elvator.shortcut.bean.STFuntions;
import com.elvator.support.tts.InVoiceEngine;
import com.elvator.support.tts.InVoicePreference;
import com.google.android.marvin.talkback.MappedFeedbackController;
import com.google.android.marvin.utils.TextToSpeechUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class GranularityMenuManager {

    /**
     * Single shared instance, so the current granularity is common to every caller.
     */
    private static final GranularityMenuManager instance = new GranularityMenuManager();

    /**
     * DEFAULT means smart mode is off. adjustGranularity and exitSmartMode treat it as the
     * inactive state.
     */
    private GranularityType granularity = GranularityType.DEFAULT;

    /**
     * Adjusts the stream of the current mode, which only the volume modes define. Streams with a
     * maximum of 100 or more move by 10 and report volume/10. For example, max 150, volume 95,
     * direction 1 gives 105, reported as 10. Other streams use the system step, with 1 and -1
     * matching ADJUST_RAISE and ADJUST_LOWER, and report the raw volume.
     */
    private int adjustVolume(Context context, int direction) {
        int streamType = granularity.getStreamType();
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int maxVolume = am.getStreamMaxVolume(streamType);
        int result;
        if (maxVolume >= 100) {
            int oldVolume = am.getStreamVolume(streamType);
            am.setStreamVolume(streamType, Math.max(0, Math.min(oldVolume + direction * 10, maxVolume)), 0);
            result = am.getStreamVolume(streamType) / 10;
        } else {
            am.adjustStreamVolume(streamType, direction, 0);
            result = am.getStreamVolume(streamType);
        }
        return result;
    }

    /**
     * Only DEFAULT is pushed to the cursor controller here. Navigation granularities are pushed in
     * adjustGranularity just before they are used.
     */
    private void setGranularity(GranularityType granularityType, boolean speak) {
        granularity = granularityType;
        if (granularity == GranularityType.DEFAULT) {
            MyAccessibilityService instance = MyAccessibilityService.instance;
            if (instance != null) {
                instance.cursorController.setGranularity(granularity);
            }
        }
        if (speak) {
            SpeakServiceForApp.speakNowToEnd(granularityType.getLabel());
        }
    }

    /**
     * Clamps to the preference range. For example, with max 10 and current 10, a step of +1 stays
     * at 10.
     */
    private int adjustSpeed (int value) {
        InVoicePreference preference = SpeakServiceForApp.mainVoicePreference;
        int oldSpeed = preference.getCurSpeed();
        int minSpeed = preference.getMinSpeed();
        int result = Math.min(preference.getMaxSpeed(), Math.max(minSpeed, oldSpeed + value));
        preference.setCurSpeed(result);
        return result;
    }

    public static GranularityMenuManager getInstance() {
        return instance;
    }

    /**
     * TTS volume is kept between 1 and 10 whatever the step.
     */
    private int adjustTtsVolume(int direction) {
        InVoicePreference preference = SpeakServiceForApp.mainVoicePreference;
        int result = Math.min(10, Math.max(1, preference.getCurVolume() + direction));
        preference.setCurVolume(result);
        return result;
    }

    /**
     * Also serves as the Config key under which the menu list JSON is stored.
     */
    public String getName() {
        return "GranularityMenu";
    }

    /**
     * Cycles over a virtual list. Index 0 is the built-in NaverClovaVoice engine, and index i+1 is
     * installed engine i. A temporary TextToSpeech instance exists only to list the engines and is
     * shut down right away. For example, with two installed engines there are three slots, and
     * going back from 0 lands on 2, the last installed engine. Returns the name to announce.
     */
    public String switchTtsEngine(int direction) {
        InVoicePreference preference = SpeakServiceForApp.mainVoicePreference;
        InVoiceEngine voiceEngine = preference.getInVoiceEngine();
        int currentIndex = 0;

        TextToSpeech textToSpeech = new TextToSpeech(PhoneApp.instance, null);
        List<TextToSpeech.EngineInfo> engineInfos = textToSpeech.getEngines();
        TextToSpeechUtils.attemptTtsShutdown(textToSpeech);
        switch (voiceEngine) {
            case NaverClovaVoice:
                currentIndex = 0;
                break;
            case ThirdVoice:
                String pkg = preference.getThirdTtsName();
                // If the saved third-party package is no longer installed, the position falls back
                // to the first installed engine.
                currentIndex = 1;
                for (int i = 0; i < engineInfos.size(); i++)
                    if (TextUtils.equals(pkg, engineInfos.get(i).name)) {
                        currentIndex = i + 1;
                        break;
                    }
                break;
        }

        int nextIndex = currentIndex + direction;
        // currentIndex is reused here as the slot count, the installed engines plus the built-in
        // one.
        currentIndex = engineInfos.size() + 1;
        if (nextIndex < 0) {
            nextIndex = currentIndex - 1;
        } else if (nextIndex >= currentIndex) {
            nextIndex = 0;
        }

        String result;
        SpeakServiceForApp.speakNow("  ");
        if (nextIndex == 0) {
            preference.setInVoiceEngine(InVoiceEngine.NaverClovaVoice);
            result = InVoiceEngine.NaverClovaVoice.getName(PhoneApp.instance);
        } else {
            TextToSpeech.EngineInfo engineInfo = engineInfos.get(nextIndex - 1);
            preference.setInVoiceEngine(InVoiceEngine.ThirdVoice, engineInfo.name);
            result = engineInfo.label;
        }

        return result;
    }

    /**
     * Lists the enabled modes plus a settings command. Picking a mode switches to it and speaks
     * its label. The command opens the settings screen.
     */
    public void showMenu(final MyAccessibilityService service) {
        SpeakServiceForApp.speakNow(service.getString(R.string.smart_mode_menu));
        ShortcutMenuManager.getInstance().showListMenu(service, new ShortcutMenuManager.MenuCallback() {
            @Override
            public void onCommandItemClick(CommandItem item) {
                GranularityMenuSettingActivity.start(service);
            }

            @Override
            public void onListItemSelected(ListItem item) {
                GranularityType funcType = ((GranularityMenuListItem) item).getFun();
                setGranularity(funcType, true);
            }

            @Override
            public void fillItems(List<ListItem> items) {
                items.addAll(getMenuItems(false));
                items.add(new CommandItem(0, service.getString(R.string.menu_settings)));
            }
        });
    }

    /**
     * Steps through the enabled modes with wraparound in either direction. For example, with 3
     * items, current index 2 and direction 1, the result is 3, which wraps to item 0.
     */
    public void cycleGranularity(final MyAccessibilityService service, final int direction) {
        List<GranularityMenuListItem> granularityMenuItems = getMenuItems(false);
        if (granularityMenuItems.isEmpty()) {
            SpeakServiceForApp.speakNow(service.getString(R.string.no_smart_mode_optio));
            return;
        }

        Config config = Config.getInstance();
        boolean firstUse = config.GBool("adjustGranularityFuntion_firstEnter", true);
        // The first use asks for confirmation. If confirmed, the flag is cleared and the cycle is
        // run again. If refused, nothing changes and the prompt returns next time.
        if (firstUse) {
            LaunchHelper.requestConfirmDefault(service, service.getString(R.string.the_smart_mode_will), isOk -> {
                if (isOk) {
                    Config.getInstance().PBool("adjustGranularityFuntion_firstEnter", false);
                    cycleGranularity(service, direction);
                }
            });
            return;
        }

        // When the current mode is not in the list (for example DEFAULT or a disabled mode),
        // counting starts before index 0. A forward step then lands on the first item.
        int index = -1;
        for (int i = 0; i < granularityMenuItems.size(); ++i) {
            if (granularityMenuItems.get(i).getFun() == granularity) {
                index = i;
                break;
            }
        }

        int nextIndex = index + direction;
        GranularityMenuListItem selectedItem;
        // Going back from the first item, or from a mode not in the list with direction -1, wraps
        // to the last item.
        if(nextIndex < 0) {
            nextIndex = granularityMenuItems.size() - 1;
            selectedItem = granularityMenuItems.get(nextIndex);
        } else if(nextIndex >= granularityMenuItems.size()) {
            selectedItem = granularityMenuItems.get(0);
        } else {
            selectedItem = granularityMenuItems.get(nextIndex);
        }

        MappedFeedbackController.getInstance().playAuditory(R.id.sounds_granularity, 1, 1, 0, false);
        setGranularity(selectedItem.getFun(), true);
    }

    /**
     * valueOf throws for a name that is not a constant. The exception is caught, so the mode is
     * left unchanged and no success message is spoken.
     */
    public void setGranularityByName(MyAccessibilityService service, String granulatityName) {
        try {
            setGranularity(GranularityType.valueOf(granulatityName), true);
            SpeakServiceForApp.speakNowToEnd(service.getString(R.string.switch_succeeded_1));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns whether smart mode was active. Leaving it is silent unless feedback is requested.
     */
    public boolean exitSmartMode(boolean feedback) {
        if (granularity != GranularityType.DEFAULT) {
            setGranularity(GranularityType.DEFAULT, false);
            if (feedback) {
                SpeakServiceForApp.speakNow(PhoneApp.instance.getString(R.string.smart_mode_exited));
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * forSetting true returns every mode for the settings list. False drops disabled entries and
     * modes that cannot work now.
     */
    public List<GranularityMenuListItem> getMenuItems(boolean forSetting) {
        List<GranularityMenuListItem> result = null;
        String menuItemString = Config.getInstance().GString(getName(), null);
        if (!TextUtils.isEmpty(menuItemString)) {
            try {
                result = JSON.parseArray(menuItemString, GranularityMenuListItem.class);
                boolean add = true;
                boolean addTts = true;
                boolean addCopy = true;
                // Stored lists may lack modes. Any of continuous click, TTS engine or copy that is
                // missing is appended, with a priority equal to the list size at that point.
                for (GranularityMenuListItem item : result) {
                    if (item.getFun() == GranularityType.CONTINUS_CLICK_MODE) {
                        add = false;
                    } else if (item.getFun() == GranularityType.TTS_ENGINE) {
                        addTts = false;
                    } else if (item.getFun() == GranularityType.COPY) {
                        addCopy = false;
                    }
                }

                // Continuous click mode is only appended on Android N and above.
                if (add && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    result.add(new GranularityMenuListItem(GranularityType.CONTINUS_CLICK_MODE, result.size()));
                }
                if (addTts) {
                    result.add(new GranularityMenuListItem(GranularityType.TTS_ENGINE, result.size()));
                }
                if (addCopy) {
                    result.add(new GranularityMenuListItem(GranularityType.COPY, result.size()));
                }
            } catch (Exception e) {

            }
        }

        if (result == null) {
            result = new ArrayList<>();
            // Defaults use the enum ordinal as priority, so the declaration order of
            // GranularityType sets the default menu order.
            GranularityType[] allGranularityMenuItems = GranularityType.values();
            for (int i = 0; i < allGranularityMenuItems.length; ++i) {
                boolean toAdd = true;
                if (allGranularityMenuItems[i] == GranularityType.ACCESSIBILITY_VOLUME && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    toAdd = false;
                } else if (allGranularityMenuItems[i] == GranularityType.CONTINUS_CLICK_MODE && Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    toAdd = false;
                }

                if (toAdd) {
                    result.add(new GranularityMenuListItem(allGranularityMenuItems[i], i));
                }
            }
        }

        Iterator<GranularityMenuListItem> iterator = result.iterator();
        while (iterator.hasNext()) {
            GranularityMenuListItem item = iterator.next();
            item.setForSeting(forSetting);
            // Accessibility volume is also hidden in the menu below Android O or while the
            // accessibility service is inactive.
            if (!forSetting && (!item.isEnable() || (item.getFun() == GranularityType.ACCESSIBILITY_VOLUME && (Build.VERSION.SDK_INT < Build.VERSION_CODES.O || !MyAccessibilityService.isServiceActive())))) {
                iterator.remove();
            }
        }
        Collections.sort(result);
        return result;
    }

    /**
     * Returns false, leaving the gesture to the caller, when smart mode is off or the direction is
     * above 4. Otherwise it returns true.
     */
    public boolean adjustGranularity(MyAccessibilityService service, int direction) {
        if (granularity == GranularityType.DEFAULT || direction > 4) {
            return false;
        }

        // In any non-zero mode, directions 1 and 3 swap, and so do 2 and 4.
        if (ModeManager.getInstance().getMode() != 0) {
            if (direction == 2) {
                direction = 4;
            } else if (direction == 1) {
                direction = 3;
            } else if (direction == 3) {
                direction = 1;
            } else if (direction == 4) {
                direction = 2;
            }
        }

        // Directions 2 and 1 move the cursor to the next and previous item, ignoring granularity.
        // Other directions run the mode's own action, where 3 means backward or decrease and
        // anything else means forward or increase.
        switch (direction) {
            case 2:
                service.cursorController.nextIgnoreWithGranularity();
                break;
            case 1:
                service.cursorController.previousIgnoreWithGranularity();
                break;
            default:
                ShortcutHandler shortcutHandler;
                STFuntions function;
                switch (granularity) {
                    // 导航系列
                    case DEFAULT:
                    case CHARACTER:
                    case WORD:
                    case LINE:
                    case PARAGRAPH:
                    case HEADING:
                    case LINK:
                    case CONTROL:
                    case LIST:
                        // The granularity must reach the cursor controller before navigating,
                        // because setGranularity only pushes DEFAULT.
                        service.cursorController.setGranularity(granularity);
                        shortcutHandler = ShortcutHandler.getInstance();
                        function = direction == 3 ? STFuntions.NAVIGATE_BACKWARD : STFuntions.NAVIGATE_FORWARD;
                        break;
                    // 连续阅读
                    case CONTINUOUS_READING:
                        shortcutHandler = ShortcutHandler.getInstance();
                        function = direction == 3 ? STFuntions.FULL_SCREEN_READ_FROM_BEGINNING : STFuntions.FULL_SCREEN_READ_FROM_CURSOR;
                        break;
                    case TTS_ENGINE:
                        String engineNameResId = switchTtsEngine(direction == 3 ? -1 : 1);
                        SpeakServiceForApp.speakNow(engineNameResId);
                        return true;
                    case SPEED_SPEECH:
                        int speedValue = adjustSpeed(direction == 3 ? -1 : 1);
                        SpeakServiceForApp.speakNow(":" + speedValue);
                        return true;
                    case MEDIA_VOLUME:
                    case RING_VOLUME:
                    case ACCESSIBILITY_VOLUME:
                        int audioValue = adjustVolume(service, direction == 3 ? -1 : 1);
                        SpeakServiceForApp.speakNow(":" + audioValue);
                        return true;
                    case TTS_VOLUME:
                        int ttsValue = adjustTtsVolume(direction == 3 ? -1 : 1);
                        SpeakServiceForApp.speakNow(":" + ttsValue);
                        return true;
                    // Needs a focused node. Direction 3 taps the control, and the other direction
                    // taps at its location.
                    case CONTINUS_CLICK_MODE:
                        AccessibilityNodeInfoCompat node = AccessibilityNodeHelper.findFocusedNode();
                        if (node != null) {
                            boolean clickLocation = direction != 3;
                            new AutoTapper(service, node, clickLocation).startTapping();
                            SpeakServiceForApp.speakNowToEnd(service.getString(clickLocation ? R.string.location_click : R.string.control_click));
                        } else {
                            SpeakServiceForApp.speakNow(service.getString(R.string.please_select_a_foc_1));
                        }
                        return true;
                    case COPY:
                        shortcutHandler = ShortcutHandler.getInstance();
                        function = direction == 3 ? STFuntions.COPY_WITH_APPEND : STFuntions.COPY;
                        break;
                    default:
                        return true;
                }
        // Only reached by cases that break out of the inner switch, which all set both
        // shortcutHandler and function. Every other case returns early.
        shortcutHandler.executeShortcut(service, function);
        }

        return true;
    }
}
