/*
 * Mirrors the code, msg and data envelope, with data bound as a User.
 */
package com.jalnodex.cdzmerchant.entity;

public class LoginUser {
    public int code;
    public String msg;
    public User data;
}
