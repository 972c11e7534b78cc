/*
 * Clipboard entry shown in a ListItem list and serialized with fastjson. Only id and content are
 * meant to be written out: zhiJianIme is marked non-serializable, and propertyFilter lets only
 * those two property names through. The displayed and spoken text both come from getItem, which
 * adds the selection state while the list is in multi-select mode.
 */
package com.elvator.account.bean;

import android.content.Context;

import com.alibaba.fastjson.annotation.JSONField;
import com.alibaba.fastjson.serializer.PropertyFilter;
import com.elvator.common.ListItem;
import com.elvator.phoneapp.PhoneApp;
import com.elvator.phoneapp.kc.R;

import java.util.regex.Pattern;

public class ClipboardBean extends ListItem {
	private int id;
	private String content;
	
	@JSONField(serialize=false)
	private boolean zhiJianIme = false;
	
	public static final PropertyFilter propertyFilter = new PropertyFilter() {
		@Override
		public boolean apply(Object object, String name, Object value) {
			// The anchored pattern accepts exactly "id" or "content"; every other property name,
			// and a null name, is filtered out.
			return name == null ? false : Pattern.matches("^(id|content)$",
					name);
		}
	};
	
	public ClipboardBean() {}

	public ClipboardBean(int id, String content){
		this.id = id;
		this.content = content;
	}
	
	public ClipboardBean(int id, String content, boolean zhiJianIme){
		this.id = id;
		this.content = content;
		this.zhiJianIme = zhiJianIme;
	}
	
	public String getContent() {
		return content;
	}

	public int getId() {
		return id;
	}
	
	@JSONField(serialize=false)
	@Override
	protected String getItem() {
		final Context ctx = PhoneApp.instance;
		
		// Example: in multi mode, a selected entry "abc" reads as "abc" followed by the
		// R.string.selected text; outside multi mode it is just the content.
		return isInMultiMode() ? content + ctx.getString(isSelected() ? R.string.selected : R.string.not_selected) : content;
	}
	
    @JSONField(serialize=false)
	@Override
	protected String getSpeakString() {
		return getItem();
	}

	public boolean isZhiJianIme() {
		return zhiJianIme;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setId(int id) {
		this.id = id;
	}

}
