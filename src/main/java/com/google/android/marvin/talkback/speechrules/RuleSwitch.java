/*
 * Builds the spoken text and hint for nodes that d_2.a accepts when given Switch and ToggleButton.
 * The name comes from the node text, then b_2.a(event), then AccessibilityNodeHelper.describeNode.
 * It is combined with the content description and a switch template, and sometimes an on/off word,
 * all passed to m.a with one shared builder.
 */
package com.google.android.marvin.talkback.speechrules;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.v4.view.accessibility.AccessibilityNodeInfoCompat;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.accessibility.AccessibilityEvent;
import android.widget.Switch;
import android.widget.ToggleButton;

import com.elvator.phoneapp.AccessibilityNodeHelper;
import com.elvator.phoneapp.kc.R;
import com.googlecode.eyesfree.utils.b_2;
import com.googlecode.eyesfree.utils.d_2;
import com.googlecode.eyesfree.utils.m;

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class RuleSwitch extends RuleDefault
{
	@Override
	public boolean accept(Context context, AccessibilityNodeInfoCompat node)
	{
		return d_2.a(context, node, Switch.class, ToggleButton.class);
	}

	@Override
	public CharSequence format(Context context, AccessibilityNodeInfoCompat node, AccessibilityEvent event)
	{
		SpannableStringBuilder builder = new SpannableStringBuilder();
		
		//名字
		CharSequence name = TextUtils.isEmpty(node.getText()) ? b_2.a(event) : node.getText();
		m.a(builder, node.getContentDescription());
		// Neither the node text nor the event produced a name, so describeNode is the last
		// fallback; if it is also empty the template is filled with "".
		if(TextUtils.isEmpty(name))
		{
			name = AccessibilityNodeHelper.describeNode(context, node);
		}
		m.a(builder, context.getString(R.string.template_switch,
				!TextUtils.isEmpty(name) ? name : ""));

		//状态
		if (TextUtils.isEmpty(name) || d_2.a(context, node, ToggleButton.class))
		{
			// The on/off word is added only when no name was found or d_2.a answers true for
			// ToggleButton, so a named Switch gets no state word from this method.
			m.a(builder, context.getString(node.isChecked() 
					?  com.elvator.support.R.string.value_switch_on : com.elvator.support.R.string.value_switch_off ));
		}

		return builder;
	}

	@Override
	public CharSequence getHintText(Context context, AccessibilityNodeInfoCompat node)
	{
		if (!node.isEnabled())
		{
		  return context.getString(R.string.value_disabled);
		}
		// The hint describes the action a toggle would take, so a checked node gets the switch-off
		// template. Disabled nodes get only the disabled string.
		return NodeHintRule.NodeHintHelper.getHintString(context, node.isChecked() ? R.string.template_hint_switch_off
		    : R.string.template_hint_switch_on);
	}
}
