/*
 * Holds the check-code order lookup result that ResponseHandler type 7 parses with Gson.
 */
package com.jalnodex.cdzmerchant.entity;

import java.io.Serializable;

public class AOrderRecordEntity implements Serializable {
    public String checkCode;
    public String merId;
    public String phone;
    public String merName;
    public Long couponAmount;
    public String statusDesc;
}
