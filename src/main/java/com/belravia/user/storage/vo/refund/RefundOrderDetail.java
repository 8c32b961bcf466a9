/*
 * Serializable refund view combining the refund request, the course and order it concerns, and two
 * timelines: planList for progress steps and logList for handling entries. Images appear twice,
 * once as the comma-joined key string imgs and once as the list of resolved addresses imgList, so
 * code reading one should not assume the other is filled. Every field, including those of the
 * nested PlanVo and LogVo, is exposed only through getters.
 */
package com.belravia.user.storage.vo.refund;

import java.io.Serializable;
import java.util.List;

/**
 * 退款详情；status 1待审核 2商家审核通过 3商家审核拒绝 4平台审核通过 5平台拒接 6已退款 7已取消 8用户确认关闭 9系统关闭 10完成
 */
public class RefundOrderDetail implements Serializable {
    private String id;
    /**
     * Plain int, so an unset status reads as 0, which falls outside the documented codes 1 to 10.
     */
    private int status;
    private String title;//状态说明
    private String refund_money;
    private String apply_time;
    private List<PlanVo> planList;//退款进度
    private List<LogVo> logList;//处理记录
    /**
     * For two images the string holds two keys joined by one comma, so split(",") yields an array
     * of length 2.
     */
    private String imgs;//图片key，逗号分隔
    private List<String> imgList;//图片地址
    private String refund_reason;
    private String refund_content;
    private String agency_name;
    private String agencyorder_id;
    private String ordercourse_id;
    private String course_id;
    private String course_name;
    private String course_img;
    /**
     * All three prices, like refund_money, are Strings, so comparing or summing them requires
     * parsing.
     */
    private String old_price;
    private String pay_price;
    private String coupon_price;

    public String getId() {
        return id;
    }

    public int getStatus() {
        return status;
    }

    public String getTitle() {
        return title;
    }

    public String getRefund_money() {
        return refund_money;
    }

    public String getApply_time() {
        return apply_time;
    }

    public List<PlanVo> getPlanList() {
        return planList;
    }

    public List<LogVo> getLogList() {
        return logList;
    }

    public String getImgs() {
        return imgs;
    }

    public List<String> getImgList() {
        return imgList;
    }

    public String getRefund_reason() {
        return refund_reason;
    }

    public String getRefund_content() {
        return refund_content;
    }

    public String getAgency_name() {
        return agency_name;
    }

    public String getAgencyorder_id() {
        return agencyorder_id;
    }

    public String getOrdercourse_id() {
        return ordercourse_id;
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

    public String getOld_price() {
        return old_price;
    }

    public String getPay_price() {
        return pay_price;
    }

    public String getCoupon_price() {
        return coupon_price;
    }

    /**
     * 退款进度；status非0表示已到达该步
     */
    public static class PlanVo implements Serializable {
        private String status_name;
        /**
         * Step flag kept as an int; because any non-zero value means the step was reached, code
         * should test against 0 rather than against 1.
         */
        private int status;
        private String plan_time;

        public String getStatus_name() {
            return status_name;
        }

        public int getStatus() {
            return status;
        }

        public String getPlan_time() {
            return plan_time;
        }
    }

    /**
     * 处理记录
     */
    public static class LogVo implements Serializable {
        private String deal_content;
        private String deal_time;
        private String deal_username;

        public String getDeal_content() {
            return deal_content;
        }

        public String getDeal_time() {
            return deal_time;
        }

        public String getDeal_username() {
            return deal_username;
        }
    }
}
