/*
 * One page of consume-detail results, a total count plus the coupon list, filled by Gson when
 * ResponseHandler parses request code 257.
 */
package com.jalnodex.cdzmerchant.entity;

import java.util.List;

public class OrderList {
    private int total;
    private List<OrderDetail> couponList;

    public List<OrderDetail> getCouponList() {
        return couponList;
    }

    public int getTotal() {
        return total;
    }

    public void setCouponList(List<OrderDetail> couponList) {
        this.couponList = couponList;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}
