/*
 * Classifies an accessibility node as one of the ROLE_ constants by testing its class name against
 * widget classes in a fixed order, and the first match wins. The node's editability, clickability,
 * range info, actions and collection info settle a few cases. isKindOf accepts the exact name or
 * any subclass, and loads the named class through loadClass, whose cache all callers share under a
 * lock. Classes listed only as strings go through isAnyOf, which compares exact names, so their
 * subclasses fall through to later tests.
 */
package com.google.android.marvin.utils;

import android.support.v4.view.accessibility.AccessibilityNodeInfoCompat;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AbsSeekBar;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TabWidget;
import android.widget.ToggleButton;

import java.util.HashMap;

/**
 * What kind of control a node is, worked out from its class (and, for a few kinds, its state).
 */
public class Role {

    public static final int ROLE_NONE = 0;
    public static final int ROLE_BUTTON = 1;
    public static final int ROLE_CHECK_BOX = 2;
    public static final int ROLE_DROP_DOWN_LIST = 3;
    public static final int ROLE_EDIT_TEXT = 4;
    public static final int ROLE_GRID = 5;
    public static final int ROLE_IMAGE = 6;
    public static final int ROLE_IMAGE_BUTTON = 7;
    public static final int ROLE_LIST = 8;
    public static final int ROLE_RADIO_BUTTON = 9;
    /** A control whose value can be set within a range, such as a seek bar. */
    public static final int ROLE_SEEK_CONTROL = 10;
    public static final int ROLE_SWITCH = 11;
    public static final int ROLE_TAB_BAR = 12;
    public static final int ROLE_TOGGLE_BUTTON = 13;
    public static final int ROLE_VIEW_GROUP = 14;
    public static final int ROLE_WEB_VIEW = 15;
    public static final int ROLE_PAGER = 16;
    public static final int ROLE_CHECKED_TEXT_VIEW = 17;
    public static final int ROLE_PROGRESS_BAR = 18;

    /**
     * Maps a class name to its loaded class, or to null when loading failed, so each name is tried
     * only once. Entries are never removed. Every access locks on the map itself because HashMap
     * has no locking of its own.
     */
    private static final HashMap<String, Class<?>> sClassCache = new HashMap<String, Class<?>>();

    private static final String[] RECYCLER_VIEWS = {
            "android.support.v7.widget.RecyclerView",
            "androidx.recyclerview.widget.RecyclerView",
            "com.android.internal.widget.RecyclerView"};

    private static final String[] VIEW_PAGERS = {
            "android.support.v4.view.ViewPager",
            "androidx.viewpager.widget.ViewPager",
            "androidx.viewpager2.widget.ViewPager2",
            "com.android.internal.widget.ViewPager"};

    private static final String[] SWITCHES = {
            "android.support.v7.widget.SwitchCompat",
            "androidx.appcompat.widget.SwitchCompat",
            "com.google.android.material.switchmaterial.SwitchMaterial"};

    /**
     * The role of the node, ROLE_NONE for a null node or an unknown class.
     */
    public static int getRole(AccessibilityNodeInfoCompat node) {
        if (node == null) {
            return ROLE_NONE;
        }

        final CharSequence className = node.getClassName();

        // Editability is tested first and overrides the class, so an editable node of any class,
        // even a list, is reported as ROLE_EDIT_TEXT.
        if (node.isEditable() || isKindOf(className, EditText.class)) {
            return ROLE_EDIT_TEXT;
        }

        // AbsSeekBar extends ProgressBar, so this test must come before the ProgressBar one;
        // otherwise every seek bar would depend on its range info and actions.
        if (isKindOf(className, AbsSeekBar.class)) {
            return ROLE_SEEK_CONTROL;
        }

        if (isKindOf(className, ProgressBar.class)) {
            // A progress bar that takes a value from the user is a seek control.
            return (node.getRangeInfo() != null && supportsAdjustment(node))
                    ? ROLE_SEEK_CONTROL : ROLE_PROGRESS_BAR;
        }

        // Switch, ToggleButton, RadioButton and CheckBox all extend CompoundButton, so their tests
        // must stay above the CompoundButton test, which would otherwise report them all as check
        // boxes.
        if (isKindOf(className, Switch.class) || isAnyOf(className, SWITCHES)) {
            return ROLE_SWITCH;
        }

        if (isKindOf(className, ToggleButton.class)) {
            return ROLE_TOGGLE_BUTTON;
        }

        if (isKindOf(className, RadioButton.class)) {
            return ROLE_RADIO_BUTTON;
        }

        // Any other CompoundButton subclass is reported as a check box.
        if (isKindOf(className, CheckBox.class) || isKindOf(className, CompoundButton.class)) {
            return ROLE_CHECK_BOX;
        }

        if (isKindOf(className, CheckedTextView.class)) {
            return ROLE_CHECKED_TEXT_VIEW;
        }

        // ImageButton extends ImageView, so it is tested before ImageView.
        if (isKindOf(className, ImageButton.class)) {
            return ROLE_IMAGE_BUTTON;
        }

        // CompoundButton extends Button, so every compound-button test above must stay ahead of
        // this one.
        if (isKindOf(className, Button.class)) {
            return ROLE_BUTTON;
        }

        if (isKindOf(className, ImageView.class)) {
            // A clickable plain image gets the same role as a real ImageButton.
            return node.isClickable() ? ROLE_IMAGE_BUTTON : ROLE_IMAGE;
        }

        if (isKindOf(className, Spinner.class)) {
            return ROLE_DROP_DOWN_LIST;
        }

        // GridView extends AbsListView, so it comes before the list test.
        if (isKindOf(className, GridView.class)) {
            return ROLE_GRID;
        }

        if (isKindOf(className, AbsListView.class) || isAnyOf(className, RECYCLER_VIEWS)) {
            return ROLE_LIST;
        }

        if (isAnyOf(className, VIEW_PAGERS)) {
            return ROLE_PAGER;
        }

        if (isKindOf(className, TabWidget.class)) {
            return ROLE_TAB_BAR;
        }

        if (isKindOf(className, WebView.class)) {
            return ROLE_WEB_VIEW;
        }

        // A node whose class matched nothing above but reports collection info counts as a list.
        // This test comes before the ViewGroup test so such containers are not reported as plain
        // groups.
        if (node.getCollectionInfo() != null) {
            return ROLE_LIST;
        }

        if (isKindOf(className, ViewGroup.class)) {
            return ROLE_VIEW_GROUP;
        }

        return ROLE_NONE;
    }

    /**
     * True when the node offers either legacy scroll action in its action bitmask, or
     * ACTION_SET_PROGRESS in its action list. For example, a ProgressBar node with range info and
     * only ACTION_SCROLL_FORWARD is reported as a seek control.
     */
    private static boolean supportsAdjustment(AccessibilityNodeInfoCompat node) {
        final int actions = node.getActions();
        if ((actions & (AccessibilityNodeInfoCompat.ACTION_SCROLL_FORWARD
                | AccessibilityNodeInfoCompat.ACTION_SCROLL_BACKWARD)) != 0) {
            return true;
        }
        for (AccessibilityNodeInfoCompat.AccessibilityActionCompat action : node.getActionList()) {
            if (action.getId() == AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_SET_PROGRESS.getId()) {
                return true;
            }
        }
        return false;
    }

    private static boolean isAnyOf(CharSequence className, String[] names) {
        for (String name : names) {
            if (TextUtils.equals(className, name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Whether the class named is the given class or a subclass of it. Classes the app cannot load
     * only match by name.
     */
    private static boolean isKindOf(CharSequence className, Class<?> type) {
        // A node without a class name never matches here, so it can only reach the collection-info
        // test or ROLE_NONE.
        if (className == null) {
            return false;
        }
        final String name = className.toString();
        // An exact name match needs no class loading; loading is needed only to recognise
        // subclasses, such as an app's own Button subclass.
        if (name.equals(type.getName())) {
            return true;
        }
        final Class<?> nodeClass = loadClass(name);
        return nodeClass != null && type.isAssignableFrom(nodeClass);
    }

    /**
     * Loads the class once; classes that cannot be loaded are remembered as such.
     */
    private static Class<?> loadClass(String name) {
        // The lock is released while Class.forName runs, so two threads may load the same name at
        // once; the second put overwrites the first.
        synchronized (sClassCache) {
            if (sClassCache.containsKey(name)) {
                return sClassCache.get(name);
            }
        }
        Class<?> nodeClass;
        try {
            // initialize is false, so a type check never runs the class's static initializers.
            // Role's own class loader is used, so a class it cannot see comes back null and
            // matches only by exact name.
            nodeClass = Class.forName(name, false, Role.class.getClassLoader());
        } catch (Throwable e) {
            nodeClass = null;
        }
        synchronized (sClassCache) {
            sClassCache.put(name, nodeClass);
        }
        return nodeClass;
    }
}
