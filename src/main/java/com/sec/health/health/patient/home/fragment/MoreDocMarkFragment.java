/*
 * Lists all reviews of a doctor on top of MoreListFragment. load names the endpoint, the request
 * field doctorId, the response array marksList and the failure message. row builds one view per
 * review object. Each row shows the reviewer's portrait, name, text, time and rating, plus a video
 * preview when marksUrl is set. Tapping a row opens AssessDetailActivity with that review's
 * fields.
 */
package com.sec.health.health.patient.home.fragment;

import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.sec.health.health.patient.R;
import com.sec.health.health.patient.activitys.AssessDetailActivity;
import com.sec.health.health.patient.util.ImageUtils;
import com.sec.health.health.patient.util.PreViewTask;

import org.json.JSONObject;

/**
 * 医生收到的全部评价，点击打开评价详情
 */
public class MoreDocMarkFragment extends MoreListFragment {

    public static MoreDocMarkFragment newInstance(String param) {
        return withParam(new MoreDocMarkFragment(), param);
    }

    @Override
    protected void load() {
        // Arguments in order: endpoint path, request parameter name, response array field, and the
        // toast shown on failure.
        load("/doctor/listDoctorMarks", "doctorId", "marksList", "加载失败");
    }

    @Override
    protected View row(LayoutInflater inflater, final JSONObject mark) {
        // The container is passed only for layout params; attachToRoot is false, so adding the row
        // is left to the caller.
        View item = inflater.inflate(R.layout.item_mark_doc, list_container, false);
        // optString returns "" for a missing key, so without a portrait key the layout's default
        // image stays.
        if (!TextUtils.isEmpty(mark.optString("marksHeadQiniuKey"))) {
            ImageUtils.loadPortrait((ImageView) item.findViewById(R.id.sick_img), mark.optString("marksHeadQiniuKey"), 35);
        }
        ((TextView) item.findViewById(R.id.name)).setText(mark.optString("marksName"));
        ((TextView) item.findViewById(R.id.content)).setText(mark.optString("marksContent"));
        ((TextView) item.findViewById(R.id.ctime)).setText(mark.optString("marksTime"));
        ((RatingBar) item.findViewById(R.id.rating_bar)).setRating(Float.parseFloat(mark.optString("marks")));
        ImageView img = (ImageView) item.findViewById(R.id.img);
        // Preview and play icon are shown or hidden together, both ways, depending on whether a
        // video URL is present.
        if (!TextUtils.isEmpty(mark.optString("marksUrl"))) {
            img.setVisibility(View.VISIBLE);
            item.findViewById(R.id.icon_play).setVisibility(View.VISIBLE);
            int size = getResources().getDimensionPixelSize(R.dimen.size_70_dp);
            // The preview is built from marksUrl at 70dp square by PreViewTask and placed into
            // img.
            new PreViewTask(img, size, size).execute(mark.optString("marksUrl"));
        } else {
            img.setVisibility(View.GONE);
            item.findViewById(R.id.icon_play).setVisibility(View.GONE);
        }
        // mark is final and captured, so each row's click sends its own review's data.
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), AssessDetailActivity.class);
                // The extra keys follow the receiving activity's names, not the JSON's:
                // marksHeadUrl goes in as patImg, marksUrl as marksVideoQiniuUrl and marksTime as
                // markTime.
                intent.putExtra("patImg", mark.optString("marksHeadUrl"));
                intent.putExtra("patName", mark.optString("marksName"));
                intent.putExtra("marks", mark.optString("marks"));
                intent.putExtra("marksHeadQiniuKey", mark.optString("marksHeadQiniuKey"));
                intent.putExtra("marksVideoQiniuUrl", mark.optString("marksUrl"));
                intent.putExtra("marksContent", mark.optString("marksContent"));
                intent.putExtra("markTime", mark.optString("marksTime"));
                startActivity(intent);
            }
        });
        return item;
    }
}
