/*
 * Plain bean with a getter and setter per field. Until a setter runs, page is 0 and both flags are
 * false, which means there are no neighbouring pages.
 */
package com.elvator.phoneapp.bean;

/**
 * Paging state of a list answer: the current page number (from 1) and whether pages follow or
 * precede it. The cloud server sends it as the "page" object of a query answer; local lists fill
 * it themselves.
 */
public class Pagination {
    /**
     * Counts from 1, so 0 means unset.
     */
    private int page;
    private boolean hasNext;
    private boolean hasPrev;

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public boolean isHasNext() {
        return hasNext;
    }

    public void setHasNext(boolean hasNext) {
        this.hasNext = hasNext;
    }

    public boolean isHasPrev() {
        return hasPrev;
    }

    public void setHasPrev(boolean hasPrev) {
        this.hasPrev = hasPrev;
    }
}
