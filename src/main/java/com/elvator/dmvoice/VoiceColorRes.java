/*
 * Gathers the colour ids of the voice lists under the names the resources use, so code picks a day
 * or night variant by choosing the matching field.
 */
package com.elvator.dmvoice;

/**
 * Colours of the voice lists, named as in the resources; the plain names are the day theme and
 * the "_2" names the night theme.
 */
public final class VoiceColorRes {
    private VoiceColorRes() {
    }

    /**
     * List background colour for the day and night themes.
     */
    public static final int common_list_bg = R.color.common_list_bg;
    public static final int common_list_bg_2 = R.color.common_list_bg_2;
    public static final int common_list_item_bg_normal = R.color.common_list_item_bg_normal;
    public static final int common_list_item_bg_normal_2 = R.color.common_list_item_bg_normal_2;
    /**
     * Pressed and selected row backgrounds; the pressed colour has a single variant.
     */
    public static final int common_list_item_bg_pressed = R.color.common_list_item_bg_pressed;
    public static final int common_list_item_bg_selected_v = R.color.common_list_item_bg_selected_v;
    public static final int common_list_item_bg_selected_2 = R.color.common_list_item_bg_selected_2;
    /**
     * Title and description text colours for the day and night themes.
     */
    public static final int common_list_item_title_color_normal = R.color.common_list_item_title_color_normal;
    public static final int common_list_item_title_color_normal_2 = R.color.common_list_item_title_color_normal_2;
    public static final int common_list_item_des_color_normal = R.color.common_list_item_des_color_normal;
    public static final int common_list_item_des_color_normal_2 = R.color.common_list_item_des_color_normal_2;
    public static final int transparent = R.color.transparent;
}
