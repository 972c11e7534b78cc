/*
 * Runs a named list of AccessTask steps in order as one command-list entry and records whether the
 * run succeeded. execute clears failedIndex, runs each task with the stored context, and pauses
 * after each task that did not fail. After the first failure, later tasks run only where
 * canExecuteWhileError allows. The status then picks the displayed description. setContext should
 * come before execute.
 */
package app.automation;

import android.content.Context;

import com.alibaba.fastjson.annotation.JSONField;
import com.elvator.accessibility.TaskType;
import com.elvator.common.ConfigManager;
import com.elvator.phoneapp.PhoneApp;
import com.elvator.support.ui.CommandListItem;

import java.util.ArrayList;
import java.util.List;

public class TaskSequence extends CommandListItem {
	private String itemName;
	@JSONField(serialize = false)
	private int status = 0;
	private List<AccessTask> tasks = new ArrayList<AccessTask>();
	/**
	 * Index of the first failed task in the current run, or -1 if none has failed.
	 */
	private int failedIndex = -1;
	@JSONField(serialize = false)
	private Context context;

	public TaskSequence() {}

	public boolean addTask(AccessTask task) {
		return tasks.add(task);
	}

	public List<AccessTask> getTasks() {
		return tasks;
	}

	@Override
	protected String getDescription() {
		PhoneApp app = PhoneApp.instance;
		// A status of 1 shows a succeeded text; any other status shows a not-succeeded text.
		return status == 1 ? "已成功" : "未成功";
	}

	@Override
	protected String getItem() {
		return itemName;
	}

	private boolean executeNormalTask(ConfigManager config) {
		boolean result = true;
		for (int i = 0; i < tasks.size(); i++) {
			AccessTask task = tasks.get(i);
			// While failedIndex is -1, every task runs.
			boolean bCanExec = task.canExecuteWhileError(failedIndex);
			if (bCanExec) {
				int res = task.execute(context, config);
				if (res == -1) {
					if (failedIndex == -1) {
						failedIndex = i;
						// Only the first failure sets the result, through isExecuteSuccess with
						// the failing index.
						result = task.isExecuteSuccess(failedIndex);
					}
				} else {
					sleepAfterTask(task);
				}
			}
		}

		return result;
	}

	public boolean execute(ConfigManager config) {
		failedIndex = -1;
		boolean result = executeNormalTask(config);
		status = result ? 1 : 0;
		return result;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	private void sleepAfterTask(AccessTask task) {
		int cDelay = 500;
		TaskType taskType = task.getType();
		if (taskType != TaskType.waitingForActivityUntilTimeout) {
			// The pause is the task's delay plus 500 ms plus a random 0–499 ms. For example, a
			// 1000 ms delay gives 1500–1999 ms.
			int sdelay = task.getDelayAfterRun() + cDelay;
			try {
				Thread.sleep(sdelay + (int) (Math.random() * cDelay));
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
}
