/*
 * Adapts a CommonListFragment to the activity's ListLevel. A PageFiller, passed as both builder
 * arguments of the base class, refills the page's model and then stores the page's prompt in the
 * level's enterString. Row clicks are sent to the activity together with the page, so the activity
 * can dispatch them.
 */
package com.elvator.support.ui;

import android.view.View;
import android.widget.AdapterView;

import com.elvator.common.ListTouchFormActivity;

/**
 * The level of a CommonListActivity that shows one page. Each time the level is shown the page
 * fills the model and gives the prompt; clicks on its rows go to the page.
 */
public class CommonListLevel extends ListTouchFormActivity.ListLevel {

    private static class PageFiller implements ListTouchFormActivity.ItemListBuilder {
        final CommonListFragment page;
        /**
         * Left null by the PageFiller constructor and set by the outer constructor right after
         * super returns, since this cannot be passed to super.
         */
        CommonListLevel level;

        PageFiller(CommonListFragment page) {
            this.page = page;
        }

        @Override
        public void doSomethingWithItemList() {
            page.doSomethingWithItemList();
            // Read after the fill, so a prompt that depends on the page's state sees the rebuilt
            // items.
            level.enterString = page.getPromptText();
        }
    }

    private final CommonListFragment page;
    private final boolean topLevel;

    CommonListLevel(CommonListActivity activity, CommonListFragment page, boolean topLevel) {
        this(activity, page, topLevel, new PageFiller(page));
    }

    private CommonListLevel(final CommonListActivity activity, final CommonListFragment page, boolean topLevel, PageFiller filler) {
        super(null, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                activity.onPageItemClicked(page, position);
            }
        }, filler, filler);
        filler.level = this;
        this.page = page;
        this.topLevel = topLevel;
    }

    public CommonListFragment getCurrentPage() {
        return page;
    }

    /**
     * True for the page the activity was opened with.
     */
    public boolean isTopLevel() {
        return topLevel;
    }

    public boolean isBackConfirm() {
        return page.isBackConfirm();
    }
}
