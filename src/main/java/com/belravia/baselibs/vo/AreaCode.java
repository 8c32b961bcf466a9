/*
 * Serializable holder for an area's name and administrative code, set and read through plain
 * getters and setters.
 */
package com.belravia.baselibs.vo;

import java.io.Serializable;

/**
 * 地区（名称与行政区划代码）
 */
public class AreaCode implements Serializable {
    private String name;
    private String adcode;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAdcode() {
        return adcode;
    }

    public void setAdcode(String adcode) {
        this.adcode = adcode;
    }
}
