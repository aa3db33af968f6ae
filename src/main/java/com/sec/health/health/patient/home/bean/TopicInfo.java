/*
 * Plain data holder for one topic: id, title, creator name and id, content, time and image URL.
 */
package com.sec.health.health.patient.home.bean;

public class TopicInfo {

        public String tpId;
        public String tpTitle;
        public String tpCreatorName;
        public String tpContent;
        public String tpTime;
        public String tpImgUrl;
        public String tpCreatorId;

}
