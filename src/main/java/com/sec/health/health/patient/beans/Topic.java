/*
 * Serializable topic record holding creator details, title, content, counts, praise and collection
 * flags, share URL and kind, plus lists of image URLs, image keys and tags. Counts and flags are
 * strings that readers must parse, and the three lists are null until assigned. Since String and
 * ArrayList are serializable, a whole Topic can be serialized.
 */
package com.sec.health.health.patient.beans;

import java.io.Serializable;
import java.util.ArrayList;

public class Topic implements Serializable {

    public String topicId;
    public String topicCreatorId;
    public String topicCreatorName;
    public String topicCreatorType;
    public String topicTitle;
    public String topicContent;
    public String topicCreatorHeadImgUrl;
    public String topicCreatorHeadQiniukey;
    public String topicTime;
    public String topicCommentNum;
    public String topicPraiseNum;
    public String topicCollectionNum;
    public String isPraised;
    public String isCollected;
    public String topicContentFragment;
    public String topicShareUrl;
    public String topicKind;
    public ArrayList<String> topicImgsUrl;
    public ArrayList<String> topicImgsQiniuKeyList;
    public ArrayList<String> topicTag;
}
