/*
 * Serializable merchant account bean that ResponseHandler fills with Gson from the data of login
 * responses (type 5), logout responses (type 6) and request code 513 under type 4. The fields are
 * private, so Gson binds them by name through reflection, and the setters let other code build or
 * amend a User directly.
 */
package com.jalnodex.cdzmerchant.entity;

import java.io.Serializable;

public class User implements Serializable {

    private String merId;
    private String merName;       //商户名称
    private String token;         //登录后的token
    private String password;      //登录密码
    private String sign;
    private String merCount;        //账号
    /**
     * Stored as an int, yet toString still prints it inside quotes like the string fields.
     */
    private int isStore;

    public int getIsStore() {
        return isStore;
    }

    public String getMerCount() {
        return merCount;
    }

    public String getMerId() {
        return merId;
    }

    public String getMerName() {
        return merName;
    }

    public String getPassword() {
        return password;
    }

    public String getSign() {
        return sign;
    }

    public String getToken() {
        return token;
    }

    public void setIsStore(int isStore) {
        this.isStore = isStore;
    }

    public void setMerCount(String merCount) {
        this.merCount = merCount;
    }

    public void setMerId(String merId) {
        this.merId = merId;
    }

    public void setMerName(String merName) {
        this.merName = merName;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public void setToken(String token) {
        this.token = token;
    }

    @Override
    public String toString() {
        // Builds the text in field declaration order; a null field prints as the word null.
        return "User{" +
                "merId='" + merId + '\'' +
                ", merName='" + merName + '\'' +
                ", token='" + token + '\'' +
                ", password='" + password + '\'' +
                ", sign='" + sign + '\'' +
                ", merCount='" + merCount + '\'' +
                ", isStore='" + isStore + '\'' +
                '}';
    }
}
