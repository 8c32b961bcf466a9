/*
 * Groups the coupons for an order into a usable list and a receivable list, each with its own
 * count. The counts are stored separately and are not derived from list sizes.
 */
package com.belravia.user.storage.vo.coupon;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class OrderSelectedCouponVO implements Serializable {

    private int use_count;
    private int receive_count;
    private List<CouponVO> useList;
    private List<CouponVO> receiveList;

    public int getUse_count() {
        return use_count;
    }

    public void setUse_count(int use_count) {
        this.use_count = use_count;
    }

    public int getReceive_count() {
        return receive_count;
    }

    public void setReceive_count(int receive_count) {
        this.receive_count = receive_count;
    }

    /**
     * When no list was set, the first read creates an empty list and keeps it, so callers get a
     * non-null list they can add to. getReceiveList does the same.
     */
    public List<CouponVO> getUseList() {
        if(useList == null)
            useList = new ArrayList<>();
        return useList;
    }

    public void setUseList(List<CouponVO> useList) {
        this.useList = useList;
    }

    public List<CouponVO> getReceiveList() {
        if(receiveList == null)
            receiveList = new ArrayList<>();
        return receiveList;
    }

    public void setReceiveList(List<CouponVO> receiveList) {
        this.receiveList = receiveList;
    }


}
