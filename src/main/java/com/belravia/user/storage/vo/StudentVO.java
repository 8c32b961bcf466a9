/*
 * Student record whose id, name and phone are read-only, while defaults can be changed through
 * setDefaults. It is Serializable, so it can be passed between screens in an Intent.
 */
package com.belravia.user.storage.vo;

import java.io.Serializable;

/**
 * 学员信息；defaults为1表示默认学员
 */
public class StudentVO implements Serializable {
    private String id;
    private String student_name;
    private String phone;
    private int defaults;

    public String getId() {
        return id;
    }

    public String getStudent_name() {
        return student_name;
    }

    public String getPhone() {
        return phone;
    }

    public int getDefaults() {
        return defaults;
    }

    public void setDefaults(int defaults) {
        this.defaults = defaults;
    }
}
