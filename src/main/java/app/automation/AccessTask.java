/*
 * Builds and runs accessibility automation steps. Static factories create a task of one type, and
 * most of them serialize a CmdNode tree, with its CmdIfThen conditions and actions, into the task
 * parameter as fastjson. execute speaks an optional prompt and then takes one of three paths:
 * if-then-else tasks run their condition and one branch, contact searches turn the returned names
 * into a click or a wait, and every other type goes to realExecute. realExecute does local work
 * such as intent launches, touch-explore switches, the install-button loop and a service bind, and
 * sends all remaining types as JSON to ConfigManager.executeCommand.
 */
package app.automation;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.accessibility.AccessibilityEvent;

import com.alibaba.fastjson.JSON;
import com.elvator.accessibility.ActionType;
import com.elvator.accessibility.CmdAction;
import com.elvator.accessibility.CmdIfThen;
import com.elvator.accessibility.CmdNode;
import com.elvator.accessibility.IfCluster;
import com.elvator.accessibility.SingleTask;
import com.elvator.accessibility.TaskType;
import com.elvator.common.ConfigManager;
import com.elvator.phoneapp.LaunchHelper;
import com.elvator.phoneapp.PhoneApp;
import com.elvator.phoneapp.kc.R;
import com.elvator.support.Fusion;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AccessTask extends SingleTask {
	/**
	 * Threshold read by canExecuteWhileError. The default Integer.MAX_VALUE means this task is
	 * skipped once any earlier task in its list has failed.
	 */
	private int executeWhileErrorIndexMin = Integer.MAX_VALUE;
	/**
	 * Starting launch flags. The launch factories OR their extra flags into this value, and
	 * executeLaunchActivity applies it to the intent last.
	 */
	private int flags = Intent.FLAG_ACTIVITY_NEW_TASK;
	/**
	 * Spoken by execute when a contact search returns no names.
	 */
	private String failPrompt = null;
	/**
	 * Run by executeIfThenElse when the condition result is non-zero. It starts as an empty list,
	 * so a branch that was never set runs nothing.
	 */
	private List<AccessTask> thenItems = new ArrayList<>();
	/**
	 * Run by executeIfThenElse when the condition result is exactly 0.
	 */
	private List<AccessTask> elseItems = new ArrayList<>();
	/**
	 * Task whose realExecute result chooses the branch.
	 */
	private AccessTask condition;
	/**
	 * Combined by Uri.fromParts into the launch data. The data field, when set, replaces it.
	 */
	private String scheme, schemeSpecificPart;
	/**
	 * Spoken before the task runs.
	 */
	private String prePrompt;
	/**
	 * The launch target. className takes effect only when pkgName is also set.
	 */
	private String className, pkgName, action;
	private Uri data;

	public AccessTask() {
		super();
	}

	public AccessTask(TaskType type) {
		super(type);
	}

	public AccessTask(TaskType type, String parameter) {
		super(type, parameter);
	}

	/**
	 * Any null or empty branch list is left unset, so that branch stays the empty default list.
	 * The task waits 500 ms after it runs.
	 */
	public static AccessTask ifThenElse(AccessTask condition, List<AccessTask> thenItems, List<AccessTask> elseItems) {
		AccessTask task = new AccessTask(TaskType.ifThenElse);
		task.setCondition(condition);
		task.setDelayAfterRun(500);
		if (thenItems != null && !thenItems.isEmpty())
			task.setThenItems(thenItems);
		if (elseItems != null && !elseItems.isEmpty())
			task.setElseItems(elseItems);
		return task;
	}

	/**
	 * Parses jsonStr and attaches a new CmdIfThen to its keyNode, not to the root. The single
	 * action goes into the then list when bThen is true and into the else list otherwise. The
	 * params become a JSON integer array, so params 2 and 5 give the parameters "[2,5]".
	 */
	public static AccessTask performActionOnNode(String jsonStr, ActionType at,
			Map<IfCluster, String> clusters, int[] indexPath, boolean bThen, int... params) {
		AccessTask task = new AccessTask(TaskType.performActionWithNode);
		CmdNode cmdNode = JSON.parseObject(jsonStr, CmdNode.class);
		CmdNode keyNode = cmdNode.keyNode();
		CmdIfThen ifThen = new CmdIfThen();
		if (indexPath != null)
			ifThen.setIndexPath(indexPath);
		keyNode.setCmdIfThen(ifThen);
		CmdAction action = new CmdAction(at);
		if (params != null && params.length > 0) {
			List<Integer> paramArr = new ArrayList<>();
			for (int i = 0; i < params.length; i++)
				paramArr.add(params[i]);
			action.setParameters(JSON.toJSONString(paramArr));
		}
		if (bThen)
			ifThen.AddThenAction(action);
		else
			ifThen.AddElseAction(action);
		if (clusters != null)
			ifThen.setIfClusters(clusters);
		task.setParameter(JSON.toJSONString(cmdNode));
		return task;
	}

	/**
	 * Each value in flags is ORed onto FLAG_ACTIVITY_NEW_TASK. The task waits 1000 ms after it
	 * runs.
	 */
	public static AccessTask launchActivityWithData(String pkgName, String action, Uri data, int... flags) {
		AccessTask task = new AccessTask(TaskType.launchActivity);
		task.setData(data);
		task.setAction(action);
		task.setPkgName(pkgName);
		task.setDelayAfterRun(1000);
		if (flags != null) {
			for (int i = 0; i < flags.length; i++)
				task.flags |= flags[i];
		}

		return task;
	}

	/**
	 * Nests the parsed child node under the parsed parent node. It then builds a then-branch click
	 * with no clusters and no index path, and params become the click's parameters.
	 */
	public static AccessTask chainNodes(String parentNode, String childNode, int... params) {
		CmdNode cmdNode = JSON.parseObject(parentNode, CmdNode.class);
		CmdNode cmdNodeChild = JSON.parseObject(childNode, CmdNode.class);
		cmdNode.AddChild(cmdNodeChild);
		return performClickAction(JSON.toJSONString(cmdNode), null, null, true, params);
	}

	/**
	 * Sets only conditions on the keyNode, with no actions. When run, executeJsonTask turns a
	 * command result of 0 into -1 and anything else into 0.
	 */
	public static AccessTask judgeCondition(String node, Map<IfCluster, String> clusters, int... indexPath) {
		AccessTask task = new AccessTask(TaskType.judgeCondition);
		CmdNode cmdNode = JSON.parseObject(node, CmdNode.class);
		CmdNode keyNode = cmdNode.keyNode();
		CmdIfThen ifThen = new CmdIfThen();
		keyNode.setCmdIfThen(ifThen);
		if (clusters != null)
			ifThen.setIfClusters(clusters);
		// An empty varargs array leaves the index path unset. performActionOnNode, by contrast,
		// sets any non-null array.
		if (indexPath != null && indexPath.length > 0)
			ifThen.setIndexPath(indexPath);
		task.setParameter(JSON.toJSONString(cmdNode));
		return task;
	}

	public static AccessTask performClickAction(String jsonStr,
			Map<IfCluster, String> clusters, int[] indexPath, boolean bThen, int... params) {
		return performActionOnNode(jsonStr, ActionType.clickAction, clusters, indexPath, bThen, params);
	}

	public static AccessTask clickNodeWhenChecked(String jsonStr, int[] indexPath, boolean bThen, int... params) {
		Map<IfCluster, String> clusters = new HashMap<>();
		// The isChecked condition is added with an empty string as its value.
		clusters.put(IfCluster.isChecked, "");
		return performClickAction(jsonStr, clusters, indexPath, bThen, params);
	}

	public static AccessTask back() {
		// The task waits 500 ms after it runs.
		AccessTask task = new AccessTask(TaskType.globalActionBack);
		task.setDelayAfterRun(500);
		return task;
	}

	public static AccessTask clickNode(String node, int... indexPath) {
		// The values passed here become the click action's parameters through performNode. For
		// example, clickNode(n, -1) gives the parameters "[-1]".
		return performNode(node, null, ActionType.clickAction, indexPath);
	}

	/**
	 * Clicks the node only when it is on screen. Either way the task succeeds, so the tasks after
	 * it still run.
	 */
	public static AccessTask clickNodeIfExists(String node) {
		// The condition goes through executeJsonTask. A command result of 0 comes back as -1,
		// which is non-zero and so selects the click; any other command result gives 0 and the
		// empty else branch.
		return ifThenElse(judgeCondition(node, null), Collections.singletonList(clickNode(node)), null);
	}

	/**
	 * Puts text into the node; the text is the action's parameter.
	 */
	public static AccessTask setText(String node, String text) {
		AccessTask task = new AccessTask(TaskType.performActionWithNode);
		// Unlike performActionOnNode, the CmdIfThen is attached to the root node rather than to
		// keyNode().
		CmdNode cmdNode = JSON.parseObject(node, CmdNode.class);
		CmdIfThen ifThen = new CmdIfThen();
		cmdNode.setCmdIfThen(ifThen);
		CmdAction action = new CmdAction(ActionType.setText);
		action.setParameters(text);
		ifThen.AddThenAction(action);
		task.setParameter(JSON.toJSONString(cmdNode));
		return task;
	}

	/**
	 * Searches KakaoTalk's friends for name, as searchMMContacts does in WeChat: a single match is
	 * clicked, several leave the choice to the user.
	 */
	public static AccessTask searchKakaoTalkContacts(String name) {
		// The name is stored as the task parameter. execute then sends the whole serialized task
		// to queryCommand.
		return new AccessTask(TaskType.searchKakaoTalkContacts, name);
	}

	private int executeAssociatedStart(final Context context) {
		// Both callbacks are empty, so nothing is done with the bound binder.
		ServiceConnection connection = new ServiceConnection() {
			@Override
			public void onServiceDisconnected(ComponentName name) {
			}

			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
			}
		};
		try {
			Intent intent = new Intent("com.elvator.providers.downloads.AddMessionService");
			intent.setPackage("com.elvator.market");
			// Binds by an explicit action and target package. The method always returns 0, even
			// when bindService throws.
			context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	private int executeIfThenElse(Context context, ConfigManager config) {
		// With no condition the task fails with -1 and neither branch runs.
		if (condition == null) return -1;
		// Calls realExecute directly, so the condition's prePrompt is never spoken.
		int ifResult = condition.realExecute(context, config);
		// Only 0 selects elseItems. Any other value, including -1, selects thenItems.
		List<AccessTask> tasks = ifResult == 0 ? elseItems : thenItems;
		// executeWhileErrorIndex holds the index of the first failing task in this branch and
		// stays -1 until a task fails.
		int i, executeWhileErrorIndex = -1;
		for (i = 0; i < tasks.size(); i++) {
			AccessTask task = tasks.get(i);
			// For example, if the task at index 1 fails, a later task runs only when its
			// executeWhileErrorIndexMin is 0 or less.
			if (task.canExecuteWhileError(executeWhileErrorIndex)) {
				int result = task.execute(context, config);
				if (result == -1) {
					if (executeWhileErrorIndex == -1)
						executeWhileErrorIndex = i;
				} else {
					// Wait-until-timeout tasks get no extra pause after they run.
					if (task.getType() != TaskType.waitingForActivityUntilTimeout) {
						int delay = task.getDelayAfterRun();
						if (delay > 0)
							try {
								Thread.sleep(delay);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
					}
				}
			}
		}
		// Returns 0 even when tasks in the branch fail, so the caller sees the if-then-else as
		// successful.
		return 0;
	}

	private int executeLaunchActivity(Context context) {
		int result = 0;
		try {
			Intent intent = new Intent();
			if (!TextUtils.isEmpty(action)) {
				intent.setAction(action);
				if (action.equals(Intent.ACTION_MAIN)) {
					// ACTION_MAIN also gets the launcher category, so the intent resolves to the
					// app's entry activity.
					intent.addCategory(Intent.CATEGORY_LAUNCHER);
					intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_NEW_TASK);
				}
			}
			if (!TextUtils.isEmpty(pkgName)) {
				// With a class name the intent targets one component explicitly. Without it, the
				// intent is only limited to the package.
				if (!TextUtils.isEmpty(className))
					intent.setComponent(new ComponentName(pkgName, className));
				else
					intent.setPackage(pkgName);
			}
			if (!TextUtils.isEmpty(scheme)) {
				Uri uri = Uri.fromParts(scheme, schemeSpecificPart, null);
				intent.setData(uri);
			}
			// setData replaces any Uri built from the scheme above, so data wins when both are
			// set.
			if (data != null) {
				intent.setData(data);
			}
			// setFlags replaces the intent's whole flag set with this field's value.
			intent.setFlags(flags);
			LaunchHelper.launchIntent(context, intent);
		} catch (Exception e) {
			Fusion.syncForceTTS("未安装应用");
			result = -1;
		}
		return result;
	}

	/**
	 * Sends the whole task, including its type and parameter, as the query. The reply is parsed as
	 * a JSON array of strings, and a parse failure returns null.
	 */
	public List<String> executeSearchMMContacts(ConfigManager config) {
		if (!TextUtils.isEmpty(prePrompt))
			config.speak(prePrompt);
		List<String> contactList = null;
		String json = JSON.toJSONString(this);
		String result = config.queryCommand(json, null);
		try {
			contactList = JSON.parseArray(result, String.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return contactList;
	}

	private int executeTouchExploreTask(final ConfigManager config, boolean resume) {
		// Mode 1 resumes touch exploration and mode 2 suspends it. A reply of 1 maps to success
		// (0), and other replies pass through unchanged.
		int res = config.switchTouchExplore(resume ? 1 : 2, null);
		return res == 1 ? 0 : res;
	}

	// Clicks "next" until the install button shows up, then clicks install.
	private int executeclickInstallButtonWhenNextButtonAppear(final ConfigManager config) {
		// Stays -1 unless the install button is found and clicked.
		int result = -1;
		while (true) {
			CmdNode cmdNode = new CmdNode("android.widget.Button", -1, -1,
					PhoneApp.instance.getString(R.string.install), null);
			CmdIfThen ifThen1 = new CmdIfThen().AddIfCluster(IfCluster.textContains, PhoneApp.instance.getString(R.string.install));
			AccessTask task = new AccessTask(TaskType.judgeCondition, JSON.toJSONString(cmdNode.setCmdIfThen(ifThen1)));
			// executeCommand is called directly rather than through executeJsonTask, so this 0 is
			// the raw command result, and the loop treats it as the button being present.
			int ret = config.executeCommand(JSON.toJSONString(task), null);
			if (ret == 0) {
				cmdNode = new CmdNode("android.widget.Button", -1, -1,
						PhoneApp.instance.getString(R.string.install), null);
				task = new AccessTask(TaskType.performActionWithNode, JSON.toJSONString(cmdNode.click(null)));
				result = config.executeCommand(JSON.toJSONString(task), null);
				break;
			}
			cmdNode = new CmdNode("android.widget.Button", -1, -1,
					PhoneApp.instance.getString(R.string.next_1), null);
			ifThen1 = new CmdIfThen().AddIfCluster(IfCluster.textContains, PhoneApp.instance.getString(R.string.next_1));
			task = new AccessTask(TaskType.judgeCondition, JSON.toJSONString(cmdNode.setCmdIfThen(ifThen1)));
			ret = config.executeCommand(JSON.toJSONString(task), null);
			// With neither an install button nor a next button on screen, the loop ends and
			// returns -1.
			if (ret != 0)
				break;
			cmdNode = new CmdNode("android.widget.Button", -1, -1,
					PhoneApp.instance.getString(R.string.next_1), null);
			task = new AccessTask(TaskType.performActionWithNode, JSON.toJSONString(cmdNode.click(null)));
			ret = config.executeCommand(JSON.toJSONString(task), null);
			// If the click on next fails, the loop ends and returns -1.
			if (ret != 0)
				break;
			try {
				// Waits one second before checking again, giving the next page time to appear.
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	public String getFailPrompt() {
		return failPrompt;
	}

	/**
	 * Any negative argument gives true. Otherwise the listed types give false and every other type
	 * gives true; for example, 2 on a launchActivity task gives false.
	 */
	public boolean isExecuteSuccess(int result) {
		if (result < 0)
			return true;
		switch (getType()) {
		case launchActivity:
		case downloadInstall:
		case waitingForNodeUntilTimeout:
		case suspendTouchExplore:
		case resumeTouchExplore:
		case performActionWithNode:
			return false;
		default:
			return true;
		}
	}

	/**
	 * The task waits 1000 ms after it runs. Extra flags are ORed onto FLAG_ACTIVITY_NEW_TASK.
	 */
	public static AccessTask launchActivity(String className, String packageName, int... flags) {
		AccessTask task = new AccessTask(TaskType.launchActivity);
		task.setClassName(className);
		task.setPkgName(packageName);
		task.setDelayAfterRun(1000);
		if (flags != null) {
			for (int i = 0; i < flags.length; i++)
				task.flags |= flags[i];
		}
		return task;
	}

	/**
	 * Attaches the CmdIfThen to the root node. The action always goes into the then list, and the
	 * clusters are set only when non-null.
	 */
	public static AccessTask performNode(String jsonStr,
			Map<IfCluster, String> clusters, ActionType at, int... params) {
		AccessTask task = new AccessTask(TaskType.performActionWithNode);
		CmdNode cmdNode = JSON.parseObject(jsonStr, CmdNode.class);
		CmdIfThen ifThen = new CmdIfThen();
		cmdNode.setCmdIfThen(ifThen);
		CmdAction action;
		if (params != null && params.length > 0) {
			List<Integer> paramArr = new ArrayList<>();
			for (int i = 0; i < params.length; i++)
				paramArr.add(params[i]);
			action = new CmdAction(at);
			action.setParameters(JSON.toJSONString(paramArr));
		} else {
			action = new CmdAction(at);
		}
		ifThen.AddThenAction(action);
		if (clusters != null)
			ifThen.setIfClusters(clusters);
		task.setParameter(JSON.toJSONString(cmdNode));
		return task;
	}

	private int realExecute(Context context, ConfigManager config) {
		// Starts at -1, so any type handled in this switch without an assignment fails.
		int result = -1;
		switch (getType()) {
		case launchActivity:
			result = executeLaunchActivity(context);
			break;
		case downloadInstall:
		// downloadInstall and downloadUnzip do no work here and return -1.
		case downloadUnzip:
			break;
		case suspendTouchExplore:
			result = executeTouchExploreTask(config, false);
			break;
		case resumeTouchExplore:
			result = executeTouchExploreTask(config, true);
			break;
		case clickInstallButtonWhenNextButtonAppear:
			result = executeclickInstallButtonWhenNextButtonAppear(config);
			break;
		case associatedStart:
			result = executeAssociatedStart(context);
			break;
		default:
			// Every other type is sent as JSON, and its mapped command result is returned.
			return executeJsonTask(config);
		}

		return result;
	}

	public static AccessTask waittingAccessibilityEvent(int event) {
		AccessTask task = new AccessTask(TaskType.waitingForAccessibilityEvent);
		// The event type is stored as a decimal string. The task waits 15000 ms after it runs.
		task.setParameter(String.valueOf(event));
		task.setDelayAfterRun(15000);
		return task;
	}

	public static AccessTask waittingNode(String node, int millis) {
		AccessTask task = new AccessTask(TaskType.waitingForNodeUntilTimeout);
		CmdNode cmdNode = JSON.parseObject(node, CmdNode.class);
		// The wait limit travels inside the node as msTimeout, not on the task.
		cmdNode.setMsTimeout(millis);
		task.setParameter(JSON.toJSONString(cmdNode));
		return task;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public void setCondition(AccessTask task) {
		this.condition = task;
	}

	public void setData(Uri uri) {
		data = uri;
	}

	public void setElseItems(List<AccessTask> items) {
		this.elseItems = items;
	}

	public void setExecuteWhileErrorIndexMin(int index) {
		this.executeWhileErrorIndexMin = index;
	}

	public void setPkgName(String pkgName) {
		this.pkgName = pkgName;
	}

	public void setThenItems(List<AccessTask> items) {
		this.thenItems = items;
	}

	public boolean canExecuteWhileError(int index) {
		// A negative index means nothing has failed, so the task runs. Otherwise it runs only when
		// the failing index is above the threshold: with a threshold of 3, index 2 blocks it and
		// index 4 lets it run.
		if (index < 0) return true;
		return index <= this.executeWhileErrorIndexMin ? false : true;
	}

	public int execute(Context context, ConfigManager config) {
		if (!TextUtils.isEmpty(prePrompt)) {
			config.speak(prePrompt);
		}
		// If-then-else tasks skip realExecute and run their own branch logic.
		if (getType() == TaskType.ifThenElse) {
			return executeIfThenElse(context, config);
		} else if (getType() == TaskType.searchMMContacts || getType() == TaskType.searchQQContacts
				|| getType() == TaskType.searchKakaoTalkContacts) {
			List<String> list = executeSearchMMContacts(config);
			AccessTask task;
			// With no names the task speaks failPrompt and fails.
			if (Fusion.isEmpty(list)) {
				config.speak(getFailPrompt());
				return -1;
			} else {
				if (list.size() == 1) {
					// A single name becomes a click on a TextView with that exact text.
					// JSON.toJSONString quotes and escapes the name so it splices safely into the
					// JSON, and -1 is passed as the click parameter.
					task = clickNode("{\"childCount\":0,\"className\":\"android.widget.TextView\",\"index\":0,\"msTimeout\":0,\"needTryScroll\":false,\"text\":" + JSON.toJSONString(list.get(0)) + "}", -1);
				} else {
					if (getType() == TaskType.searchQQContacts) {
						List<String> listTmp = new ArrayList<String>();
						// The last piece of the ';'-separated parameter filters the names. For
						// example, "x;Ann" keeps only names that contain "Ann".
						String[] strs = getParameter().split(";");
						String strName = strs[strs.length - 1];
						for (String str : list) {
							if (str.contains(strName))
								listTmp.add(str);
						}
						if (listTmp.size() == 1) {
							task = clickNode("{\"childCount\":0,\"className\":\"android.widget.TextView\",\"index\":0,\"msTimeout\":0,\"needTryScroll\":false,\"text\":" + JSON.toJSONString(listTmp.get(0)) + "}", -1);
						} else {
							config.speak("搜索到多个联系人，请选择！");
							// When the choice stays ambiguous, the task speaks a choose-a-contact
							// prompt and waits for a window state change.
							task = waittingAccessibilityEvent(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
						}
					} else {
						config.speak("搜索到多个联系人，请选择！");
						task = waittingAccessibilityEvent(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
					}
				}
			}
			// The follow-up task runs through execute, and its result becomes this task's result.
			return task.execute(context, config);
		}
		
		return realExecute(context, config);
	}
	
	// For condition and wait tasks a command result of 0 maps to -1, anything else to 0.
	public int executeJsonTask(final ConfigManager config) {
		// The whole task is serialized as the command. Types other than the two below return the
		// raw result.
		int res = config.executeCommand(JSON.toJSONString(this), null);
		TaskType taskType = getType();
		if (taskType == TaskType.judgeCondition) {
			return res == 0 ? -1 : 0;
		} else if (taskType == TaskType.waitingForActivityUntilTimeout) {
			return res == 0 ? -1 : 0;
		}
		return res;
	}
}
