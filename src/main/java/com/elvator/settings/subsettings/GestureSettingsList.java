/*
 * Lists gesture shortcuts and lets the user bind each gesture to a shortcut function. The screen
 * works in three modes. With no gesture and no selected function, it is the general screen, with
 * cursor-mode, multi-finger and restore items. With a target gesture, it lists gestureStore's
 * supported gestures under that gesture's id. With a preselected function, tapping a gesture binds
 * that function and goes back. In every mode, a binding is written to the item and saved as
 * filtered JSON through ConfigManager, under the key from indexedGestureKey. Restore removes those
 * keys through Config, resets the multi-finger switch, and can switch the cursor movement mode.
 */
package com.elvator.settings.subsettings;

import app.gesture.shortcut.GestureMapper;

import com.alibaba.fastjson.JSON;
import com.elvator.common.CommandItem;
import com.elvator.common.ListItem;
import com.elvator.common.ConfigManager;
import com.elvator.common.ModeManager;
import com.elvator.phoneapp.Config;
import com.elvator.phoneapp.MyAccessibilityService;
import com.elvator.phoneapp.TouchExplorationManager;
import com.elvator.phoneapp.kc.R;
import com.elvator.settings.bean.CursorMovementBean;
import com.elvator.settings.SettingsHelper;
import com.elvator.settings.options.SettingKey;
import com.elvator.settings.options.OnOffSwitch;
import com.elvator.settings.account.SettingListFragment;
import com.elvator.shortcut.bean.GestureListItem;
import com.elvator.shortcut.bean.Gestures;
import com.elvator.shortcut.bean.STFuntionListItem;
import com.elvator.shortcut.bean.STFuntions;
import com.elvator.support.Fusion;
import com.elvator.support.app.ConfirmDialog;
import com.elvator.support.ui.CommandListItem;
import com.elvator.support.ui.CommonListActivity;

import java.util.List;
import java.util.Map;

/**
 * 手势设置界面
 */
public class GestureSettingsList extends SettingListFragment {
    /**
     * Gives each config key for a gesture and, in target mode, the supported gesture list; every
     * read and write in this class goes through this one instance.
     */
    private final GestureMapper gestureStore = new GestureMapper();
    /**
     * A null value means there is no target gesture, and hasTargetGesture tests only this field.
     * Its id is passed as the key index, and -1 is used when it is null.
     */
    private final Gestures gesture;
    /**
     * Copied from ModeManager when the fragment is built, and then changed only by the restore and
     * toggle handlers. Because of that, the labels may differ from the live mode that
     * onDataItemClicked reads.
     */
    private int cursorMode = ModeManager.getInstance().getCursorMode();
    /**
     * A non-null value puts the screen in assign mode: the header and restore items are hidden,
     * and tapping a gesture binds this function instead of opening the picker.
     */
    private final STFuntionListItem selectedFunction;

    /**
     * Builds the general screen, with both mode fields set to null.
     */
    public GestureSettingsList(CommonListActivity activity) {
        super(activity);
        gesture = null;
        selectedFunction = null;
    }

	/**
	 * Either argument may be null; see the gesture and selectedFunction fields for how each one
	 * changes the list and the click handling.
	 */
	public GestureSettingsList(CommonListActivity activity, Gestures gesture, STFuntionListItem selectedFunction) {
        super(activity);
		this.gesture = gesture;
        this.selectedFunction = selectedFunction;
    }

    /**
     * Opens the function picker. Its callback casts the chosen entry to STFuntionListItem and
     * binds it to this gesture item.
     */
    private void pickFunction(GestureListItem mGestureListItem) {
        mActivity.enter(new ShortcutFunctionListFragment(mActivity, mFragment -> bindFunction(mGestureListItem, (STFuntionListItem) mFragment)));
    }

    /**
     * Writes the function and its data onto the list item before saving it, so the visible row
     * matches what is stored without a reload.
     */
    private void bindFunction(GestureListItem mGestureListItem, STFuntionListItem mFuntionListItem) {
        mGestureListItem.setmFuntions(mFuntionListItem.getFun());
        mGestureListItem.setData(mFuntionListItem.getData());

        // In general mode the index is -1, which is the same key that the restore handler removes
        // for each gesture.
        String id = gestureStore.indexedGestureKey(mGestureListItem.getmGestures(), gesture == null ? -1 : gesture.getId());
        ConfigManager.getInstance().setString(id, JSON.toJSONString(mGestureListItem, GestureListItem.jsonFilter));

        // Only general-mode bindings also call CursorMovementBean.save with the store.
        if (!hasTargetGesture()) {
            CursorMovementBean.save(gestureStore);
        }

        Fusion.syncForceTTS(mActivity.getString(R.string.set_successfully_1));
    }

    private boolean hasTargetGesture() {
        return gesture != null;
    }

    @Override
    public void fillListView(List<ListItem> result) {
        // The cursor-mode and multi-finger header rows appear only on the general screen. The row
        // label is pointing_mode when cursorMode is 0, and talkback_mode otherwise.
        if (!hasTargetGesture() && selectedFunction == null) {
            result.add(new CommandListItem(R.string.cursor_movement_mode, mActivity.getString(R.string.cursor_movement_mode),
            (cursorMode == 0) ? mActivity.getString(R.string.pointing_mode) : mActivity.getString(R.string.talkback_mode)));

            // The multi-finger switch row is added only when Gestures reports support, and its
            // label is read with a default of true.
            if (Gestures.isMultiFingerGestureSupported()) {
                result.add(new CommandItem(R.string.multi_finger_gesture_enable, mActivity.getString(R.string.multi_finger_gesture_enable), OnOffSwitch.getStateLabel("multi_finger_gesture_enable", true)));
            }
        }

        Gestures[] mGestureses;
        // Target mode takes the gesture set from gestureStore. The general screen uses a fixed
        // list instead.
        if (hasTargetGesture()) {
            mGestureses = gestureStore.getSupportedGestures();
        } else {
            // With multi-finger enabled, the 16 one-finger gestures are followed by 5 two-finger,
            // 9 three-finger and 8 four-finger gestures, 38 in all.
            if (TouchExplorationManager.isMultiFingerEnabled()) {
                mGestureses = new Gestures[]{Gestures.GestureLeft, Gestures.GestureRight,
                        Gestures.GestureUp, Gestures.GestureDown, Gestures.GestureUpDown,
                        Gestures.GestureDownUp, Gestures.GestureLeftRight,
                        Gestures.GestureRightLeft, Gestures.GestureUpLeft,
                        Gestures.GestureUpRight, Gestures.GestureDownLeft,
                        Gestures.GestureDownRight, Gestures.GestureLeftUp,
                        Gestures.GestureLeftDown, Gestures.GestureRightUp,
                        Gestures.GestureRightDown, Gestures.Gesture2FingerSingleTap,
                        Gestures.Gesture2FingerDoubleTap, Gestures.Gesture2FingerDoubleTapAndHold,
                        Gestures.Gesture2FingerTripleTap, Gestures.Gesture2FingerTripleTapAndHold,
                        Gestures.Gesture3FingerSingleTap, Gestures.Gesture3FingerDoubleTap,
                        Gestures.Gesture3FingerTripleTap, Gestures.Gesture3FingerDoubleTapAndHold,
                        Gestures.Gesture3FingerTripleTapAndHold, Gestures.Gesture3FingerSwipeUp,
                        Gestures.Gesture3FingerSwipeDown, Gestures.Gesture3FingerSwipeLeft,
                        Gestures.Gesture3FingerSwipeRight, Gestures.Gesture4FingerSingerTap,
                        Gestures.Gesture4FingerDoubleTap, Gestures.Gesture4FingerTripleTap,
                        Gestures.Gesture4FingerDoubleTapAndHold, Gestures.Gesture4FingerSwipeUp,
                        Gestures.Gesture4FingerSwipeDown, Gestures.Gesture4FingerSwipeLeft,
                        Gestures.Gesture4FingerSwipeRight
                };
            } else {
                // Only the 16 one-finger directional gestures are listed.
                mGestureses = new Gestures[]{Gestures.GestureLeft, Gestures.GestureRight,
                        Gestures.GestureUp, Gestures.GestureDown, Gestures.GestureUpDown,
                        Gestures.GestureDownUp, Gestures.GestureLeftRight,
                        Gestures.GestureRightLeft, Gestures.GestureUpLeft,
                        Gestures.GestureUpRight, Gestures.GestureDownLeft,
                        Gestures.GestureDownRight, Gestures.GestureLeftUp,
                        Gestures.GestureLeftDown, Gestures.GestureRightUp,
                        Gestures.GestureRightDown,
                };
            }
        }

        // Target mode loads each item under the target gesture's id; general mode uses the plain
        // lookup.
        for (Gestures mGesture : mGestureses) {
            if (hasTargetGesture()) {
                result.add(GestureSettings.loadGestureItem(gestureStore, mGesture, gesture.getId()));
            } else {
                result.add(GestureSettings.getGestureItem(gestureStore, mGesture));
            }
        }

        // The restore row uses command id 0, which onCmdItemClicked uses to open the restore
        // dialog.
        if (!hasTargetGesture() && selectedFunction == null) {
            result.add(new CommandItem(0, mActivity.getString(R.string.restore_default_set)));
        }
    }

    @Override
    public void fillSettingListItemMap(Map<SettingKey, ListItem> result) {
        // Builds the same rows as fillListView, keyed by SettingKey, with the same mode rules for
        // the header and restore entries.
        if (!hasTargetGesture() && selectedFunction == null) {
            result.put(SettingKey.S239, new CommandListItem(R.string.cursor_movement_mode, mActivity.getString(R.string.cursor_movement_mode),
                    (cursorMode == 0) ? mActivity.getString(R.string.pointing_mode) : mActivity.getString(R.string.talkback_mode)));

            if (Gestures.isMultiFingerGestureSupported()) {
                result.put(SettingKey.S2391, new CommandItem(R.string.multi_finger_gesture_enable, mActivity.getString(R.string.multi_finger_gesture_enable), OnOffSwitch.getStateLabel("multi_finger_gesture_enable", true)));
            }
        }

        // The gesture set is chosen exactly as in fillListView, so the two views list the same
        // gestures.
        Gestures[] mGestureses;
        if (hasTargetGesture()) {
            mGestureses = gestureStore.getSupportedGestures();
        } else {
            if (TouchExplorationManager.isMultiFingerEnabled()) {
                mGestureses = new Gestures[]{Gestures.GestureLeft, Gestures.GestureRight,
                        Gestures.GestureUp, Gestures.GestureDown, Gestures.GestureUpDown,
                        Gestures.GestureDownUp, Gestures.GestureLeftRight,
                        Gestures.GestureRightLeft, Gestures.GestureUpLeft,
                        Gestures.GestureUpRight, Gestures.GestureDownLeft,
                        Gestures.GestureDownRight, Gestures.GestureLeftUp,
                        Gestures.GestureLeftDown, Gestures.GestureRightUp,
                        Gestures.GestureRightDown, Gestures.Gesture2FingerSingleTap,
                        Gestures.Gesture2FingerDoubleTap, Gestures.Gesture2FingerDoubleTapAndHold,
                        Gestures.Gesture2FingerTripleTap, Gestures.Gesture2FingerTripleTapAndHold,
                        Gestures.Gesture3FingerSingleTap, Gestures.Gesture3FingerDoubleTap,
                        Gestures.Gesture3FingerTripleTap, Gestures.Gesture3FingerDoubleTapAndHold,
                        Gestures.Gesture3FingerTripleTapAndHold, Gestures.Gesture3FingerSwipeUp,
                        Gestures.Gesture3FingerSwipeDown, Gestures.Gesture3FingerSwipeLeft,
                        Gestures.Gesture3FingerSwipeRight, Gestures.Gesture4FingerSingerTap,
                        Gestures.Gesture4FingerDoubleTap, Gestures.Gesture4FingerTripleTap,
                        Gestures.Gesture4FingerDoubleTapAndHold, Gestures.Gesture4FingerSwipeUp,
                        Gestures.Gesture4FingerSwipeDown, Gestures.Gesture4FingerSwipeLeft,
                        Gestures.Gesture4FingerSwipeRight
                };
            } else {
                mGestureses = new Gestures[]{Gestures.GestureLeft, Gestures.GestureRight,
                        Gestures.GestureUp, Gestures.GestureDown, Gestures.GestureUpDown,
                        Gestures.GestureDownUp, Gestures.GestureLeftRight,
                        Gestures.GestureRightLeft, Gestures.GestureUpLeft,
                        Gestures.GestureUpRight, Gestures.GestureDownLeft,
                        Gestures.GestureDownRight, Gestures.GestureLeftUp,
                        Gestures.GestureLeftDown, Gestures.GestureRightUp,
                        Gestures.GestureRightDown,
                };
            }
        }

        // Indexed by gesture ordinal
        final SettingKey[] KEYS = new SettingKey[]{
                SettingKey.S242, SettingKey.S243, SettingKey.S240, SettingKey.S241, SettingKey.S246,
                SettingKey.S247, SettingKey.S244, SettingKey.S245, SettingKey.S252, SettingKey.S253,
                SettingKey.S254, SettingKey.S255, SettingKey.S248, SettingKey.S249, SettingKey.S250,
                SettingKey.S251, SettingKey.Gesture2FingerSingleTap, SettingKey.Gesture2FingerDoubleTap,
                SettingKey.Gesture2FingerTripleTap, SettingKey.Gesture3FingerSingleTap, SettingKey.Gesture3FingerDoubleTap,
                SettingKey.Gesture3FingerTripleTap, SettingKey.Gesture2FingerSwipeUp, SettingKey.Gesture2FingerSwipeDown,
                SettingKey.Gesture2FingerSwipeLeft, SettingKey.Gesture2FingerSwipeRight, SettingKey.Gesture3FingerSwipeUp,
                SettingKey.Gesture3FingerSwipeDown, SettingKey.Gesture3FingerSwipeLeft, SettingKey.Gesture3FingerSwipeRight,
                SettingKey.Gesture4FingerSwipeUp, SettingKey.Gesture4FingerSwipeDown, SettingKey.Gesture4FingerSwipeLeft,
                SettingKey.Gesture4FingerSwipeRight, SettingKey.Gesture4FingerSingerTap, SettingKey.Gesture4FingerDoubleTap,
                SettingKey.Gesture4FingerTripleTap, SettingKey.Gesture2FingerDoubleTapAndHold, SettingKey.Gesture3FingerDoubleTapAndHold,
                SettingKey.Gesture4FingerDoubleTapAndHold, SettingKey.Gesture2FingerTripleTapAndHold, SettingKey.Gesture3FingerSingleTapAndHold,
                SettingKey.Gesture3FingerTripleTapAndHold
        };

        // KEYS has 43 entries and is not bounds-checked here, so every gesture placed in the map
        // must have an ordinal below 43. A later item with the same key replaces the earlier one.
        for (Gestures mGesture : mGestureses) {
            if (hasTargetGesture()) {
                result.put(KEYS[mGesture.ordinal()], GestureSettings.loadGestureItem(gestureStore, mGesture, gesture.getId()));
            } else {
                result.put(KEYS[mGesture.ordinal()], GestureSettings.getGestureItem(gestureStore, mGesture));
            }
        }

        // S2551 carries the restore command, with the same id 0 as the list row.
        if (!hasTargetGesture() && selectedFunction == null) {
            result.put(SettingKey.S2551, new CommandItem(0, mActivity.getString(R.string.restore_default_set)));
        }
    }

    @Override
    public String getPromptText() {
        // The prompt depends only on target mode; assign mode without a target gesture uses the
        // general prompt.
        return hasTargetGesture() ? mActivity.getString(R.string.step_2_gesture_sett) : mActivity.getString(R.string.quick_gestures_sett_1);
    }

    @Override
    public void onCmdItemClicked(CommandItem mCommandItem) {
        // Switches on the string resource id stored in the item, where 0 stands for the restore
        // row.
        switch (mCommandItem.cmdStrId) {
        case 0:
                // Nothing changes until the user confirms; a negative answer leaves every setting
                // as it is.
                ConfirmDialog.open(mActivity, mActivity.getString(R.string.are_you_sure_restore_gesture_settings), mActivity.getString(R.string.restore), isAffirmative -> {
                        if (isAffirmative) {
                            Gestures[] mGestureses;
                            // The gestures to reset are chosen by isMultiFingerSupported, not by
                            // the isMultiFingerEnabled check used when filling the list. The two
                            // arrays match the 38- and 16-entry lists above.
                            if (TouchExplorationManager.isMultiFingerSupported()) {
                                mGestureses = new Gestures[]{Gestures.GestureLeft, Gestures.GestureRight,
                                        Gestures.GestureUp, Gestures.GestureDown, Gestures.GestureUpDown,
                                        Gestures.GestureDownUp, Gestures.GestureLeftRight,
                                        Gestures.GestureRightLeft, Gestures.GestureUpLeft,
                                        Gestures.GestureUpRight, Gestures.GestureDownLeft,
                                        Gestures.GestureDownRight, Gestures.GestureLeftUp,
                                        Gestures.GestureLeftDown, Gestures.GestureRightUp,
                                        Gestures.GestureRightDown, Gestures.Gesture2FingerSingleTap,
                                        Gestures.Gesture2FingerDoubleTap, Gestures.Gesture2FingerDoubleTapAndHold,
                                        Gestures.Gesture2FingerTripleTap, Gestures.Gesture2FingerTripleTapAndHold,
                                        Gestures.Gesture3FingerSingleTap, Gestures.Gesture3FingerDoubleTap,
                                        Gestures.Gesture3FingerTripleTap, Gestures.Gesture3FingerDoubleTapAndHold,
                                        Gestures.Gesture3FingerTripleTapAndHold, Gestures.Gesture3FingerSwipeUp,
                                        Gestures.Gesture3FingerSwipeDown, Gestures.Gesture3FingerSwipeLeft,
                                        Gestures.Gesture3FingerSwipeRight, Gestures.Gesture4FingerSingerTap,
                                        Gestures.Gesture4FingerDoubleTap, Gestures.Gesture4FingerTripleTap,
                                        Gestures.Gesture4FingerDoubleTapAndHold, Gestures.Gesture4FingerSwipeUp,
                                        Gestures.Gesture4FingerSwipeDown, Gestures.Gesture4FingerSwipeLeft,
                                        Gestures.Gesture4FingerSwipeRight
                                };
                            } else {
                                mGestureses = new Gestures[]{Gestures.GestureLeft, Gestures.GestureRight,
                                        Gestures.GestureUp, Gestures.GestureDown, Gestures.GestureUpDown,
                                        Gestures.GestureDownUp, Gestures.GestureLeftRight,
                                        Gestures.GestureRightLeft, Gestures.GestureUpLeft,
                                        Gestures.GestureUpRight, Gestures.GestureDownLeft,
                                        Gestures.GestureDownRight, Gestures.GestureLeftUp,
                                        Gestures.GestureLeftDown, Gestures.GestureRightUp,
                                        Gestures.GestureRightDown,
                                };
                            }

                            // When cursorMode is 1, the cursor movement is toggled back through
                            // the store and the local copy is set to 0, so the rebuilt header
                            // shows pointing_mode.
                            if (cursorMode == 1) {
                                CursorMovementBean.toggleCursorMovement(gestureStore, 1);
                                cursorMode = 0;
                            }

                            // Removing the stored switch value resets it, and a running
                            // accessibility service is told to reread the flag right away. When
                            // the service instance is null, that step is skipped.
                            Config.getInstance().remove("multi_finger_gesture_enable");
                            if (MyAccessibilityService.getInstance() != null) {
                                MyAccessibilityService.getInstance().appController.refreshMultiFingerFlag();
                            }

                            String id;
                            // Each gesture's index -1 key is removed, which is the key that
                            // general-mode bindFunction writes. Target-gesture keys with other ids
                            // are not touched.
                            for (Gestures mGestures : mGestureses) {
                                id = gestureStore.indexedGestureKey(mGestures, -1);
                                Config.getInstance().remove(id);
                            }

                            // Rebuilds the list so the rows show the restored bindings before the
                            // success message is spoken.
                            refreshFragment();
                            Fusion.syncForceTTS(mActivity.getString(R.string.restore_defaults_su));
                        }
                    });
            break;
        case R.string.cursor_movement_mode:
            // The callback's argument is the new mode, cast to int. It updates the field, the row
            // text and the spoken message, then rebuilds the list.
            CursorMovementBean.toggleCursorMovement(this, gestureStore, o -> {
                cursorMode = (int) o;

                mCommandItem.cmdDes = (cursorMode == 0) ? mActivity.getString(R.string.pointing_mode) : mActivity.getString(R.string.talkback_mode);
                Fusion.syncTTS(mActivity.getString(R.string.switch_to) + mCommandItem.cmdDes);

                refreshFragment();
            });
            break;
        case R.string.multi_finger_gesture_enable:
            // Flips the stored switch with a default of true and updates the row. The service flag
            // is then refreshed so the change applies without a restart.
            SettingsHelper.toggleSwitchItem("multi_finger_gesture_enable", true, this, mCommandItem);
            if (MyAccessibilityService.getInstance() != null) {
                MyAccessibilityService.getInstance().appController.refreshMultiFingerFlag();
            }
            refreshFragment();
            break;
        }
    }

    @Override
    public void onDataItemClicked(ListItem mListItem) {
        // Every data row on this screen is expected to be a GestureListItem; any other ListItem
        // would make this cast throw.
        GestureListItem mGestureListItem = (GestureListItem) mListItem;

        if (!hasTargetGesture()) {
            // Reads the live mode instead of the cursorMode field, so the reserved set follows the
            // current mode. For example, in mode 0, tapping GestureUp speaks the pointing_mode
            // refusal and returns without opening the picker.
            int mode = ModeManager.getInstance().getCursorMode();
            Gestures gestures = mGestureListItem.getmGestures();
            // Gestures reserved by the current cursor movement mode cannot be reassigned
            if (mode == 0 ? (gestures == Gestures.GestureDown || gestures == Gestures.GestureUp || gestures == Gestures.GestureLeft) :
                    (gestures == Gestures.GestureLeft || gestures == Gestures.GestureRight || gestures == Gestures.GestureDownLeft)) {
                // The message is built as the mode name, then the not-allowed text, then the
                // gesture name, then the function suffix.
                Fusion.syncTTS((mode == 0 ? mActivity.getString(R.string.pointing_mode) : mActivity.getString(R.string.talkback_mode)) + mActivity.getString(R.string.do_not_allow_modifi) + gestures.getName(mActivity) + mActivity.getString(R.string.gesture_function));
                return;
            }
        }

        // With no preselected function, the user chooses one in the picker; in assign mode, the
        // preselected function is bound directly.
        if (selectedFunction == null) {
            pickFunction(mGestureListItem);
        } else {
            // An unassigned gesture is bound at once and the screen goes back. A gesture already
            // in use asks first, naming its current function and the new one.
            if (mGestureListItem.getmFuntions() == STFuntions.UNDEFINE) {
                bindFunction(mGestureListItem, selectedFunction);
                mActivity.back();
            } else {
                ConfirmDialog.open(mActivity, mActivity.getString(R.string.the_currently_selec) + mGestureListItem.getmFuntions().getName(mActivity) + mActivity.getString(R.string.are_you_sure_the) + selectedFunction.getFun().getName(mActivity) + mActivity.getString(R.string.shortcuts_for), isAffirmative -> {
                        if (isAffirmative) {
                            bindFunction(mGestureListItem, selectedFunction);
                            mActivity.back();
                        }
                    });
            }
        }
    }
}
