/*
 * Turns gesture actions reported by a GestureHost into selection moves, scrolling and activation
 * on a VCommonListView. createListeners maps each action number to a private listener, and those
 * listeners share three pieces of state. lastActionTime limits activation to once per second,
 * lastSelectTime makes tap handling ignore events within 300 ms of a touch-down or index jump, and
 * lineSwitchArmed decides whether passing over the selected row announces it. scrollToTouch is the
 * common path that maps a touch Y to the row under it and selects that row.
 */
package com.elvator.commonforvoice.view;

import android.util.Log;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;

import com.elvator.common.AppUtil;
import com.elvator.common.CommonUtils;
import com.elvator.common.gesture.GestureHost.TouchActionListener;
import com.elvator.common.gesture.GestureAction.TouchAction;

public class CommonListGestureDefiner extends GestureDefinerBase
{
	
	/**
	 * 上次执行动作的时间
	 */
	private long lastActionTime = 0;

	/**
	 * 上次选择的时间
	 */
	private long lastSelectTime = 0;
	
	/**
	 * True when the next pass over the selected row should give feedback and speak it; cleared
	 * after announcing or when scrollToTouch moves the selection, set again when the touch falls
	 * below the last row or on the re-arm action.
	 */
	private boolean lineSwitchArmed = true;

	private VCommonListView listView;

	/**
	 * 使用指定的通用列表视图构造监听器创建者实例。
	 * @param listView
	 */
	public CommonListGestureDefiner(VCommonListView listView) {
		// GestureDefinerBase's constructor has already called createListeners at this point; that
		// works because the listeners only reach listView when events arrive.
		if (listView == null) {
			throw new IllegalArgumentException("A CommonListView is needed for CommonListGestureDefiner constructors.");
		}
		this.listView = listView;
	}
	
	/**
	 * 当前选中项是否在触摸位置上。
	 * @param touchY 当前触摸位置的Y坐标
	 * @return true： 选中项位置与当前触摸位置重叠；false：选中项位置与当前触摸位置不重叠。
	 */
	private boolean isTouchOnSelected(float touchY)
	{
		boolean resp = false;
		View v = listView.getSelectedView();
		if (v != null)
		{
			// Child bounds are relative to the list, so the list's on-screen top is added before
			// comparing with the raw Y.
			int[] loc = new int[2];
			listView.getLocationOnScreen(loc);
			resp = (loc[1] + v.getBottom() >= touchY && loc[1] + v.getTop() <= touchY);
			
		}
		return resp;
	}
	
	/**
	 * 选中触摸点所在的列表项。
	 * @param y 触摸点的屏幕Y坐标
	 */
	private void scrollToTouch(float y, boolean activateSelect) {
		
		int[] loc = new int[2];
		listView.getLocationInWindow(loc);
		
		// Converts Y into coordinates relative to the list's top in its window.
		y -= loc[1];
		
		// A 3 px band inside the top and bottom padding is ignored; touches there or outside
		// return without changing the selection or lineSwitchArmed.
		int curScrollY = listView.getPaddingTop() + 3;
		int maxScrollY = listView.getHeight() - 3 - listView.getPaddingBottom();

		boolean reachTouchPosition = false;
		
		if (y < curScrollY || y > maxScrollY) return;
		
		for (int i = 0; i < listView.getChildCount(); i++) {
			View r = listView.getChildAt(i);

			// Picks the first child whose bottom reaches Y; with first visible position 10 and
			// child bottoms 60, 120, 180, a Y of 150 stops at index 2 and selects position 12.
			if (r.getBottom() >= y) {
				Log.d("zhangsan", "当前i:" + i + "，" + "r.getBottom:" + r.getBottom() + "，" + "y:" + y +  "，" + "mListView.getFirstVisiblePosition:" + listView.getFirstVisiblePosition() + "，" + "mListView.getSelectedPosition:" + listView.getSelectedPosition());
				int p = i + listView.getFirstVisiblePosition();
				// Every caller in this class passes false, so the selection changes only when the
				// row under the touch differs from the selected one.
				if (activateSelect
						|| p != listView.getSelectedPosition()) {
					listView.setSelectionSafe(p);
					lineSwitchArmed = false;
				}
				reachTouchPosition = true;
				break;
			}
		}
		
		// Y lies below the last visible child, so the next pass over the selected row may announce
		// again.
		if (!reachTouchPosition)
		{
			lineSwitchArmed = true;
		}
	}

	@Override
	protected SparseArray<TouchActionListener> createListeners() {
		// 键为手势动作编号
		SparseArray<TouchActionListener> listeners = new SparseArray<TouchActionListener>();
		listeners.put(20, new ScrollOrSelectListener());
		listeners.put(21, new LongPressActionListener());
		listeners.put(22, new TouchDownListener());
		listeners.put(23, new RefreshSelectionListener());
		listeners.put(24, new ScrollEndListener());
		listeners.put(25, new LineSwitchListener());
		listeners.put(26, new IndexJumpListener());
		listeners.put(-11, new ItemFocusListener());
		listeners.put(-10, new ItemSelectListener());
		listeners.put(1, new ScrollUpListener());
		listeners.put(2, new ScrollDownListener());
		listeners.put(27, new EnableLineSwitchListener());
		return listeners;
	}

	private class ScrollOrSelectListener implements TouchActionListener
	{

		@Override
		public void onTouchActionPerformed(MotionEvent e, TouchAction ta) {
			// Within 300 ms of a touch-down or index jump this action is ignored, so the same
			// touch does not also activate or move.
			if (Math.abs(System.currentTimeMillis() - lastSelectTime) < 300)
				return;
			
			if (isTouchOnSelected(e.getRawY()))
			{
				// Activation is limited to once per 1000 ms, shared with the long-press listener
				// through lastActionTime.
				if (Math.abs(System.currentTimeMillis() - lastActionTime) > 1000) {
					lastActionTime = System.currentTimeMillis();
					listView.activateSelection();
				}
			}
			else
			{
				scrollToTouch(e.getRawY(), false);
			}
		}
		
	}
	
	private class LongPressActionListener implements TouchActionListener
	{

		@Override
		public void onTouchActionPerformed(MotionEvent e, TouchAction ta) {
			if (Math.abs(System.currentTimeMillis() - lastActionTime) > 1000) {
				lastActionTime = System.currentTimeMillis();
				listView.activateSelection();
			}
		}
		
	}
	
	private class TouchDownListener implements TouchActionListener
	{

		@Override
		public void onTouchActionPerformed(MotionEvent e, TouchAction ta) {
			lastSelectTime = System.currentTimeMillis();
			scrollToTouch(e.getRawY(), false);
		}
		
	}
	
	private class RefreshSelectionListener implements TouchActionListener
	{

		@Override
		public void onTouchActionPerformed(MotionEvent e, TouchAction ta) {
			listView.longClickSelected();
		}
		
	}
	
	private class ScrollEndListener implements TouchActionListener
	{

		@Override
		public void onTouchActionPerformed(MotionEvent e, TouchAction ta) {
			listView.clearSelection();
		}
		
	}
	
	private class LineSwitchListener implements TouchActionListener
	{

		@Override
		public void onTouchActionPerformed(MotionEvent e, TouchAction ta) {
			// Announces once per arming; otherwise the touch is treated as a move to the row
			// underneath.
			if (isTouchOnSelected(e.getRawY()) && lineSwitchArmed)
			{
				CommonUtils.giveFeedback(listView.getContext());
				AppUtil.playEffect(AppUtil.EffectType.EFFECT_TYPE_LINE_SWITCH);
				listView.speakSelectedItem();
				lineSwitchArmed = false;
			}
			else
			{
				scrollToTouch(e.getRawY(), false);
			}
		}
		
	}
	
	private class IndexJumpListener implements TouchActionListener
	{

		@Override
		public void onTouchActionPerformed(MotionEvent e, TouchAction ta) {
			lastSelectTime = System.currentTimeMillis();
			int offset = (int) ta.getFlingOffset();
			listView.flingByOffset(offset);
		}
		
	}
	
	private class ItemFocusListener implements TouchActionListener
	{

		@Override
		public void onTouchActionPerformed(MotionEvent e, TouchAction ta) {
			listView.scrollByOffset(ta.getScrollOffset());
		}
		
	}
	
	private class ItemSelectListener implements TouchActionListener
	{

		@Override
		public void onTouchActionPerformed(MotionEvent e, TouchAction ta) {
			listView.scrollByOffset(ta.getScrollOffset());
		}
		
	}
	
	private class ScrollUpListener implements TouchActionListener
	{

		@Override
		public void onTouchActionPerformed(MotionEvent e, TouchAction ta)
		{
			listView.moveUp();
		}
		
	}
	
	private class ScrollDownListener implements TouchActionListener
	{

		@Override
		public void onTouchActionPerformed(MotionEvent e, TouchAction ta) {
			listView.moveDown();
		}
		
	}
	
	/**
	 * 【回到初始状态】
	 */
	private class EnableLineSwitchListener implements TouchActionListener
	{

		@Override
		public void onTouchActionPerformed(MotionEvent e, TouchAction ta) {
			lineSwitchArmed = true;
		}
		
	}
}
