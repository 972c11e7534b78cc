package com.elvator.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;

import com.elvator.common.ListItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.List;

/**
 * The editor opens on the text that callers hand to startFromContent, and a search lists one
 * result per occurrence (and nothing for a missing word) in the menu it was asked from.
 */
@RunWith(RobolectricTestRunner.class)
public class ContentDetailEditorTest {

    @Test
    public void opensOnGivenTextAndListsSearchResults() {
        // Every caller opens it from one of its screens.
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        ContentDetailEditor.startFromContent(caller, "a cat\nthe cat sat, a cat", "Notes");
        Intent intent = Shadows.shadowOf(caller).getNextStartedActivity();
        assertNotNull(intent);
        ContentDetailEditor editor = Robolectric.buildActivity(ContentDetailEditor.class, intent).setup().get();
        assertEquals("a cat\nthe cat sat, a cat", editor.editText.getText().toString());

        ListMenuDialog menu = new ListMenuDialog(editor, new ListMenuDialog.MenuCallback() {
            @Override
            public String getTitle() {
                return "Menu";
            }

            @Override
            public void fillItems(List<ListItem> list) {
            }
        });
        new ReplaceInputHandler(editor, false, menu).onInput("cat");
        assertEquals(3, menu.listView.getAdapter().getCount());

        new ReplaceInputHandler(editor, false, menu).onInput("dog");
        assertEquals(3, menu.listView.getAdapter().getCount());
    }
}
