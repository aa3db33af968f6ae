/*
 * One comment on a topic with commenter details and time, plus its nested replies in
 * commentCommentList; neither this class nor CommentComment is Serializable, and the list is null
 * until set.
 */
package com.sec.health.health.patient.beans;

import java.util.ArrayList;

public class TopicComment {

    public String topicId;
    public String tpCommentId;
    public String tpCommentUid;
    public String tpCommentType;
    public String tpCommentName;
    public String tpCommentContent;
    public String tpCommentHeadImgUrl;
    public String tpCommentHeadQiniuKey;
    public String tpCommentTime;

    public ArrayList<CommentComment> commentCommentList;
}
