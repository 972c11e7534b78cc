/*
 * Base for objects that build their touch listeners, keyed by gesture action number, once in the
 * constructor and register them on a GestureHost.
 */
package com.elvator.commonforvoice.view;

import android.util.SparseArray;

import com.elvator.common.gesture.GestureHost;
import com.elvator.common.gesture.GestureHost.TouchActionListener;

/**
 * 表示一个手势定义者，能创建指定的手势监听器，并将它们注册到手势承载体。
 */
abstract class GestureDefinerBase {

	private SparseArray<TouchActionListener> listeners;

	public GestureDefinerBase() {
		this.listeners = createListeners();
	}

	/**
	 * @return 该手势创建者管理的所有手势监听器
	 */
	protected abstract SparseArray<TouchActionListener> createListeners();

	/**
	 * 将该手势创建者管理的监听器注册到指定的手势承载体。
	 * @param gesHost
	 */
	public void registerTo(GestureHost gesHost) {

        // The same listener instances are registered on every host passed in.
        int lsCount = listeners.size();

        for(int i = 0; i < lsCount; i++)
        {
        	gesHost.registerOnTouchActionListener(listeners.keyAt(i), listeners.valueAt(i));
        }
	}
}
