/*
 * Serializable holder of one doctor's id, head image URL, name, job and speciality text, so it can
 * be put into Intent extras or Bundles.
 */
package com.sec.health.health.patient.beans;

import java.io.Serializable;

public class DefaultDoc implements Serializable{
    public String doctorId;
    public String doctorHeadImgUrl;
    public String doctorName;
    public String doctorJob;
    public String doctorGoodAtSick;
}
