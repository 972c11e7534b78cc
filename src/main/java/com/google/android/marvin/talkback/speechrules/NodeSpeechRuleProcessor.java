package com.google.android.marvin.talkback.speechrules;

import android.content.Context;
import android.support.v4.view.accessibility.AccessibilityNodeInfoCompat;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.accessibility.AccessibilityEvent;

import com.elvator.phoneapp.MyAccessibilityService;
import com.googlecode.eyesfree.utils.d_2;
import com.googlecode.eyesfree.utils.m;

import java.util.LinkedList;
import java.util.List;

/**
 * Describes nodes for speech with the first {@link NodeSpeechRule} that accepts them. A node's
 * description also takes in the children that the user cannot focus on their own, so a list item
 * is read with its texts.
 */
public class NodeSpeechRuleProcessor {

    private static NodeSpeechRuleProcessor sInstance;

    /** Rules in the order they are tried; the default rule accepts every node. */
    private final List<NodeSpeechRule> mRules = new LinkedList<NodeSpeechRule>();

    private final Context mContext;

    private NodeSpeechRuleProcessor(Context context) {
        mContext = context;
        mRules.add(new RuleSwitch());
        mRules.add(new RuleEditText());
        mRules.add(new RuleSeekBar());
        mRules.add(new RuleProgessBar());
        mRules.add(new RuleContainer());
        mRules.add(new RuleNonTextViews());
        mRules.add(new RuleTextView());
        mRules.add(new RuleViewGroup());
        mRules.add(new RuleDefault());
    }

    public static void initialize(MyAccessibilityService service) {
        sInstance = new NodeSpeechRuleProcessor(service);
    }

    /**
     * The processor created by initialize, or null before the service has started.
     */
    public static NodeSpeechRuleProcessor getInstance() {
        return sInstance;
    }

    /**
     * The text spoken for the node and its children that cannot take focus themselves.
     */
    public CharSequence getDescriptionForTree(AccessibilityNodeInfoCompat node, AccessibilityEvent event) {
        final SpannableStringBuilder builder = new SpannableStringBuilder();
        if (node == null) {
            return builder;
        }
        appendDescriptionForTree(node, event, builder, true);
        return builder;
    }

    private void appendDescriptionForTree(AccessibilityNodeInfoCompat node, AccessibilityEvent event,
            SpannableStringBuilder builder, boolean isRoot) {
        final CharSequence description = formatNode(node, isRoot ? event : null);
        m.a(builder, description);

        // A node that has a text or description of its own speaks for its subtree.
        if (!TextUtils.isEmpty(d_2.d(node))) {
            return;
        }

        final int childCount = node.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final AccessibilityNodeInfoCompat child = node.getChild(i);
            if (child == null) {
                continue;
            }
            try {
                if (child.isVisibleToUser() && !d_2.h(child)) {
                    appendDescriptionForTree(child, null, builder, false);
                }
            } finally {
                d_2.a(child);
            }
        }
    }

    /**
     * The hint of the first rule that accepts the node, when that rule gives hints.
     */
    public CharSequence getHintForNode(AccessibilityNodeInfoCompat node) {
        if (node == null) {
            return null;
        }
        for (NodeSpeechRule rule : mRules) {
            if (rule.accept(mContext, node)) {
                if (rule instanceof NodeHintRule) {
                    return ((NodeHintRule) rule).getHintText(mContext, node);
                }
                return null;
            }
        }
        return null;
    }

    private CharSequence formatNode(AccessibilityNodeInfoCompat node, AccessibilityEvent event) {
        for (NodeSpeechRule rule : mRules) {
            // The first rule that accepts the node decides, even when it returns nothing.
            if (rule.accept(mContext, node)) {
                return rule.format(mContext, node, event);
            }
        }
        return null;
    }
}
