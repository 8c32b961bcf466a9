/*
 * One node of the course category tree, with its name, code and children in sons. sons is returned
 * as stored, so a node without children can give null.
 */
package com.belravia.user.storage.vo;

import java.util.List;

/**
 * 班课分类（三级树）
 */
public class CurriculumTypeVO {
    private String name;
    private String code;
    private List<CurriculumTypeVO> sons;

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }

    public List<CurriculumTypeVO> getSons() {
        return sons;
    }
}
