/*
 * Plain record pairing a sick person's name and head image with a doctor's name, image and key,
 * plus title, isAdd, time and state strings.
 */
package com.sec.health.health.patient.beans;

public class Vet{
    public String id;
    public String sickHeadImgUrl;
    public String sickName;
    public String title;
    public String doctorHeadImgUrl;
    public String doctorName;
    public String doctorQiniuKey;
    public String isAdd;
    public String ctime;
    public String state;
}
