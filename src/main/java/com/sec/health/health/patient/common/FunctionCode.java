package com.sec.health.health.patient.common;

/**
 * 功能码
 */
public class FunctionCode {
    /**
     * 新的回访标记
     */
    public static final String NEW_RECOVERY_MARK = "F_002";
    /**
     * 新的回访消息
     */
    public static final String NEW_RECOVERY_MESSAGE = "F_003";
    /**
     * 新的问诊标记
     */
    public static final String NEW_VET_MARK = "F_005";
    /**
     * 新的问诊消息
     */
    public static final String NEW_VET_MESSAGE = "F_006";
    /**
     * 问诊回复
     */
    public static final String NEW_VET_REPLY = "F_010";

    /**
     * 我关注的动态
     */
    public static final String MY_ATTENTION = "F_007";
    /**
     * 我的朋友请求(添加好友)
     */
    public static final String MY_FRIEND_REQUEST = "F_008";
    /**
     * 专题动态
     */
    public static final String MY_TOPIC_DYNAMIC = "F_009";

    /**
     * 新的回访
     */
    public static final String NEW_RECOVERY = "F_001";
    /**
     * 新的问诊
     */
    public static final String NEW_VET = "F_004";
}
