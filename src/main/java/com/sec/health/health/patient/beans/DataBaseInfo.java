/*
 * Holds the database name, built from a fixed prefix and the stored user id.
 */
package com.sec.health.health.patient.beans;

import com.sec.health.health.patient.base.MyPreference;

/**
 * 用于数据库信息
 */
public class DataBaseInfo {
    /**
     * Evaluated once when the class is first initialised, so later changes to the stored id are
     * not reflected unless this field is reassigned.
     */
    public static String DB_NAME = "reha" + MyPreference.getId();
}
