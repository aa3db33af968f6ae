/*
 * Shows the patient category of a search. search reads sickFriends, and each row shows portrait,
 * name and type and opens SickDetailActivity with sickId.
 */
package com.sec.health.health.patient.home.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sec.health.health.patient.R;
import com.sec.health.health.patient.home.activities.SickDetailActivity;
import com.sec.health.health.patient.util.ImageUtils;

import org.json.JSONObject;

/**
 * 更多病人
 */
public class MoreSearchSickFragment extends MoreListFragment {

    public static MoreSearchSickFragment newInstance(String param) {
        return withParam(new MoreSearchSickFragment(), param);
    }

    @Override
    protected void load() {
        search("sickFriends");
    }

    @Override
    protected View row(LayoutInflater inflater, JSONObject sick) {
        View view = inflater.inflate(R.layout.item_friend_search, list_container, false);
        // The portrait comes from sickQiniuKey at size 48; a missing key is passed on as an empty
        // string.
        ImageUtils.loadPortrait((ImageView) view.findViewById(R.id.img), sick.optString("sickQiniuKey"), 48);
        ((TextView) view.findViewById(R.id.name)).setText(sick.optString("sickName"));
        ((TextView) view.findViewById(R.id.type)).setText(sick.optString("sickType"));
        // The click passes sickId as a string extra named sickId.
        open(view, SickDetailActivity.class, "sickId", sick.optString("sickId"));
        return view;
    }
}
