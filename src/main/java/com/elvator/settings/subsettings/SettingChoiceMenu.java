/*
 * Describes one choice-type setting, boolean or integer, and both renders its current value in a
 * parent list and opens a sub-list to pick a new value. fillItems walks a list of item string ids
 * and pairs each with the menu whose keyStrId matches. It appends a CommandItem to
 * activity.mItemList showing the label of the stored value. open pushes a new ListLevel whose
 * click listener maps the tapped label back to intValues or boolValues by index, writes it to
 * ConfigManager under prefKey or a fixed key, and returns to the previous level. Entries that
 * launch apps or call a contact hand off to another activity instead.
 */
package com.elvator.settings.subsettings;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.elvator.common.CommandItem;
import com.elvator.common.ConfigManager;
import com.elvator.common.ListTouchFormActivity;
import com.elvator.common.ListTouchFormActivity.ItemListBuilder;
import com.elvator.common.ListTouchFormActivity.ListLevel;
import com.elvator.common2.KeyFunctionTable;
import com.elvator.phoneapp.kc.R;
import com.elvator.phoneapp.permissions.PermissionHelper;
import com.elvator.settings.appsmanager.DMAliasEditActivity;
import com.elvator.settings.contactmanager.ContactSelector;
import com.elvator.support.ui.CommonListActivity;

public class SettingChoiceMenu {
	
	/**
	 * 
	 * @param nameStrId 设置项名称字符串资源id
	 * @param mode 0:布尔选择列表;其它:整数选择列表;无取值数组且为1时显示设置的数值
	 * @param defaultIndex 默认值:布尔选择列表中为booleanvalues的索引,其它为默认的整数值
	 * @param prefKey 保存/读取设置
	 * @param strIdList 选项字符串资源id,与取值数组索引一致
	 * @param intvalues 每一个互斥功能的选择值
	 * @param booleanvalues 布尔选择列表的取值
	 * @param titleStrId 菜单标题
	 * @param titleSubfix 标题后缀
	 */
	public SettingChoiceMenu(int nameStrId, int mode, int defaultIndex, String prefKey, int[] strIdList, int[] intvalues, boolean[] booleanvalues,int titleStrId, String titleSubfix) {
		// The arrays are kept by reference, not copied; lookups in fillItems and in the click
		// listener rely on labelStrIds[i] pairing with intValues[i] or boolValues[i].
		keyStrId = nameStrId;
		this.mode = mode;
		labelStrIds = strIdList;
		this.defaultIndex = defaultIndex;
		this.prefKey = prefKey;
		this.intValues = intvalues;
		this.boolValues = booleanvalues;
		this.titleStrId = titleStrId;
		this.titleSuffix = titleSubfix;
	}
	
	int keyStrId;
	int mode;
	int[] labelStrIds;
	int defaultIndex;
	public String prefKey;
	int[] intValues;
	boolean[] boolValues;
	int titleStrId;
	String titleSuffix;
	
	/**
	 * Rows come out in keyStrIdList order. An id with no matching menu gets a plain item with no
	 * value, and a matching menu with no value arrays and a mode other than 1 adds nothing.
	 */
	public static void fillItems(final ListTouchFormActivity activity, int[] keyStrIdList, SettingChoiceMenu[] menuList) {
		KeyFunctionTable keyfunctiontable = new KeyFunctionTable(activity);
		for (int i = 0; i < keyStrIdList.length; i++) {
			int j = 0;
			for (; j < menuList.length; j++) {
				int keyIndex = keyStrIdList[i];
				if (keyIndex == menuList[j].keyStrId) {
					if (menuList[j].boolValues != null || menuList[j].intValues != null) {
						if (menuList[j].mode != 0) {
							// In integer mode the stored int is matched against intValues; e.g.
							// intValues {0,1,2} with a stored 2 picks labelStrIds[2]. If nothing
							// matches, selectStrId stays -1 and the row shows the undefined
							// string.
							int sel = ConfigManager.getInstance().getInt(menuList[j].prefKey, menuList[j].defaultIndex);
							String funcName = activity.getString(keyStrIdList[i]), selectName = activity.getString(R.string.undefined);
							// 当前取值对应的选项字符串资源id,未找到为-1
							int selectStrId = -1;
							for (int k = 0; k < menuList[j].intValues.length; k++) {
								if (menuList[j].intValues[k] == sel) {
									selectStrId = menuList[j].labelStrIds[k];
									break;
								}
							}
							// App-launch choices show the app saved under prefKey plus "App",
							// defaulting to the key's activity from KeyFunctionTable, cut at the
							// first '#'; if that is empty the undefined label stays.
							if( selectStrId == com.elvator.support.R.string.st_open_dm_apps || selectStrId == com.elvator.support.R.string.st_open_system_apps )  {
								String packageName = keyfunctiontable.getKeyActivity(menuList[j].prefKey);
								String key = menuList[j].prefKey
								+ "App";
								String champ = ConfigManager.getInstance().getString( key, packageName );
								if( !TextUtils.isEmpty(champ) ) {
									selectName = activity.getString(R.string.launch, champ.split("#")[0]);
								}
							} else if( selectStrId == com.elvator.support.R.string.st_call_someone ) {
								String packageName = keyfunctiontable.getKeyActivity(menuList[j].prefKey);
								String key = menuList[j].prefKey
								+ "CallSomeOne";
								String numberName = ConfigManager.getInstance().getString( key, packageName );
								if( !TextUtils.isEmpty(numberName) ) {
									String [] mp = numberName.split("#");
									if( mp.length > 2 ) {
										selectName = activity.getString(R.string.call_someone, mp[2]);
									} else {
										selectName = activity.getString(R.string.call_someone, mp[1]);
									}
								} else {
									selectName = activity.getString(selectStrId);
								}
								// This row speaks with a "[n1]" prefix. The break leaves the menu
								// loop, so the generic add below is skipped and no second row is
								// added.
								CommandItem command = new CommandItem(keyStrIdList[i], funcName, selectName) {
									@Override
                                    protected String getSpeakString() {
										return "[n1]" + super.getSpeakString();
									}
								}; 
								activity.mItemList.add(command);
								break;
							} else if( selectStrId != -1 ) {
								// Other labels are cut at the first full-width colon, so only the
								// text before it appears as the value.
								selectName = activity.getString(selectStrId).split("：")[0];
							}
							activity.mItemList.add(new CommandItem(keyStrIdList[i], funcName, selectName));
						} else {
							// In boolean mode the default is boolValues[defaultIndex]. The row
							// shows labelStrIds[0] when the stored value is true and
							// labelStrIds[1] when it is false, so the label for true must come
							// first.
							boolean enable = ConfigManager.getInstance().getBoolean(menuList[j].prefKey, menuList[j].boolValues[menuList[j].defaultIndex]);
							int index = (!enable) ? 1 : 0;
							activity.mItemList.add(new CommandItem(keyStrIdList[i], activity.getString(keyStrIdList[i]), activity.getString(menuList[j].labelStrIds[index])));
						}
					} else if (menuList[j].mode == 1) {
						activity.mItemList.add(new CommandItem(keyStrIdList[i], activity.getString(keyStrIdList[i]), String.valueOf(ConfigManager.getInstance().getInt(menuList[j].prefKey, menuList[j].defaultIndex))));
					}
					break;
				}
			}
			// j only reaches menuList.length when no menu matched, since every match ends in a
			// break.
			if (j == menuList.length) {
				activity.mItemList.add(new CommandItem(keyStrIdList[i], activity.getString(keyStrIdList[i])));
			}
		}
	}
	
	public void open(final ListTouchFormActivity activity) {
		open(activity, null);
	}

	public void open(final ListTouchFormActivity activity, final ItemListBuilder itemListBuilder) {
		open(activity,itemListBuilder,null);
	}

	/**
	 * The listener is rebuilt and stored in itemClickListener on each call, replacing any earlier
	 * one; it reads this menu's fields when a row is tapped.
	 */
	public void open(final ListTouchFormActivity activity, final ItemListBuilder itemListBuilder, final CommandItem.Callback cbk) {
		itemClickListener = new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// arg2 is the tapped position, so activity.mItemList must hold this level's rows
				// when the click arrives.
				int selectStrId = ((CommandItem) activity.mItemList.get(arg2)).cmdStrId;
				boolean isDm = selectStrId==com.elvator.support.R.string.st_open_dm_apps;
				if( isDm || selectStrId==com.elvator.support.R.string.st_open_system_apps ) {
					// The app and contact pickers are only given prefKey and a request code; the
					// method returns without storing a value, speaking or going back.
					int currentFuncId = isDm?12:13;
					Intent intent = new Intent(activity, DMAliasEditActivity.class);
					intent.putExtra("is_dm", isDm); 
					intent.putExtra("func_id", currentFuncId);
					intent.putExtra("key_short_cut_save", prefKey);
					activity.startActivityForResult(intent, 35);
					return;		
				} else if( selectStrId == com.elvator.support.R.string.st_call_someone ) {
					Intent intent = new Intent(activity, ContactSelector.class);
					intent.putExtra("key_short_cut_save", prefKey);
					activity.startActivityForResult(intent, 36);
					return;
				} else {
					// The tapped label is found by id in labelStrIds, and its index picks the
					// value to store; if no label matches, nothing is stored but the back
					// announcement still runs.
					for (int i = 0; i < labelStrIds.length; i++) {
						if (labelStrIds[i] != selectStrId) {
							continue;
						}
						if (mode == 0) {
							// The speaker switch is stored as 1 or 0 under a fixed key, both in
							// ConfigManager and as a system setting, not as a boolean under
							// prefKey.
							if( keyStrId != R.string.speakerswitch ) {
								ConfigManager.getInstance().putBoolean(prefKey, boolValues[i]);
							} else {
								ConfigManager.getInstance().putInt("SpeakerSwitchManually",boolValues[i]?1:0);
								PermissionHelper.putSystemSetting(activity, "SpeakerSwitchManually", boolValues[i]?1:0);
							}
						} else {
							if (keyStrId == R.string.effectprompt) {
								ConfigManager.getInstance().putInt(prefKey, intValues[i]);
								// For the effect prompt, value 5 opens EffectSettingsFragment
								// instead of going back; either way the return skips the shared
								// back announcement below.
								if (intValues[i] == 5) {
									final CommonListActivity mActivity = (CommonListActivity) activity;
									mActivity.enter(new EffectSettingsFragment(mActivity));
								} else {
									ConfigManager.getInstance().speak(activity.getString(R.string.selected));//选中
									activity.notifyBackToPreviousLevel(activity);
								}
								return;
							} else if (keyStrId == R.string.incoming_prompt) {
								ConfigManager.getInstance().putInt("IncomingPromptAuto",intValues[i]);
								PermissionHelper.putSystemSetting(activity, "IncomingPromptAuto", intValues[i]);
							} else if( EffectSettingsFragment.isEffectId(keyStrId) ) {
								ConfigManager.getInstance().putInt(prefKey, intValues[i]);
								ConfigManager.getInstance().putInt("EffectPromptSolution", 5);
								break;
							} else {
								if( keyStrId == R.string.sms_prompt) {
									ConfigManager.getInstance().putInt("SmspromptEnabled",intValues[i]);
									PermissionHelper.putSystemSetting(activity, "SmspromptEnabled", intValues[i]);
								} else {
									ConfigManager.getInstance().putInt(prefKey, intValues[i]);
									// Only the theme setting calls notifyThemeChange after saving.
									if ( keyStrId == R.string.listtouchformtheme_set) {
										activity.notifyThemeChange();
									}
								}
							}
						}
						break;
					}
					// Every stored choice except the effect prompt ends here with the back
					// announcement and a return to the parent level.
					ConfigManager.getInstance().speak(activity.getString(R.string.back));//返回
					activity.notifyBackToPreviousLevel(activity);
				}
			}
		};

		ListLevel listLevel;
		// With a builder, the rows come from it, passed as both builder arguments, and no label
		// array is given; otherwise labelStrIds is passed as the rows.
		if(itemListBuilder!=null) {
			listLevel=new ListLevel(
				null,
				itemClickListener,
				itemListBuilder,
				itemListBuilder
			);
		} else {
			listLevel = new ListLevel(labelStrIds,itemClickListener,null,null);
		}
		// The second title string appends titleSuffix to the same title text.
		listLevel.setStrings(activity.getString(titleStrId), activity.getString(titleStrId) + titleSuffix);
		activity.notifyNewLevelEnter(activity, listLevel, cbk);
	}

	AdapterView.OnItemClickListener itemClickListener;
}
