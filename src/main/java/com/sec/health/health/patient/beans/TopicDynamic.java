/*
 * Serializable record linking an account and creation time to a topic id, with the topic's image
 * URLs at small, middle and full size, its image keys, and the publisher's head image fields.
 */
package com.sec.health.health.patient.beans;

import java.io.Serializable;

public class TopicDynamic implements Serializable {
    public String acctId;
    public String acctName;
    public String creatTime;
    public String dynamic;
    public String type;
    public String tpId;
    public String tpImgUrlsSmall;
    public String tpImgUrlsMiddle;
    public String tpImgUrls;
    public String tpImgsQiniuKey;
    public String userQiniuKey;//主题发布者头像七牛key
    public String userHeadImgUrl;//主题发布者头像URL
    public String userThumbHeadImgUrl;//主题发布者缩略头像URL
}
