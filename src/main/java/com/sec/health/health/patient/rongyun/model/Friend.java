/*
 * Plain contact record of user id, nickname and portrait, plus getSearchKey, which picks the index
 * letter the contact is grouped under.
 */
package com.sec.health.health.patient.rongyun.model;

import net.sourceforge.pinyin4j.PinyinHelper;

/**
 * 通讯录中的一个联系人，按检索字母分组显示
 */
public class Friend {
    private String userId;
    private String nickname;
    private String portrait;

    public Friend() {
    }

    public Friend(String userId, String nickname, String portrait) {
        this.userId = userId;
        this.nickname = nickname;
        this.portrait = portrait;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getPortrait() {
        return portrait;
    }

    public void setPortrait(String portrait) {
        this.portrait = portrait;
    }

    /**
     * 检索字母：id 以★开头的固定行为'★'，否则为昵称首字（汉字取拼音首字母）的大写 A–Z，其余为'#'
     */
    public char getSearchKey() {
        // An id starting with ★ always sorts into the ★ group, whatever the nickname.
        if (userId != null && userId.startsWith("★")) return '★';
        // pinyin4j returns null for characters that are not Chinese, and then the character itself
        // is used. For example, "alice" gives 'A'.
        String[] pinyin = nickname == null || nickname.isEmpty() ? null : PinyinHelper.toHanyuPinyinStringArray(nickname.charAt(0));
        char first = nickname == null || nickname.isEmpty() ? '#'
                : Character.toUpperCase(pinyin != null && pinyin.length > 0 ? pinyin[0].charAt(0) : nickname.charAt(0));
        // Anything outside A to Z after uppercasing, such as '3' or '_', ends up as '#'. So does a
        // null or empty nickname.
        return first >= 'A' && first <= 'Z' ? first : '#';
    }
}
