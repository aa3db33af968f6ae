/*
 * Plain holder for one nested comment: its id, the id and name it replies to, and the commenter's
 * id, type, name, head image and time, all as strings; TopicComment keeps a list of these.
 */
package com.sec.health.health.patient.beans;

public class CommentComment {
    public String  cCommentId;
    public String  cCommentReplyId;
    public String  cCommentReplyName;
    public String  cCommentUid;
    public String  cCommentUtype;
    public String  cCommentUname;
    public String  cCommentContent;
    public String  cCommentHeadImgQiniuKey;
    public String  cCommentHeadImgUrl;
    public String  cCommentTime;

}
