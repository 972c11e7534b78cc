package com.google.android.marvin.talkback.speechrules;

import android.content.Context;
import android.support.v4.view.accessibility.AccessibilityNodeInfoCompat;
import android.text.TextUtils;
import android.view.accessibility.AccessibilityEvent;

/**
 * QQ中TextView控件的朗读，在文本与内容描述之间选择需要TTS朗读的内容
 */
public class RuleTextView implements NodeSpeechRule
{

	@Override
	public boolean accept(Context context, AccessibilityNodeInfoCompat node)
	{
		// Exact string match on the class name, so subclasses of TextView and nodes from other
		// packages are not accepted.
		return node != null && TextUtils.equals(node.getPackageName(), "com.tencent.mobileqq") && TextUtils.equals(node.getClassName(), "android.widget.TextView");
	}

	@Override
	public CharSequence format(Context context, AccessibilityNodeInfoCompat node, AccessibilityEvent event)
	{
		CharSequence text = node.getText();
        CharSequence description = node.getContentDescription();
        if (!TextUtils.isEmpty(text) && !TextUtils.isEmpty(description))
        {
            // If the description includes the content, use the description. Otherwise, use the text.
            String label = text.toString();
            // Case-sensitive substring test. Text "Hi" with description "Hi, 2 new" speaks the
            // description, while description "New message" speaks the text.
            return description.toString().contains(label) ? description : text;
        }
        else if (!TextUtils.isEmpty(description))
        {
            // Only a description. Use it.
            return description;
        }
        else
        {
            // Only text or nothing. Works either way.
            return text;
        }
	}
}
