/*
 * Serializable patient record that can be passed whole between screens; the patient is identified
 * by sickId and userId rather than an id field, and all values are strings.
 */
package com.sec.health.health.patient.beans;

import java.io.Serializable;

public class PatientListBean implements Serializable {
    public String userId;
    public String sickId;
    public String sickHeadImgId;
    public String sickHeadImgUrl;
    public String sickName;
    public String sickSex;
    public String province;
    public String city;
    public String sickAge;
    public String sickType;
    public String sickInitFlag;
    public String rongcloudToken;
    public String channelId;
    public String sickQiniuKey;
}
