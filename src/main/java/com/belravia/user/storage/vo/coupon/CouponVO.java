/*
 * Models one coupon with fields named after its data keys, plus a selection flag and getMoney,
 * which works out how much the coupon takes off a price. Three inner classes hold a coupon list, a
 * pay status and counts of overdue, used and unused coupons. They are non-static, so `new` needs
 * an enclosing CouponVO, and getCouponVOLists supplies one for the list wrapper. Serializing one
 * of them also serializes the enclosing coupon.
 */
package com.belravia.user.storage.vo.coupon;

import com.belravia.baselibs.utils.Arith;

import java.io.Serializable;
import java.util.List;

public class CouponVO implements Serializable {


    /**
     * id : 优惠券id
     * coupon_type : 优惠券类型
     * order_price : 下单金额
     * reduce : 现金红包
     * discount : 优惠折扣：如：7.5  优惠券类型为2，
     * effect_start : 有效期开始时间
     * coupon_count : 优惠券数量
     * course_ids : 适用课程
     * receive_type : 优惠券发放类型
     */

    private String id;
    private String name;
    private String log_id;
    private String agency_id;
    private String cert_name;
    /**
     * getMoney treats 1 as a fixed reduction and 2 as a percentage discount; any other value
     * yields 0.
     */
    private int coupon_type;
    private int order_price;
    /**
     * Returned as-is by getMoney when coupon_type is 1, without looking at the price passed in.
     */
    private int reduce;
    /**
     * Parsed by getMoney as a number on a ten-point scale, where "7.5" means the buyer pays 7.5
     * tenths of the price.
     */
    private String discount;
    private String effect_start;
    private String effect_end;
    private int coupon_count;
    private String course_ids;
    private int grant_type;
    private int grant_price;
    private String receive_start;
    private String receive_end;
    private int receive_type;
    private int is_recommend;
    private String coupon_desc;
    private int type;
    /**
     * Starts false, and only setSelectedFlag changes it.
     */
    private boolean selectedFlag = false;

    public String getLog_id() {
        return log_id;
    }

    public void setLog_id(String log_id) {
        this.log_id = log_id;
    }

    public String getCert_name() {
        return cert_name;
    }

    public void setCert_name(String cert_name) {
        this.cert_name = cert_name;
    }

    public String getAgency_id() {
        return agency_id;
    }

    public void setAgency_id(String agency_id) {
        this.agency_id = agency_id;
    }

    public boolean isSelectedFlag() {
        return selectedFlag;
    }

    public void setSelectedFlag(boolean selectedFlag) {
        this.selectedFlag = selectedFlag;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getCoupon_type() {
        return coupon_type;
    }

    public void setCoupon_type(int coupon_type) {
        this.coupon_type = coupon_type;
    }

    public int getOrder_price() {
        return order_price;
    }

    public void setOrder_price(int order_price) {
        this.order_price = order_price;
    }

    public int getReduce() {
        return reduce;
    }

    public void setReduce(int reduce) {
        this.reduce = reduce;
    }

    public String getDiscount() {
        return discount;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public String getEffect_start() {
        return effect_start;
    }

    public void setEffect_start(String effect_start) {
        this.effect_start = effect_start;
    }

    public String getEffect_end() {
        return effect_end;
    }

    public void setEffect_end(String effect_end) {
        this.effect_end = effect_end;
    }

    public int getCoupon_count() {
        return coupon_count;
    }

    public void setCoupon_count(int coupon_count) {
        this.coupon_count = coupon_count;
    }

    public String getCourse_ids() {
        return course_ids;
    }

    public void setCourse_ids(String course_ids) {
        this.course_ids = course_ids;
    }

    public int getGrant_type() {
        return grant_type;
    }

    public void setGrant_type(int grant_type) {
        this.grant_type = grant_type;
    }

    public int getGrant_price() {
        return grant_price;
    }

    public void setGrant_price(int grant_price) {
        this.grant_price = grant_price;
    }

    public String getReceive_start() {
        return receive_start;
    }

    public void setReceive_start(String receive_start) {
        this.receive_start = receive_start;
    }

    public String getReceive_end() {
        return receive_end;
    }

    public void setReceive_end(String receive_end) {
        this.receive_end = receive_end;
    }

    public int getReceive_type() {
        return receive_type;
    }

    public void setReceive_type(int receive_type) {
        this.receive_type = receive_type;
    }

    public int getIs_recommend() {
        return is_recommend;
    }

    public void setIs_recommend(int is_recommend) {
        this.is_recommend = is_recommend;
    }

    public String getCoupon_desc() {
        return coupon_desc;
    }

    public void setCoupon_desc(String coupon_desc) {
        this.coupon_desc = coupon_desc;
    }

    /**
     * Returns the amount taken off, not the price left to pay. For type 1 this is reduce. For type
     * 2 it is prices times (10 − discount) / 10.
     */
    public double getMoney(double prices) {
        double money = 0;
        if (coupon_type == 1) {
            money = getReduce();
        } else if (coupon_type == 2) {
            double zk = 10;
            // A null or non-numeric discount is swallowed and leaves zk at 10 (no discount), so
            // nothing is taken off.
            try {
                zk = Double.valueOf(getDiscount());
            } catch (Exception e) {
            }
            // Example: with discount "7.5" and prices 200, 10 − 7.5 = 2.5 and 2.5 / 10 = 0.25, so
            // money is 50. A discount of 10 gives 0.
            double pzk = Arith.sub(10.0, zk) / 10;
            money = prices * pzk;
        }
        return money;
    }

    /**
     * The wrapper keeps this coupon as its enclosing instance and stores the given list by
     * reference, not as a copy.
     */
    public CouponVOLists getCouponVOLists(List<CouponVO> couponVOs) {
        return new CouponVOLists(couponVOs);
    }

    /**
     * Inner wrapper around a coupon list; the list reference passed to the constructor is stored
     * directly.
     */
    public class CouponVOLists implements Serializable {
        private List<CouponVO> couponVOs;

        public CouponVOLists(List<CouponVO> couponVOs) {
            this.couponVOs = couponVOs;
        }

        public List<CouponVO> getCouponVOs() {
            return couponVOs;
        }

        public void setCouponVOs(List<CouponVO> couponVOs) {
            this.couponVOs = couponVOs;
        }
    }

    /**
     * Inner holder for a single int pay status.
     */
    public class CouponVOPayState implements Serializable {
        private int status;

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }
    }

    /**
     * Inner holder for three separate coupon counts. Nothing here ties them to each other or to
     * any list.
     */
    public class CouponCount implements Serializable {
        private int overdue_count;
        private int use_count;
        private int no_use_count;

        public int getOverdue_count() {
            return overdue_count;
        }

        public void setOverdue_count(int overdue_count) {
            this.overdue_count = overdue_count;
        }

        public int getUse_count() {
            return use_count;
        }

        public void setUse_count(int use_count) {
            this.use_count = use_count;
        }

        public int getNo_use_count() {
            return no_use_count;
        }

        public void setNo_use_count(int no_use_count) {
            this.no_use_count = no_use_count;
        }
    }
}
