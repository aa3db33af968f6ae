/*
 * Shows the consultation category of a search. search reads vets, and each row shows a video
 * preview, title, recipient doctor and time and opens the consultation detail by vetId.
 */
package com.sec.health.health.patient.home.fragment;

import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sec.health.health.patient.R;
import com.sec.health.health.patient.activitys.ConsultDetailActivity;
import com.sec.health.health.patient.util.PreViewTask;

import org.json.JSONObject;

/**
 * 更多诊疗
 */
public class MoreSearchVetFragment extends MoreListFragment {

    public static MoreSearchVetFragment newInstance(String param) {
        return withParam(new MoreSearchVetFragment(), param);
    }

    @Override
    protected void load() {
        search("vets");
    }

    @Override
    protected View row(LayoutInflater inflater, JSONObject vet) {
        View view = inflater.inflate(R.layout.item_vet_search, list_container, false);
        // The preview is square, with the 70dp dimension converted to pixels used for both width
        // and height.
        int size = getResources().getDimensionPixelSize(R.dimen.size_70_dp);
        // The preview task starts even when sickVideoUrl is missing, in which case optString hands
        // it an empty string.
        new PreViewTask((ImageView) view.findViewById(R.id.img), size, size).execute(vet.optString("sickVideoUrl"));
        ((TextView) view.findViewById(R.id.title)).setText(vet.optString("title"));
        ((TextView) view.findViewById(R.id.to)).setText(Html.fromHtml("<font color=\"#888888\">发送:</font>&nbsp;&nbsp;<font color=\"#8cb800\">"
                + vet.optString("doctorName") + "</font>"));
        ((TextView) view.findViewById(R.id.ctime)).setText(vet.optString("ctime"));
        // As in the doctor's own list, the consultation detail receives vetId under the extra name
        // id.
        open(view, ConsultDetailActivity.class, "id", vet.optString("vetId"));
        return view;
    }
}
