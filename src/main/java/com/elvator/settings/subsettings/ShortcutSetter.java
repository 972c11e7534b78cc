/*
 * Binds one shortcut function to a gesture or to a key. For gestures, every binding is stored as a
 * JSON item under a key that GestureMapper gives. When a gesture is picked, the first gesture
 * already holding this function is reset to undefined before the pick is written. For keys, a
 * supported KeyStore stores a JSON item per key. Otherwise a fallback table stores this function's
 * int id under the chosen key's name and resets the previously chosen key to its default code.
 * getGestureName and getKeyName read the same stored values to name the current binding.
 */
package com.elvator.settings.subsettings;

import android.content.Context;

import app.gesture.shortcut.GestureMapper;
import app.gesture.shortcut.KeyStore;

import com.alibaba.fastjson.JSON;
import com.elvator.common.CommandItem;
import com.elvator.common.ConfigManager;
import com.elvator.common.ListItem;
import com.elvator.common.ModeManager;
import com.elvator.common2.KeyFunctionTable;
import com.elvator.phoneapp.PhoneApp;
import com.elvator.phoneapp.kc.R;
import com.elvator.shortcut.bean.GestureListItem;
import com.elvator.shortcut.bean.Gestures;
import com.elvator.shortcut.bean.KeyListItem;
import com.elvator.shortcut.bean.Keys;
import com.elvator.shortcut.bean.STFuntions;
import com.elvator.support.Fusion;
import com.elvator.support.ui.CommonListActivity;
import com.elvator.support.ui.CommonListFragment;

import java.util.List;

public class ShortcutSetter {

    private final CommonListActivity activity;
    private final GestureMapper gestureConfig;
    private final KeyFunctionTable keyConfig;
    /**
     * String resource ids of the fallback keys; an index into this array is the command id used in
     * the fallback key list.
     */
    private final int[] keyIds;
    /**
     * Used in parallel with keyValues: the label for a stored value is found at the same index.
     */
    private final int[] keyNameResIds;
    private final int[] keyValues;
    /**
     * The int stored under a fallback key name when that key runs this function.
     */
    private final int functionId;
    private final STFuntions function;

    public ShortcutSetter(CommonListActivity activity, STFuntions function, int functionId) {
        this.activity = activity;
        this.function = function;
        this.functionId = functionId;
        this.gestureConfig = new GestureMapper();
        this.keyConfig = new KeyFunctionTable(activity);
        this.keyIds = keyConfig.keyNameIds;
        this.keyNameResIds = keyConfig.getFunctionIds();
        this.keyValues = keyConfig.getPriorities();
    }

    /**
     * Scans in Gestures.values() order and returns the first gesture whose stored item has this
     * function, or null when there is none.
     */
    private Gestures findGestureOfFunction() {
        for (Gestures gesture : Gestures.values()) {
            GestureListItem item = GestureSettings.getGestureItem(gestureConfig, gesture);
            if (item.getmFuntions() == function) {
                return gesture;
            }
        }
        return null;
    }

    private int findCurrentKeyIndex() {
        for (int i = 0; i < keyIds.length; i++) {
            String key = keyConfig.getKeyNameFor(keyIds[i]);
            int value = keyConfig.getKeyCodeFor(keyIds[i]);
            // An unset key reads as its own key code, which finds no match unless that code equals
            // functionId.
            if (ConfigManager.getInstance().getInt(key, value) == functionId) {
                return i;
            }
        }
        return -1;
    }

    public void showGestureList() {
        activity.enter(new CommonListFragment(activity) {
            @Override
            public void fillListView(List<ListItem> items) {
                Gestures[] gestures = gestureConfig.getSupportedGestures();
                int orientation = ModeManager.getInstance().getMode();
                for (Gestures g : gestures) {
                    // Mode 0 hides the down, up and left gestures, and every other mode hides
                    // left, right and down-left.
                    if (orientation == 0) {
                        if (g == Gestures.GestureDown
                                || g == Gestures.GestureUp
                                || g == Gestures.GestureLeft) {
                            continue;
                        }
                    } else {
                        if (g == Gestures.GestureLeft
                                || g == Gestures.GestureRight
                                || g == Gestures.GestureDownLeft) {
                            continue;
                        }
                    }
                    items.add(GestureSettings.getGestureItem(gestureConfig, g));
                }
            }

            @Override
            public String getPromptText() {
                return mActivity.getString(R.string.gesture_selection_i);
            }

            @Override
            public void onDataItemClicked(ListItem li) {
                // Clear the gesture currently bound to this function
                Gestures existingGesture = findGestureOfFunction();
                // The old gesture is cleared first, so picking the gesture that already holds the
                // function clears it and then writes it again with the function.
                if (existingGesture != null) {
                    GestureListItem existing = new GestureListItem(existingGesture, STFuntions.UNDEFINE);
                    String key = gestureConfig.indexedGestureKey(existingGesture, -1);
                    String value = JSON.toJSONString(existing, GestureListItem.jsonFilter);
                    ConfigManager.getInstance().putString(key, value);
                }
                // Assign function to the selected gesture
                GestureListItem selected = (GestureListItem) li;
                selected.setmFuntions(function);
                String key = gestureConfig.indexedGestureKey(selected.getmGestures(), -1);
                String value = JSON.toJSONString(selected, GestureListItem.jsonFilter);
                ConfigManager.getInstance().putString(key, value);
                // Listeners are notified once, after both writes are in place.
                ConfigManager.getInstance().notifyConfigChanged();
                Fusion.syncTTS(mActivity.getString(R.string.set_successfully_1));
                mActivity.back();
            }
        });
    }

    public void showKeyList() {
        KeyStore mKeyStore = new KeyStore();
        // Chooses between the JSON-per-key list and the fallback table.
        if (mKeyStore.isSupported()) {
            activity.enter(new CommonListFragment(activity) {
                @Override
                public void fillListView(List<ListItem> items) {
                    Keys[] keys = mKeyStore.getAllKeys();
                    for (Keys key : keys) {
                        items.add(KeyShortcutSettings.loadKeyItem(mKeyStore, key));
                    }
                }

                @Override
                public String getPromptText() {
                    return mActivity.getString(R.string.shortcut_key_select);
                }

                @Override
                public void onDataItemClicked(ListItem li) {
                    KeyListItem old = (KeyListItem) li;
                    // A new item is built from the clicked key and this function, and only that
                    // key's entry is written.
                    KeyListItem item = new KeyListItem(old.getmKeys(), function);
                    String key = mKeyStore.getKeyName(old.getmKeys());
                    String value = JSON.toJSONString(item, KeyListItem.jsonFilter);
                    ConfigManager.getInstance().putString(key, value);
                    mActivity.back();
                }
            });
        } else {
            activity.enter(new CommonListFragment(activity) {
                private int activeIndex = -1;

                {
                    // Found once when the fragment is built, and used to reset the old key when a
                    // different key is picked.
                    activeIndex = findCurrentKeyIndex();
                }

                @Override
                public void fillListView(List<ListItem> items) {
                    for (int k = 0; k < keyIds.length; k++) {
                        String key = keyConfig.getKeyNameFor(keyIds[k]);
                        // A key with nothing stored reads as its default code; when no entry of
                        // keyValues matches, the row gets no label.
                        int value = ConfigManager.getInstance().getInt(key, keyConfig.getKeyCode(key));
                        String resName = null;
                        for (int v = 0; v < keyValues.length; v++) {
                            if (value == keyValues[v]) {
                                resName = mActivity.getString(keyNameResIds[v]);
                                break;
                            }
                        }
                        items.add(new CommandItem(k, mActivity.getString(keyIds[k]), resName));
                    }
                }

                @Override
                public String getPromptText() {
                    return mActivity.getString(R.string.shortcut_key_select);
                }

                @Override
                public void onCmdItemClicked(CommandItem targetItem) {
                    int newIndex = targetItem.cmdStrId;
                    // Picking the key that is already bound writes nothing and only confirms by
                    // speech.
                    if (activeIndex != newIndex) {
                        // Clear previous key assignment
                        if (activeIndex != -1) {
                            String oldKey = keyConfig.getKeyNameFor(keyIds[activeIndex]);
                            // The previous key goes back to its default code, so the function
                            // stays bound to a single fallback key.
                            ConfigManager.getInstance().putInt(oldKey, keyConfig.getKeyCode(oldKey));
                        }
                        // Set new key assignment
                        String key = keyConfig.getKeyNameFor(keyIds[newIndex]);
                        ConfigManager.getInstance().putInt(key, functionId);
                        ConfigManager.getInstance().notifyConfigChanged();
                    }
                    Fusion.syncTTS(mActivity.getString(R.string.set_successfully));
                    mActivity.back();
                }
            });
        }
    }

    public String getGestureName() {
        Context ctx = PhoneApp.instance;
        Gestures gesture = findGestureOfFunction();
        if (gesture == null) {
            return ctx.getString(R.string.undefined);
        } else {
            return gesture.getName(ctx);
        }
    }

    /**
     * Checks the KeyStore entries first, without asking whether it is supported, and then the
     * fallback table; undefined is returned only when neither holds this function.
     */
    public String getKeyName() {
        Context ctx = PhoneApp.instance;
        KeyStore fallbackKeyStore = new KeyStore();
        Keys[] allKeys = fallbackKeyStore.getAllKeys();
        for (Keys key : allKeys) {
            KeyListItem keyItem = KeyShortcutSettings.loadKeyItem(fallbackKeyStore, key);
            if (keyItem.getFun() == function) {
                return key.getName(ctx);
            }
        }
        int idx = findCurrentKeyIndex();
        if (idx != -1) {
            int resId = keyIds[idx];
            return activity.getString(resId);
        } else {
            return ctx.getString(R.string.undefined);
        }
    }
}
