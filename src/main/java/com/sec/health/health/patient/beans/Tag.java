/*
 * Pairs a tag id with its name; both are strings.
 */
package com.sec.health.health.patient.beans;

public class Tag {
    public String tagId;
    public String tagName;
}
