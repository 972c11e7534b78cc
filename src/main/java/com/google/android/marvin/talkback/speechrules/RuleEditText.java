package com.google.android.marvin.talkback.speechrules;

import android.content.Context;
import android.support.v4.view.accessibility.AccessibilityNodeInfoCompat;
import android.text.TextUtils;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.EditText;

import c.g.a.a.d.a_2;

import com.elvator.phoneapp.kc.R;
import com.googlecode.eyesfree.utils.d_2;

/**
 * Rule for providing feedback on EditText controls.
 */
class RuleEditText implements NodeSpeechRule, NodeHintRule {

	@Override
	public boolean accept(Context context, AccessibilityNodeInfoCompat node) {
		return d_2.a(context, node, EditText.class);
	}

	@Override
	public CharSequence format(Context context, AccessibilityNodeInfoCompat node,
			AccessibilityEvent event) {
		CharSequence text = getText(context, node);
		
		// 没有文本时读取hintText
		if (TextUtils.isEmpty(text)) {
			// getHintText needs API 26. If the call fails, text stays as getText returned it,
			// possibly "".
			try {
				AccessibilityNodeInfo nodeInfo = (AccessibilityNodeInfo) node.getInfo();
				CharSequence ht = nodeInfo.getHintText();
				if (!TextUtils.isEmpty(ht)) {text = ht;}
			} catch (Throwable t) {}
		}

		// Text can still be "" here, so the template is filled with an empty value, never null.
		return context.getString(R.string.template_edit_box, text);
	}

	/**
	 * Gets the text of this {@link AccessibilityNodeInfoCompat}. This method
	 * will only return the text if you are allowed to view it.
	 * 
	 * @param context The parent context.
	 * @param node The node whose text to get.
	 * @return the text
	 */
	private CharSequence getText(Context context, AccessibilityNodeInfoCompat node) {
        CharSequence text;

        // If the node is not a password, or we're allowed to read passwords,
        // then return the text.
        text = node.getText();

        boolean canReadPwd = a_2.a(context);

        // The text is returned only when it is non-empty and either the node is not a password or
        // a_2.a allowed reading passwords.
        if (!(TextUtils.isEmpty(text)
                || (node.isPassword() && !canReadPwd))) {
            return text;
        }

        // Otherwise, return the description.
        text = node.getContentDescription();
        if (!TextUtils.isEmpty(text)) {
            return text;
        }

        // As a last-ditch effort, if we're not allowed to read passwords and
        // it's a password, then at least tell the user it's a password.
        if (node.isPassword() && !canReadPwd) {
            return context.getString(R.string.value_password);
        }

        // An empty string, not null, keeps the caller's template from showing "null".
        return "";
	}

	@Override
	public CharSequence getHintText(Context context,
			AccessibilityNodeInfoCompat node) {
        // 当EditText不可用时，返回禁用提示语
        if (!node.isEnabled()) {
            return context.getString(R.string.value_disabled);
        }
		CharSequence retStr = NodeHintHelper.getHintString(context,
                R.string.template_hint_edit_text);

        // Concatenation turns the result into a plain String, so any spans from getHintString are
        // lost.
        if (node.isLongClickable()) {
        	return retStr + context.getString(R.string.double_tap_and_ho);
        } else {
        	return retStr;
        }
	}
}
