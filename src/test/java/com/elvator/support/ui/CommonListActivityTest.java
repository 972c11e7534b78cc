/*
 * Exercises CommonListActivity on its own, through a minimal Page subclass that records its clicks
 * and counts its fills. PagesActivity enters a top page in onCreate. The test then checks level
 * numbers, the current page, and the entered prompt, enters a second page, and presses back twice.
 * Going back refills the page below, and a back press at level 1 finishes the screen.
 */
package com.elvator.support.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.elvator.common.CommandItem;
import com.elvator.common.ListItem;
import com.elvator.phoneapp.Config;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * A list screen shows the page it enters, with the page's prompt as the screen's prompt; a click
 * on a command item reaches the page, and back returns to the page below (filled again) and then
 * closes the screen. This uses a minimal subclass, so that only the screen's own rules are at work.
 */
@RunWith(RobolectricTestRunner.class)
public class CommonListActivityTest {

    /**
     * A page that lists two command items, with ids 1 and 2. It records every clicked item and
     * counts each fill, so a refill can be detected.
     */
    static class Page extends CommonListFragment {
        final String prompt;
        final List<CommandItem> clicked = new ArrayList<>();
        int fills = 0;

        Page(CommonListActivity activity, String prompt) {
            super(activity);
            this.prompt = prompt;
        }

        @Override
        public String getPromptText() {
            return prompt;
        }

        @Override
        public void fillListView(List<ListItem> model) {
            // The count goes up on every fill. The activity adds items to the model passed in, so
            // a refill shows the same two rows again.
            fills++;
            model.add(new CommandItem(1, prompt + " one"));
            model.add(new CommandItem(2, prompt + " two"));
        }

        @Override
        public void onCmdItemClicked(CommandItem item) {
            clicked.add(item);
        }
    }

    /**
     * Entering the top page in onCreate means the screen is at level 1 once setup() returns.
     */
    public static class PagesActivity extends CommonListActivity {
        Page top;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            top = new Page(this, "Top page");
            enter(top);
        }
    }

    /**
     * The settings store the list theme is read from; the app's Application sets it up.
     */
    @Before
    public void setUpSettings() {
        // Runs before each activity is built, because the list screen reads its theme while it is
        // being created.
        Config.initialize(RuntimeEnvironment.getApplication());
    }

    @Test
    public void entersAPageClicksReachItAndBackGoesUpALevel() {
        PagesActivity activity = Robolectric.buildActivity(PagesActivity.class).setup().get();

        assertEquals(1, activity.mCurrentLevel);
        assertSame(activity.top, activity.getCurrentFragment());
        // The level's enterString is the page's prompt text.
        assertEquals("Top page", activity.getCurrentLevel().enterString);
        assertEquals(2, activity.getListItems().size());
        assertEquals("Top page two", ((CommandItem) activity.getListItems().get(1)).cmdStr);

        // Position 1 is the second row, so the click reaches the page with the item whose id is 2.
        activity.mListView.performItemClick(null, 1, 1);
        assertEquals(1, activity.top.clicked.size());
        assertEquals(2, activity.top.clicked.get(0).cmdStrId);

        Page second = new Page(activity, "Second page");
        activity.enter(second);
        assertEquals(2, activity.mCurrentLevel);
        assertSame(second, activity.getCurrentFragment());
        assertEquals("Second page", activity.getCurrentLevel().enterString);
        assertEquals("Second page one", ((CommandItem) activity.getListItems().get(0)).cmdStr);

        // The fill count is recorded here, so the check below shows that going back fills the top
        // page once more.
        int topFills = activity.top.fills;
        activity.onBackPressed();
        assertEquals(1, activity.mCurrentLevel);
        assertSame(activity.top, activity.getCurrentFragment());
        assertEquals(topFills + 1, activity.top.fills);
        assertEquals("Top page one", ((CommandItem) activity.getListItems().get(0)).cmdStr);
        assertFalse(activity.isFinishing());

        // At level 1 there is no page below, so back finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
