/*
 * Serializable tag with a category; CheckFragment keeps only tags whose category text equals a
 * tapped key.
 */
package com.sec.health.health.patient.beans;

import java.io.Serializable;

public class TagInfo implements Serializable{
    public String tagId;//标签ID
    public String tagName;//标签名
    public String category;//标签分类
}
