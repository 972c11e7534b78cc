/*
 * Stands in for AccessibilityNodeInfoUtils of the old accessibility utilities (an outside library
 * with no Maven artifact): node recycling, class tests, action tests and the text of a node.
 */
package com.googlecode.eyesfree.utils;

import android.content.Context;
import android.support.v4.view.accessibility.AccessibilityNodeInfoCompat;
import android.text.TextUtils;

import java.util.Collection;
import java.util.List;

public class AccessibilityNodeInfoUtils {

    private AccessibilityNodeInfoUtils() {
    }

    /** Recycles every non-null node given. */
    public static void recycleNodes(AccessibilityNodeInfoCompat... nodes) {
        if (nodes == null) {
            return;
        }
        for (AccessibilityNodeInfoCompat node : nodes) {
            if (node != null) {
                node.recycle();
            }
        }
    }

    /** Recycles every non-null node in the collection. The collection itself is left as it is. */
    public static void recycleNodes(Collection<AccessibilityNodeInfoCompat> nodes) {
        if (nodes == null) {
            return;
        }
        for (AccessibilityNodeInfoCompat node : nodes) {
            if (node != null) {
                node.recycle();
            }
        }
    }

    /**
     * Whether the class the node names is referenceClass or a subclass of it. The node's class is
     * loaded from the framework or from the package that owns the node.
     */
    public static boolean nodeMatchesClassByType(Context context, AccessibilityNodeInfoCompat node,
            Class<?> referenceClass) {
        if (node == null || referenceClass == null) {
            return false;
        }

        final CharSequence className = node.getClassName();
        if (TextUtils.isEmpty(className)) {
            return false;
        }
        if (TextUtils.equals(className, referenceClass.getName())) {
            return true;
        }

        final Class<?> nodeClass = f_2.c().loadOrGetCachedClass(context, className,
                node.getPackageName());
        return nodeClass != null && referenceClass.isAssignableFrom(nodeClass);
    }

    /** Whether the node's class is any of referenceClasses or a subclass of one. Nulls are skipped. */
    public static boolean nodeMatchesAnyClassByType(Context context, AccessibilityNodeInfoCompat node,
            Class<?>... referenceClasses) {
        if (referenceClasses == null) {
            return false;
        }
        for (Class<?> referenceClass : referenceClasses) {
            if (nodeMatchesClassByType(context, node, referenceClass)) {
                return true;
            }
        }
        return false;
    }

    /** Whether the node offers at least one of the actions. */
    public static boolean supportsAnyAction(AccessibilityNodeInfoCompat node, int... actions) {
        if (node == null || actions == null) {
            return false;
        }

        final int supportedMask = node.getActions();
        final List<AccessibilityNodeInfoCompat.AccessibilityActionCompat> actionList =
                node.getActionList();
        for (int action : actions) {
            if (action != 0 && Integer.bitCount(action) == 1 && (supportedMask & action) == action) {
                return true;
            }
            if (actionList != null) {
                for (AccessibilityNodeInfoCompat.AccessibilityActionCompat supported : actionList) {
                    if (supported.getId() == action) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * The text to speak for a node: its content description when it has one, else its text.
     * Returns null when it has neither.
     */
    public static CharSequence getNodeText(AccessibilityNodeInfoCompat node) {
        if (node == null) {
            return null;
        }

        final CharSequence contentDescription = node.getContentDescription();
        if (!TextUtils.isEmpty(contentDescription)
                && TextUtils.getTrimmedLength(contentDescription) > 0) {
            return contentDescription;
        }

        final CharSequence text = node.getText();
        if (!TextUtils.isEmpty(text) && TextUtils.getTrimmedLength(text) > 0) {
            return text;
        }

        return null;
    }

    /** Whether the node is shown to the user. A null node is not. */
    public static boolean isVisibleOrLegacy(AccessibilityNodeInfoCompat node) {
        // This stub always asks the node itself. The library answers true on platforms before API
        // level 16, where nodes have no visibility flag.
        return node != null && node.isVisibleToUser();
    }
}
