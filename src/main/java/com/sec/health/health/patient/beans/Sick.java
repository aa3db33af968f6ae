/*
 * Serializable subset of a patient's profile: head image URL, name, sex, location, age and sick
 * type, all strings.
 */
package com.sec.health.health.patient.beans;

import java.io.Serializable;

public class Sick implements Serializable {
    public String sickHeadImgUrl;
    public String sickName;
    public String sickSex;
    public String province;
    public String city;
    public String sickAge;
    public String sickType;
}
