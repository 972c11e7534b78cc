/*
 * Turns a keypad key into its binding. buildKeyItem first parses the stored JSON item; failing
 * that, it maps the older int code through getFunctionByCode and adds app or contact data from
 * Config. The two config keys come from getKeyConfigName (the JSON item) and getKeyIdConfigName
 * (the older code). The many alias methods return the same values under other names, and
 * getFunctions lists what a key may be set to.
 */
package app.gesture.shortcut;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.elvator.common.CommonUtils;
import com.elvator.common2.KeyFunctionTable;
import com.elvator.phoneapp.Config;
import com.elvator.shortcut.bean.KeyListItem;
import com.elvator.shortcut.bean.Keys;
import com.elvator.shortcut.bean.STFuntions;

import java.util.ArrayList;
import java.util.List;

/**
 * Storage of the key bindings of the keyboard phones. Each key keeps a JSON KeyListItem under
 * "new_" plus the key name. A key bound only in the older table (an int function code under the
 * table's name for the key, see KeyFunctionTable) is read from there. Devices without a keypad
 * use the older table alone; the callers check isSupported (or one of its other names) first.
 */
public class KeyStore {

    /**
     * Key bindings need the keypad of the keyboard phones.
     */
    public boolean isSupported() {
        // Every support query of this class ends here, so all the aliases change together.
        return CommonUtils.isKeyboardDevice();
    }

    // The callers ask the same question under these names.

    public boolean isEnabled() {
        return isSupported();
    }

    public boolean isAvailable() {
        return isSupported();
    }

    public boolean isItemMode() {
        return isSupported();
    }

    public boolean hasKeyList() {
        return isSupported();
    }

    public boolean hasKeys() {
        return isSupported();
    }

    /**
     * Every key, in Keys order.
     */
    public Keys[] getAllKeys() {
        // values() returns a new array on each call, so a caller may change it without affecting
        // others.
        return Keys.values();
    }

    public Keys[] getKeys() {
        return getAllKeys();
    }

    public Keys[] getSupportedKeys() {
        return getAllKeys();
    }

    /**
     * The config key of the key's JSON item, for example "new_STLongPressKey5". ContactSelector
     * strips the "new_" again to find the key.
     */
    public String getKeyConfigName(Keys keys) {
        return "new_" + keys.name();
    }

    public String getKeyConfigKey(Keys keys) {
        return getKeyConfigName(keys);
    }

    public String getKeyName(Keys keys) {
        return getKeyConfigName(keys);
    }

    public String getItemKey(Keys keys) {
        return getKeyConfigName(keys);
    }

    /**
     * The config key of the older int function code: the older table's name for the key.
     */
    public String getKeyIdConfigName(Keys keys) {
        // The older table names the answer-key chords STPhoneAnswerKeyPlus*.
        return keys.name().replace("STF2KeyPlus", "STPhoneAnswerKeyPlus");
    }

    /**
     * The functions a key can be set to, UNDEFINE first, leaving out those not valid here.
     */
    public STFuntions[] getFunctions() {
        List<STFuntions> functions = new ArrayList<>();
        for (STFuntions fun : STFuntions.values()) {
            // Keeps values() order and drops the functions for which isValid(false) is false.
            if (fun.isValid(false)) {
                functions.add(fun);
            }
        }
        // Passing a correctly sized array lets toArray fill it instead of allocating another.
        return functions.toArray(new STFuntions[functions.size()]);
    }

    /**
     * The stored item wins when it parses. Otherwise the key gets the function of its older code:
     * keyCode when one is stored (not -1), else the key's default in KeyFunctionTable. App and call
     * functions take their data from the older "App" and "CallSomeOne" entries, as the older key
     * handling in SpeakServiceForApp does.
     */
    public KeyListItem buildKeyItem(Context context, Keys keys, String setting, int keyCode) {
        // A null or empty setting skips parsing. A parse failure is only logged and falls through
        // to the older table.
        if (!TextUtils.isEmpty(setting)) {
            try {
                KeyListItem item = JSON.parseObject(setting, KeyListItem.class);
                // A null parse result also falls through to the older table.
                if (item != null) {
                    return item;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        KeyFunctionTable table = new KeyFunctionTable(context);
        // Both the code lookup and the data keys use the older table's name. For example, a key
        // named STF2KeyPlus1 is looked up as STPhoneAnswerKeyPlus1, and "App" or "CallSomeOne" is
        // appended to that name.
        String keyName = getKeyIdConfigName(keys);
        // -1 marks that no code is stored, and then the table's default for the key is used. For
        // example, keyCode 13 gives LAUNCH_SYSTEM_APP whatever the table says.
        int code = keyCode != -1 ? keyCode : table.getKeyCode(keyName);
        STFuntions fun = getFunctionByCode(code);
        KeyListItem item = new KeyListItem(keys, fun);
        if (fun == STFuntions.LAUNCH_DM_APP || fun == STFuntions.LAUNCH_SYSTEM_APP) {
            // The stored app entry wins. Without it, the table's default activity for the key
            // becomes the data.
            item.setData(Config.getInstance().GString(keyName + "App", table.getKeyActivity(keyName)));
        } else if (fun == STFuntions.CALL_SOMEONE) {
            // There is no default contact, so the data stays null when nothing is stored.
            item.setData(Config.getInstance().GString(keyName + "CallSomeOne", null));
        }
        return item;
    }

    /**
     * The function of an older function code: the function whose fixed number it is, or one of the
     * codes of functions without a fixed number. 34 and 35 are the second codes of the two
     * full-screen reads (24 and 25). Unknown codes give UNDEFINE.
     */
    private STFuntions getFunctionByCode(int code) {
        // These codes are checked before the getNum search, so they win even if some function's
        // own number equals one of them.
        switch (code) {
            case 12:
                return STFuntions.LAUNCH_DM_APP;
            case 13:
                return STFuntions.LAUNCH_SYSTEM_APP;
            case 54:
                return STFuntions.CALL_SOMEONE;
            case 61:
                return STFuntions.START_UNIVERSAL_GESTURE;
            case 34:
                return STFuntions.FULL_SCREEN_READ_FROM_BEGINNING;
            case 35:
                return STFuntions.FULL_SCREEN_READ_FROM_CURSOR;
            default:
                break;
        }
        // Zero and negative codes skip the search and give UNDEFINE. For example, code 24 returns
        // the first function in values() order whose getNum is 24, and UNDEFINE if there is none.
        if (code > 0) {
            for (STFuntions fun : STFuntions.values()) {
                if (fun.getNum() == code) {
                    return fun;
                }
            }
        }
        return STFuntions.UNDEFINE;
    }
}
