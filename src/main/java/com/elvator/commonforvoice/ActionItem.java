/*
 * List entry whose subtitle and second title feed the base item's title and description, with an
 * optional action callback.
 */
package com.elvator.commonforvoice;

public class ActionItem extends BaseListItem {
	
	public String title2 = "";
	public int number;
	public String subtitle;
	
	public interface OnActionListener {
		public void onAction(ActionItem item);
	}
	public OnActionListener actionListener = null;
	
	@Override
	protected String getSubtitle() {
		return subtitle;
	}
	
	@Override
	protected String getTitle2() {
		return title2;
	}
}
