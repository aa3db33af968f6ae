/*
 * Serializable comment record linking a sender (from_*) to a receiver (to_*), with content, time
 * and ids; every field is a string that stays null until set, so flags such as isSpot must be
 * parsed by the reader.
 */
package com.sec.health.health.patient.beans;

import java.io.Serializable;

public class CommentCommon implements Serializable {
    public String to_name;
    public String to_id;
    public String from_name;
    public String from_head;
    public String ctime;
    public String accType;
    public String content;
    public String id;
    public String from_id;
    public String from_head_key;
    public String origin_id;
    public String isSpot;
}
