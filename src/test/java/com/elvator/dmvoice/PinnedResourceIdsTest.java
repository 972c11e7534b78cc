/*
 * Checks that every resource number pinned as a public field in the listed holder classes names
 * the resource whose entry name equals the field's name. It also checks that one pinned string
 * formats its argument.
 */
package com.elvator.dmvoice;

import static org.junit.Assert.assertEquals;

import android.content.res.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The numbers that the code writes for resources resolve to the resources of those names. */
@RunWith(RobolectricTestRunner.class)
public class PinnedResourceIdsTest {

    @Test
    public void numericIdsNameTheirResources() throws Exception {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        // Each class holds only public static int fields, each read with getInt(null) and looked
        // up by entry name; the class name labels a failure.
        for (Class<?> c : new Class<?>[]{StringRes.class, IdRes.class, DrawableRes.class,
                com.elvator.clock.ClockResourceIds.class, com.google.android.marvin.actionslib.R.string.class}) {
            for (java.lang.reflect.Field f : c.getFields()) {
                assertEquals(c.getSimpleName(), f.getName(), res.getResourceEntryName(f.getInt(null)));
            }
        }
        // The pinned string takes one number and puts it into the text.
        assertEquals("Volume adjusted to 42", res.getString(StringRes.volume_adjusted_to, 42));
    }
}
