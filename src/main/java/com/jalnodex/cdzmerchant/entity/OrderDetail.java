/*
 * An order detail has the same fields as an order record and adds none.
 */
package com.jalnodex.cdzmerchant.entity;

public class OrderDetail extends AOrderRecordEntity {
}
