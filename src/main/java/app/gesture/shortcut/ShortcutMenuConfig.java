/*
 * Maps numeric function codes to STFuntions values and builds the ordered item lists for the
 * shortcut and OCR menus. Codes are looked up in two static SparseArrays that are filled once at
 * class load, and a code with no entry resolves to STFuntions.UNDEFINE. Menu lists come from a
 * JSON array of STMenuListItem stored under the key a MenuType carries. When that string is empty
 * or cannot be parsed, a built-in default array is used instead. Either way, items whose function
 * fails isValid are dropped, the rest are flagged with forSetting, and the list is sorted.
 */
package app.gesture.shortcut;

import android.text.TextUtils;
import android.util.SparseArray;

import com.alibaba.fastjson.JSON;
import com.elvator.shortcut.bean.STFuntions;
import com.elvator.shortcut.bean.STMenuListItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * 菜单配置工具类
 */
public class ShortcutMenuConfig {

    /**
     * General function codes. The keys skip 8 and 23 and jump to 100 for UNDEFINE, so lookups must
     * tolerate gaps, which getFunction does.
     */
    private static final SparseArray<STFuntions> functionsByCode = new SparseArray<>();
    /**
     * OCR codes are a separate numbering, so one number can mean different functions. For example,
     * 1 is FOCUS_OCR here but DM_VIRTUAL_SCREEN in functionsByCode.
     */
    private static final SparseArray<STFuntions> ocrFunctionsByCode = new SparseArray<>();

    static {
        functionsByCode.put(1, STFuntions.DM_VIRTUAL_SCREEN);
        functionsByCode.put(2, STFuntions.REPORT_CURSOR);
        functionsByCode.put(3, STFuntions.REPORT_CURSOR_WITH_EXPLAIN);
        functionsByCode.put(4, STFuntions.FULL_SCREEN_READ_FROM_BEGINNING);
        functionsByCode.put(5, STFuntions.FULL_SCREEN_READ_FROM_CURSOR);
        functionsByCode.put(6, STFuntions.COPY);
        functionsByCode.put(7, STFuntions.DISABLE_DMPHONEAPP_VOICE);
        functionsByCode.put(9, STFuntions.GRANULARITY_INCREASE);
        functionsByCode.put(10, STFuntions.GRANULARITY_DECREASE);
        functionsByCode.put(11, STFuntions.LAUNCH_DMSETTINGS);
        functionsByCode.put(12, STFuntions.ADJUST_SPEED_OF_SPEECH);
        functionsByCode.put(13, STFuntions.ADJUST_DMPHONEAPP_VOLUME);
        functionsByCode.put(14, STFuntions.SWITCH_ONOFF_IMAGE_REPORT);
        functionsByCode.put(15, STFuntions.SWITCH_ONOFF_BUTTON_REPORT);
        functionsByCode.put(16, STFuntions.IMAGE_REMARKS);
        functionsByCode.put(17, STFuntions.ADJUST_MEDIA_VOLUME);
        functionsByCode.put(18, STFuntions.ADJUST_RING_VOLUME);
        functionsByCode.put(19, STFuntions.DISABLE_DMPHONEAPP);
        functionsByCode.put(20, STFuntions.SWITCH_ONOFF_SCREEN_DIM);
        functionsByCode.put(21, STFuntions.OPEN_SCREEN_DIM_STATE);
        functionsByCode.put(22, STFuntions.CLOSE_SCREEN_DIM_STATE);
        functionsByCode.put(24, STFuntions.COPY_WITH_APPEND);
        functionsByCode.put(100, STFuntions.UNDEFINE);

        ocrFunctionsByCode.put(1, STFuntions.FOCUS_OCR);
        ocrFunctionsByCode.put(2, STFuntions.IMAGE_OCR);
        ocrFunctionsByCode.put(14, STFuntions.FULL_SCREEN_OCR);
        ocrFunctionsByCode.put(15, STFuntions.FOCUS_CLICK_GUIDE);
        ocrFunctionsByCode.put(16, STFuntions.FULL_SCREEN_WORDS_CLICK_GUIDE);
        ocrFunctionsByCode.put(18, STFuntions.DESCRIBING_PICTURE);
        ocrFunctionsByCode.put(19, STFuntions.FOCUS_LONG_PRESS);
        ocrFunctionsByCode.put(100, STFuntions.UNDEFINE);
    }

    /**
     * Substitutes UNDEFINE on a miss, so the result is never null. For example, 9 gives
     * GRANULARITY_INCREASE, while 8 or any negative code gives UNDEFINE.
     */
    public static STFuntions getFunction(int code) {
        STFuntions funtions = STFuntions.UNDEFINE;
        return functionsByCode.get(code) != null ? functionsByCode.get(code) : funtions;
    }

    /**
     * Uses the same fallback rule as getFunction but over the OCR table, so 14 gives
     * FULL_SCREEN_OCR rather than SWITCH_ONOFF_IMAGE_REPORT.
     */
    public static STFuntions getOcrFunction(int code) {
        STFuntions funtions = STFuntions.UNDEFINE;
        return ocrFunctionsByCode.get(code) != null ? ocrFunctionsByCode.get(code) : funtions;
    }

    /**
     * Each menu carries the storage key of its JSON configuration and a fixed order number: 0 for
     * the shortcut menu and 1 for the OCR menu.
     */
    public static enum MenuType {
        ShortcutMenu("ConfigShortcutMenuItemsV2", 0), OcrMenu("ConfigOCRMenuItemsV2", 1);

        private final String configKey;
        private final int order;

        MenuType(String configKey, int order) {
            this.configKey = configKey;
            this.order = order;
        }

        public int getOrder() {
            return order;
        }
    }

    /**
     * Default shortcut menu contents, used by loadValidMenuItems when no usable JSON is supplied.
     * Each entry's array index is passed to the STMenuListItem constructor together with the
     * function.
     */
    private final STFuntions[] shortcutMenuFunctions = new STFuntions[]{STFuntions.SEEKBAR_SET_PROGRESS,
            STFuntions.FULL_SCREEN_READ_FROM_BEGINNING, STFuntions.FULL_SCREEN_READ_FROM_CURSOR,
            STFuntions.REPORT_CURSOR, STFuntions.REPORT_CURSOR_WITH_EXPLAIN, STFuntions.CURRENT_TEXT_SHARE,
            STFuntions.SCREENSHOTS_AND_SHARE, STFuntions.COPY, STFuntions.COPY_WITH_APPEND, STFuntions.PASTE,
            STFuntions.EDITTEXT_CLEAR,
            STFuntions.FULL_COPY, STFuntions.REPORT_CLIPBOARD_CONTENT, STFuntions.CLIPBOARD_MANAGEMENT,
            STFuntions.DM_EDITOR_SELECTOR,
            STFuntions.EXTRACT_URL, STFuntions.INSERT_VERIFICATION_CODE, STFuntions.IMAGE_REMARKS,
            STFuntions.MEDIA_CONTROL_MENU,
            STFuntions.ENTER_NOTIFICATION_CENTER, STFuntions.LAUNCH_DMMARKET, STFuntions.LAUNCH_DMSETTINGS,
            STFuntions.ADJUST_SPEED_OF_SPEECH, STFuntions.ADJUST_DMPHONEAPP_VOLUME,
            STFuntions.ADJUST_ACCESSIBILITY_VOLUME,
            STFuntions.ADJUST_MEDIA_VOLUME, STFuntions.ADJUST_RING_VOLUME, STFuntions.ADJUST_BRIGHTNESS,
            STFuntions.TOGGLE_DEFAULT_IME, STFuntions.SWITCH_ONOFF_SUPER_READING,
            STFuntions.STOPSPEAK_PROXIMITY_CLOSE,
            STFuntions.SWITCH_ONOFF_VIEW_SCROLL_EFFECT, STFuntions.SWITCH_ONOFF_ALL_NOTIFICATION_REPORT,
            STFuntions.SWITCH_ONOFF_STREAM_ACCESSIBILITY,
            STFuntions.SWITCH_ONOFF_SCREEN_DIM, STFuntions.SWITCH_ONOFF_FLIGHT_MODE,
            STFuntions.SWITCH_ONOFF_WLAN,
            STFuntions.SWITCH_ONOFF_DATA_NETWORK, STFuntions.SWITCH_ONOFF_BLUETOOTH,
            STFuntions.SWITCH_ONOFF_SLIENT_MODE, STFuntions.SWITCH_ONOFF_LOCATION_SERVICE,
            STFuntions.SWITCH_ONOFF_SCREEN_ROTATION, STFuntions.SWITCH_ONOFF_FLASHLIGHT,
            STFuntions.SWITCH_ONOFF_DMPHONEAPP, STFuntions.SETUP_APP_SCENCE_TTS};

    /**
     * Default OCR menu contents, used the same way by loadMenuItems.
     */
    private final STFuntions[] ocrMenuFunctions = new STFuntions[]{STFuntions.FOCUS_CLICK_GUIDE,
            STFuntions.FOCUS_CHARATER_CLICK_GUIDE, STFuntions.FULL_SCREEN_WORDS_CLICK_GUIDE,
            STFuntions.CONTINUOUS_SCREEN_WORDS_CLICK_GUIDE, STFuntions.FOCUS_OCR, STFuntions.FULL_SCREEN_OCR,
            STFuntions.FOCUS_IMAGE_RECOGNITION, STFuntions.SCREEN_IMAGE_RECOGNITION,
            STFuntions.FOCUS_IMAGE_WORDS, STFuntions.SCREEN_IMAGE_WORDS, STFuntions.CHECK_OCR_RECORD,
            STFuntions.FOCUS_LONG_PRESS, STFuntions.FOCUS_DOUBLE_CLICK, STFuntions.CONTINUOUS_CLICK};

    public String getConfigKey(MenuType menuType) {
        return menuType.configKey;
    }

    /**
     * Parses the stored JSON and builds the ocrMenuFunctions defaults only when parsing leaves the
     * list null. It then filters with isValid(false) and sorts. An empty JSON array parses to an
     * empty list rather than null, so it yields an empty menu, not the defaults.
     */
    public List<STMenuListItem> loadMenuItems(String jsonString, boolean forSetting) {
        List<STMenuListItem> menuItems = null;
        if (!TextUtils.isEmpty(jsonString)) {
            try {
                // fastjson throws on malformed text. The exception is swallowed so menuItems stays
                // null and the defaults are built below.
                menuItems = JSON.parseArray(jsonString, STMenuListItem.class);
            } catch (Exception e) {
                // invalid config, fall back to the default items
            }
        }

        if (menuItems == null) {
            menuItems = new ArrayList<STMenuListItem>();
            for (int i = 0; i < ocrMenuFunctions.length; i++) {
                STMenuListItem item = new STMenuListItem(ocrMenuFunctions[i], i);
                menuItems.add(item);
            }
        }

        // Removal goes through the iterator so the list can be pruned while it is walked without a
        // ConcurrentModificationException. Only surviving items get the forSetting flag.
        for (Iterator<STMenuListItem> it = menuItems.iterator(); it.hasNext(); ) {
            STMenuListItem item = it.next();
            if (!item.getFun().isValid(false)) {
                it.remove();
            } else {
                item.setForSeting(forSetting);
            }
        }

        // Sorting uses STMenuListItem's natural ordering, so that type must implement Comparable.
        // The order of the JSON or default array is kept only as far as that ordering follows it.
        Collections.sort(menuItems);

        return menuItems;
    }

    /**
     * Runs the same pipeline as loadMenuItems but defaults to shortcutMenuFunctions and passes
     * forMulti to isValid. The same stored list can therefore yield different items depending on
     * forMulti.
     */
    public List<STMenuListItem> loadValidMenuItems(boolean forMulti, String jsonString, boolean forSetting) {
        List<STMenuListItem> menuItems = null;
        if (!TextUtils.isEmpty(jsonString)) {
            try {
                menuItems = JSON.parseArray(jsonString, STMenuListItem.class);
            } catch (Exception e) {
                // invalid config, fall back to the default items
            }
        }

        if (menuItems == null) {
            menuItems = new ArrayList<STMenuListItem>();
            for (int i = 0; i < shortcutMenuFunctions.length; i++) {
                STMenuListItem item = new STMenuListItem(shortcutMenuFunctions[i], i);
                menuItems.add(item);
            }
        }

        for (Iterator<STMenuListItem> it = menuItems.iterator(); it.hasNext(); ) {
            STMenuListItem item = it.next();
            if (!item.getFun().isValid(forMulti)) {
                it.remove();
            } else {
                item.setForSeting(forSetting);
            }
        }

        Collections.sort(menuItems);

        return menuItems;
    }

    /**
     * Returns the array instance itself, not a copy, so writing into it changes the defaults
     * loadValidMenuItems builds later.
     */
    public STFuntions[] getShortcutFunctions() {
        return shortcutMenuFunctions;
    }
}
