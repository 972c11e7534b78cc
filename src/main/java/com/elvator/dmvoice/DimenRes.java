/*
 * Gathers the dimension ids of the voice list rows under the same names the resources use.
 */
package com.elvator.dmvoice;

/**
 * Sizes of the voice list rows, named as in the resources.
 */
public final class DimenRes {
    /**
     * The private constructor keeps the class from being instantiated; it only holds ids.
     */
    private DimenRes() {
    }

    public static final int common_list_icon_size = R.dimen.common_list_icon_size;
    public static final int common_list_item_title_size_normal = R.dimen.common_list_item_title_size_normal;
    public static final int common_list_item_des_size_normal = R.dimen.common_list_item_des_size_normal;
}
