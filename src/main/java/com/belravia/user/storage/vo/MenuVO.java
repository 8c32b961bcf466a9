/*
 * A filter menu entry with id, name, code, a selection flag and optional child entries in childs,
 * which form a tree. It is Serializable, so a whole tree can go into an Intent or Bundle, since
 * the children are MenuVO as well.
 */
package com.belravia.user.storage.vo;

import java.io.Serializable;
import java.util.List;

/**
 * 筛选菜单项（地区、分类、排序），可带下一级菜单
 */
public class MenuVO implements Serializable {
    private int id;
    private String name;
    private String code;
    private List<MenuVO> childs;
    private boolean selected;

    public MenuVO() {
    }

    /**
     * This constructor leaves id at 0, childs null and selected false.
     */
    public MenuVO(String name, String code) {
        this.name = name;
        this.code = code;
    }

    public MenuVO(int id, String name, String code, List<MenuVO> childs) {
        this.id = id;
        this.name = name;
        this.code = code;
        this.childs = childs;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public List<MenuVO> getChilds() {
        return childs;
    }

    public void setChilds(List<MenuVO> childs) {
        this.childs = childs;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
