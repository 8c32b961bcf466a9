/*
 * Holds one page of a paged response: the page counters plus that page's items. The only logic is
 * in getData, which never returns null.
 */
package com.belravia.baselibs.vo;

import java.util.ArrayList;
import java.util.List;

/**
 * 分页数据 {"current_page":1,"per_page":10,"total":23,"last_page":3,"data":[...]}
 */
public class BasePage<T> {
    private int current_page;
    private int total;
    private int per_page;
    private int last_page;
    private List<T> data;

    public int getCurrent_page() {
        return current_page;
    }

    public int getTotal() {
        return total;
    }

    public int getPer_page() {
        return per_page;
    }

    public int getLast_page() {
        return last_page;
    }

    /**
     * 当前页数据，不为null
     */
    public List<T> getData() {
        // A missing list is replaced by an empty one and kept. Later calls then return the same
        // list, and items added to it stay.
        if (data == null) {
            data = new ArrayList<>();
        }
        return data;
    }
}
