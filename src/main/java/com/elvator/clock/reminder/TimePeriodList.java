/*
 * Lists the report time periods and adds new ones. Each stored period is itself a list row,
 * followed by one add command. Tapping a period opens TimePeriodEditor, and tapping add starts
 * ClockSelectWidget through selectTimePeriod. New periods come back here with request code 69 and
 * are stored by ReportPeriodManager, while edits of existing periods use code 93 and are handled
 * by the editor.
 */
package com.elvator.clock.reminder;

import android.app.Activity;
import android.content.Intent;

import com.elvator.clock.ClockSelectWidget;
import com.elvator.clock.ReportPeriodManager;
import com.elvator.clock.bean.PeriodOfTime;
import com.elvator.common.CommandItem;
import com.elvator.common.ConfigManager;
import com.elvator.common.ListItem;
import com.elvator.phoneapp.kc.R;
import com.elvator.support.ui.CommonListActivity;
import com.elvator.support.ui.CommonListFragment;

import java.util.List;

class TimePeriodList extends CommonListFragment {
	TimePeriodList(ClockReportSettings outer, CommonListActivity activity) {
		super(activity);
	}
	
	/**
	 * Configures a four-selector picker for start hour, start minute, end hour and end minute,
	 * with the numbered extras matching SelectResult1 to SelectResult4 in the results. A null
	 * period means a new one and preselects 08:00 to 18:00; otherwise the period's current times
	 * are preselected.
	 */
	final void selectTimePeriod(PeriodOfTime period) {
		Intent i = new Intent(mActivity, ClockSelectWidget.class);
		i.putExtra("Selectors", 4);

		i.putExtra("StartValue1", 0); i.putExtra("EndValue1", 23);
		i.putExtra("CurrentValue1", period == null ? 8 : period.getHourStart());
		i.putExtra("CounterPrompt1", mActivity.getString(R.string.please_set_the_star));
		i.putExtra("PromptSuffix1", mActivity.getString(com.elvator.support.R.string.hour_point));

		i.putExtra("StartValue2", 0); i.putExtra("EndValue2", 59);
		i.putExtra("CurrentValue2", period == null ? 0 : period.getMinuteStart());
		i.putExtra("CounterPrompt2", mActivity.getString(R.string.please_set_the_star_1));
		i.putExtra("PromptSuffix2", mActivity.getString(com.elvator.support.R.string.min));

		i.putExtra("StartValue3", 0); i.putExtra("EndValue3", 23);
		i.putExtra("CurrentValue3", period == null ? 18 : period.getHourEnd());
		i.putExtra("CounterPrompt3", mActivity.getString(R.string.please_set_the_end));
		i.putExtra("PromptSuffix3", mActivity.getString(com.elvator.support.R.string.hour_point));

		i.putExtra("StartValue4", 0); i.putExtra("EndValue4", 59);
		i.putExtra("CurrentValue4", period == null ? 0 : period.getMinuteEnd());
		i.putExtra("CounterPrompt4", mActivity.getString(R.string.please_set_the_end_1));
		i.putExtra("PromptSuffix4", mActivity.getString(com.elvator.support.R.string.min));

		// 69: new period, 93: edit existing period
		mActivity.startActivityForResult(i, period == null ? 69 : 93);
	}

	@Override
	public void fillListView(List<ListItem> lst) {
		// Periods go in as data rows and the add command comes last. onDataItemClicked casts each
		// data row back to PeriodOfTime.
		lst.addAll(ReportPeriodManager.getInstance().getPeriods());
		lst.add(new CommandItem(0, mActivity.getString(R.string.add_time_period)));
	}
	
	@Override
	public String getPromptText() {
		return mActivity.getString(R.string.time_reporting_peri);
	}

	@Override
	public void onActivityResult(int reqCode, int resultCode, Intent data) {
		if (reqCode == 69 && resultCode == Activity.RESULT_OK) {
			int h1 = data.getIntExtra("SelectResult1", 0), min1 = data.getIntExtra("SelectResult2", 0);
			int h2 = data.getIntExtra("SelectResult3", 0), min2 = data.getIntExtra("SelectResult4", 0);
			ReportPeriodManager.getInstance().addPeriod(h1, min1, h2, min2);
			ConfigManager.getInstance().speak(mActivity.getString(R.string.time_period_added_s));
			refreshFragment();
		}
	}

	@Override
	public void onCmdItemClicked(CommandItem cmdItem) {
		// The add row is the only command row, so any command click opens the picker for a new
		// period.
		selectTimePeriod(null);
	}
	
	@Override
	public void onDataItemClicked(ListItem item) {
		mActivity.enter(new TimePeriodEditor(this, mActivity, (PeriodOfTime) item));
	}
}
