/*
 * Plain holder of a patient's profile plus a token, channel id and image key; unlike Patient it
 * has no isFriend or relId fields, and every value is a string.
 */
package com.sec.health.health.patient.beans;

public class PatientBean {
    public String id;
    public String userId;
    public String token;
    public String channelId;
    public String sickHeadImgUrl;
    public String sickHeadImgId;
    public String sickName;
    public String sickSex;
    public String province;
    public String city;
    public String sickAge;
    public String sickType;
    public String sickInitFlag;
    public String rongcloudToken;
    public String sickQiniuKey;
}
