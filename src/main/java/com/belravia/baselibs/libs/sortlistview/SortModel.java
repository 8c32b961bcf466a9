/*
 * A serializable entry for a sorted list, holding a display name, a code and a grouping letter.
 * All three are set only by the constructor and are read through getters.
 */
package com.belravia.baselibs.libs.sortlistview;

import java.io.Serializable;

/**
 * 排序列表的一项：名称、代码（如行政区划代码）和首字母
 */
public class SortModel implements Serializable {
    private String name;
    private String code;
    private String sortLetters;

    public SortModel(String name, String code, String sortLetters) {
        this.name = name;
        this.code = code;
        this.sortLetters = sortLetters;
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }

    /**
     * 首字母（A-Z，其它为#）
     */
    public String getSortLetters() {
        return sortLetters;
    }
}
