/*
 * Gathers the layout ids used by the voice assistant's screens, overlay and list rows under the
 * same names the resources use, so other classes refer to them through one place.
 */
package com.elvator.dmvoice;

/**
 * Layouts of the voice assistant, named as in its resources.
 */
public final class LayoutRes {
    private LayoutRes() {
    }

    /** Listening overlay: ll_layout holding ripple_layout. */
    public static final int voicepopu = R.layout.voicepopu;
    /** Custom view of the voice screen's action bar. */
    public static final int actionbar = R.layout.actionbar;
    /** Prompt screen: linearlayout holding the text. */
    public static final int dialog_activity = R.layout.dialog_activity;
    /** Camera OCR screen: preview_view and capture_textview. */
    public static final int capture = R.layout.capture;
    /** Voice chat screen: the list and the ripple around centerImage. */
    public static final int voicelist = R.layout.voicelist;
    /** List rows: title, with an icon, a description or both. */
    public static final int common_list_item_base = R.layout.common_list_item_base;
    /**
     * The row layouts differ only in which optional views they contain; a row holder finds a null
     * view when its layout lacks that view.
     */
    public static final int common_list_item_icon = R.layout.common_list_item_icon;
    public static final int common_list_item_description = R.layout.common_list_item_description;
    public static final int common_list_item_icon_description = R.layout.common_list_item_icon_description;
}
