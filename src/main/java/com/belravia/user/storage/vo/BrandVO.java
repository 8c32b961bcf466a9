/*
 * Describes one brand: its counts, nearest campus, distance and follow flag. Only the id and the
 * detail address have setters. Nested types hold a page of brands and an empty detail result.
 */
package com.belravia.user.storage.vo;

import com.belravia.baselibs.vo.BasePage;

import java.io.Serializable;

/**
 * 品牌（机构）信息
 */
public class BrandVO implements Serializable {
    /**
     * An Integer, so a missing id stays null, whereas the int counters default to 0.
     */
    private Integer agency_id;
    private String brand_name;
    private String brand_logo;
    private int campus_count;//校区数
    private int course_count;//班课数
    private String intro;
    private String campus_name;//最近校区
    private String campus_contact;//最近校区电话
    /**
     * The distance is kept as text, so any arithmetic on it needs parsing first.
     */
    private String dist;//距离（km）
    private String brand_url;//品牌详情页地址
    private boolean brand_followed;//是否已关注

    public Integer getAgency_id() {
        return agency_id;
    }

    public void setAgency_id(Integer agency_id) {
        this.agency_id = agency_id;
    }

    public String getBrand_name() {
        return brand_name;
    }

    public String getBrand_logo() {
        return brand_logo;
    }

    public int getCampus_count() {
        return campus_count;
    }

    public int getCourse_count() {
        return course_count;
    }

    public String getIntro() {
        return intro;
    }

    public String getCampus_name() {
        return campus_name;
    }

    public String getCampus_contact() {
        return campus_contact;
    }

    public String getDist() {
        return dist;
    }

    public String getBrand_url() {
        return brand_url;
    }

    public void setBrand_url(String brand_url) {
        this.brand_url = brand_url;
    }

    public boolean isBrand_followed() {
        return brand_followed;
    }

    /**
     * 品牌分页
     */
    public static class BrandVOInfo extends BasePage<BrandVO> {
        /**
         * A per-page item count kept beside the inherited total, which counts items across all
         * pages.
         */
        private int count;//本页条数

        public int getCount() {
            return count;
        }
    }

    /**
     * 品牌详情（调用处不读取内容）
     */
    public static class BrandNewDetail {
    }
}
