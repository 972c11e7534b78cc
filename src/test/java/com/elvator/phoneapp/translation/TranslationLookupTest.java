/*
 * Follows a translation from the moment a focused app text is looked up to the point where it is
 * found again. The lookup helper feeds a focus event for one view id to AccessibilityNodeHelper.
 * buildResultInfo then turns the last looked-up node into an item, and TranslationInputActivity
 * receives that item in a Bundle and saves the typed text. Later lookups of the same view id
 * return the saved text. The order matters: buildResultInfo reflects whichever lookup ran last.
 */
package com.elvator.phoneapp.translation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.EditText;

import org.robolectric.RuntimeEnvironment;

import com.elvator.phoneapp.AccessibilityNodeHelper;
import com.elvator.phoneapp.MyAccessibilityService;
import com.elvator.phoneapp.SpeakServiceForApp;
import com.elvator.phoneapp.TranslationDbHelper;
import com.elvator.phoneapp.TranslationInputActivity;
import com.elvator.phoneapp.kc.R;

import android.support.v4.view.accessibility.AccessibilityNodeInfoCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A translation typed for a focused app text (the service builds the item from the last looked-up
 * node, the input screen saves it) is found again when the same text is looked up; a text with
 * none stored gives none.
 */
@RunWith(RobolectricTestRunner.class)
public class TranslationLookupTest {

    /**
     * Builds a focus event for a TextView in this app's package, and a node whose only set field
     * is the resource id. It returns the translation lookupEventResult finds for that node, or
     * null when none is stored.
     */
    private static String lookup(Context context, String viewId) {
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_VIEW_FOCUSED);
        event.setPackageName(context.getPackageName());
        event.setClassName("android.widget.TextView");
        AccessibilityNodeInfo node = AccessibilityNodeInfo.obtain();
        node.setViewIdResourceName(viewId);
        return AccessibilityNodeHelper.lookupEventResult(context, event, new AccessibilityNodeInfoCompat(node));
    }

    @Test
    public void savedTranslationIsFoundForItsTextOnly() {
        Context context = RuntimeEnvironment.getApplication();
        String pkg = context.getPackageName();
        // The speech service runs beside every screen; the input screen speaks its prompt.
        Robolectric.setupService(SpeakServiceForApp.class);
        // The screen name is fixed before any lookup, so the lookups and the saved item all run
        // while this screen is current.
        MyAccessibilityService.setLastScreenName(pkg + ".MainActivity");

        String titleId = pkg + ":id/title";
        // Nothing has been saved yet. This lookup also becomes the node that buildResultInfo works
        // from next.
        assertNull(lookup(context, titleId));

        // What openTranslationInput hands to the input screen.
        TranslationDbHelper.AppInfo info = AccessibilityNodeHelper.buildResultInfo();
        assertNotNull(info);
        assertNull(info.translation);
        Bundle b = new Bundle();
        // The input screen reads the item from the extras under the key "TranslationDBItem".
        b.putSerializable("TranslationDBItem", info);
        Intent intent = new Intent(context, TranslationInputActivity.class).putExtras(b);
        TranslationInputActivity input = Robolectric.buildActivity(TranslationInputActivity.class, intent)
                .setup().get();
        ((EditText) input.findViewById(R.id.newcontent)).setText("Title");
        // Confirming saves the typed text against the item that was passed in.
        input.findViewById(R.id.bt_ok).performClick();

        assertEquals("Title", lookup(context, titleId));
        assertEquals("Title", AccessibilityNodeHelper.buildResultInfo().translation);
        // After the subtitle lookup, buildResultInfo describes the subtitle node. Its translation
        // is null, so the saved text belongs to the title id only.
        assertNull(lookup(context, pkg + ":id/subtitle"));
        assertNull(AccessibilityNodeHelper.buildResultInfo().translation);
    }
}
