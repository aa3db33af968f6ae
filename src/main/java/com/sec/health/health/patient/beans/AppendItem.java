/*
 * Plain holder of public string fields for one entry with message text, a send time, image,
 * thumbnail and voice URLs, and no behaviour.
 */
package com.sec.health.health.patient.beans;

public class AppendItem {
    public String msg;
    public String sendTime;
    public String imageUrl;
    public String imageQiniuKey;
    public String oprType;
    public String oprThumbHeadImgUrl;
    public String thumbImageUrlSmall;
    public String voiceUrl;
}
