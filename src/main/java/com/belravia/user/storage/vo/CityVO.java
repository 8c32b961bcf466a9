/*
 * Read-only pair of a place name and its area code, the code held as a string.
 */
package com.belravia.user.storage.vo;

/**
 * 城市或区县
 */
public class CityVO {
    private String name;
    private String adcode;

    public String getName() {
        return name;
    }

    public String getAdcode() {
        return adcode;
    }
}
