/*
 * Action menu for one report time period: toggle it, change its times, or delete it. Modify asks
 * the parent TimePeriodList to open the time picker for this period, and the result comes back
 * through onActivityResult with request code 93. Each action saves through ReportPeriodManager,
 * speaks a confirmation and goes back to the list.
 */
package com.elvator.clock.reminder;

import android.app.Activity;
import android.content.Intent;

import com.elvator.clock.ReportPeriodManager;
import com.elvator.clock.bean.PeriodOfTime;
import com.elvator.common.CommandItem;
import com.elvator.common.ConfigManager;
import com.elvator.common.ListItem;
import com.elvator.phoneapp.kc.R;
import com.elvator.support.Fusion;
import com.elvator.support.app.ConfirmDialog;
import com.elvator.support.ui.CommonListActivity;
import com.elvator.support.ui.CommonListFragment;

import java.util.List;

class TimePeriodEditor extends CommonListFragment {
	final TimePeriodList outer;
	final PeriodOfTime period;
	TimePeriodEditor(TimePeriodList outer, CommonListActivity activity, PeriodOfTime period) {
		super(activity);
		this.outer = outer;
		this.period = period;
	}

	@Override
	public void fillListView(List<ListItem> lst) {
		// The toggle row's label names the action, not the state, so an enabled period reads
		// "disable".
		lst.add(new CommandItem(2, mActivity.getString(period.isEnable() ? R.string.disable : R.string.enable)));
		lst.add(new CommandItem(0, mActivity.getString(R.string.modify)));
		lst.add(new CommandItem(1, mActivity.getString(R.string.delete)));
	}
	
	@Override
	public String getPromptText() {
		return mActivity.getString(R.string.time_reporting_peri_1);
	}

	@Override
	public void onActivityResult(int reqCode, int resultCode, Intent data) {
		// Missing extras default to 0, so a result without them sets the corresponding times to 0.
		if (reqCode == 93 && resultCode == Activity.RESULT_OK) {
			int h1 = data.getIntExtra("SelectResult1", 0), min1 = data.getIntExtra("SelectResult2", 0);
			int h2 = data.getIntExtra("SelectResult3", 0), min2 = data.getIntExtra("SelectResult4", 0);
			ReportPeriodManager.getInstance().updatePeriod(period, h1, min1, h2, min2);
			ConfigManager.getInstance().speak(mActivity.getString(R.string.time_period_modifie));
			mActivity.back();
		}
	}

	@Override
	public void onCmdItemClicked(CommandItem cmdItem) {
		switch (cmdItem.cmdStrId) {
		case 0: outer.selectTimePeriod(period); break;
		case 1:
			ConfirmDialog.open(mActivity, mActivity.getString(R.string.are_you_sure_del_poundkey_dialpad), b -> {
				if (b) {
					ReportPeriodManager.getInstance().removePeriod(period);
					ConfigManager.getInstance().speak(mActivity.getString(R.string.deleted_successfull));
					mActivity.back();
				}
			});
			break;
		// Handles id 2, the toggle. The period object is flipped in place and savePeriods persists
		// the whole list, so no separate update call is needed.
		default:
			boolean enabled = period.isEnable();
			period.setEnable(!enabled);
			ReportPeriodManager.getInstance().savePeriods();
            Fusion.syncForceTTS(mActivity.getString(!enabled ? R.string.enabled : R.string.disabled));
			mActivity.back();
		}
	}
}
