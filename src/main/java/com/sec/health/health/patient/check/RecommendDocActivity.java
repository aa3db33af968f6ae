/*
 * Hosts the paged list of all recommended doctors for one tag. getFragment builds a
 * RecommendDocFragment and hands it the container's two params through acceptArgs. The shared
 * RecommendListFragment does the requests and the paging. This subclass supplies the title, the
 * response field "doctorList", the Gson list type and the row view. Tapping a row opens
 * DoctorDetailActivity for that doctor.
 */
package com.sec.health.health.patient.check;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.sec.health.health.patient.R;
import com.sec.health.health.patient.base.AbstractContainerActivity;
import com.sec.health.health.patient.home.activities.DoctorDetailActivity;
import com.sec.health.health.patient.home.bean.RecommendDoc;
import com.sec.health.health.patient.util.ImageUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * 某标签的全部推荐医生，由RecommendTreatmentActivity的"更多医生"打开
 */
public class RecommendDocActivity extends AbstractContainerActivity {

    @Override
    public Fragment getFragment(String param1, String param2) {
        RecommendDocFragment fragment = new RecommendDocFragment();
        // RecommendListFragment.recommended reads "param1" and "param2" from the fragment's
        // arguments and sends them as tagId and tagName, so they must be in place before the view
        // is created.
        fragment.acceptArgs(param1, param2);
        return fragment;
    }

    public static class RecommendDocFragment extends RecommendListFragment<RecommendDoc> {

        @Override
        protected String title() {
            return "推荐医生";
        }

        @Override
        protected String listName() {
            return "doctorList";
        }

        @Override
        protected Type listType() {
            // The anonymous TypeToken subclass keeps the full ArrayList<RecommendDoc> type at
            // runtime, so GsonUtils.parseByName can build RecommendDoc elements.
            return new TypeToken<ArrayList<RecommendDoc>>() {
            }.getType();
        }

        @Override
        protected View row(RecommendDoc doc, View convertView, ViewGroup parent) {
            ViewHolder vh;
            // A recycled row already carries its ViewHolder in its tag, so the five findViewById
            // lookups run only when a row is first inflated.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recommend_doctor, parent, false);
                vh = new ViewHolder();
                vh.head_img = (ImageView) convertView.findViewById(R.id.head_img);
                vh.name = (TextView) convertView.findViewById(R.id.name);
                vh.job = (TextView) convertView.findViewById(R.id.job);
                vh.hospital = (TextView) convertView.findViewById(R.id.hospital);
                vh.is_helper = (TextView) convertView.findViewById(R.id.is_helper);
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }
            ImageUtils.loadPortrait(vh.head_img, doc.doctorQiniuKey, 30);
            vh.name.setText(doc.doctorName);
            vh.job.setText(doc.doctorJob);
            vh.hospital.setText(doc.doctorHospital);
            // The helper badge shows only when doctorKind equals "2"; any other value, null
            // included, hides it. It is set both ways on every bind because recycled rows keep
            // their old visibility.
            vh.is_helper.setVisibility("2".equals(doc.doctorKind) ? View.VISIBLE : View.GONE);
            return convertView;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent = new Intent(getActivity(), DoctorDetailActivity.class);
            // The position indexes mList directly, because the adapter's getCount and getView read
            // the same list in the same order.
            intent.putExtra("doctorId", mList.get(position).doctorId);
            startActivity(intent);
        }

        class ViewHolder {
            public ImageView head_img;
            public TextView name;
            public TextView job;
            public TextView hospital;
            public TextView is_helper;
        }
    }
}
