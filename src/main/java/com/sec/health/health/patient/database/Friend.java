/*
 * A plain data holder for one row of the FRIEND table, used by FriendDao to read and write rows.
 * Every field is a String that may be null. friendId serves as the row's primary key and
 * identity-cache key, so it must be set before the object is inserted. The full constructor takes
 * the fields in column order, which is the order FriendDao.readEntity supplies them from a cursor.
 */
package com.sec.health.health.patient.database;

public class Friend {
    /**
     * Stored in REL_ID as an ordinary nullable column; only friendId is a key.
     */
    private String relId;
    private String friendId;
    private String friendType;
    private String friendName;
    private String friendHeadImgUrl;
    private String applyRemark;
    private String sickType;
    private String doctorHospital;

    public Friend() {
    }

    /**
     * Sets just the key and leaves every other field null.
     */
    public Friend(String friendId) {
        this.friendId = friendId;
    }

    /**
     * Argument order matches the FRIEND column order (REL_ID first, FRIEND_ID second, and so on).
     * Swapping two arguments would silently store values in the wrong columns, because all are
     * Strings.
     */
    public Friend(String relId, String friendId, String friendType, String friendName,
                  String friendHeadImgUrl, String applyRemark, String sickType, String doctorHospital) {
        this.relId = relId;
        this.friendId = friendId;
        this.friendType = friendType;
        this.friendName = friendName;
        this.friendHeadImgUrl = friendHeadImgUrl;
        this.applyRemark = applyRemark;
        this.sickType = sickType;
        this.doctorHospital = doctorHospital;
    }

    public String getRelId() {
        return relId;
    }

    public void setRelId(String relId) {
        this.relId = relId;
    }

    public String getFriendId() {
        return friendId;
    }

    public void setFriendId(String friendId) {
        this.friendId = friendId;
    }

    public String getFriendType() {
        return friendType;
    }

    public void setFriendType(String friendType) {
        this.friendType = friendType;
    }

    public String getFriendName() {
        return friendName;
    }

    public void setFriendName(String friendName) {
        this.friendName = friendName;
    }

    public String getFriendHeadImgUrl() {
        return friendHeadImgUrl;
    }

    public void setFriendHeadImgUrl(String friendHeadImgUrl) {
        this.friendHeadImgUrl = friendHeadImgUrl;
    }

    public String getApplyRemark() {
        return applyRemark;
    }

    public void setApplyRemark(String applyRemark) {
        this.applyRemark = applyRemark;
    }

    public String getSickType() {
        return sickType;
    }

    public void setSickType(String sickType) {
        this.sickType = sickType;
    }

    public String getDoctorHospital() {
        return doctorHospital;
    }

    public void setDoctorHospital(String doctorHospital) {
        this.doctorHospital = doctorHospital;
    }
}
