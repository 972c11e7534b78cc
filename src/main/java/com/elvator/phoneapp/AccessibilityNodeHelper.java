/*
 * Finds, clicks and focuses nodes in the active window's accessibility tree, and keys cached
 * translations by where a node sits on screen. Searches take match criteria as CmdNode objects, or
 * JSON parsed into them, walk the tree depth-first from a given node or the active window root,
 * and return obtained copies. lookupEventResult stores the current package, screen, class and view
 * path in static fields, and buildResultInfo reads them afterwards, so it must be called first.
 * compatMode, kept in Config under configKey, chooses whether that path is built from view IDs or
 * child indexes, and how the cache key is formed.
 */
package com.elvator.phoneapp;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.view.accessibility.AccessibilityNodeInfoCompat;
import android.text.TextUtils;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityWindowInfo;

import com.alibaba.fastjson.JSON;
import com.elvator.accessibility.CmdNode;
import com.elvator.phoneapp.kc.R;
import com.elvator.support.Fusion;
import com.google.android.marvin.talkback.EventState;
import com.google.android.marvin.talkback.ProcessorEventQueue;
import com.googlecode.eyesfree.utils.d_2;
import c.g.a.a.b.a_2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

public class AccessibilityNodeHelper {
	/**
	 * 0 means the mode is not yet known; updateCompatMode then decides it from the first node it
	 * sees. 1 selects child-index paths and the full comma-joined cache key. 2 selects view-ID
	 * paths with the path alone as the key.
	 */
	public static int compatMode;
	
	/**
	 * Build.DISPLAY is part of the key, so a different system build reads its own stored mode and
	 * detects the mode again.
	 */
	public static final String configKey = "UVIRNK_" + Build.DISPLAY;

	/**
	 * Pre-order depth-first search. The node itself is tested before its children, and children
	 * are tested in index order. Criteria are checked in this order: class name, text,
	 * description, view ID, visibility. An empty criterion is skipped, so a CmdNode with every
	 * field empty matches the starting node. Any Throwable is printed and the search returns null.
	 */
	public static AccessibilityNodeInfoCompat findNodeByCmd(AccessibilityNodeInfoCompat node,
			CmdNode cmdNode, boolean matchWithEquals) {
		if (node != null) {
			try {
				boolean eq = true;
				String className = cmdNode.getClassName();
				if (!TextUtils.isEmpty(className)) {
					// The class name is always compared exactly, even when matchWithEquals is
					// false.
					eq = className.equals(node.getClassName());
				}
				String text = cmdNode.getText();
				if (eq && !TextUtils.isEmpty(text)) {
					CharSequence nodeText = node.getText();
					// matchWithEquals picks exact or substring matching for text and description.
					// For example, the text "OK" matches a node text of "OK button" only when it
					// is false.
					if (matchWithEquals) {
						eq = (nodeText != null && nodeText.toString().equals(text));
					} else {
						eq = (nodeText != null && nodeText.toString().contains(text));
					}
				}
				
				String desc = cmdNode.getDesc();
				if (eq && !TextUtils.isEmpty(desc)) {
					CharSequence nodeDesc = node.getContentDescription();
					if (matchWithEquals) {
						eq = (nodeDesc != null && nodeDesc.toString().equals(desc));
					} else {
						eq = (nodeDesc != null && nodeDesc.toString().contains(desc));
					}
				}
				
				String viewId = cmdNode.getViewId();
				if (eq && !TextUtils.isEmpty(viewId)) {
					eq = TextUtils.equals(viewId, node.getViewIdResourceName());
				}
				
				// The visibility check only narrows a match: it runs only when the CmdNode asks
				// for visible nodes.
				if (cmdNode.isVisibleToUser() && eq) {
					eq = node.isVisibleToUser();
				}

				/** 找到了返回该节点 **/
				if (eq) {
					// A new copy is returned, so the caller owns the result separately from the
					// tree node that was tested.
					return AccessibilityNodeInfoCompat.obtain(node);
				}
				for (int i = 0; i < node.getChildCount(); i++) {
					AccessibilityNodeInfoCompat child = node.getChild(i);
					if (child == null) {
						continue;
					}
					// The first match in a subtree ends the loop, so earlier siblings win over
					// later ones.
					AccessibilityNodeInfoCompat n = findNodeByCmd(child, cmdNode, matchWithEquals);
					d_2.a(child);
					if (n != null) {
						return n;
					}
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	
	public static AccessibilityNodeInfoCompat findNodeByJson(AccessibilityNodeInfoCompat node, String json,
			boolean matchWithEquals) {
		// The JSON is parsed before the null check, so malformed JSON fails here even when a node
		// is given.
		CmdNode cmdNode = JSON.parseObject(json, CmdNode.class);
		if (node == null) {
			// A null start node means the search begins at the active window root.
			node = AccessibilityNodeHelper.getActiveWindowRoot();
		}
		AccessibilityNodeInfoCompat n = findNodeByCmd(node, cmdNode, matchWithEquals);
		d_2.a(node);
		return n;
	}

	/**
	 * At each node every CmdNode is tried in array order before the search descends. A shallow
	 * node matching a later command therefore wins over a deeper node matching the first command.
	 * Unlike findNodeByCmd, each CmdNode carries its own exact-or-contains flag.
	 */
	public static AccessibilityNodeInfoCompat findNodeByCmds(AccessibilityNodeInfoCompat node,
			CmdNode... cmdNodes) {
		if (node != null) {
			try {
				for (int i=0; i<cmdNodes.length; i++) {
					CmdNode cmdNode = cmdNodes[i];
					// isMatcheWithEquals false means substring matching for text and description.
					boolean contains = !cmdNode.isMatcheWithEquals();
					
					boolean eq = true;
					String className = cmdNode.getClassName();
					if (!TextUtils.isEmpty(className)) {
						eq = className.equals(node.getClassName());
					}
					
					String text = cmdNode.getText();
					if (eq && !TextUtils.isEmpty(text)) {
						CharSequence nodeText = node.getText();
						if (contains) {
							eq = (nodeText != null && nodeText.toString().contains(text));
						} else {
							eq = (nodeText != null && nodeText.toString().equals(text));
						}
					}
					
					String desc = cmdNode.getDesc();
					if (eq && !TextUtils.isEmpty(desc)) {
						CharSequence nodeDesc = node.getContentDescription();
						if (contains) {
							eq = (nodeDesc != null && nodeDesc.toString().contains(desc));
						} else {
							eq = (nodeDesc != null && nodeDesc.toString().equals(desc));
						}
					}
					
					String viewId = cmdNode.getViewId();
					if (eq && !TextUtils.isEmpty(viewId)) {
						eq = TextUtils.equals(viewId, node.getViewIdResourceName());
					}
					if (eq && cmdNode.isVisibleToUser()) {
						eq = node.isVisibleToUser();
					}
					if (eq) {
						/** 找到了返回该节点 **/
						return AccessibilityNodeInfoCompat.obtain(node);
					}
				}
				
				for (int i = 0; i < node.getChildCount(); i++) {
					AccessibilityNodeInfoCompat child = node.getChild(i);
					if (child == null) {
						continue;
					}
					AccessibilityNodeInfoCompat n = findNodeByCmds(child, cmdNodes);
					d_2.a(child);
					if (n != null) {
						return n;
					}
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	
	public static AccessibilityNodeInfoCompat findNodeByJsons(AccessibilityNodeInfoCompat node, String... jsons) {
		// The parsed array keeps the order of jsons, and that order is the priority used at each
		// node.
		CmdNode[] cmdNodes = new CmdNode[jsons.length];
		for (int i=0; i<cmdNodes.length; i++) {
			cmdNodes[i] = JSON.parseObject(jsons[i], CmdNode.class);
		}
		if (node == null) {
			node = AccessibilityNodeHelper.getActiveWindowRoot();
		}
		AccessibilityNodeInfoCompat n = findNodeByCmds(node, cmdNodes);
		d_2.a(node);
		return n;
	}
	
	public static AccessibilityNodeInfoCompat findNodeFromRoot(String json, boolean matchWithEquals) {
		return findNodeByJson(null, json, matchWithEquals);
	}

	public static boolean clickNodeAt(AccessibilityNodeInfoCompat node, String json, boolean matchWithEquals,
			int ...childIndexes) {
		return performActionAt(node, json, matchWithEquals, AccessibilityNodeInfoCompat.ACTION_CLICK, childIndexes);
	}
	
	public static boolean clickNodeFromRoot(String json, boolean matchWithEquals, int ...childIndexes) {
		return clickNodeAt(null, json, matchWithEquals, childIndexes);
	}
	
	/**
	 * Clicks the first node, in tree order, that matches any of the JSON criteria. If that node
	 * rejects the click, the click is tried once on its direct parent, which helps when the
	 * matched node is a label inside a clickable container. Returns whether either click reported
	 * success.
	 */
	public static boolean clickFirstMatch(String ...jsons) {
		AccessibilityNodeInfoCompat root = AccessibilityNodeHelper.getActiveWindowRoot();
		// A copy of root is searched because findNodeByJsons passes its start node to d_2.a, and
		// root is handed to d_2.a again at the end.
		AccessibilityNodeInfoCompat mNode = findNodeByJsons(root != null ? AccessibilityNodeInfoCompat.obtain(root) : null, jsons);
		boolean mClicked = false;
		if (mNode != null) {
			AccessibilityNodeInfoCompat mNodeCopy = AccessibilityNodeInfoCompat.obtain(mNode);
			if (!(mClicked = mNodeCopy.performAction(AccessibilityNodeInfoCompat.ACTION_CLICK))) {
				AccessibilityNodeInfoCompat parent = mNodeCopy.getParent();
				if (parent != null) {
					mClicked = parent.performAction(AccessibilityNodeInfoCompat.ACTION_CLICK);
					d_2.a(parent);
				}
			}
			d_2.a(mNodeCopy, mNode);
		}
		d_2.a(root);
		return mClicked;
	}
	
	/**
	 * Results are cached by package name for the lifetime of the process. A package that is not
	 * found returns null and is not cached, so it is looked up again on the next call.
	 */
	private static AppInfo loadAppInfo(Context context, String packageName) {
		AppInfo info = appInfoCache.get(packageName);
		if (info != null) {
			return info;
		}
		PackageManager pm = context.getPackageManager();
		try {
			PackageInfo packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
			CharSequence label = pm.getApplicationLabel(packageInfo.applicationInfo);
			// The version code is kept as a string. A missing label falls back to the unknown_app
			// resource string.
			info = new AppInfo(label == null ? context.getString(R.string.unknown_app) : label.toString(),
					packageInfo.versionName,
					packageInfo.versionCode+"");
			appInfoCache.put(packageName, info);
			return info;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Returns the node that held focus after asking it to drop focus, or null if no focused node
	 * was found.
	 */
	public static AccessibilityNodeInfoCompat clearFocusedNode() {
		AccessibilityNodeInfoCompat currentNode = AccessibilityNodeHelper.findFocusedNode();
		if (currentNode != null) {
			currentNode.performAction(AccessibilityNodeInfoCompat.ACTION_CLEAR_ACCESSIBILITY_FOCUS);
			return currentNode;
		}
		return null;
	}
	
	public static CharSequence describeNode(Context context, AccessibilityNodeInfoCompat node) {
		return null;
	}

	/**
	 * The result array runs parallel to path. Each entry is searched from the active window root
	 * with substring matching, and the entry stays null where nothing matched.
	 */
	public static AccessibilityNodeInfo[] findNodeInfos(String[] path) {
		AccessibilityNodeInfo[] result = new AccessibilityNodeInfo[path.length];
		for (int i=0; i<path.length; i++) {
			String path_i = path[i];
			AccessibilityNodeInfoCompat nodeCompat = findNodeFromRoot(path_i, false);
			if (nodeCompat != null) {
				result[i] = nodeCompat.unwrap();
			}
		}
		return result;
	}

	public static void performFocusClick(AccessibilityNodeInfoCompat node) {
		if (node == null) {
			return;
		}

		// Does nothing when a different node already holds accessibility focus. The node is
		// focused only when nothing is focused or it is already the focused one.
		AccessibilityNodeInfoCompat currentNode = AccessibilityNodeHelper.findFocusedNode();
		if (currentNode != null && !currentNode.equals(node)) {
			return;
		}
		
		if (node.performAction(AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS)) {
			// The event is recorded only when the focus action reports success.
			EventState.getInstance().addEvent(10);
		}
		d_2.r(node);
	}
	
	/**
	 * After the JSON match, childIndexes moves step by step from the matched node. A non-negative
	 * index moves to that child, and a negative one moves to the parent. For example, {-1, 2}
	 * selects the third child of the match's parent. An index past the child count gives null and
	 * ends the walk, and then nothing is performed.
	 */
	public static boolean performActionAt(AccessibilityNodeInfoCompat node, String json, boolean matchWithEquals, int action,
			int ...childIndexes) {
		node = findNodeByJson(node, json, matchWithEquals);
		boolean performed = false;
		
		if (node != null) {
			AccessibilityNodeInfoCompat node1 = AccessibilityNodeInfoCompat.obtain(node);
			for (int i=0; i<childIndexes.length; i++) {
				int index = childIndexes[i];
				AccessibilityNodeInfoCompat parent = node1;
				if (index >= 0) {
					node1 = index < parent.getChildCount() ? parent.getChild(index) : null;
				} else {
					node1 = parent.getParent();
				}
				d_2.a(parent);
				if (node1 == null) {
					break;
				}
			}
			performed = node1 != null && node1.performAction(action);
			//Android 7.0及以上，点击动作失败时再尝试手势点击
			if (!performed && node1 != null && action == AccessibilityNodeInfoCompat.ACTION_CLICK) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
					GestureDispatcher.getInstance().clickNode(node1);
					performed = true;
				}
			}
			d_2.a(node1, node);
		}
		
		return performed;
	}
	
	/**
	 * Screen context from the last successful lookupEventResult call; buildResultInfo reads it.
	 */
	private static String currentPackage = null;
	private static String currentPath = null;
	private static String currentClass = null;
	private static AppInfo currentAppInfo = null;
	private static String currentViewPath = null;

	/**
	 * appInfoCache has no size limit. resultCache maps keys from buildCacheKey to translations.
	 * primaryCache and secondaryCache are capped by cacheNodeValue.
	 */
	private static final HashMap<String, AppInfo> appInfoCache = new HashMap<String, AppInfo>();
	private static final HashMap<String, String> resultCache = new HashMap<String, String>();
	private static final HashMap<String, String> primaryCache = new HashMap<String, String>();
	private static final HashMap<String, String> secondaryCache = new HashMap<String, String>();

	/**
	 * 节点在各级父节点中的位置路径，每级为 childCount:index，以 . 分隔
	 **/
	private static String buildChildIndexPath(AccessibilityNodeInfoCompat child) {
		// Levels are inserted at the front while walking up, so the string reads from the root
		// down. Example: a node that is child 1 of a 3-child parent, whose parent is child 0 of a
		// 5-child root, gives "5:0.3:1". A level where the child is not found among its parent's
		// children adds nothing.
		StringBuilder childPath = new StringBuilder();
		// Parents already visited end the walk, so a cycle in parent links cannot loop forever.
		Set<AccessibilityNodeInfoCompat> parents = new HashSet<AccessibilityNodeInfoCompat>();
		AccessibilityNodeInfoCompat parent = null;
		
		while (child != null) {
			parent = child.getParent();
			if (parent == null) {
				break;
			} else if (parents.contains(parent)) {
				break;//防止死循环
			} else {
				parents.add(parent);
			}
			
			int childCount = parent.getChildCount();

			for (int i = 0; i < childCount; i++) {
				if (child.equals(parent.getChild(i))) {
					if (childPath.length() == 0) {
						childPath.insert(0, childCount + ":" + i);
					} else {
						childPath.insert(0, childCount + ":" + i + ".");
					}
					break;
				}
			}

			child = parent;
		}
		
		d_2.a(parents);
		
		return childPath.toString();
	}

	/**
	 * info is never part of the key. In the other modes the key joins four values with commas, for
	 * example "com.example,.ui.Main,.TextView,5:0.3:1".
	 */
	private static String buildCacheKey(String packageName, AppInfo info,
			String className, String screenName, String path) {
		//应用信息不参与键的构成
		if (compatMode == 2) {//Definitely has ViewID
			return path;
		} else {//No ViewID
			return packageName+","+className+","+screenName+","+path;
		}
	}

	public static void clearResultCache() {
		AccessibilityNodeHelper.resultCache.clear();;
	}

	/**
	 * Caches a translation for the given package and path.
	 **/
	public static void cacheResult(String key, String path, String translation) {
		AccessibilityNodeHelper.resultCache.put(AccessibilityNodeHelper.buildCacheKey(key, null, "", "", path),
			translation);
	}

	/**
	 * cacheType 0 reads primaryCache; any other value reads secondaryCache.
	 */
	public static String getCachedNodeValue(String key, int cacheType) {
		if (cacheType == 0) {
			return AccessibilityNodeHelper.primaryCache.get(key);
		} else {
			return AccessibilityNodeHelper.secondaryCache.get(key);
		}
	}

	public static void cacheNodeValue(String value, int cacheType, String key) {
		if (cacheType == 0) {
			// When full, the entry removed is whichever key the HashMap iterator returns first.
			// That is not necessarily the oldest entry, and eviction happens even when key is
			// already present.
			if (AccessibilityNodeHelper.primaryCache.size() >= 100) {
				AccessibilityNodeHelper.primaryCache.remove(AccessibilityNodeHelper.primaryCache.keySet().iterator()
					.next());
			}
			AccessibilityNodeHelper.primaryCache.put(key, value);
		} else {
			if (AccessibilityNodeHelper.secondaryCache.size() >= 30) {
				AccessibilityNodeHelper.secondaryCache.remove(AccessibilityNodeHelper.secondaryCache.keySet().iterator()
					.next());
			}
			AccessibilityNodeHelper.secondaryCache.put(key, value);
		}
	}

	public static void clearSecondaryCache() {
		AccessibilityNodeHelper.secondaryCache.clear();
	}

	/**
	 * Label, version name and version code of an installed package, as loaded by loadAppInfo.
	 */
	public static class AppInfo {
		public AppInfo(String label, String versionName, String versionCode) {
			this.label = label;
			this.versionName = versionName;
			this.versionCode = versionCode;
		}
		String label;
		String versionName;
		String versionCode;
	}
	
	@SuppressLint("NewApi")
	public static AccessibilityNodeInfoCompat getActiveWindowRoot() {
		AccessibilityNodeInfoCompat root = null;
		// Window lookup needs API 21. It is skipped when the last recorded package is the listed
		// plugin package, and the fallback below is used instead.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !TextUtils.equals("miui.systemui.plugin", MyAccessibilityService.getLastPackageName())) {
			List<AccessibilityWindowInfo> windowInfos = MyAccessibilityService.instance.getWindows();
			for (AccessibilityWindowInfo windowInfo : windowInfos) {
				// Only application windows are considered. The first one with a root whose package
				// is neither the listed package nor one ending in "screenrecorder" is used, and
				// its package is recorded.
				if(windowInfo.getType() == AccessibilityWindowInfo.TYPE_APPLICATION) {
					try {
						AccessibilityNodeInfo nodeInfo = windowInfo.getRoot();
						if (nodeInfo != null && !TextUtils.equals("com.dm.ime", nodeInfo.getPackageName()) && !Pattern.matches("^.+screenrecorder$", nodeInfo.getPackageName())) {
							root =  new AccessibilityNodeInfoCompat(nodeInfo);
							MyAccessibilityService.setLastPackageName(nodeInfo.getPackageName().toString());
							break;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					
				}
			}
		}
		// Used when no application window qualifies or the window API is unavailable.
		return root == null ? a_2.a(MyAccessibilityService.instance) : root;
	}

	/**
	 * A stored non-zero mode is used as is. Otherwise API below 18 gives 1 and API 19 or above
	 * gives 2, and either is saved. On API 18 the mode stays 0 and is not saved, so
	 * updateCompatMode decides it per node.
	 */
	public static void initCompatMode() {
		compatMode = Config.getInstance().GInt(configKey, 0);
		if (compatMode == 0) {
			int sdkVersion = Build.VERSION.SDK_INT;
			if (sdkVersion < 18) {// <18
				compatMode = 1;
			} else if (sdkVersion < 19) {// 18
				return;
			} else {//19 +
				compatMode = 2;
			}
			Config.getInstance().PInt(configKey, compatMode);
		}
	}

	public static boolean shouldSkipPackage(String packageName) {
		boolean result = false;
		return result;
	}

	public static void clearViewPath() {
		currentViewPath = null;
	}

	/**
	 * Builds `currentViewPath` for the event's node and looks up its cached result.
	 **/
	public static String lookupEventResult(Context context,
			AccessibilityEvent event, AccessibilityNodeInfoCompat source) {
		String currentClassName = MyAccessibilityService.getCurrentClassName();
		if (event == null || currentClassName == null || source == null) {
			return null;
		}

		CharSequence packageName = event.getPackageName();
		CharSequence className = event.getClassName();
		if (packageName == null || className == null) {
			return null;
		}

		String lastPackage = packageName.toString();
		/**支付宝扫码归入支付宝主包*/
		if ("com.alipay.mobile.scan".equals(packageName)) {
			lastPackage = "com.eg.android.AlipayGphone";
		}
		AccessibilityNodeHelper.currentPackage = lastPackage;
		AccessibilityNodeHelper.currentAppInfo = loadAppInfo(context, lastPackage);
		AccessibilityNodeHelper.currentPath = currentClassName;
		// Removes the package prefix from the screen class name, so "com.example.ui.Main" under
		// "com.example" becomes ".ui.Main".
		if (AccessibilityNodeHelper.currentPath.startsWith(AccessibilityNodeHelper.currentPackage)) {
			AccessibilityNodeHelper.currentPath = AccessibilityNodeHelper.currentPath
					.substring(AccessibilityNodeHelper.currentPackage.length());
		}

		AccessibilityNodeHelper.currentClass = className.toString();

		if (AccessibilityNodeHelper.currentClass.startsWith("android.widget.")) {
			// Removes the first 14 characters, so "android.widget.Button" becomes ".Button".
			AccessibilityNodeHelper.currentClass = AccessibilityNodeHelper.currentClass.substring(14);
		}

		// View-ID paths are used when updateCompatMode returns true; child-index paths are used
		// otherwise.
		AccessibilityNodeHelper.currentViewPath = AccessibilityNodeHelper
				.updateCompatMode(AccessibilityNodeHelper.currentPackage, AccessibilityNodeHelper.currentPath, source) ? buildViewPath(source)
				: AccessibilityNodeHelper.buildChildIndexPath(source);
		String key = AccessibilityNodeHelper.buildCacheKey(AccessibilityNodeHelper.currentPackage,
				AccessibilityNodeHelper.currentAppInfo, AccessibilityNodeHelper.currentPath, AccessibilityNodeHelper.currentClass,
				AccessibilityNodeHelper.currentViewPath);
		String result = AccessibilityNodeHelper.resultCache.get(key);//try hit and get
		// An empty cached value is treated the same as a miss.
		if (!Fusion.isEmpty(result)) {
			return result;
		}
		
		return null;
	}

	/**
	 * Returns true when a view-ID path should be built for this node. Mode 0 is resolved from this
	 * node: an empty view ID selects mode 1, otherwise mode 2. Below API 18 setCompatMode ignores
	 * the change, so the mode stays 0 and this returns false. In mode 2, a node without a view ID,
	 * or the listed view on the listed package's ContactEditActivity screen, falls back to a
	 * child-index path.
	 */
	@TargetApi(18)//Used for ViewIDResourceName
	private static boolean updateCompatMode(String packageName, String className,
		AccessibilityNodeInfoCompat nodeInfo) {
		
		if (AccessibilityNodeHelper.compatMode == 0) {//unknown mode
			if (TextUtils.isEmpty(((AccessibilityNodeInfo) nodeInfo.getInfo()).getViewIdResourceName())) {
				AccessibilityNodeHelper.setCompatMode(1);
			} else {
				AccessibilityNodeHelper.setCompatMode(2);
			}
		} else if (AccessibilityNodeHelper.compatMode == 2) {
			//known Apps with non-UniqueId elements
			String viewIdResourceName = ((AccessibilityNodeInfo) nodeInfo.getInfo()).getViewIdResourceName();
			if (TextUtils.isEmpty(viewIdResourceName)) {
				return false;
			}
			if (packageName.equals("com.tencent.pb") && className.endsWith("ContactEditActivity")) {
				return !viewIdResourceName.endsWith("contact_edit_content_item_right_image_view");
			}
		}
		return AccessibilityNodeHelper.compatMode == 2;
	}
	
	/**
	 * Build unique path.
	 * Format:
	 * 
	 *  ViewID + / + |  ParentViewID / ClassName | + / + ...
	 *  
	 *  Depth 3
	 *  
	 **/
	@TargetApi(18)//Used for ViewIDResourceName
	private static String buildViewPath(AccessibilityNodeInfoCompat maybeE) {
		if (maybeE == null) {
			return null;
		}
		AccessibilityNodeInfo E = (AccessibilityNodeInfo) maybeE.getInfo();
		String viewIdResourceName = E.getViewIdResourceName();
		StringBuilder sb = new StringBuilder(viewIdResourceName);
		//request System with parent's ViewID, level by level
		//on SDK>=18 only
		int iHost = 0;
		AccessibilityNodeInfo hostNode = E;
		while ((hostNode = hostNode.getParent()) != null && iHost < 3) {//protected depth
			String hostViewIdResourceName = hostNode.getViewIdResourceName();
			if (hostViewIdResourceName != null) {//parent has ViewID
				int index = hostViewIdResourceName.indexOf("/");
				if (index >= 0) {
					sb.append(hostViewIdResourceName.substring(index));
				} else {
					sb.append("/").append(hostViewIdResourceName);
				}
			} else {//parent has not ViewID
				sb.append("/").append(hostNode.getClassName());
			}
			iHost++;
		}
		return sb.toString();
	}

	public static boolean isCustomAction(AccessibilityNodeInfo.AccessibilityAction action) {
		// Action IDs above 0x01ffffff are treated as custom; IDs at or below it are taken as
		// framework actions.
		return action.getId() > 0x01ffffff;
	}

	/**
	 * Needs API 23 for the action list. Returns true as soon as one action gets a non-empty label:
	 * a custom action with a label, or dismiss, expand or collapse, which use string resources.
	 * Any exception gives false.
	 */
	public static boolean hasExpandableAction(AccessibilityNodeInfoCompat node) {
		if (Build.VERSION.SDK_INT < 23) return false;
		try {
			List<String> list = new ArrayList<String>();
			List<AccessibilityNodeInfo.AccessibilityAction> actions
					= ((AccessibilityNodeInfo)node.getInfo()).getActionList();
			for (AccessibilityNodeInfo.AccessibilityAction action : actions) {
				CharSequence label = null;
				int id = action.getId();
				if (isCustomAction(action)) {
					label = action.getLabel();
				} else if (id == AccessibilityNodeInfo.AccessibilityAction.ACTION_DISMISS.getId()) {
					label = PhoneApp.instance.getString(com.elvator.support.R.string.close);
				} else if (id == AccessibilityNodeInfo.AccessibilityAction.ACTION_EXPAND.getId()) {
					label = PhoneApp.instance.getString(R.string.expand);
				} else if (id == AccessibilityNodeInfo.AccessibilityAction.ACTION_COLLAPSE.getId()) {
					label = PhoneApp.instance.getString(R.string.collapse);
				}
				if (!TextUtils.isEmpty(label)) {
					return true;
				}
			}
			d_2.a(node);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public static AccessibilityNodeInfoCompat findFocusedNode() {
		// First asks the tree for the node with accessibility focus. Only when none is found does
		// it use the node remembered by the event queue, and that node is returned as a fresh
		// copy.
		AccessibilityNodeInfoCompat root = a_2.a(MyAccessibilityService.instance);
		if (root != null) {
			AccessibilityNodeInfoCompat focused = null;
			try {
				focused = root.findFocus(AccessibilityNodeInfoCompat.FOCUS_ACCESSIBILITY);
			} finally {
				d_2.a(root);
			}
			if (focused != null) {
				return focused;
			}
		}
		/**
		 * Falls back to the last focused node remembered by the event queue.
		 * This node may have become invalid.*/
		AccessibilityNodeInfoCompat lastFocused = ProcessorEventQueue.mLastFocusedNode;
		if (d_2.r(lastFocused)) {
			return AccessibilityNodeInfoCompat.obtain(lastFocused);
		}
		return null;
	}

	/**
	 * Returns null until lookupEventResult has set both the view path and the app info, and again
	 * after clearViewPath. The translation field holds the cached value for the current node, or
	 * null when nothing is cached.
	 */
	public static TranslationDbHelper.AppInfo buildResultInfo() {
		if (AccessibilityNodeHelper.currentViewPath == null || AccessibilityNodeHelper.currentAppInfo == null) {
			return null;
		}
		TranslationDbHelper.AppInfo result = new TranslationDbHelper.AppInfo(
				AccessibilityNodeHelper.currentAppInfo.label, AccessibilityNodeHelper.currentPackage,
				AccessibilityNodeHelper.currentAppInfo.versionName, AccessibilityNodeHelper.currentAppInfo.versionCode,
				AccessibilityNodeHelper.currentPath, AccessibilityNodeHelper.currentClass, AccessibilityNodeHelper.currentViewPath, null);
		String key = AccessibilityNodeHelper.buildCacheKey(result.packageName,
				new AppInfo(result.appName, result.version, result.versionCode), result.screenName,
				result.className, result.path);
		result.translation = AccessibilityNodeHelper.resultCache.get(key);
		return result;
	}

	/**
	 * Cache Result for further usage. 
	 * */
	public static void putCachedResult(TranslationDbHelper.AppInfo result) {
		// The key is built from the result's own fields, so a result from buildResultInfo is
		// stored back under the key it was read from.
		AppInfo appInfo = new AppInfo(result.appName, result.version, result.versionCode);
		String key = AccessibilityNodeHelper.buildCacheKey(result.packageName, appInfo,
			result.screenName, result.className, result.path);
		AccessibilityNodeHelper.resultCache.put(key, result.translation);
	}

	/**
	 * Below API 18 the call does nothing. Config is written only when the value changes.
	 */
	public static void setCompatMode(int compatMode) {
		if (android.os.Build.VERSION.SDK_INT < 18) {
			return;
		}
		if (AccessibilityNodeHelper.compatMode != compatMode) {
			AccessibilityNodeHelper.compatMode = compatMode;
			Config.getInstance().PInt(AccessibilityNodeHelper.configKey, AccessibilityNodeHelper.compatMode);
		}
	}
}
