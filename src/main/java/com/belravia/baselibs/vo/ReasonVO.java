/*
 * A reason option whose name and type are fixed at construction. Only the selected flag can
 * change, through setSelected.
 */
package com.belravia.baselibs.vo;

/**
 * 原因选项，type为1时表示"其它原因"
 */
public class ReasonVO {
    private String name;
    private boolean selected;
    private int type;

    public ReasonVO(String name, boolean selected, int type) {
        this.name = name;
        this.selected = selected;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public int getType() {
        return type;
    }
}
