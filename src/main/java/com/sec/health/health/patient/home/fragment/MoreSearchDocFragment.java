/*
 * Shows the full doctor category of a home-page search. load searches param and reads
 * doctorFriends, and each row shows portrait, name and hospital and opens the doctor detail by
 * doctorId.
 */
package com.sec.health.health.patient.home.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sec.health.health.patient.R;
import com.sec.health.health.patient.home.activities.DoctorDetailActivity;
import com.sec.health.health.patient.util.ImageUtils;

import org.json.JSONObject;

/**
 * 更多医生
 */
public class MoreSearchDocFragment extends MoreListFragment {

    public static MoreSearchDocFragment newInstance(String param) {
        return withParam(new MoreSearchDocFragment(), param);
    }

    @Override
    protected void load() {
        search("doctorFriends");
    }

    @Override
    protected View row(LayoutInflater inflater, JSONObject doc) {
        View view = inflater.inflate(R.layout.item_doc_search, list_container, false);
        // The portrait is loaded from the doctor's storage key at size 48.
        ImageUtils.loadPortrait((ImageView) view.findViewById(R.id.img), doc.optString("doctorQiniuKey"), 48);
        ((TextView) view.findViewById(R.id.name)).setText(doc.optString("doctorName"));
        ((TextView) view.findViewById(R.id.hospital)).setText(doc.optString("doctorHospital"));
        // The helper badge is visible only when doctorKind is exactly "2"; any other value, or a
        // missing one (optString gives ""), hides it.
        view.findViewById(R.id.is_helper).setVisibility("2".equals(doc.optString("doctorKind")) ? View.VISIBLE : View.GONE);
        open(view, DoctorDetailActivity.class, "doctorId", doc.optString("doctorId"));
        return view;
    }
}
