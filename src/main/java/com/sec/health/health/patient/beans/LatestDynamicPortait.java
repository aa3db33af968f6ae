/*
 * Wraps one string, portrait, which stays null until assigned.
 */
package com.sec.health.health.patient.beans;

/**
 * 用于动态界面
 * 获取最新动态缩略图URL
 */

public class LatestDynamicPortait {
    public String portrait;
}
