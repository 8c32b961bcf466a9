/*
 * Carries a list of area codes and a title for a sort-list screen. It is Serializable, so it can
 * go into an Intent extra, as long as the AreaCode elements serialize too.
 */
package com.belravia.baselibs.vo;

import java.io.Serializable;
import java.util.List;

/**
 * 排序列表界面的数据：地区列表与标题
 */
public class SortVO implements Serializable {
    private List<AreaCode> areaCodes;
    private String titleName;

    public List<AreaCode> getAreaCodes() {
        return areaCodes;
    }

    public void setAreaCodes(List<AreaCode> areaCodes) {
        this.areaCodes = areaCodes;
    }

    public String getTitleName() {
        return titleName;
    }

    public void setTitleName(String titleName) {
        this.titleName = titleName;
    }
}
