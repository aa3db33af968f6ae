/*
 * Plain holder of a patient's profile with friendship and relation fields; age, sex and flags are
 * all strings, and every field stays null until assigned.
 */
package com.sec.health.health.patient.beans;

public class Patient {
    public String isFriend;
    public String relId;
    public String userId;
    public String id;
    public String sickHeadImgId;
    public String sickHeadImgUrl;
    public String sickName;
    public String sickSex;
    public String province;
    public String city;
    public String sickAge;
    public String sickType;
    public String sickInitFlag;
    public String channelId;
    public String rongcloudToken;
}
