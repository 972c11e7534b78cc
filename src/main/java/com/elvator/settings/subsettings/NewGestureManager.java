/*
 * Builds the spoken gesture settings screens: the activity opens a top menu, and each menu item
 * pushes another list fragment onto the same activity through enter(). In the two-step layout, the
 * menu leads to a list of supported gestures and then to a per-gesture edit menu. That edit menu
 * toggles the combined-gesture flag or opens the second-gesture list. In the numbered layout, the
 * menu leads to a gesture picker that binds the start-universal-gesture function and saves that
 * binding through ConfigManager. The combined-gesture delay is chosen in a separate activity
 * launched with request code 81, and it is stored when that result comes back.
 */
package com.elvator.settings.subsettings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import app.gesture.shortcut.GestureMapper;

import com.alibaba.fastjson.JSON;
import com.elvator.common.CommandItem;
import com.elvator.common.ConfigManager;
import com.elvator.common.ListItem;
import com.elvator.editor.ContentDetailEditor;
import com.elvator.phoneapp.SpeakServiceForApp;
import com.elvator.phoneapp.kc.R;
import com.elvator.settings.FloatSelectorWidget;
import com.elvator.settings.account.SettingListFragment;
import com.elvator.settings.options.SettingKey;
import com.elvator.shortcut.bean.GestureListItem;
import com.elvator.shortcut.bean.Gestures;
import com.elvator.shortcut.bean.STFuntionListItem;
import com.elvator.shortcut.bean.STFuntions;
import com.elvator.support.Fusion;
import com.elvator.support.ui.CommandListItem;
import com.elvator.support.ui.CommonListActivity;
import com.elvator.support.ui.CommonListFragment;

import java.util.List;
import java.util.Map;

public class NewGestureManager extends CommonListActivity
{

    /**
     * Read once in onCreate from the intent and passed to GestureMenu; when true, the top menu
     * shows only the two number-binding entries.
     */
    private boolean checkAndSetUniversal = false;
    
	/**
	 * Pushes a list of only the gestures that gestureStore reports as supported, each labelled
	 * with whether its combined gesture is enabled. The function argument is not used here but is
	 * carried to the edit menu, where a non-null value changes how the second-gesture item
	 * navigates; the top menu passes null.
	 */
	public static void openGestureList(final CommonListActivity activity, final STFuntionListItem function)
	{
		activity.enter(new CommonListFragment(activity)
		{
			private final GestureMapper gestureStore = new GestureMapper();

			@Override
			public void fillListView(List<ListItem> listData)
			{
				for (Gestures gesture : gestureStore.getSupportedGestures())
				{
					// The gesture id doubles as the command id, so onCmdItemClicked can map the
					// clicked row back to its gesture.
					int cmdStrId = gesture.getId();
					String statusText = GestureSettings.isCombinedGestureEnabled(gesture) ? mActivity.getString(R.string.enabled) : mActivity
							.getString(R.string.not_enabled);
					listData.add(new CommandItem(cmdStrId, gesture.getName(mActivity), statusText));
				}
			}

			@Override
			public String getPromptText()
			{
				return mActivity.getString(R.string.select_first_gestur);
			}

			@Override
			public void onCmdItemClicked(CommandItem cmdItem)
			{
				// Maps the clicked row back to its gesture by id; a null result is passed on to
				// the edit menu unchanged.
				Gestures gesture = findGestureById(cmdItem.cmdStrId);
				openGestureEditMenu(activity, gesture, function);
			}
		});
	}

	/**
	 * Linear scan over every Gestures constant, returning the first whose id matches, or null if
	 * none does.
	 */
	private static Gestures findGestureById(int gestureId)
	{
		for (Gestures gesture : Gestures.values())
		{
			if (gesture.getId() == gestureId)
			{
				return gesture;
			}
		}
		return null;
	}
	
	/**
	 * Reads the stored binding of every Gestures constant, not only the supported ones. It returns
	 * the first gesture bound to the given function, compared by identity, or null when no gesture
	 * holds that function.
	 */
	private static Gestures findGestureByFuntion(GestureMapper gestureStore, STFuntions function)
	{
		for (Gestures gesture : Gestures.values())
		{
			GestureListItem li = GestureSettings.getGestureItem(gestureStore, gesture);
			if (li.getmFuntions() == function)
			{
				return gesture;
			}
		}
		return null;
	}

	/**
	 * Pushes a picker of the supported gestures, each shown as its stored GestureListItem. Picking
	 * one binds the function to it, saves the result, confirms by speech and goes back one level.
	 */
	private static void openGestureSelection(final CommonListActivity activity, final GestureMapper gestureStore, final STFuntions function)
	{
		activity.enter(new CommonListFragment(activity)
		{
			@Override
			public void fillListView(List<ListItem> listData)
			{
				for (Gestures gesture : gestureStore.getSupportedGestures())
				{
					listData.add(GestureSettings.getGestureItem(gestureStore, gesture));
				}
			}

			@Override
			public String getPromptText()
			{
				return mActivity.getString(R.string.gesture_selection_i);
			}

			@Override
			public void onDataItemClicked(ListItem dataItem)
			{
				// The function can only be bound to one gesture: clear the previous binding first
				Gestures gesture = findGestureByFuntion(gestureStore, function);
				if (gesture != null)
				{
					// Overwrites the old gesture's entry under the same key with an UNDEFINE
					// binding, so the function no longer resolves to that gesture.
					GestureListItem li = new GestureListItem(gesture, STFuntions.UNDEFINE);
					ConfigManager.getInstance().putString(gestureStore.indexedGestureKey(gesture, -1),
							JSON.toJSONString(li, GestureListItem.jsonFilter));
					
				}

				// Written after the clear. If the user picks the gesture that was already bound,
				// this second put replaces the UNDEFINE entry under the same key, and the binding
				// survives.
				GestureListItem li = (GestureListItem) dataItem;
				li.setmFuntions(function);
				ConfigManager.getInstance().putString(gestureStore.indexedGestureKey(li.getmGestures(), -1),
						JSON.toJSONString(li, GestureListItem.jsonFilter));
				// A single commit after both puts, so the cleared binding and the new binding are
				// saved together.
				ConfigManager.getInstance().commit();

				Fusion.syncTTS(mActivity.getString(R.string.set_successfully_1));
				mActivity.back();
			}
		});
	}

	/**
	 * Edit menu for one first-step gesture with two fixed command ids: 0 toggles its
	 * combined-gesture flag and 1 opens the second-gesture list for it.
	 */
	private static void openGestureEditMenu(final CommonListActivity activity, final Gestures gesture, final STFuntionListItem function)
	{
		activity.enter(new CommonListFragment(activity)
		{
			@Override
			public void fillListView(List<ListItem> listData)
			{
				// The label offers the opposite of the current state, so an enabled gesture shows
				// the disable action.
				String enableName = GestureSettings.isCombinedGestureEnabled(gesture) ? mActivity.getString(R.string.disable) : mActivity
						.getString(R.string.enable);
				listData.add(new CommandItem(0, enableName));
				String setName = mActivity.getString(R.string.set_second_gesture);
				listData.add(new CommandItem(1, setName));
			}

			@Override
			public String getPromptText()
			{
				return mActivity.getString(R.string.gesture_edit_menu);
			}

			@Override
			public void onCmdItemClicked(CommandItem item)
			{
				switch (item.cmdStrId)
				{
				case 0:
				{
					// isEnabled holds the state before the toggle, so the spoken word is the new
					// state: a gesture that was enabled announces "disabled". refreshFragment then
					// rebuilds the list so the label flips as well.
					boolean isEnabled = GestureSettings.isCombinedGestureEnabled(gesture);
					GestureSettings.setCombinedGestureEnabled(gesture, !isEnabled);
					SpeakServiceForApp.speakNow(
							mActivity.getString(isEnabled ? R.string.disabled : R.string.enabled));
					refreshFragment();
				}
					break;
				case 1:
				{
				    // With a function supplied, notifyBackToPreviousLevel is called with 2 before
				    // entering the list. From the top menu the function is null, so the list is
				    // pushed directly.
				    if(function != null) {
				        //一级一级返回
				        mActivity.notifyBackToPreviousLevel(mActivity, 2);
				    }
				    mActivity.enter(new GestureSettingsList(mActivity, gesture, function));
				}
					break;
				}
			}
		});
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Both extras are optional: universal mode defaults to off and the numbered manager
        // defaults to on, so an intent without extras opens the numbered layout.
        checkAndSetUniversal = getIntent().getBooleanExtra("check_and_set_universal_gesture", false);
        this.enter(new GestureMenu(this, getIntent().getBooleanExtra("new_gesture_manager", true), checkAndSetUniversal));
    }

    /**
     * Top menu with three layouts, chosen in precedence order: universal mode first, then the
     * numbered manager, otherwise the two-step layout. fillSettingListItemMap registers items
     * under SettingKey values using the same branch order as fillListView.
     */
    public static class GestureMenu extends SettingListFragment {
        private final GestureMapper gestureStore = new GestureMapper();
        private final boolean newManager;
        private final boolean universalGestureMode;

        public GestureMenu(CommonListActivity activity, boolean newManager, boolean universalMode) {
            super(activity);
            this.newManager = newManager;
            this.universalGestureMode = universalMode;
        }

        @Override
        public void fillListView(List<ListItem> listData) {
            if(universalGestureMode) {
                listData.add(new CommandListItem(R.string.immutable_gesture_define, mActivity.getString(R.string.immutable_gesture_define), mActivity.getString(R.string.numbers_60_to_299_a)));
                listData.add(new CommandItem(R.string.univeral_gesture_define, mActivity.getString(R.string.univeral_gesture_define)));
                return;
            }
            
            if (newManager) {
                // The status column names the gesture currently bound to the start-universal
                // function, or shows the undefined label when findGestureByFuntion returns null.
                Gestures gesture = findGestureByFuntion(gestureStore, STFuntions.START_UNIVERSAL_GESTURE);
                listData.add(new CommandItem(R.string.start_univeral_gesture_setting, mActivity.getString(R.string.start_univeral_gesture_setting),
                        gesture == null ? mActivity.getString(R.string.undefined) : gesture.getName(mActivity)));
                listData.add(new CommandItem(R.string.univeral_gesture_define, mActivity.getString(R.string.univeral_gesture_define)));
                listData.add(new CommandItem(R.string.immutable_gesture_define, mActivity.getString(R.string.immutable_gesture_define)));
            } else {
                listData.add(new CommandItem(R.string.start_combined_gesture_setting, mActivity.getString(R.string.start_combined_gesture_setting)));
                // The stored delay is concatenated with the seconds string; for example, a delay
                // of 1.5 renders as "1.5" followed by that unit label.
                listData.add(new CommandListItem(R.string.combined_gesture_define, mActivity.getString(R.string.combined_gesture_define), 
                        GestureSettings.getCombinedGestureDelay() + mActivity.getString(com.elvator.support.R.string.seconds)));
            }

        }

        @Override
        public void fillSettingListItemMap(Map<SettingKey, ListItem> listItemMap) {
            
            if(universalGestureMode) {
                listItemMap.put(SettingKey.S260, new CommandListItem(R.string.immutable_gesture_define, mActivity.getString(R.string.immutable_gesture_define), mActivity.getString(R.string.numbers_60_to_299_a)));
                listItemMap.put(SettingKey.S259, new CommandItem(R.string.univeral_gesture_define, mActivity.getString(R.string.univeral_gesture_define)));
                return;
            }
            
            if (newManager) {
                Gestures gesture = findGestureByFuntion(gestureStore, STFuntions.START_UNIVERSAL_GESTURE);
                // In this layout only the start-universal item gets a SettingKey; the two define
                // rows that fillListView adds are not registered here.
                listItemMap.put(SettingKey.S258, new CommandItem(R.string.start_univeral_gesture_setting, mActivity.getString(R.string.start_univeral_gesture_setting), gesture == null ? mActivity.getString(R.string.undefined) : gesture.getName(mActivity)));
            } else {
                listItemMap.put(SettingKey.S256, new CommandItem(R.string.start_combined_gesture_setting, mActivity.getString(R.string.start_combined_gesture_setting)));
                listItemMap.put(SettingKey.S257, new CommandListItem(R.string.combined_gesture_define, mActivity.getString(R.string.combined_gesture_define), GestureSettings.getCombinedGestureDelay() + mActivity.getString(com.elvator.support.R.string.seconds)));
            }
        }

        @Override
        public String getPromptText() {
            // Depends only on newManager, so universal mode shows the numbered-mode prompt unless
            // newManager is false.
            return newManager ? mActivity.getString(R.string.numbering_mode_mana) :mActivity.getString(R.string.two_step_gesture_se);
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            switch (requestCode) {
            // 81 is the request code used when launching FloatSelectorWidget for the delay; other
            // request codes and cancelled selections change nothing.
            case 81:
                if (resultCode == Activity.RESULT_OK) {
                    // Falls back to the current delay when the result has no SelectResult1 extra,
                    // which leaves the setting as it was.
                    GestureSettings.setCombinedGestureDelay(data.getFloatExtra("SelectResult1", GestureSettings.getCombinedGestureDelay()));
                    SpeakServiceForApp.speakNowToEnd(mActivity.getString(R.string.set_successfully_1));
                    refreshFragment();
                }
                break;
            }
        }

        @Override
        public void onCmdItemClicked(CommandItem cmdItem) {
            switch (cmdItem.cmdStrId) {
            // Rows built by this fragment use their string resource ids as command ids, so each
            // case matches the id given when the row was created.
            case R.string.immutable_gesture_define:
                // The boolean selects the immutable number definitions (true) rather than the
                // universal ones (false).
                mActivity.enter(new NumberBindingFragment(mActivity, true));
                break;
            case R.string.univeral_gesture_define:
                mActivity.enter(new NumberBindingFragment(mActivity, false));
                break;
            case R.string.start_univeral_gesture_setting:
                openGestureSelection(mActivity, gestureStore, STFuntions.START_UNIVERSAL_GESTURE);
                break;
            case R.string.start_combined_gesture_setting:
                // Passing a null function means the edit menu's second-gesture item enters
                // GestureSettingsList without calling notifyBackToPreviousLevel.
                openGestureList(mActivity, null);
                break;
            case R.string.combined_gesture_define: {
                // Launches a float picker with one selector, spanning 0.5 to 10 with scale 0.5 and
                // starting at the stored delay; the chosen value returns to onActivityResult under
                // request code 81.
                Intent intent = new Intent(mActivity, FloatSelectorWidget.class);
                intent.putExtra("NextValueWithLimit", true);
                intent.putExtra("Selectors", 1);
                intent.putExtra("StartValue1", 0.5f);
                intent.putExtra("EndValue1", 10f);
                intent.putExtra("scale", 0.5f);
                intent.putExtra("CurrentValue1", GestureSettings.getCombinedGestureDelay());
                intent.putExtra("CounterPrompt1", mActivity.getString(R.string.please_select_the_s_1));
                mActivity.startActivityForResult(intent, 81);
            }
                break;
            case R.string.help: {
                // Chinese help text explaining two-step gestures with a worked example, displayed
                // through ContentDetailEditor.
                String helpText = "两步手势，为在执行完第一步手势后，再做第二步手势，如设置先向右再向上为第一部手势，在第二部手势设置中，将先向上再向下设为启动或停止录音，当按次序执行这两个手势时，即可启动或停止录音。"
                        + "在设置的时间间隔内没有执行第二部手势，将执行第一步手势在快捷手势设置中的功能。"
                        + "注意，当第二步手势为快速上、下、左、右滑的时候，只可在第三方应用上使用。"
                        + "下面是使用举例：\n"
                        + "第一部、两部手势管理下，选择手势管理，进入第一部手势选择界面，例如您选择了单指下滑，点击后进入手势编辑菜单。\n"
                        + "第二部、在该菜单下，首先点击启动，将该手势启动。点击“选择第二部手势”，选择了先向上再向下，并将要执行的功能设置为启动或停止倒计时。\n"
                        + "第三部、设置完成，执行第一部手势，单指下滑，再执行第二部手势，先向上再向下，即可启动倒计时。\n"
                        + "第四部、重新回到手势管理界面，选择单指下滑点击，进入手势编辑菜单，选择停用。\n"
                        + "此时，按顺序执行上面的两部手势，如果两个手势在快捷手势中都定义了快捷操作，则分别执行这两个快捷操作对应的指令。\n"
                        + "此功能特性允许您同时启用多个手势作为两部手势的启动手势，不想使用的时候直接停用即可。\n"
                        + "如果想要设置更多的手势，只需要重复上面的步骤。\n"
                        + "需要注意的是：\n"
                        + "第一、此设计在原有基础上，完全扩充了两部手势的数量，每一个手势都可以作为两部手势的第一部手势，而每一个第一部手势都可以对应多个第二部手势而实现不同的功能；\n"
                        + "第二、同时，此设置不影响其他手势的正常使用。因为您不执行第二部手势时，即执行这个手势原来的功能；";
                ContentDetailEditor.startFromContent(mActivity, helpText, "");
            }
                break;
            }
        }

    }
    
    
}
