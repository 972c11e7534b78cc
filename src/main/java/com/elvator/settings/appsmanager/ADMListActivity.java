/*
 * Base list screen that turns list gestures and row selection into three hooks that subclasses
 * override. onCreate wires touch action 4 to onPrimaryAction, touch action 3 to onSecondaryAction,
 * and selecting a row to onSelectionChanged. Every hook does nothing by default, so a subclass
 * overrides only the ones it needs.
 */
package com.elvator.settings.appsmanager;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import com.elvator.common.ConfigManager;
import com.elvator.common.ListTouchFormActivity;
import com.elvator.common.gesture.GestureAction;
import com.elvator.common.gesture.GestureHost;
import com.elvator.common.view.CommonListView;

/**
 * 基础列表Activity类；监听list view的选中状态，并注册两个扩展的触摸动作，交由子类重载处理。
 */
public abstract class ADMListActivity extends ListTouchFormActivity {
    /**
     * The default is empty, so a subclass that does not override a hook leaves that gesture
     * without any effect.
     */
    protected void onPrimaryAction() {
    }

    protected void onSecondaryAction() {
    }

    protected void onSelectionChanged() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // mListView is used right after this call, so it must be ready once the superclass
        // onCreate returns.
        super.onCreate(savedInstanceState);
        // The return value is discarded; the call only obtains the shared configuration instance.
        ConfigManager.getInstance();

        mListView.setTouchActionListener(4, new GestureHost.TouchActionListener() {
            @Override
            public void onTouchActionPerformed(MotionEvent event,
                                               GestureAction.TouchAction touchAction) {
                onPrimaryAction();
            }
        });
        mListView.setTouchActionListener(3, new GestureHost.TouchActionListener() {
            @Override
            public void onTouchActionPerformed(MotionEvent event,
                                               GestureAction.TouchAction touchAction) {
                onSecondaryAction();
            }
        });

        // Only onSelected reaches the hook and leaving a row does nothing, so onSelectionChanged
        // fires once for each newly selected row.
        mListView.setOnSelectionStateListener(new CommonListView.OnSelectionStateListener() {
            @Override
            public void onUnselected(CommonListView view, int position,
                                          View selectedView, boolean b) {
            }
            @Override
            public void onSelected(CommonListView view, int position,
                                            View selectedView, boolean b) {
                onSelectionChanged();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
