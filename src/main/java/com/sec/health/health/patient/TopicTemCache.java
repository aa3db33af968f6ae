/*
 * Serializable holder for a topic draft's kind, title, body text, tags and image paths.
 */
package com.sec.health.health.patient;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 话题文字编辑后的缓存
 */
public class TopicTemCache implements Serializable {
    public String topicKind;
    public String topicTitle;
    public String topicContent;
    public ArrayList<String> tags;
    public ArrayList<String> paths;
}
