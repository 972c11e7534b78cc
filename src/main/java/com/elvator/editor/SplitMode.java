/*
 * List item describing a named text-splitting rule: its separator characters, an enabled flag and
 * a domain flag. PROPERTY_FILTER limits fastjson output to name, seperator and valid, so domain is
 * not serialized. getReg turns the separator characters into a regular-expression character class.
 */
package com.elvator.editor;

import android.content.Context;

import com.alibaba.fastjson.serializer.PropertyFilter;
import com.elvator.common.CommonUtils;
import com.elvator.common.ListItem;
import com.elvator.phoneapp.kc.R;

import java.util.regex.Pattern;

public class SplitMode extends ListItem {
	public static final PropertyFilter PROPERTY_FILTER = new PropertyFilter() {

		@Override
		public boolean apply(Object object, String name, Object object2) {
			// Returning true keeps a property in the JSON output, so only these three names
			// survive.
			return Pattern.matches("^(name|seperator|valid)$", name);
		}
	};

	private boolean valid = true;
	private String name;
	private String seperator;
	private boolean domain;

	public SplitMode() {
	}

	public SplitMode(String name, String seperator, boolean domain) {
		this.name = name;
		this.seperator = seperator;
		this.domain = domain;
	}

	@Override
	protected String getDescription() {
		Context c = CommonUtils.context;
		// Shows the enabled or not-enabled label, two spaces, then the raw separator text.
		return c.getString(this.valid ? R.string.enabled
				: R.string.not_enabled) + "  " + seperator;
	}

	@Override
	protected String getItem() {
		return name;
	}

	public String getName() {
		return name;
	}

	// Builds a character class from the separator characters plus a line break
	public String getReg() {
		// A separator of ".," becomes ".,\n", then "\\.,\n" after escaping, giving the class
		// "[\.,\n]". The backslash is escaped first in the array so the backslashes added for
		// later characters are not doubled again.
		String s = this.seperator.contains("\n") ? this.seperator : this.seperator + "\n";
		final String re[] = { "\\", "$", "(", ")", "*", "+", "-", ".", "[", "]", "?", "^", "{", "}", "|" }; 
		for (String c : re) {
			if (s.contains(c)) {
				s = s.replace(c, "\\" + c);
			}
		}
		return "[" + s + "]";
	}

	public String getSeperator() {
		return seperator;
	}

	@Override
	protected String getSpeakString() {
		Context c = CommonUtils.context;
		StringBuilder sb = new StringBuilder();
		sb.append(this.name);
		sb.append(",");
		sb.append(c.getString(this.valid ? R.string.enabled
				: R.string.disabled));
		sb.append(",");
		// Each separator character is spoken through speakChar so punctuation can be heard.
		for (int i = 0; i < seperator.length(); i++) {
			char ch = seperator.charAt(i);
			sb.append(CommonUtils.speakChar(CommonUtils.context, ch));
		}
		return sb.toString();
	}

	public boolean isDomain() {
		return domain;
	}

	public boolean isValid() {
		return valid;
	}

	public void setDomain(boolean domain) {
		this.domain = domain;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setSeperator(String seperator) {
		this.seperator = seperator;
	}

	public void setValid(boolean valid) {
		this.valid = valid;
	}
}
