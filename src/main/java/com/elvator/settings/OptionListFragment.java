/*
 * Shows a fixed list of choices and, when one is clicked, saves the matching value under a
 * configuration key through ConfigManager and goes back. Each label becomes a command item whose
 * id is its array index. The click handler uses that id to pick from options, so options must hold
 * at least as many entries as labels.
 */
package com.elvator.settings;

import com.elvator.common.CommandItem;
import com.elvator.common.ConfigManager;
import com.elvator.common.ListItem;
import com.elvator.support.ui.CommonListActivity;
import com.elvator.support.ui.CommonListFragment;

import java.util.List;

/**
 * 简单的选项列表页面。
 * @param <T> 选项和返回值的类型，String和Integer分别用于文字和数字选项列表。
 */
public class OptionListFragment<T> extends CommonListFragment {
	private final String prompt; /**< 选项列表页面提示语 */
	private final String key; /**< 选项列表页面选项值对应的配置变量名 */
	private final T value; /**< 用于判断选项值类型 */
	private final T[] options; /**< 选项值 */
	private final String[] labels;  /**< 选项label */

	public OptionListFragment(CommonListActivity activity, String prompt, String key, T value, T[] options,
							  String[] labels) {
		super(activity);
		this.prompt = prompt;
		this.key = key;
		this.value = value;
		this.options = options;
		this.labels = labels;
	}

	public void open() {
		mActivity.enter(this);
	}
	
	@Override
	public void fillListView(List<ListItem> list) {
		for (int i = 0; i < labels.length; i++) {
			CommandItem cmdItem = new CommandItem(i, labels[i]);
			list.add(cmdItem);
		}
	}
	
	@Override
	public String getPromptText() {
		return prompt;
	}
	
	@Override
	public void onCmdItemClicked(CommandItem cmdItem) {
		int index = cmdItem.cmdStrId;
		// Only the runtime type of value matters here: a String selects putString and an Integer
		// selects putInt. Any other type saves nothing, but the page still goes back.
		if (value instanceof String) {
			ConfigManager.getInstance().putString(key, (String)options[index]);
		} else if (value instanceof Integer) {
			ConfigManager.getInstance().putInt(key, (Integer)options[index]);
		}
		mActivity.back();
	}
}
