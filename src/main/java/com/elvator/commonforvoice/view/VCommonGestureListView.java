/*
 * List view that owns a gesture host bound to itself, with a default set of list gestures
 * registered at construction; callers then map further gesture ids to touch-action listeners
 * through registerGesture. Every constructor runs initGestures, so the host exists before any
 * registration, and long-click changes are passed on to the host's long-press setting.
 */
package com.elvator.commonforvoice.view;

import android.content.Context;
import android.util.AttributeSet;

import com.elvator.common.gesture.GestureHost;

/**
 * 带手势识别的ListView
 * 
 * <pre>
 * 		使用方法：
 * 			1、在布局文件中使用VCommonGestureListView。
 * 			2、调用{@link #registerGesture(int, GestureHost.TouchActionListener)}方法，注册手势到行为的对应
 * 
 * </pre>
 *
 */
public class VCommonGestureListView extends VCommonListView {

	
    private GestureHost gestureDetector = null;
    private CommonListGestureDefiner gestureHelper = null;
    
	public VCommonGestureListView(Context context) {
		super(context);
    	initGestures(context);
	}
	
	public VCommonGestureListView(Context context, AttributeSet attrs) {
		super(context, attrs);
    	initGestures(context);
	}
	
	public VCommonGestureListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
    	initGestures(context);
	}

	//=====================内部实现
	private void initGestures(Context context) {
	    gestureDetector = new GestureHost(context, this);
	    gestureHelper = new CommonListGestureDefiner(this);
	    gestureHelper.registerTo(gestureDetector);
	}
    
    /**
	 * 注册手势和行为的对应关系
	 */
	public void registerGesture(int gesture, GestureHost.TouchActionListener listener) {
		gestureDetector.registerOnTouchActionListener(gesture, listener);
	}

	// 保证长按时手势识别会响应
	@Override
	public void setLongClickable(boolean longClickable) {
		super.setLongClickable(longClickable);
		// The host is null until initGestures runs after the superclass constructor, so a call
		// before then only updates the view.
		if(null != gestureDetector) {
			gestureDetector.setIsLongPressEnabled(longClickable);
		}
	}
}
