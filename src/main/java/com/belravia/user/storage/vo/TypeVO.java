/*
 * Serializable category or list-title entry. The two- and three-argument constructors let callers
 * build title items directly from a name and a code, optionally with the count to show beside
 * them, while the setters let an existing entry's name, code, count and icon address be changed
 * afterwards.
 */
package com.belravia.user.storage.vo;

import java.io.Serializable;

/**
 * 分类（系列、二级分类）及列表标题项；code为-100表示“全部分类”，count为标题上显示的数量
 */
public class TypeVO implements Serializable {
    /**
     * Neither id nor alias has a setter or constructor parameter, so the shown code never assigns
     * them and they stay 0 and null unless filled from outside.
     */
    private int id;
    private String name;
    private int code;
    private int count;
    private String ico_url;
    private String alias;

    public TypeVO() {
    }

    public TypeVO(String name, int code) {
        this.name = name;
        this.code = code;
    }

    public TypeVO(String name, int code, int count) {
        this.name = name;
        this.code = code;
        this.count = count;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getIco_url() {
        return ico_url;
    }

    public void setIco_url(String ico_url) {
        this.ico_url = ico_url;
    }

    public String getAlias() {
        return alias;
    }
}
