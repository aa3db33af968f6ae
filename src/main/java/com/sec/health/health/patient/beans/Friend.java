package com.sec.health.health.patient.beans;

public class Friend {
    public String friendId;//朋友ID
    public String friendName;//朋友姓名
    public String friendHeadImgUrl;//朋友头像URL
    public String relId;//关联ID，用于加载昵称使用
    /**
     * friendType is a string, so compare it to "1" or "0" with equals.
     */
    public String friendType;//朋友类型（1为患者，0为医生）
    public String applyRemark;//申请备注
    public String sickType;//病种
    public String doctorHospital;//医院
}
