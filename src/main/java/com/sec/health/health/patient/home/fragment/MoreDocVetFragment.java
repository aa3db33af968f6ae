/*
 * Shows every consultation of one doctor as rows. MoreListFragment posts doctorId set to param and
 * passes each entry of vetList to row. Each row opens the consultation detail by vetId.
 */
package com.sec.health.health.patient.home.fragment;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sec.health.health.patient.R;
import com.sec.health.health.patient.activitys.ConsultDetailActivity;
import com.sec.health.health.patient.util.PreViewTask;

import org.json.JSONObject;

/**
 * 医生的全部诊疗，点击打开诊疗详情
 */
public class MoreDocVetFragment extends MoreListFragment {

    public static MoreDocVetFragment newInstance(String param) {
        return withParam(new MoreDocVetFragment(), param);
    }

    @Override
    protected void load() {
        // The array is read from vetList, and a failed request or a code other than 00 shows the
        // load-failure toast.
        load("/doctor/listDoctorVets", "doctorId", "vetList", "加载失败");
    }

    @Override
    protected View row(LayoutInflater inflater, JSONObject vet) {
        View item = inflater.inflate(R.layout.item_vet_doc, list_container, false);
        ((TextView) item.findViewById(R.id.title)).setText(vet.optString("title"));
        ((TextView) item.findViewById(R.id.ctime)).setText(vet.optString("ctime"));
        ImageView img = (ImageView) item.findViewById(R.id.img);
        // A video preview is fetched only when the record has a video URL; otherwise the image
        // view is set GONE so the text takes its space.
        if (!TextUtils.isEmpty(vet.optString("sickVideoUrl"))) {
            int size = getResources().getDimensionPixelSize(R.dimen.size_70_dp);
            new PreViewTask(img, size, size).execute(vet.optString("sickVideoUrl"));
        } else {
            img.setVisibility(View.GONE);
        }
        // The detail screen receives vetId under the extra name id.
        open(item, ConsultDetailActivity.class, "id", vet.optString("vetId"));
        return item;
    }
}
