/*
 * Only a holder for the OnFilterFinished callback interface, with no state.
 */
package com.sec.health.health.patient.rongyun.adapter;

/**
 * 好友列表适配器的回调；通讯录页只实现了过滤完成的回调
 */
public class FriendListAdapter {

    public interface OnFilterFinished {
        void onFilterFinished();
    }
}
