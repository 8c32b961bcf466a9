/*
 * A LitePal-backed record of a search keyword, with the user it belongs to, an update time and a
 * type. Extending DataSupport lets instances be saved and queried through LitePal, which maps the
 * fields to table columns.
 */
package com.belravia.user.storage.database.model;

import org.litepal.crud.DataSupport;

import java.io.Serializable;

/**
 * 搜索关键字记录（LitePal表）；type 1班课 2品牌
 */
public class SearchKey extends DataSupport implements Serializable {
    private long id;
    private String name;
    private String userId;
    /**
     * updateTime has only a setter, so it is written for storage but never read back through this
     * class.
     */
    private String updateTime;
    private int type;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
