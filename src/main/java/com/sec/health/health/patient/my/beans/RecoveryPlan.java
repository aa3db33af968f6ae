/*
 * Plain data holder with public fields describing one recovery plan: identifiers, title, media
 * links, timing, state, doctor details and two lists of image strings.
 */
package com.sec.health.health.patient.my.beans;

import java.util.ArrayList;

public class RecoveryPlan {
    public String recoveryId;
    public String title;
    public String recVedioUrl;
    public String recoveryDuration;
    public String remindTime;
    public String state;
    public String doctorName;
    public String doctorHospital;
    public String doctorContent;
    public String doctorHeadUrl;
    public String doctorQiniuKey;
    public ArrayList<String> recImgsUrl;
    public ArrayList<String> recImgsQiniuKey;
}
