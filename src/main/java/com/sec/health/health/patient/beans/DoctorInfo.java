/*
 * Plain holder of a doctor's profile, relation and messaging fields; flags such as isFriend and
 * doctorInitFlag are strings, so callers compare text rather than booleans.
 */
package com.sec.health.health.patient.beans;

public class DoctorInfo {
    public String doctorId;
    public String doctorName;
    public String isFriend;
    public String relId;
    public String doctorHeadImgUrl;
    public String doctorHospital;
    public String doctorJob;
    public String doctorGoodAtSick;
    public String userId;
    public String doctorInitFlag;
    public String rongcloudToken;
    public String channelId;
    public String doctorHeadImgId;
    public String doctorQiniuKey;
}
