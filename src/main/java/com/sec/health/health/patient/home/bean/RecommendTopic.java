/*
 * Plain data holder for one recommended topic banner: its id and image.
 */
package com.sec.health.health.patient.home.bean;

public class RecommendTopic {

    public String topicId;
    public String topicRecommendImgUrl;
    public String topicRecommendImgQiniuKey;

}
