/*
 * An immutable option pairing a display name with an integer code. Both are set only in the
 * constructor.
 */
package com.belravia.baselibs.vo;

/**
 * 选项（名称与代码）
 */
public class TypeVO {
    private String name;
    private int code;

    public TypeVO(String name, int code) {
        this.name = name;
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public int getCode() {
        return code;
    }
}
