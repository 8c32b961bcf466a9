/*
 * Describes one course: photos, teachers, prices, dates, campus, brand and follow flag. The id,
 * detail address and follow flag can be changed. Nested types hold a page of courses, a flatter
 * course entry for coupons and a follow status.
 */
package com.belravia.user.storage.vo;

import com.belravia.baselibs.vo.BasePage;

import java.io.Serializable;
import java.util.List;

/**
 * 班课信息
 */
public class CurriculumVO implements Serializable {
    private String course_id;
    /**
     * An Integer, so a missing agency id stays null instead of becoming 0.
     */
    private Integer agency_id;
    private String course_name;
    /**
     * Photo addresses, returned as stored, so the list may be null when it was never set.
     */
    private List<String> course_photo;
    private List<TeacherVO> teachers;
    private int hits;//报名人数
    /**
     * Price and original price are strings; comparing or computing with them needs parsing first.
     */
    private String course_amount;//价格
    private String oprice;//原价
    private String dist;//距离（km）
    private String start_date;
    private String contact;
    private String campus_name;
    private String brand_name;
    private String cert_name;
    private String course_url;//班课详情页地址
    private String brand_url;
    /**
     * The only boolean with a setter, so the follow state can be updated in place on an existing
     * object.
     */
    private boolean course_followed;//是否已关注

    public String getCourse_id() {
        return course_id;
    }

    public void setCourse_id(String course_id) {
        this.course_id = course_id;
    }

    public Integer getAgency_id() {
        return agency_id;
    }

    public String getCourse_name() {
        return course_name;
    }

    public List<String> getCourse_photo() {
        return course_photo;
    }

    public List<TeacherVO> getTeachers() {
        return teachers;
    }

    public int getHits() {
        return hits;
    }

    public String getCourse_amount() {
        return course_amount;
    }

    public String getOprice() {
        return oprice;
    }

    public String getDist() {
        return dist;
    }

    public String getStart_date() {
        return start_date;
    }

    public String getContact() {
        return contact;
    }

    public String getCampus_name() {
        return campus_name;
    }

    public String getBrand_name() {
        return brand_name;
    }

    public String getCert_name() {
        return cert_name;
    }

    public String getCourse_url() {
        return course_url;
    }

    public void setCourse_url(String course_url) {
        this.course_url = course_url;
    }

    public String getBrand_url() {
        return brand_url;
    }

    public boolean isCourse_followed() {
        return course_followed;
    }

    public void setCourse_followed(boolean course_followed) {
        this.course_followed = course_followed;
    }

    /**
     * 班课分页
     */
    public static class CoursesInfo extends BasePage<CurriculumVO> {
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
     * 优惠券可用班课
     */
    public static class CurriculumInfo {
        private String name;
        /**
         * Starts as an empty string, and getPhoto also turns null into "", so callers always get a
         * string.
         */
        private String photo = "";
        /**
         * In this entry the teacher is a single string, not the TeacherVO list used by the outer
         * class.
         */
        private String teacher;
        private int hits;
        /**
         * The price is kept as text here too.
         */
        private String price;
        private String start_date;
        private String contact;
        private String campus_name;
        private String cert_name;

        public String getName() {
            return name;
        }

        public String getPhoto() {
            return photo == null ? "" : photo;
        }

        public String getTeacher() {
            return teacher;
        }

        public int getHits() {
            return hits;
        }

        public String getPrice() {
            return price;
        }

        public String getStart_date() {
            return start_date;
        }

        public String getContact() {
            return contact;
        }

        public String getCampus_name() {
            return campus_name;
        }

        public String getCert_name() {
            return cert_name;
        }
    }

    /**
     * 关注状态
     */
    public static class Status {
        private int status;

        public int getStatus() {
            return status;
        }
    }
}
