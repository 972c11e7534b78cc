/*
 * Stores, as JSON under the CursorMovementMode configuration key, which cursor-movement mode is
 * active and which gestures are bound to go-back, navigate-backward and navigate-forward.
 * toggleCursorMovement switches five fixed gestures between two function layouts. It remembers the
 * layout it replaced under CursorMovement_PreFuns so the next toggle restores it, then records the
 * new mode through save. The fragment overload asks the user to confirm before toggling and then
 * asks the list to refresh with the new mode.
 */
package com.elvator.settings.bean;

import android.text.TextUtils;

import app.gesture.shortcut.GestureMapper;

import com.alibaba.fastjson.JSON;
import com.elvator.common.ConfigManager;
import com.elvator.common.ModeManager;
import com.elvator.phoneapp.kc.R;
import com.elvator.settings.subsettings.GestureSettings;
import com.elvator.shortcut.bean.GestureListItem;
import com.elvator.shortcut.bean.Gestures;
import com.elvator.shortcut.bean.STFuntions;
import com.elvator.support.app.ConfirmDialog;
import com.elvator.support.ui.CommonListFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * JSON序列化用于存储光标模式的bean。
 *
 */
public class CursorMovementBean {
    /** 当前光标模式。 */
    private int currentCursorMovementMode;

    /** 后退手势列表。 */
    private List<Integer> backGestures;
    /** 光标后移手势列表。 */
    private List<Integer> cursorBackwardGestures;
    /** 光标前移手势列表。 */
    private List<Integer> cursorForwardGestures;

    /**
     * Writing null under the gesture's key removes its binding; index -1 gives the same key that
     * saveSettings writes.
     */
    private static void clearGestureSettings(GestureMapper gestureMapper, Gestures gestures) {
        String gKey = gestureMapper.indexedGestureKey(gestures, -1);
        ConfigManager.getInstance().putString(gKey, (String) null);
    }

    /**
     * Rewrites the stored gesture lists from the current gesture settings while keeping the stored
     * mode; a missing or unreadable value leaves the mode at 0.
     */
    public static void save(GestureMapper gestureMapper) {
        // 读取已保存的光标模式，解析失败时按0处理。
        int prevMode = 0;
        String oldModeJson = ConfigManager.getInstance().getString("CursorMovementMode", (String) null);
        if (!TextUtils.isEmpty(oldModeJson)) {
            try {
                prevMode = JSON.parseObject(oldModeJson, CursorMovementBean.class).currentCursorMovementMode;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Both calls write the same key, so only the second one, holding prevMode, stays stored.
        save(gestureMapper, 100);

        // 按当前手势设置重新保存，并保留原有的光标模式。
        save(gestureMapper, prevMode);
    }

    /**
     * Scans every supported gesture and sorts its id into one of the three lists by its bound
     * function; other functions are skipped. A list with no matching gesture stays null, so its
     * getter returns null.
     */
    public static void save(GestureMapper gestureMapper, int newMode) {
        CursorMovementBean bean = new CursorMovementBean();
        bean.currentCursorMovementMode = newMode;

        // 保存当前设置。
        for (Gestures gestures : gestureMapper.getSupportedGestures()) {
            GestureListItem item = GestureSettings.getGestureItem(gestureMapper, gestures);
            switch (item.getmFuntions()) {
                case NAVIGATE_BACKWARD:
                    bean.addCursorBackwardGestures(gestures.getId());
                    break;
                case NAVIGATE_FORWARD:
                    bean.addCursorForwardGestures(gestures.getId());
                    break;
                case GO_BACK:
                    bean.addBackGestures(gestures.getId());
                    break;
            }
        }

        ConfigManager.getInstance().putString("CursorMovementMode", JSON.toJSONString(bean));
    }

    /**
     * Index -1 gives the same key that clearGestureSettings writes, so the two methods overwrite
     * each other's values for a gesture.
     */
    private static void saveSettings(GestureMapper gestureMapper, Gestures gestures, STFuntions function) {
        GestureListItem item = new GestureListItem(gestures, function);
        String gKey = gestureMapper.indexedGestureKey(item.getmGestures(), -1);
        ConfigManager.getInstance().putString(gKey, JSON.toJSONString(item, GestureListItem.jsonFilter));
    }

    /**
     * targetMode is the mode being left: with 0 the stored mode becomes 1, and with 1 it becomes
     * 0. On a first toggle from 0 with nothing stored, DownLeft gets GO_BACK, Right gets
     * NAVIGATE_FORWARD, Left gets NAVIGATE_BACKWARD, and Up and Down get UNDEFINE. Their old
     * functions are saved, and the mode is saved as 1.
     */
    public static void toggleCursorMovement(GestureMapper gestureMapper, int targetMode) {
        List<STFuntions> targetFunctions = new ArrayList<STFuntions>();
        List<STFuntions> currentFunctions = new ArrayList<STFuntions>();

        // Order matters: each index here lines up with the same index in targetFunctions and in
        // the stored list.
        Gestures[] gestures = new Gestures[]{
                Gestures.GestureDownLeft,
                Gestures.GestureRight,
                Gestures.GestureLeft,
                Gestures.GestureUp,
                Gestures.GestureDown,
        };

        // 记录这些手势当前的功能。
        final int n = gestures.length;
        for (int i = 0; i < n; ++i) {
            GestureListItem item = GestureSettings.getGestureItem(gestureMapper, gestures[i]);
            currentFunctions.add(item.getmFuntions());
        }

        if (targetMode == 0) {
            targetFunctions.add(STFuntions.GO_BACK);
            targetFunctions.add(STFuntions.NAVIGATE_FORWARD);
            targetFunctions.add(STFuntions.NAVIGATE_BACKWARD);
            targetFunctions.add(STFuntions.UNDEFINE);
            targetFunctions.add(STFuntions.UNDEFINE);
        } else {
            // null 表示清除该手势的设定。
            targetFunctions.add(null);
            targetFunctions.add(null);
            targetFunctions.add(STFuntions.GO_BACK);
            targetFunctions.add(STFuntions.NAVIGATE_BACKWARD);
            targetFunctions.add(STFuntions.NAVIGATE_FORWARD);
        }

        // 若存有上次切换前的手势功能，则优先恢复。
        String defaultSettings = ConfigManager.getInstance().getString("CursorMovement_PreFuns", (String) null);
        if (!TextUtils.isEmpty(defaultSettings)) {
            // The stored list replaces the defaults entirely and is read by index, so a second
            // toggle puts back exactly the functions seen before the first one.
            targetFunctions = JSON.parseArray(defaultSettings, STFuntions.class);
        }

        for (int i = 0; i < n; ++i) {
            Gestures gestureType = gestures[i];
            STFuntions function = targetFunctions.get(i);
            if (function == null) {
                clearGestureSettings(gestureMapper, gestureType);
            } else {
                saveSettings(gestureMapper, gestureType, function);
            }
        }

        // 保存切换前的手势功能，供下次切换时恢复。
        ConfigManager.getInstance().putString("CursorMovement_PreFuns", JSON.toJSONString(currentFunctions));
        // 保存当前状态。
        save(gestureMapper, 1 - targetMode);
    }

    public static void toggleCursorMovement(final CommonListFragment fragment,
            final GestureMapper mapper,
            final CommonListFragment.RefreshRequestHandler handler) {
        // The mode is read before the dialog opens and reused in the callback, so it reflects the
        // state at the moment the user was asked.
        final int currentMode = ModeManager.getInstance().getMode();
        // 根据当前模式选择提示文字。
        String title = currentMode == 1 ?
                fragment.getActivity().getString(R.string.important_reminder) :
                fragment.getActivity().getString(R.string.important_the_focu);
        ConfirmDialog.open(fragment.getActivity(), title, confirmed -> {
            if (!confirmed) {
                // cancel selection
                return;
            }
            // confirm selection
            toggleCursorMovement(mapper, currentMode);
            // The refresh gets 1 - currentMode, the same mode that save has just stored.
            handler.onRefreshRequest(1 - currentMode);
        });
    }

    public List<Integer> getBackGestures() {
        return backGestures;
    }

    public int getCurrentCursorMovementMode() {
        return currentCursorMovementMode;
    }

    public List<Integer> getCursorBackwardGestures() {
        return cursorBackwardGestures;
    }

    public List<Integer> getCursorForwardGestures() {
        return cursorForwardGestures;
    }

    /**
     * The list is created on first use, so it exists only if a gesture with that function was
     * found.
     */
    private void addBackGestures(int gId) {
        if (backGestures == null) {
            backGestures = new ArrayList<Integer>();
        }
        backGestures.add(gId);
    }

    private void addCursorBackwardGestures(int gId) {
        if (cursorBackwardGestures == null) {
            cursorBackwardGestures = new ArrayList<Integer>();
        }
        cursorBackwardGestures.add(gId);
    }

    private void addCursorForwardGestures(int gId) {
        if (cursorForwardGestures == null) {
            cursorForwardGestures = new ArrayList<Integer>();
        }
        cursorForwardGestures.add(gId);
    }

    public void setCurrentCursorMovementMode(int currentCursorMovementMode) {
        this.currentCursorMovementMode = currentCursorMovementMode;
    }

    public void setBackGestures(List<Integer> backGestures) {
        this.backGestures = backGestures;
    }

    public void setCursorBackwardGestures(List<Integer> cursorBackwardGestures) {
        this.cursorBackwardGestures = cursorBackwardGestures;
    }

    public void setCursorForwardGestures(List<Integer> cursorForwardGestures) {
        this.cursorForwardGestures = cursorForwardGestures;
    }
}
