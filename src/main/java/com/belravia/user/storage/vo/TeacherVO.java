/*
 * Serializable holder for a teacher's name, readable only through its getter.
 */
package com.belravia.user.storage.vo;

import java.io.Serializable;

/**
 * 授课老师
 */
public class TeacherVO implements Serializable {
    private String name;

    public String getName() {
        return name;
    }
}
