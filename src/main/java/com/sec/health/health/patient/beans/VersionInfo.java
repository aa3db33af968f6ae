/*
 * Holds one app version's id, description, update time, URL, type and versionIsmust flag, all as
 * strings.
 */
package com.sec.health.health.patient.beans;

public class VersionInfo {

    public String versionId;
    public String versionDescription;
    public String versionUpdateTime;
    public String versionUrl;
    public String versionType;
    public String versionIsmust;

}
