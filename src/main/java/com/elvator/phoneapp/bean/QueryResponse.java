/*
 * Plain bean that a deserialiser can fill through its setters. A list answer splits into the items
 * of one page and a Pagination that tells whether there is a next or previous page.
 */
package com.elvator.phoneapp.bean;

import java.util.List;

/**
 * Answer of a server list query: a code (200 is success), the server's message in result, one
 * page of items and the paging state.
 */
public class QueryResponse<T> {
    private int code;
    private String result;
    private List<T> items;
    private Pagination page;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    /**
     * Null until set.
     */
    public List<T> getItems() {
        return items;
    }

    public void setItems(List<T> items) {
        this.items = items;
    }

    public Pagination getPage() {
        return page;
    }

    public void setPage(Pagination page) {
        this.page = page;
    }

    @Override
    public String toString() {
        // Items and paging are left out, which keeps log lines short for long pages.
        return "QueryResponse{code=" + code + ", result=" + result + "}";
    }
}
