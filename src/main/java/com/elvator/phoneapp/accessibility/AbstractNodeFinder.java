package com.elvator.phoneapp.accessibility;

import android.os.Handler;
import android.support.v4.view.accessibility.AccessibilityNodeInfoCompat;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.elvator.accessibility.CmdNode;
import com.elvator.phoneapp.AccessibilityNodeHelper;
import com.elvator.phoneapp.MyAccessibilityService;
import com.googlecode.eyesfree.utils.AccessibilityNodeInfoUtils;

import accessibility.node.compat.tree.helper.InputFocusFinder;

/**
 * Base for helpers that find nodes matching criteria written as JSON.
 */
public abstract class AbstractNodeFinder implements MyAccessibilityService.AccessibilityEventListener {
    /**
     * Handler bound to the looper of the thread that first loads this class.
     */
    protected static final Handler handler = new Handler();

    /**
     * Depth-first, pre-order search, where the first match wins. Empty criteria are skipped, so
     * criteria with no fields match curNode itself. needEquals picks exact or substring matching
     * for text and description only; class name and view id always match exactly. The returned
     * node is a new copy the caller must recycle. Children are recycled here, but curNode is not.
     */
    protected AccessibilityNodeInfoCompat findNode(AccessibilityNodeInfoCompat curNode, CmdNode cmdNode, boolean needEquals) {
        if (curNode != null) {
            boolean matched = true;
            String className = cmdNode.getClassName();
            if (!TextUtils.isEmpty(className)) {
                matched = className.equals(curNode.getClassName());
            }
            String text = cmdNode.getText();
            if (matched && !TextUtils.isEmpty(text)) {
                matched = false;
                CharSequence nodeText = curNode.getText();
                if (needEquals) {
                    if (nodeText != null && nodeText.toString().equals(text)) {
                        matched = true;
                    }
                } else {
                    if (nodeText != null && nodeText.toString().contains(text)) {
                        matched = true;
                    }
                }
            }
            String desc = cmdNode.getDesc();
            if (matched && !TextUtils.isEmpty(desc)) {
                matched = false;
                CharSequence nodeDesc = curNode.getContentDescription();
                if (needEquals) {
                    if (nodeDesc != null && nodeDesc.toString().equals(desc)) {
                        matched = true;
                    }
                } else {
                    if (nodeDesc != null && nodeDesc.toString().contains(desc)) {
                        matched = true;
                    }
                }
            }
            String viewId = cmdNode.getViewId();
            if (matched && !TextUtils.isEmpty(viewId)) {
                matched = TextUtils.equals(viewId, curNode.getViewIdResourceName());
            }
            // Visibility is enforced only when the criteria ask for it.
            if (matched && (cmdNode.isVisibleToUser() && !curNode.isVisibleToUser())) {
                matched = false;
            }
            if (matched) {
                return AccessibilityNodeInfoCompat.obtain(curNode);
            }
            int childCount = curNode.getChildCount();
            for (int i = 0; i < childCount; i++) {
                AccessibilityNodeInfoCompat child = curNode.getChild(i);
                if (child != null) {
                    final AccessibilityNodeInfoCompat result = findNode(child, cmdNode, needEquals);
                    AccessibilityNodeInfoUtils.recycleNodes(child);
                    if (null != result) {
                        return result;
                    }
                }
            }
        }
        return null;
    }

    protected AccessibilityNodeInfoCompat findNodeByJson(String json, boolean needEquals) {
        // The criteria are parsed on every call. The root is released before returning, and the
        // match is a separate copy.
        CmdNode cmdNode = JSON.parseObject(json, CmdNode.class);
        AccessibilityNodeInfoCompat root = InputFocusFinder.getRootNode(MyAccessibilityService.instance);
        final AccessibilityNodeInfoCompat result = findNode(root, cmdNode, needEquals);
        AccessibilityNodeInfoUtils.recycleNodes(root);
        return result;
    }

    protected boolean tryMatch(String json, boolean needEquals, int... buttons) {
        return AccessibilityNodeHelper.clickNodeFromRoot(json, needEquals, buttons);
    }

    public enum ActionType2 {
        MM_AnswerInComingCall,
        MM_EndCall,
        MM_AnswerWithVoiceOrToggleSpeaker,
        MM_MsgOptMenu,
        MM_Fabulous,
        MM_Comment,
        MM_ToUnreadMessage,
        MM_LuckyMoney,
        Alipay_ToPay,
        Alipay_CollectMoney,
        Alipay_Yuebao_Out,
        Alipay_Yuebao_In,
        Alipay_Yue_Charge,
        Alipay_Yue_Cash,
        Alipay_Charge_Center,
        Alipay_MsgOptMenu,
        OpenNotificationListener,
        QQ_ToUnreadMessage,
        answerCallWithNotificationListener,
        MM_MsgOptMenuV1,
        SnsTimeLineUI_OptMenu,
        MM_UnFabulous,
        QQ_MsgOptMenu,
        MM_ToUnreadMessageV1,
        Alipay_MsgOptMenuV1,
        Alipay_transfer_accounts,
    }
}
