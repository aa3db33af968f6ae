/*
 * Passes the context and the contact list straight to DeAddressListAdapter and adds nothing of its
 * own.
 */
package com.sec.health.health.patient.rongyun.adapter;

import android.content.Context;

import com.sec.health.health.patient.adapter.DeAddressListAdapter;
import com.sec.health.health.patient.rongyun.model.Friend;

import java.util.List;

/**
 * 联系人列表页用的适配器
 */
public class DeAddressMultiChoiceAdapter extends DeAddressListAdapter {

    public DeAddressMultiChoiceAdapter(Context context, List<Friend> data) {
        super(context, data);
    }
}
