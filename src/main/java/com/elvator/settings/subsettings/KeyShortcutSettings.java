/*
 * Entry point for physical-key shortcut settings, choosing between two screens. When KeyStore
 * reports a key list it enters KeyShortcutFragment, whose rows come from loadKeyItem; otherwise it
 * builds one SettingChoiceMenu per key label and pushes a list level driven by the static
 * listeners. Both paths share static state set by openKeyShortcuts, so it must run before the
 * listeners, initShortcutItems or KeyShortcutFragment use it. handleActivityResult finishes the
 * app and contact picks for the menu path, storing an int function id plus a suffixed data key
 * instead of the JSON item the fragment path writes.
 */
package com.elvator.settings.subsettings;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.alibaba.fastjson.JSON;
import com.elvator.common.CommandItem;
import com.elvator.common.CommonUtils;
import com.elvator.common.ConfigManager;
import com.elvator.common.ListTouchFormActivity;
import com.elvator.common2.KeyFunctionTable;
import com.elvator.phoneapp.Config;
import com.elvator.phoneapp.PhoneApp;
import com.elvator.phoneapp.kc.R;
import com.elvator.settings.appsmanager.AppInfo;
import app.gesture.shortcut.KeyStore;
import com.elvator.shortcut.bean.KeyListItem;
import com.elvator.shortcut.bean.Keys;
import com.elvator.support.ui.CommonListActivity;

/**
 * @description 实体按键快捷方式设置
 *
 */
public class KeyShortcutSettings {
	private static KeyFunctionTable shortcutHelper;
	/**
	 * Last activity passed to openKeyShortcuts; KeyShortcutFragment also reads it for its prompt.
	 */
	static ListTouchFormActivity activity;
	/**
	 * Same length and index as shortcutHelper.keyNameIds; filled only on the menu path, by
	 * initShortcutItems.
	 */
	static SettingChoiceMenu[] shortcutItems;
	static int[] cmdIds;
	static int[] defaultCmdIds;

	public static KeyListItem loadKeyItem(KeyStore keyStore, Keys keys) {
		// One-time migration of the old long-press and "new_STF2KeyPlus" settings
		if (!Config.getInstance().GBool("call_shortcuts_transfer", false)) {
			Keys[] keysArray = {Keys.STF2KeyPlus0, Keys.STF2KeyPlus1, Keys.STF2KeyPlus2, Keys.STF2KeyPlus3,
					Keys.STF2KeyPlus4, Keys.STF2KeyPlus5, Keys.STF2KeyPlus6, Keys.STF2KeyPlus7, Keys.STF2KeyPlus8, Keys.STF2KeyPlus9};
			Keys[] keysArray1 = {Keys.STLongPressKey0, Keys.STLongPressKey1, Keys.STLongPressKey2, Keys.STLongPressKey3,
					Keys.STLongPressKey4, Keys.STLongPressKey5, Keys.STLongPressKey6, Keys.STLongPressKey7,
					Keys.STLongPressKey8, Keys.STLongPressKey9};
			KeyListItem[] keyListItems = new KeyListItem[keysArray1.length];
			// The two arrays pair by index, so the entry for STLongPressKey3 is rebuilt and
			// rewritten under the name of STF2KeyPlus3.
			for (int i = 0; i < keysArray.length; i++) {
				Keys keys1 = keysArray1[i];
				String oldKey = keyStore.getKeyConfigName(keys1);
				String setting = Config.getInstance().GString(oldKey, null);
				if (!TextUtils.isEmpty(setting)) {
					keyListItems[i] = keyStore.buildKeyItem(PhoneApp.instance, keys1, setting, -1);
				} else {
					keyListItems[i] = null;
				}
			}
			for (int i = 0; i < keyListItems.length; i++) {
				KeyListItem s = keyListItems[i];
				if (s != null) {
					Keys keys1 = keysArray[i];
					String newKey = keyStore.getKeyConfigName(keys1);
					// The item is rebound to the new key before serializing, so the stored item
					// refers to STF2KeyPlus i and not the long-press key.
					s.setmKeys(keys1);
					Config.getInstance().PString(newKey, JSON.toJSONString(s, KeyListItem.jsonFilter));
				}
			}
			Keys[] key = Keys.values();
			// Old ids 0–50 are tried, each matched to the first key of type 9 whose key code
			// equals the id; "new_STF2KeyPlus3" goes to the type-9 key with code 3.
			for (int i = 0; i < 51; i++) {
				String oldKey = "new_STF2KeyPlus" + i;
				String setting = Config.getInstance().GString(oldKey, null);
				if (!TextUtils.isEmpty(setting)) {
					for (Keys k : key) {
						if (k.getKeyType() == 9 && i == k.getKeyCode()) {
							try {
								KeyListItem s = JSON.parseObject(setting, KeyListItem.class);
								s.setmKeys(k);
								String newKey = keyStore.getKeyConfigName(k);
								Config.getInstance().PString(newKey, JSON.toJSONString(s, KeyListItem.jsonFilter));
								break;
							} catch (Exception e) {
								e.printStackTrace();
								// Whether parsing succeeds or fails, only the first matching key
								// is tried.
								break;
							}
						}
					}
				}

				// The old entry is removed whether it was empty, matched or parsed.
				Config.getInstance().remove(oldKey);
			}
			Config.getInstance().PBool("call_shortcuts_transfer", true);
		}
		String newKey = keyStore.getKeyConfigName(keys);
		String setting = Config.getInstance().GString(newKey, null);
		String keyCodeStr = keyStore.getKeyIdConfigName(keys);
		// -1 when no default key code is stored.
		int defaultKeyCode = Config.getInstance().GInt(keyCodeStr, -1);
		return keyStore.buildKeyItem(PhoneApp.instance, keys, setting, defaultKeyCode);
	}

	private static ListTouchFormActivity.ItemListBuilder refreshListener = new ListTouchFormActivity.ItemListBuilder() {
		@Override
		public void doSomethingWithItemList() {
			// Clearing first keeps rows from doubling on each refresh.
			activity.mItemList.clear();
			SettingChoiceMenu.fillItems(activity, shortcutHelper.keyNameIds, shortcutItems);
		}
	};

	/**
	 * Row and menu are matched by cmdStrId. shortcutItems shares its index with keyNameIds, and a
	 * row with no matching label does nothing.
	 */
	private static AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view,
				int position, long id) {
			CommandItem cmdItem = (CommandItem) activity.mItemList.get(position);
			for (int i = 0; i < shortcutHelper.keyNameIds.length; i++) {
				if (cmdItem.cmdStrId == shortcutHelper.keyNameIds[i]) {
					shortcutItems[i].open(activity);
					break;
				}
			}
		}
	};

	public static void openKeyShortcuts(CommonListActivity activity) {
		KeyShortcutSettings.activity = activity;
		shortcutHelper = new KeyFunctionTable(activity);
		shortcutItems = new SettingChoiceMenu[shortcutHelper.keyNameIds.length];
		cmdIds = shortcutHelper.getFunctionIds();
		defaultCmdIds = shortcutHelper.getPriorities();
		KeyStore keyStore = new KeyStore();
		if (keyStore.hasKeyList()) {
			activity.enter(new KeyShortcutFragment(activity, keyStore));
		} else {
			initShortcutItems();
			ListTouchFormActivity.ListLevel level = new ListTouchFormActivity.ListLevel(null, itemClickListener,
					refreshListener, refreshListener);
			level.setStrings(activity.getString(R.string.key_shortcut_management),
					activity.getString(R.string.key_shortcut_management_w));
			activity.notifyNewLevelEnter(activity, level);
		}
	}

	/**
	 * Returns true for request codes 35 and 36 even when cancelled, so the caller stops looking.
	 * Returns false when result handling is disabled, and when the key list (KeyShortcutFragment)
	 * is in use, whose FunctionSelectFragment handles those requests itself.
	 */
	public static boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (CommonUtils.isResultHandlingDisabled() || new KeyStore().hasKeyList()) {
			return false;
		}
		switch (requestCode) {
			case 35:
				if (resultCode == Activity.RESULT_OK) {
					boolean isDM = data.getBooleanExtra("is_dm", false);
					String savedKey = data.getStringExtra("key_short_cut_save");
					AppInfo appInfo = (AppInfo)data.getSerializableExtra("val_app_info");
					int key = (isDM ? 12 : 13);
					// The function id is stored as an int under the key itself (12 for the DM app,
					// 13 for a system app), and the app under savedKey + "App".
					ConfigManager.getInstance().putInt(savedKey, key);
					ConfigManager.getInstance().putString(savedKey + "App", appInfo.toString());
					activity.notifyBackToPreviousLevel(activity);
				}
				return true;
			case 36:
				if (resultCode == Activity.RESULT_OK) {
					String savedKey = data.getStringExtra("key_short_cut_save");
					String person = data.getStringExtra("contact_info");
					if (!TextUtils.isEmpty(savedKey) && !TextUtils.isEmpty(person)) {
						// Contact calls store id 54 under the key and the contact under savedKey +
						// "CallSomeOne"; with either extra empty nothing is stored, but the level
						// still closes.
						ConfigManager.getInstance().putInt(savedKey, 54);
						ConfigManager.getInstance().putString(savedKey + "CallSomeOne", person);
					}
					activity.notifyBackToPreviousLevel(activity);
				}
				return true;
			default:
				return false;
		}
	}

	/**
	 * One menu per key label, at the same index as keyNameIds.
	 */
	private static void initShortcutItems() {
		for (int i = 0; i < shortcutItems.length; i++) {
			int cmdId = shortcutHelper.keyNameIds[i];
			// Every menu shares the cmdIds and defaultCmdIds arrays read in openKeyShortcuts,
			// which must be set before this runs.
			shortcutItems[i] = new SettingChoiceMenu(cmdId, 1, shortcutHelper.getKeyCodeFor(cmdId),
					shortcutHelper.getKeyNameFor(cmdId), cmdIds, defaultCmdIds, null,
					R.string.shortcut_func_selection, "");
		}
	}

}
