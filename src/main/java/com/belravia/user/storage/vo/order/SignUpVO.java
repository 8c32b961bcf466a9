/*
 * Serializable pre-registration record pairing a course with the student who signed up. All fields
 * are read-only except order_status, whose setter lets the held record's status change locally,
 * for example to 3 after a cancellation, without replacing the object.
 */
package com.belravia.user.storage.vo.order;

import java.io.Serializable;

/**
 * 预报名信息；order_status 1等待审核 2审核通过 3已取消（4为删除）
 */
public class SignUpVO implements Serializable {
    private String id;
    private String agency_name;
    private String course_id;
    private String course_name;
    private String course_img;
    private String course_url;
    /**
     * The price is kept as a String, so any arithmetic on it needs parsing first; create_time is
     * likewise plain text rather than a date type.
     */
    private String course_money;
    private String student_name;
    private String student_phone;
    /**
     * As an int this defaults to 0, which lies outside the documented codes 1 to 4, so a record
     * whose status was never set matches none of them.
     */
    private int order_status;
    private String create_time;
    private String declares;//缺课说明
    private String content;//备注

    public String getId() {
        return id;
    }

    public String getAgency_name() {
        return agency_name;
    }

    public String getCourse_id() {
        return course_id;
    }

    public String getCourse_name() {
        return course_name;
    }

    public String getCourse_img() {
        return course_img;
    }

    public String getCourse_url() {
        return course_url;
    }

    public String getCourse_money() {
        return course_money;
    }

    public String getStudent_name() {
        return student_name;
    }

    public String getStudent_phone() {
        return student_phone;
    }

    public int getOrder_status() {
        return order_status;
    }

    public void setOrder_status(int order_status) {
        this.order_status = order_status;
    }

    public String getCreate_time() {
        return create_time;
    }

    public String getDeclares() {
        return declares;
    }

    public String getContent() {
        return content;
    }
}
