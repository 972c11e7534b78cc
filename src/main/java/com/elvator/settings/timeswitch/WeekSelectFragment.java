/*
 * Lets the user pick weekdays for a repeating time switch. A LinkedHashMap holds a flag for each
 * of the seven days, and initSelection fills it from the given list. The select-all, deselect-all
 * and per-day rows change the flags and speak the result. The ok row sends the selected days to
 * the handler as a new list, in Monday-to-Sunday order.
 */
package com.elvator.settings.timeswitch;

import com.elvator.common.CommandItem;
import com.elvator.common.ConfigManager;
import com.elvator.common.ListItem;
import com.elvator.phoneapp.kc.R;
import com.elvator.support.ui.CommonListActivity;
import com.elvator.support.ui.CommonListFragment;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class WeekSelectFragment extends CommonListFragment {
    /**
     * Insertion order, Monday through Sunday, fixes both the row order and the order of days in
     * the ok result.
     */
    private Map<DayWeekType, Boolean> weekSelection = new LinkedHashMap<DayWeekType, Boolean>();
    /**
     * Chooses whether the first row offers select-all or deselect-all. Only initSelection and
     * those two rows change it, so toggling single days leaves the label as it was.
     */
    private boolean allSelected = false;

    public WeekSelectFragment(CommonListActivity activity, List<DayWeekType> days, RefreshRequestHandler handler) {
        super(activity, handler);
        initSelection(days);
    }

    @Override
    public void fillListView(List<ListItem> list) {
        list.add(allSelected ? new CommandItem(R.string.week_selectno, mActivity.getString(R.string.week_selectno))
                : new CommandItem(R.string.week_selectAll, mActivity.getString(R.string.week_selectAll)));
        // get always finds a value here because initSelection puts all seven keys before any row
        // is built, so unboxing to boolean cannot hit null.
        list.add(new CommandItem(R.string.monday, mActivity.getString(R.string.monday),
                weekSelection.get(DayWeekType.week_monday) ? mActivity.getString(R.string.selected) : mActivity.getString(R.string.not_selected)));
        list.add(new CommandItem(R.string.tuesday, mActivity.getString(R.string.tuesday),
                weekSelection.get(DayWeekType.week_tuesday) ? mActivity.getString(R.string.selected) : mActivity.getString(R.string.not_selected)));
        list.add(new CommandItem(R.string.wednesday, mActivity.getString(R.string.wednesday),
                weekSelection.get(DayWeekType.week_wednesday) ? mActivity.getString(R.string.selected) : mActivity.getString(R.string.not_selected)));
        list.add(new CommandItem(R.string.thursday, mActivity.getString(R.string.thursday),
                weekSelection.get(DayWeekType.week_thursday) ? mActivity.getString(R.string.selected) : mActivity.getString(R.string.not_selected)));
        list.add(new CommandItem(R.string.friday, mActivity.getString(R.string.friday),
                weekSelection.get(DayWeekType.week_friday) ? mActivity.getString(R.string.selected) : mActivity.getString(R.string.not_selected)));
        list.add(new CommandItem(R.string.saturday, mActivity.getString(R.string.saturday),
                weekSelection.get(DayWeekType.week_saturday) ? mActivity.getString(R.string.selected) : mActivity.getString(R.string.not_selected)));
        list.add(new CommandItem(R.string.sunday, mActivity.getString(R.string.sunday),
                weekSelection.get(DayWeekType.week_sunday) ? mActivity.getString(R.string.selected) : mActivity.getString(R.string.not_selected)));
        list.add(new CommandItem(R.string.ok, mActivity.getString(R.string.ok)));
    }

    @Override
    public String getPromptText() {
        return mActivity.getString(R.string.week_selection_inte);
    }

    @Override
    public void onCmdItemClicked(CommandItem item) {
        switch (item.cmdStrId) {
            case R.string.week_selectAll:
                allSelected = true;
                ConfigManager.getInstance().announce(mActivity.getString(R.string.all_selected));
                // Every flag is set, including days already chosen; the loop changes values only,
                // never keys.
                for (Map.Entry<DayWeekType, Boolean> entry : weekSelection.entrySet()) {
                    entry.setValue(true);
                }
                refreshListView();
                break;
            case R.string.week_selectno:
                allSelected = false;
                ConfigManager.getInstance().announce(mActivity.getString(R.string.all_deselected));
                for (Map.Entry<DayWeekType, Boolean> entry : weekSelection.entrySet()) {
                    entry.setValue(false);
                }
                refreshListView();
                break;
            case R.string.monday:
                toggleDay(item, DayWeekType.week_monday);
                break;
            case R.string.tuesday:
                toggleDay(item, DayWeekType.week_tuesday);
                break;
            case R.string.wednesday:
                toggleDay(item, DayWeekType.week_wednesday);
                break;
            case R.string.thursday:
                toggleDay(item, DayWeekType.week_thursday);
                break;
            case R.string.friday:
                toggleDay(item, DayWeekType.week_friday);
                break;
            case R.string.saturday:
                toggleDay(item, DayWeekType.week_saturday);
                break;
            case R.string.sunday:
                toggleDay(item, DayWeekType.week_sunday);
                break;
            case R.string.ok:
                // Days are collected in the map's fixed order, so a stored list of Sunday, Monday
                // comes back as Monday, Sunday.
                List<DayWeekType> selectedDays = new ArrayList<DayWeekType>();
                for (Map.Entry<DayWeekType, Boolean> entry : weekSelection.entrySet()) {
                    if (entry.getValue()) {
                        selectedDays.add(entry.getKey());
                    }
                }
                handler.onRefreshRequest(selectedDays);
                break;
        }
    }

    /**
     * All days start unselected, and null or empty input leaves them that way.
     */
    private void initSelection(List<DayWeekType> days) {
        weekSelection.put(DayWeekType.week_monday, false);
        weekSelection.put(DayWeekType.week_tuesday, false);
        weekSelection.put(DayWeekType.week_wednesday, false);
        weekSelection.put(DayWeekType.week_thursday, false);
        weekSelection.put(DayWeekType.week_friday, false);
        weekSelection.put(DayWeekType.week_saturday, false);
        weekSelection.put(DayWeekType.week_sunday, false);

        if (days != null && days.size() != 0) {
            // List size alone decides the all-days case: any seven-entry list, duplicates
            // included, marks every day and sets allSelected.
            if (days.size() == 7) {
                allSelected = true;
                weekSelection.put(DayWeekType.week_monday, true);
                weekSelection.put(DayWeekType.week_tuesday, true);
                weekSelection.put(DayWeekType.week_wednesday, true);
                weekSelection.put(DayWeekType.week_thursday, true);
                weekSelection.put(DayWeekType.week_friday, true);
                weekSelection.put(DayWeekType.week_saturday, true);
                weekSelection.put(DayWeekType.week_sunday, true);
                return;
            }
            // Otherwise each day is marked if it appears anywhere in the list; a repeated day is
            // marked once, and the list's order does not matter.
            for (Map.Entry<DayWeekType, Boolean> entry : weekSelection.entrySet()) {
                for (DayWeekType day : days) {
                    if (entry.getKey() == day) {
                        entry.setValue(true);
                        break;
                    }
                }
            }
        }
    }

    private void toggleDay(CommandItem item, DayWeekType day) {
        // selected is the old state, so the spoken suffix and the row's cmdDes describe the new
        // one. A selected Monday turns to not_selected, and "Monday" plus all_deselected is
        // spoken.
        boolean selected = weekSelection.get(day);
        weekSelection.put(day, !selected);
        ConfigManager.getInstance().announce(item.cmdStr + (selected ? mActivity.getString(R.string.all_deselected) : mActivity.getString(R.string.selected)));
        item.cmdDes = selected ? mActivity.getString(R.string.not_selected) : mActivity.getString(R.string.selected);
        // The row's description is changed on the item object itself before refreshModel is
        // called.
        refreshModel();
    }
}
