/*
 * Models one order: agency and student details, status, times, amounts kept as strings, and a list
 * of ClassDetailVO courses. Three helpers read the course list. getcount counts it;
 * getShoppingCartVO copies each course's id, name, image and price into new
 * SCOrgInfo.ShoppingCartVO objects; allPrices adds up the prices parsed from their strings. Each
 * helper treats a null course list as empty.
 */
package com.belravia.user.storage.vo.order;

import com.belravia.baselibs.utils.TextUtils;
import com.belravia.user.storage.vo.shoppingcart.SCOrgInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class OrderVO implements Serializable {

    private String agency_id;
    private String order_desc;
    /**
     * Kept as a string. getCoupon_money substitutes a zero value when TextUtils.isNull is true for
     * it.
     */
    private String coupon_money; //优惠券减免金额
    private String update_time; //时间
    private String agency_name;
    private String order_id;
    private String agency_money;
    private String agencyorder_id;
    private String phone;
    private String student_name;
    /**
     * A boxed Integer, so it stays null when unset. Comparing it with an int unboxes it and throws
     * NullPointerException in that case.
     */
    private Integer order_status; //状态
    private String create_time;
    private List<ClassDetailVO> courseList;

    public String getCoupon_money() {
        // The fallback is the text of String.valueOf(0.0), which is "0.0".
        return TextUtils.isNull(coupon_money) ? String.valueOf(0.0) : coupon_money;
    }

    public void setCoupon_money(String coupon_money) {
        this.coupon_money = coupon_money;
    }

    public String getUpdate_time() {
        return update_time;
    }

    public void setUpdate_time(String update_time) {
        this.update_time = update_time;
    }

    public String getOrder_desc() {
        return order_desc;
    }

    public void setOrder_desc(String order_desc) {
        this.order_desc = order_desc;
    }

    /**
     * Number of courses in the order, 0 when the list is null.
     */
    public int getcount() {
        return courseList != null ? courseList.size() : 0;
    }

    /**
     * Builds a new list on each call. Edits to the returned items do not reach courseList, and
     * ShoppingCartVO fields other than the four copied keep their defaults.
     */
    public List<SCOrgInfo.ShoppingCartVO> getShoppingCartVO() {
        List<SCOrgInfo.ShoppingCartVO> datas = new ArrayList<>();
        if (courseList != null) {
            for (ClassDetailVO classDetailVO : courseList) {
                SCOrgInfo.ShoppingCartVO shoppingCartVO = new SCOrgInfo.ShoppingCartVO();
                shoppingCartVO.setCourse_id(classDetailVO.getCourse_id());
                shoppingCartVO.setCourse_name(classDetailVO.getCourse_name());
                shoppingCartVO.setCourse_img(classDetailVO.getCourse_img());
                shoppingCartVO.setCourse_price(classDetailVO.getCourse_price());
                datas.add(shoppingCartVO);
            }
        }
        return datas;
    }

    /**
     * Each course_price goes through Double.valueOf. A null price throws NullPointerException and
     * a non-numeric one throws NumberFormatException; getMoney in CouponVO swallows such errors,
     * but this method does not. Example: prices "99.5" and "100" sum to 199.5 as a double.
     */
    public double allPrices() {
        double prices = 0;
        if (courseList != null) {
            for (ClassDetailVO classDetailVO : courseList) {
                prices += Double.valueOf(classDetailVO.getCourse_price());
            }
        }
        return prices;
    }

    public String getAgency_id() {
        return agency_id;
    }

    public void setAgency_id(String agency_id) {
        this.agency_id = agency_id;
    }

    public String getAgency_name() {
        return agency_name;
    }

    public void setAgency_name(String agency_name) {
        this.agency_name = agency_name;
    }

    public String getOrder_id() {
        return order_id;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public String getAgency_money() {
        return agency_money;
    }

    public void setAgency_money(String agency_money) {
        this.agency_money = agency_money;
    }

    public String getAgencyorder_id() {
        return agencyorder_id;
    }

    public void setAgencyorder_id(String agencyorder_id) {
        this.agencyorder_id = agencyorder_id;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public List<ClassDetailVO> getCourseList() {
        return courseList;
    }

    public void setCourseList(List<ClassDetailVO> courseList) {
        this.courseList = courseList;
    }

    public String getStudent_name() {
        return student_name;
    }

    public void setStudent_name(String student_name) {
        this.student_name = student_name;
    }

    public Integer getOrder_status() {
        return order_status;
    }

    public void setOrder_status(Integer order_status) {
        this.order_status = order_status;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    /**
     * A static nested class, so it can be created without an OrderVO, unlike the inner classes in
     * CouponVO.
     */
    public static class ClassDetailVO implements Serializable {
        /**
         * course_id : 课程id
         * course_img : 课程图片
         * course_price : 课程价格
         */

        private String course_id;
        private String course_name;
        private String course_img;
        /**
         * Must hold decimal text for allPrices to parse it.
         */
        private String course_price;

        public String getCourse_id() {
            return course_id;
        }

        public void setCourse_id(String course_id) {
            this.course_id = course_id;
        }

        public String getCourse_name() {
            return course_name;
        }

        public void setCourse_name(String course_name) {
            this.course_name = course_name;
        }

        public String getCourse_img() {
            return course_img;
        }

        public void setCourse_img(String course_img) {
            this.course_img = course_img;
        }

        public String getCourse_price() {
            return course_price;
        }

        public void setCourse_price(String course_price) {
            this.course_price = course_price;
        }
    }


}
