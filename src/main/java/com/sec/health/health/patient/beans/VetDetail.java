/*
 * Serializable detail record holding the doctor's identity and head images, location, send time,
 * state and title, the sick side's type, age, sex, name, content, images, video and head images,
 * the doctor's content, images and video, and marks fields. Image lists such as sickImgsUrls and
 * sickImgsQiniuKeys are separate ArrayLists that stay null until assigned, and every scalar is a
 * string.
 */
package com.sec.health.health.patient.beans;

import java.io.Serializable;
import java.util.ArrayList;

public class VetDetail implements Serializable{
    public String doctorId;
    public String doctorName;
    public String doctorHospital;
    public String city;
    public String province;
    public String doctorHeadImgUrl;
    public String doctorQiniuKey;
    public String doctorThumbHeadImgUrl;
    public String sendTime;
    public String state;
    public String title;
    public String sickType;
    public String sickAge;
    public String sickSex;
    public String sickName;
    public String sickContent;
    public ArrayList<String> sickImgsUrls;
    public ArrayList<String> sickImgsQiniuKeys;
    public String sickVideoUrl;
    public String sickQiniuKey;
    public String sickHeadImgUrl;
    public String sickThumbHeadImgUrl;
    public String doctorContent;
    public ArrayList<String> doctorImgsUrls;
    public ArrayList<String> doctorImgsQiniuKeys;
    public String doctorVideoUrl;
    public String marks;
    public String marksContent;
    public String markTime;
    public String marksVideoQiniuUrl;
}
