/*
 * Keeps the full-screen navigation overlay window that draws focus boxes or recognition results
 * over other apps, along with the static state around it. The show methods go through addNavView,
 * which removes every listed window, inflates a layout, adds it through the WindowManager and
 * picks up its drawing view. The attach methods instead adopt a NavView hosted elsewhere. hideNav
 * and closeNav remove the windows and drop the views, and hideNav also posts message 1, whose
 * handling refreshes the accessibility service and tells the NavListener. The enable, disable and
 * reshow methods re-add the newest window with changed flags.
 */
package com.elvator.screenshott;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.accessibility.AccessibilityNodeInfoCompat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.elvator.phoneapp.MyAccessibilityService;
import com.elvator.phoneapp.PhoneApp;
import com.elvator.phoneapp.kc.R;
import com.googlecode.eyesfree.utils.d_2;

import java.util.LinkedList;
import java.util.List;

@SuppressLint("NewApi")
public class NavOverlay {
	/**
	 * Windows added by addNavView, in the order they were added. The last entry is the one that
	 * the focus and reshow methods change, and every block that adds or removes entries locks on
	 * this list.
	 */
	private static LinkedList<FrameLayout> overlayViews = new LinkedList<>();
	/**
	 * Non-null while a nav view is in use, whether it came from addNavView or from attachNavView
	 * or attachNavItems.
	 */
	private static NavView navView = null;
	private static TouchNavView touchNavView = null;
	
	// 导航窗口的回调
	public interface NavListener {
		boolean isBusy();

		void onNavHidden(boolean speakPending);
	}
	
	/**
	 * Replaced by every show or attach call that takes a listener, so showNodeBounds, which passes
	 * null, leaves no one to notify.
	 */
	static NavListener listener;
	/**
	 * Read when the hide message is handled, not when it is sent, so a later hideNav call changes
	 * what a still-pending message reports.
	 */
	static boolean speakPending = false;
	static boolean listShown = false;
	
	/**
	 * Message 1 asks the accessibility service to refresh and then reports the hide, while message
	 * 2 only reports it. isNavShowing counts a pending message of either kind as the overlay still
	 * showing.
	 */
	private static Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				MyAccessibilityService service = MyAccessibilityService.instance;
				if (service != null) {
					service.scheduleRefresh();
				}
				if (listener != null) {
					listener.onNavHidden(speakPending);
				}
				break;
			case 2:
				listener.onNavHidden(speakPending);
				break;
			}
		};
	};
	
	
	/**
	 * Prefers the accessibility service, because a TYPE_ACCESSIBILITY_OVERLAY window must be added
	 * through its context. Falls back to the application when the service is not running.
	 */
	private static Context getContext() {
		Context context = MyAccessibilityService.instance;
		if (context == null) {
			context = PhoneApp.instance;
		}
		
		return context;
	}
	
	/**
	 * Takes the newest window off screen at once and adds it back, focusable and touchable, after
	 * delay milliseconds. With a delay of 500, the screen beneath stays uncovered for half a
	 * second.
	 */
	public static void reshowTopOverlayDelayed(long delay) {
		synchronized (overlayViews) {
			if (overlayViews.isEmpty())
				return;
			
			FrameLayout topOverlay = overlayViews.get(overlayViews.size() - 1);
			WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
			WindowManager.LayoutParams params = new WindowManager.LayoutParams();
			params.format = PixelFormat.TRANSLUCENT;
			params.x = 0;
			params.y = 0;
			params.width = WindowManager.LayoutParams.MATCH_PARENT;
			params.height = WindowManager.LayoutParams.MATCH_PARENT;
		
			params.type = getOverlayWindowType();
			params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
			params.flags &= ~WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
			params.flags &= ~WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
			params.token = null;
			params.gravity = Gravity.TOP | Gravity.LEFT;	

			wm.removeView(topOverlay);
			handler.postDelayed(() -> {
				synchronized (overlayViews) {
					// The window is re-added only if it is still listed, so a removeAllOverlays
					// call during the delay keeps it off screen.
					if (overlayViews.contains(topOverlay)) {
						wm.addView(topOverlay, params);
					}
				}
			}, delay);
		}
	}
	
	/**
	 * The target's box becomes the current rect and the source's box becomes the next rect.
	 */
	public static void showNodeBounds(AccessibilityNodeInfoCompat sourceNode,
			AccessibilityNodeInfoCompat targetNode) {
		Rect targetBounds = new Rect();
		targetNode.getBoundsInScreen(targetBounds);
		
		Rect sourceBounds = new Rect();
		sourceNode.getBoundsInScreen(sourceBounds);
		
		d_2.a(new AccessibilityNodeInfoCompat[]{sourceNode, targetNode});
		
		showNavWithBounds(targetBounds, sourceBounds, null);
	}
	
	public static void showNavWithBounds(Rect currentBox, Rect nextBox,
			NavListener listener) {
		showBasicNav();
		if (navView != null) {
			NavOverlay.listener = listener;
			navView.setFocusRects(currentBox, nextBox);
		}
	}

	/**
	 * No window is added here. As a result, hideNav sends a hide message for an adopted view only
	 * when its listener is busy.
	 */
	public static void attachNavView(NavView navView, Rect currentBox, Rect nextBox,
			NavListener listener) {
		NavOverlay.navView = navView;
		NavOverlay.listener = listener;
		NavOverlay.speakPending = false;
		
		navView.setFocusRects(currentBox, nextBox);
	}

	public static void attachNavItems(NavView navView, List<Rect> textBoxes, List<String> labels,
			Rect currentFocus, NavListener listener) {
		NavOverlay.navView = navView;
		NavOverlay.listener = listener;
		NavOverlay.speakPending = false;
		
		navView.setRecognitionResult(textBoxes, labels, currentFocus, false);
	}
	
	/*
	 * 显示带识别结果的导航视图.
	 * 若导航视图已显示，会先移除再重新添加.
	 */
	public static void showNavItems(List<Rect> textBoxes, List<String> labels, 
			Rect currentFocus, final boolean speakScreenshotTaken) {
		showBasicNav();
		
		if (navView != null) {
			// isListShown becomes true only after a call that passed true.
			NavOverlay.listShown = speakScreenshotTaken;
			navView.setRecognitionResult(textBoxes, labels, currentFocus, speakScreenshotTaken);
		}
	}
	
	/*
	 * 隐藏所有导航窗口.
	 * speakPending: 传给 NavListener.onNavHidden()，为 true 时延迟发送关闭消息
	 */
	public static void hideNav(boolean speakPending) {
		// While the listener reports busy, the windows stay up and only the message is sent.
		// Otherwise the windows are removed, and the message is sent only if any were listed.
		if (navView != null) {
			NavOverlay.speakPending = speakPending;
			if (NavOverlay.listener != null && NavOverlay.listener.isBusy()) {
				if(!speakPending){
					handler.sendEmptyMessage(1);
				}else{
					handler.sendEmptyMessageDelayed(1, 1500);
				}
			} else {
				if (overlayViews.size() > 0) {
					removeAllOverlays();
					if(!speakPending){
						handler.sendEmptyMessage(1);
					}else{
						handler.sendEmptyMessageDelayed(1, 1500);
					}
				}
			}
			// Runs whether or not the listener is busy, so later calls see no nav view.
			navView.onCleared();
			navView = null;
		}
		// This path has no busy check. If both views are set and the listener was busy, a second
		// message 1 is queued here.
		if (touchNavView != null) {
			NavOverlay.speakPending = speakPending;
			if (overlayViews.size() > 0) {
				removeAllOverlays();
				if(speakPending){
					handler.sendEmptyMessageDelayed(1, 1500);
				}else{
					handler.sendEmptyMessage(1);
				}
			}
			touchNavView.reset();
			touchNavView = null;
		}
	}
	
	/**
	 * On API 22 and up, with the service running, the window is an accessibility overlay. Any
	 * other case uses the application overlay type, which needs the draw-over-other-apps
	 * permission.
	 */
	public static int getOverlayWindowType() {
		int windowType;
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1
				&& MyAccessibilityService.instance != null) {
			windowType = WindowManager.LayoutParams.TYPE_ACCESSIBILITY_OVERLAY;
		} else {
			windowType = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
		}
		return windowType;
	}
	
	/**
	 * If addView throws, the method returns with the list empty, reading left unchanged and the
	 * view fields untouched.
	 */
	private static void addNavView(boolean isTouchVersionAPI) {
		removeAllOverlays();
		
		Context context = getContext();
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		
		// Both layouts must contain a view with id drawview of the matching class, or the cast
		// below throws.
		int notice;
		if (isTouchVersionAPI) {
			notice = R.layout.touch_nav;
		} else {
			notice = R.layout.nav;
		}
		FrameLayout topOverlay = (FrameLayout) View.inflate(context, notice, null);
		try {
			synchronized (overlayViews) {
				WindowManager.LayoutParams params = new WindowManager.LayoutParams();
				params.format = PixelFormat.TRANSLUCENT;
				params.x = 0;
				params.y = 0;
				params.width = WindowManager.LayoutParams.MATCH_PARENT;
				params.height = WindowManager.LayoutParams.MATCH_PARENT;
				params.type = getOverlayWindowType();
				params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
				params.token = null;
				params.gravity = Gravity.TOP | Gravity.LEFT;
				wm.addView(topOverlay, params);
				// The window is listed only after addView succeeds, so removeAllOverlays never
				// tries to remove a window that failed to attach here.
				overlayViews.add(topOverlay);
			}
		} catch (Exception e) {
			return;
		}
		
		MyAccessibilityService service = MyAccessibilityService.instance;
		if (service != null) {
			service.setReadingEnabled(false);
		}
		if (isTouchVersionAPI) {
			touchNavView = (TouchNavView) topOverlay.findViewById(R.id.drawview);
			touchNavView.setFocusableInTouchMode(true);
		} else {
			navView = (NavView) topOverlay.findViewById(R.id.drawview);
			navView.setFocusableInTouchMode(true);
		}
		speakPending = false;
		listShown = false;
	}

	/**
	 * Posts no hide message, so onNavHidden is not called. With a busy listener it drops the view
	 * and listener but leaves the windows up and skips the touch view. Otherwise each view is
	 * cleared only when windows are listed.
	 */
	public static void closeNav() {
		// 关闭交互式导航窗口
		if (navView != null) {
			if (listener != null && listener.isBusy()) {
				navView.onCleared();
				navView = null;
				listener = null;
				return;
			} else {
				if (overlayViews.size() > 0) {
					removeAllOverlays();
					navView.onCleared();
					navView = null;
				}
			}
		}
		if (touchNavView != null) {
			if (overlayViews.size() > 0) {
				removeAllOverlays();
				touchNavView.reset();
				touchNavView = null;
			}
		}
	}
	
	private static void showBasicNav() {
		addNavView(false);
	}

	
	public static boolean isListShown() {
		return listShown;
	}
	
	/**
	 * Returns true for 1500 ms after a delayed hideNav, while its message is still queued.
	 */
	public static boolean isNavShowing() {
		return navView != null || touchNavView != null 
				|| handler.hasMessages(1) || handler.hasMessages(2);
	}
	
	/**
	 * Re-adds the newest window as not focusable and not touchable, so input goes to the windows
	 * beneath while it keeps drawing.
	 */
	public static void disableTopOverlayFocus() {
		synchronized (overlayViews) {
			if (overlayViews.isEmpty())
				return;
			
			FrameLayout topOverlay = overlayViews.get(overlayViews.size() - 1);
			WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
			WindowManager.LayoutParams params = new WindowManager.LayoutParams();
			params.format = PixelFormat.TRANSLUCENT;
			params.x = 0;
			params.y = 0;
			params.width = WindowManager.LayoutParams.MATCH_PARENT;
			params.height = WindowManager.LayoutParams.MATCH_PARENT;
		
			params.type = getOverlayWindowType();
			params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
			params.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
			params.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
			params.token = null;
			params.gravity = Gravity.TOP | Gravity.LEFT;	

			wm.removeView(topOverlay);
			wm.addView(topOverlay, params);
		}
	}

	/**
	 * A removeView failure is ignored so the rest are still removed. One example is a window that
	 * reshowTopOverlayDelayed has taken off screen but not yet re-added.
	 */
	private static void removeAllOverlays() {
		synchronized(overlayViews){
			WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
			while (wm != null) {
				FrameLayout overlay = overlayViews.poll();
				if (overlay == null)
					break;
				try{
					wm.removeView(overlay);
				} catch (Exception e) {
				}
			}
			listShown = false;
		}
	}

	public static void enableTopOverlayFocus() {
		synchronized(overlayViews){
			if(overlayViews.isEmpty())
				return;
			
			FrameLayout topOverlay = overlayViews.get(overlayViews.size()-1);
			WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
			WindowManager.LayoutParams params = new WindowManager.LayoutParams();
			params.format = PixelFormat.TRANSLUCENT;
			params.x = 0;
			params.y = 0;
			params.width = WindowManager.LayoutParams.MATCH_PARENT;
			params.height = WindowManager.LayoutParams.MATCH_PARENT;
			params.type = getOverlayWindowType();
			params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
			params.flags &= ~WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
			params.flags &= ~WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
			params.token = null;
			params.gravity = Gravity.TOP | Gravity.LEFT;
			wm.removeView(topOverlay);
			wm.addView(topOverlay, params);
		}
	}
}
