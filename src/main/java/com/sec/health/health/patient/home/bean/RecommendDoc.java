/*
 * Plain data holder for one recommended doctor, filled from a server response and shown as a home
 * list row.
 */
package com.sec.health.health.patient.home.bean;

public class RecommendDoc {

    public String doctorId;
    public String doctorHeadImgUrl;
    public String doctorQiniuKey;
    public String doctorName;
    public String doctorHospital;
    public String doctorJob;
    public String doctorGoodAtSick;
    public String doctorKind;

}
