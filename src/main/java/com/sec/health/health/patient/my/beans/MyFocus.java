/*
 * Data holder for a followed doctor or patient: Friend's contact fields plus a remark, a user type
 * and the storage key of the portrait, each with a plain getter and setter.
 */
package com.sec.health.health.patient.my.beans;

import com.sec.health.health.patient.rongyun.model.Friend;

/**
 * 我关注的医生或病友：联系人信息加上备注、用户类型（01 医生，02 病友）和头像的七牛 key
 */
public class MyFocus extends Friend {
    private String remark;
    /**
     * Kept as the raw string code, so callers compare against "01" or "02", not a number.
     */
    private String userType;
    private String qiniuKey;

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public String getQiniuKey() {
        return qiniuKey;
    }

    public void setQiniuKey(String qiniuKey) {
        this.qiniuKey = qiniuKey;
    }
}
