/*
 * Serializable doctor record whose name is fixed at construction, while id, contact, hospital and
 * image fields stay publicly writable.
 */
package com.sec.health.health.patient.beans;

import java.io.Serializable;

public class DocBean implements Serializable {

    public String id;
    public final String doctorName;
    public String doctorMobile;
    public String doctorHeadImgUrl;
    public String doctorHospital;
    public String doctorQiniuKey;
    public String doctorGoodAtSick;

    /**
     * doctorName is the only field the constructor sets; the others stay null until assigned.
     */
    public DocBean(String doctorName) {
        this.doctorName = doctorName;
    }

}
