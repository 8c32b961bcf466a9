/*
 * Holds per-status order totals: orders with classes coming up, awaiting payment, cancelled, and
 * all orders. It is plain getters and setters with no arithmetic between the fields.
 */
package com.belravia.user.storage.vo.order;

import java.io.Serializable;

public class OrderCount implements Serializable {

    /**
     * coming : 2------正在审核或者已付款,代表是待上课
     * wait : 0  ----订单是否待审核或者待付款
     * hascancle : 0   -----订单是否已取消
     * alldate :9    ----全部订单
     */

    private int coming; //待上课
    private int wait; //待支付
    private int hascancle; //已取消
    /**
     * A total count of orders despite the name. Nothing checks that it equals the sum of the other
     * fields.
     */
    private int alldate; //全部订单

    public int getComing() {
        return coming;
    }

    public void setComing(int coming) {
        this.coming = coming;
    }

    public int getWait() {
        return wait;
    }

    public void setWait(int wait) {
        this.wait = wait;
    }

    public int getHascancle() {
        return hascancle;
    }

    public void setHascancle(int hascancle) {
        this.hascancle = hascancle;
    }

    public int getAlldate() {
        return alldate;
    }

    public void setAlldate(int alldate) {
        this.alldate = alldate;
    }
}
