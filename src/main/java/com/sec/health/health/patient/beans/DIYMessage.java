package com.sec.health.health.patient.beans;

/**
 * 用于聊天界面
 * 封装了一些自定义信息
 */

public class DIYMessage {
    /**
     * All three fields are strings, so functionNum must be parsed before it is used as a count.
     */
    public String functionCode;//功能码，表示该消息是一个特定的动作或者通知
    public String functionNum;//功能数(即功能码的个数)
    public String relId;//关联ID，用于操作不同表之间的数据(例如患者表和昵称表)
}
