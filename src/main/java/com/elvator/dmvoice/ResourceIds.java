/*
 * Gathers the styleable attribute arrays and indexes of the voice views under the names the
 * resources use. Each array is what obtainStyledAttributes takes, and each index picks one
 * attribute from the result.
 */
package com.elvator.dmvoice;

/**
 * Styleable attribute sets of the voice views, named as in the resources.
 */
public final class ResourceIds {
    private ResourceIds() {
    }

    /** VCommonListView: pressed_item_bg, the background of a pressed row. */
    public static final int[] CommonListView = R.styleable.CommonListView;
    /**
     * Index into the CommonListView array for the pressed-row background attribute.
     */
    public static final int CommonListView_pressed_item_bg = R.styleable.CommonListView_pressed_item_bg;

    /** RippleLayout: colour, stroke width, radius, duration, number and scale of the ripples. */
    public static final int[] RippleLayout = R.styleable.RippleLayout;
    /**
     * Indexes into the RippleLayout array, one for each ripple attribute.
     */
    public static final int RippleLayout_color = R.styleable.RippleLayout_color;
    public static final int RippleLayout_strokeWidth = R.styleable.RippleLayout_strokeWidth;
    public static final int RippleLayout_radius = R.styleable.RippleLayout_radius;
    public static final int RippleLayout_duration = R.styleable.RippleLayout_duration;
    public static final int RippleLayout_rippleNums = R.styleable.RippleLayout_rippleNums;
    public static final int RippleLayout_scale = R.styleable.RippleLayout_scale;
}
