package com.elvator.phoneapp;

import accessibility.node.compat.tree.helper.InputFocusFinder;
import android.accessibilityservice.AccessibilityService;
import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.view.accessibility.AccessibilityNodeInfoCompat;
import android.text.TextUtils;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import com.elvator.accessibility.CmdAction;
import com.elvator.accessibility.CmdNode;
import com.elvator.common.CommonUtils;
import com.elvator.common2.KeyFunctionTable;
import com.elvator.phoneapp.kc.R;
import com.elvator.phoneapp.shortcut.ShortcutHandler;
import com.elvator.shortcut.bean.STFuntions;
import com.google.android.marvin.talkback.FullScreenReadController;
import com.google.android.marvin.talkback.ProcessorEventQueue;
import com.google.android.marvin.talkback.ProcessorFocusAndSingleTap;
import com.google.android.marvin.talkback.ProcessorLongHover;
import com.google.android.marvin.talkback.controller.DimScreenAndTouchSwitchControllerApp;
import com.googlecode.eyesfree.utils.b_2;
import com.googlecode.eyesfree.utils.d_2;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Accessibility service that hands events to registered listeners and matches CmdNode descriptions
 * against the node tree to run commands. It is also declared as an uncaught-exception handler.
 */
@SuppressLint("NewApi")
public class MyAccessibilityService extends AccessibilityService implements Thread.UncaughtExceptionHandler {
	
	public static MyAccessibilityService instance;
	
    public TouchExplorationManager appController;
    private FullScreenReadController fullScreenReadController;
    private DimScreenAndTouchSwitchControllerApp dimScreenController;

    public ProcessorEventQueue eventQueue;
    
    public ProcessorFocusAndSingleTap focusAndSingleTapProcessor;

    public ProcessorLongHover longHoverProcessor;
    
    /**
     * Listeners are called in registration order. A fail-fast iterator walks this list, so adding
     * a listener from inside a callback during dispatch throws ConcurrentModificationException.
     */
    private final LinkedList<AccessibilityEventListener> eventListeners = new LinkedList<AccessibilityEventListener>();

    /**
     * Used for the delayed steps below. It is bound to the looper of the thread that constructs
     * the service.
     */
    @SuppressLint("HandlerLeak")
    public final Handler handler = new Handler();
    
    public interface AccessibilityEventListener {
        public void onAccessibilityEvent(AccessibilityEvent event);
    }
    
    /**
     * Speaks an install warning and stops if no service resolves for the intent. If startService
     * returns a component, nothing more is done. Otherwise it launches the first resolved package
     * and then runs a timed sequence: a button click at 1000 ms, a back action at 2000 ms, and a
     * retry of startService at 2500 ms. All delays count from now, so the retry only comes after
     * the dialog has been answered and dismissed. The retry's result is not checked.
     */
    public void startServiceOrPrompt(Intent intent, final String sPackageName) {
        final PackageManager packageManager = getPackageManager();
        final List<ResolveInfo> list = packageManager.queryIntentServices(intent, PackageManager.GET_SERVICES);
        if (list == null || list.isEmpty()) {
            SpeakServiceForApp.speakNow(getString(R.string.install_warnning, sPackageName));
            return;
        }
        ComponentName cn = null;
        // Exceptions from startService are swallowed, so a thrown start takes the same fallback
        // path as a null result.
        try {
            cn = startService(intent);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (cn != null) {
            return;
        }
        LaunchHelper.launchPackage(this, list.get(0).serviceInfo.packageName, sPackageName);
        handler.postDelayed(new Runnable() {
            public void run() {
                AccessibilityNodeHelper.performActionOnRoot("{\"childCount\":0,\"className\":\"android.widget.Button\",\"index\":-1,\"msTimeout\":0,\"needTryScroll\":false,\"text\":\"允许\"}", true, new int[0]);
            }
        }, 1000);
        handler.postDelayed(new Runnable() {
            public void run() {
                // Global action 1 is GLOBAL_ACTION_BACK.
                MyAccessibilityService.this.performGlobalAction(1);
            }
        }, 2000);
        handler.postDelayed(new Runnable() {
            public void run() {
                try {
                    MyAccessibilityService.this.startService(intent);
                } catch (Exception ex2) {
                    ex2.printStackTrace();
                }
            }
        }, 2500);
    }
    
    
    /**
     * Every listener receives every event, except the event queue and the focus processor as noted
     * below.
     */
    public void dispatchEvent(AccessibilityEvent event) {
        for (final AccessibilityEventListener listener : this.eventListeners) {
            // events of the masked types are not handed to the event queue and the focus processor
            if(!b_2.a(event, 36995) || (listener != this.eventQueue && listener != this.focusAndSingleTapProcessor)) {
                listener.onAccessibilityEvent(event);
            }
        }
    }

    /**
     * Depth-first search that adds every matching node, including nodes nested inside another
     * match, because children are visited even after a hit. Class name must match exactly, while
     * text and description match by substring. A child count of 0 skips that check,
     * Integer.MAX_VALUE means "any non-zero count", and any other positive value must match
     * exactly.
     */
    public void collectMatchingNodes(final CmdNode node, final AccessibilityNodeInfoCompat info, final List<AccessibilityNodeInfoCompat> group) {
        if(info == null) {
            return;
        }
        boolean match = true;
        if(node.getClassName() != null) {
            if(info.getClassName() != null) {
                match &= node.getClassName().equals(info.getClassName().toString());
            }else {
                match = false;
            }
        }
        if(match && node.getText() != null) {
            if(info.getText() != null) {
                match &= info.getText().toString().contains(node.getText());
            }else {
                match = false;
            }
        }
        if(match && node.getDesc() != null) {
            if(info.getContentDescription() != null) {
                match &= info.getContentDescription().toString().contains(node.getDesc());
            }else {
                match = false;
            }
        }
        if(match && node.getChildCount() > 0) {
            match &= info.getChildCount() > 0;
            if(node.getChildCount() != Integer.MAX_VALUE) {
                match &= node.getChildCount() == info.getChildCount();
            }
        }
        // With no parent the index check is skipped, so a root can match whatever index is asked
        // for.
        if(match && node.getIndex() >= 0 && info.getParent() != null) {
            match &= info.getParent().getChildCount() > node.getIndex();
            if(match) {
                AccessibilityNodeInfoCompat tmp_node = info.getParent().getChild(node.getIndex());
                match &= info.equals(tmp_node);
            }
        }
        if(match && node != null) {
            group.add(info);
        }
        int childCount = info.getChildCount();
        for(int i = 0; i < childCount; i++) {
            collectMatchingNodes(node, info.getChild(i), group);
        }
    }

    /**
     * Repeats the search on a fresh root after each forward scroll until the key node matches. It
     * stops early when scrolling is off, when no scroll container is found, or when a scroll is
     * refused. The container is looked up once and reused. Each scroll blocks the calling thread
     * for 2 s, and if the root is missing the map is left empty.
     */
    public void findNodeWithScroll(final CmdNode node, Map<AccessibilityNodeInfoCompat, CmdNode> nodes, final boolean needTryScroll) {
        if (node == null) {
            return;
        }
        CmdNode searchNode = node.keyNode();
        AccessibilityNodeInfoCompat scrollNode = null;
        while (true) {
            final AccessibilityNodeInfoCompat root = InputFocusFinder.getRootNode(this);
            if (root == null) {
                break;
            }
            
            // Cleared on every pass, so the map only holds results from the latest tree.
            nodes.clear();
            if (matchNode(searchNode, root, nodes) || !needTryScroll) {
                return;
            }
            if (scrollNode == null) {
                final CmdNode scrollCmdNode = node.scrollNode();
                if (scrollCmdNode != null) {
                    scrollNode = this.findMatchingNode(scrollCmdNode, root);
                }
            }
            if(scrollNode == null) {
                return;
            }
            // 4096 is ACTION_SCROLL_FORWARD. A refused scroll is what bounds this loop.
            if (!scrollNode.performAction(4096)) {
                return;
            }
            try {
                Thread.sleep(2000);
            }catch(Exception ex) {
                
            }
        }
    }
    
    /**
     * Returns false when nothing matched. Otherwise it returns true only if every matched node
     * passed applyIfThen and all its actions succeeded. Actions still run on the remaining nodes
     * after a failure. HashMap order means matched nodes run in no fixed order.
     */
    public boolean runCommand(final CmdNode node) {
        boolean needFullScreenInfo = false;
        // This launcher button is only in the tree when not-important views are included, so
        // inclusion is switched on here and off after the actions.
        if (TextUtils.equals("com.zte.mifavor.launcher:id/mfv_menu_btn", node.getViewId())) {
        	appController.setIncludeNotImportantViews(true);
            needFullScreenInfo = true;
        }
        final Map<AccessibilityNodeInfoCompat, CmdNode> nodes = new HashMap<AccessibilityNodeInfoCompat, CmdNode>();
        processNodes(node, nodes);
        if(nodes.isEmpty()) {
        	return false;
        }
        boolean returnCode = true;
        for(Map.Entry<AccessibilityNodeInfoCompat, CmdNode> entry : nodes.entrySet()) {
            final AccessibilityNodeInfoCompat info = entry.getKey();
            final CmdNode tmp_node = entry.getValue();
            ArrayList<CmdAction> actions = new ArrayList<CmdAction>();
            final int returnCode2 = applyIfThen(info, tmp_node, actions);
            if(returnCode2 != 0) {
                returnCode &= runActions(info, actions);
                continue;
            }
            returnCode = false;
        }
        
        if (needFullScreenInfo) {
        	appController.setIncludeNotImportantViews(false);
        }
        return returnCode;
    }

    public void addEventListener(final AccessibilityEventListener listener) {
        this.eventListeners.add(listener);
    }
        
    /**
     * Depth-first search that stops at the first match in pre-order. It stores only that node and
     * does not search its subtree. In equals mode text and description must match exactly,
     * otherwise by substring. text1 and desc1 are alternatives, tried only when the first value
     * fails and the alternative is non-empty.
     */
    public boolean matchNode(final CmdNode target, final AccessibilityNodeInfoCompat node, Map<AccessibilityNodeInfoCompat, CmdNode> nodes) {
        if(node == null) {
            return false;
        }
        boolean match = true;
        if(target.getClassName() != null) {
            // TextUtils.equals compares characters, so a non-String class name still compares by
            // content. A null node class fails here because the target class is non-null.
            match = TextUtils.equals(node.getClassName(), target.getClassName());
        }
        if(match && target.getText() != null) {
	    	if(target.isMatcheWithEquals()) {
	    		match = TextUtils.equals(node.getText(), target.getText());
	    	} else {
	    		match =  node.getText() != null && node.getText().toString().contains(target.getText());
	    	}
	    	if(!match && !TextUtils.isEmpty(target.getText1())) {
		    	if(target.isMatcheWithEquals()) {
		    		match = TextUtils.equals(node.getText(), target.getText1());
		    	} else {
		    		match =  node.getText() != null && node.getText().toString().contains(target.getText1());
		    	}
	    	}
        }
        if(match && target.getDesc() != null) {
	    	if(target.isMatcheWithEquals()) {
	    		match = TextUtils.equals(node.getContentDescription(), target.getDesc());
	    	} else {
	    		match =  node.getContentDescription() != null && node.getContentDescription().toString().contains(target.getDesc());
	    	}
	    	if(!match && !TextUtils.isEmpty(target.getDesc1())) {
		    	if(target.isMatcheWithEquals()) {
		    		match = TextUtils.equals(node.getContentDescription(), target.getDesc1());
		    	} else {
		    		match =  node.getContentDescription() != null && node.getContentDescription().toString().contains(target.getDesc1());
		    	}
	    	}
        }
        if(match && target.getChildCount() > 0) {
            match &= node.getChildCount() > 0;
            if(target.getChildCount() != Integer.MAX_VALUE) {
                match &= target.getChildCount() == node.getChildCount();
            }
        }
        // Unlike collectMatchingNodes, a node without a parent keeps its match here.
        if(match && target.getIndex() >= 0) {
            final AccessibilityNodeInfoCompat parent = node.getParent();
            AccessibilityNodeInfoCompat child = null;
            if(parent != null) {
                match &= parent.getChildCount() > target.getIndex();
                if(match) {
                    child = parent.getChild(target.getIndex());
                    match = node.equals(child);
                }    
            }
            d_2.a(new AccessibilityNodeInfoCompat[] { parent, child });
        }
        if(match && !TextUtils.isEmpty(target.getViewId())) {
            match = TextUtils.equals(node.getViewIdResourceName(), target.getViewId());
            // For this launcher button id, only an instance visible to the user counts.
            if(match && TextUtils.equals("com.zte.mifavor.launcher:id/mfv_menu_btn", target.getViewId())) {
                match = node.isVisibleToUser();
            }
        }
        
        if(match) {
            if(target != null) {
                nodes.put(node, target);
            }
            return true;
        }
        
        final int childCount = node.getChildCount();
        for(int i = 0; i < childCount; i++) {
            final AccessibilityNodeInfoCompat child = node.getChild(i);
            if(matchNode(target, child, nodes)) {
                return true;
            }
            d_2.a(new AccessibilityNodeInfoCompat[] { child });
        }
        
        return false;
    }
    
    /**
     * If this type's code is in the key function table, the option service is bound and nothing
     * else happens: 31 for data network, 46 for other types. Flight mode skips the table. Any
     * other type without a table entry does nothing.
     */
    public void switchFunction(final STFuntions type) {
        final KeyFunctionTable table = new KeyFunctionTable(this);
        if (table.keyCodes != null && type != STFuntions.SWITCH_ONOFF_FLIGHT_MODE) {
            int keyCode = 46;
            if (type == STFuntions.SWITCH_ONOFF_DATA_NETWORK) {
                keyCode = 31;
            }
            for (int i = 0; i < table.keyCodes.length; ++i) {
                if (keyCode == table.keyCodes[i]) {
                    bindOptionService(keyCode);
                    return;
                }
            }
        }
        if (type == STFuntions.SWITCH_ONOFF_FLIGHT_MODE) {
            if(CommonUtils.isSystemOperationSupported()) {
                // The value read before the broadcast is compared 1 s later. For example, 0 before
                // and 1 after announces that flight mode is now on. An unchanged value announces
                // that the function is unavailable.
                final int value = Settings.Global.getInt(this.getContentResolver(), "airplane_mode_on", 0);
                final Intent broadcast = new Intent("com.android.broadcast.SYSTEM_OPERATION");
                broadcast.putExtra("so", "toggleAIRPLANE_MODE_ON");
                this.sendBroadcast(broadcast);
                this.handler.postDelayed((Runnable)new Runnable() {
                    public void run() {
                        if (value != Settings.Global.getInt(MyAccessibilityService.this.getContentResolver(), "airplane_mode_on", 0)) {
                            SpeakServiceForApp.speakNowToEnd(String.valueOf(MyAccessibilityService.this.getString(R.string.flight_mode_already)) + MyAccessibilityService.this.getString((value == 0) ? com.elvator.support.R.string.switch_on : com.elvator.support.R.string.close));
                        }
                        else {
                            SpeakServiceForApp.speakNow(MyAccessibilityService.this.getString(R.string.this_function_is_no));
                        }
                    }
                }, 1000L);
            }
            return;
        }
    }
    
    /**
     * Null or empty text plays the error effect and speaks a message instead of opening the
     * editor.
     */
    public void handleTextInput(final String text) {
        if (text == null || text.length() == 0) {
            AppUtils.playEffect(this, AppUtils.EffectType.EFFECT_TYPE_ERROR);
            SpeakServiceForApp.speakNow(getString(R.string.text_message_not_fo));
            return;
        }
        ShortcutHandler.getInstance().openTextEditor(this, text, getString(R.string.screen_editor_inter));
    }
    
    /**
     * Ignored unless screen dimming is enabled.
     */
    public void setScreenBright(final boolean bTurnOn) {
        if(dimScreenController != null && dimScreenController.isDimmingEnabled()) {
            dimScreenController.makeScreenBright(bTurnOn);
        }
    }
    
    /**
     * sClassName may end with a window filter: the class name directly followed by win:{json}. For
     * example, win:{"type":1,"check":true} gives no class name, a filter on window type 1, and the
     * window walk. Keys are type, bottom (compared with the window's bottom edge), active,
     * focused, debug and check.
     */
    public boolean findWindowNode(String strActionType, int actionId, String sViewId, int nIndex, String sClassName, String sText, int nNeedFocused, int needScrollIfFailed) {
        int winIndex = -1;
        boolean winCheck = false;
        boolean winDebug = false;
        boolean winActive = false;
        boolean winFocused = false;
        int winVertical = -1;
        boolean winHasType = false;
        boolean winHasActive = false;
        boolean winHasFocused = false;
        boolean winHasVertical = false;
        boolean winFilterEnabled = false;

        int winMarker = sClassName != null ? sClassName.indexOf("win:{\"") : -1;
        String winClassName = sClassName;
        if(winMarker >= 0) {
        	try{
                // the JSON filter starts right after the "win:" prefix
                JSONObject winJson = new JSONObject(sClassName.substring(winMarker + 4));
                if(winJson.has("type")) {
                    winIndex = winJson.getInt("type");
                    winHasType = true;
                }
                if(winJson.has("bottom")) {
                    winVertical = winJson.getInt("bottom");
                    winHasVertical = true;
                }
                if(winJson.has("active")) {
                    winActive = winJson.getBoolean("active");
                    winHasActive = true;
                }
                if(winJson.has("focused")) {
                    winFocused = winJson.getBoolean("focused");
                    winHasFocused = true;
                }
                if(winJson.has("debug")) {
                	winDebug = winJson.getBoolean("debug");
                }
                if(winJson.has("check")) {
                	winCheck = winJson.getBoolean("check");
                }
                winFilterEnabled = true;
        	}catch(Exception ex) {ex.printStackTrace();}
            winClassName = sClassName.substring(0, winMarker);
            if(winClassName.length() == 0) {
                winClassName = null;
            }
        }
        
        // getWindows and AccessibilityWindowInfo exist from API 21, so they are reached by
        // reflection. Windows are tried in list order and the first success wins. Every filter key
        // given must hold. Any reflection error ends the search with false.
        if(Build.VERSION.SDK_INT >= 21 && winCheck) {
        	List<?> windows = null;
        	try {
        	Method getWinMethod = Class.forName("android.accessibilityservice.AccessibilityService").getMethod("getWindows");
        	windows = (List<?>)getWinMethod.invoke(this);
        	}catch(Exception ex) {
        		
        	}
        	// No list of windows means false, with no fallback to the active window.
        	if(windows == null) {
        		return false;
        	}
        	try{
            	Class<?> cls = Class.forName("android.view.accessibility.AccessibilityWindowInfo");
            	Method getRootMethod = cls.getMethod("getRoot");
            	Method getTypeMethod = cls.getMethod("getType");
            	Method getActiveMethod = cls.getMethod("isActive");
            	Method getFocusedMethod = cls.getMethod("isFocused");
            	Method getBoundsInScreenMethod = cls.getMethod("getBoundsInScreen", Rect.class);
            	
                for(Object aw : windows) {
                    int type = (Integer) getTypeMethod.invoke(aw);
                    boolean bIsActive = (Boolean)getActiveMethod.invoke(aw);
                    boolean bIsFocused = (Boolean)getFocusedMethod.invoke(aw);
                    Rect rect = new Rect();
                    getBoundsInScreenMethod.invoke(aw, rect);
                    
                	boolean ok = true;
                	if(winFilterEnabled) {
	            		if(winHasType && type != winIndex) {
	            			ok = false;
	            		}
	            		if(winHasVertical) {
	                		if(!ok || rect.bottom != winVertical) {
	                			ok = false;
	                		}
	                	}
	                	if(winHasActive) {
	                		if(!ok || winActive != bIsActive) {
	                			ok = false;
	                		}
	                	}
	                	if(winHasFocused) {
	                		if(!ok || winFocused != bIsFocused) {
	                			ok = false;
	                		}
	                	}
                	}
                	if(ok) {
                		// This path always passes true as the last argument, whatever debug was
                		// set to.
                		if(findAndPerform((AccessibilityNodeInfo) getRootMethod.invoke(aw), strActionType, actionId, sViewId, nIndex, winClassName, sText, nNeedFocused, needScrollIfFailed, true)) {
                			return true;
                		}
                	}            	
                }
        	}catch(Exception ex1) {
        		
        	}
            return false;
        } else {
            return this.findAndPerform(this.getRootInActiveWindow(), strActionType, actionId, sViewId, nIndex, winClassName, sText, nNeedFocused, needScrollIfFailed, winDebug);
        }
    }
    
    /**
     * With empty text the target is the accessibility-focused node (findFocus(2)). Otherwise it is
     * the nIndex-th text match, counted from 1, with values below 1 treated as 1. For example,
     * nIndex 3 needs at least three matches or nothing is acted on. Speaker and hang-up fall back
     * to the hands-free and reject labels when nothing is found. Returns false when there is no
     * root.
     */
    public boolean performActionOnFoundNode(int actionId, String sText, int nIndex) {
    	AccessibilityNodeInfoCompat root = InputFocusFinder.getRootNode(instance);
    	AccessibilityNodeInfoCompat writebleNode = null;
    	boolean result = false;
        if(root != null) {
            if(TextUtils.isEmpty(sText)) {
            	writebleNode = root.findFocus(2);
            	if(writebleNode == null) {
            		SpeakServiceForApp.speakNow(getString(R.string.no_focus));
            	}
            }else {
                int index = Math.max(nIndex, 1);
                List<AccessibilityNodeInfoCompat> group = new ArrayList<AccessibilityNodeInfoCompat>();
                collectNodesByText(root, sText, index, group);
                if(group.isEmpty() && (TextUtils.equals(getString(R.string.speaker), sText) || TextUtils.equals(getString(R.string.hang_up), sText))) {
                    collectNodesByText(root, TextUtils.equals(getString(R.string.speaker), sText) ? getString(R.string.hands_free) :
                                           getString(R.string.reject), index, group);
                }
                if (group.size() >= index) {
                	writebleNode = group.get(index-1);
                }
                for(AccessibilityNodeInfoCompat c : group) {
                    if(writebleNode != c) {
                        d_2.a(new AccessibilityNodeInfoCompat[] { c });
                    }
                }
                    
            }
            if (writebleNode != null) {
            	// From API 24, click and long click go through the gesture helper and report true
            	// without confirmation.
            	if(Build.VERSION.SDK_INT >= 24 && (actionId == AccessibilityNodeInfoCompat.ACTION_CLICK || actionId == AccessibilityNodeInfoCompat.ACTION_LONG_CLICK)) {
            		if(actionId == AccessibilityNodeInfoCompat.ACTION_CLICK) {
            			GestureClickHelper.getInstance().click(writebleNode);
            		} else {
            			GestureClickHelper.getInstance().longClick(writebleNode);
            		}
            		result = true;
            	} else {
                	result = writebleNode.performAction(actionId);
                	// A refused action is retried once on the parent.
                	if (!result) {
	            		AccessibilityNodeInfoCompat parent = writebleNode.getParent();
	            		if(parent != null) {
		            		result = parent.performAction(actionId);
	            		}
	            	}
            	}
            }
        }
    	d_2.a(new AccessibilityNodeInfoCompat[] { root, writebleNode });
    	return result;
    }
    
    /**
     * Returns false without acting on empty text or a null node. Focus is requested before setting
     * text. If ACTION_SET_TEXT is refused, the text is replaced through the input service. Returns
     * true whenever an attempt was made.
     */
    public boolean setNodeText(AccessibilityNodeInfoCompat node, String text) {
	    if(TextUtils.isEmpty(text) || node == null) {
	        return false;
	    }
	    Bundle arguments = new Bundle();
	    arguments.putCharSequence(AccessibilityNodeInfo.ACTION_ARGUMENT_SET_TEXT_CHARSEQUENCE, text);
	    node.performAction(AccessibilityNodeInfo.ACTION_FOCUS);
	    if(!node.performAction(AccessibilityNodeInfo.ACTION_SET_TEXT, arguments)) {
	        InputServiceHelper.replaceAllText(this, text);
	    }
	    try {
	    	// Blocks the calling thread for 200 ms before the input window check.
	    	Thread.sleep(200);
	    } catch (InterruptedException e1) {
	    	e1.printStackTrace();
	    }
	    // An open input method window is closed with Back. Otherwise the input service is hidden.
	    if (NotificationKeyHandler.getInstance().hasInputMethodWindow(this)) {
	    	instance.performGlobalAction(GLOBAL_ACTION_BACK);
	    } else {
	    	InputServiceHelper.setVisibility(this, false);
	    }
	    return true;
    }
}
