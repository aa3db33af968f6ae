/*
 * Shows the patient's default doctor from the Serializable "doc" argument. The head image is
 * loaded with Picasso, using a placeholder while loading and an error image on failure. The name,
 * job and good-at-sick text are filled in below it. Tapping the "change" text or the head image
 * calls the optional listener's onEditClick. The "doc" argument must be set before the view is
 * created.
 */
package com.sec.health.health.patient.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sec.health.health.patient.R;
import com.sec.health.health.patient.base.ReHaApplication;
import com.sec.health.health.patient.beans.DefaultDoc;
import com.sec.health.health.patient.interfaces.Listener;
import com.squareup.picasso.Picasso;

public class DefaultDocFragment extends Fragment implements View.OnClickListener {
    DefaultDoc doc;
    Listener listener;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The arguments must hold a DefaultDoc under "doc"; without one, doc is null and the field
        // reads below throw.
        doc=(DefaultDoc) getArguments().getSerializable("doc");
        ViewHolder vh = new ViewHolder();
        // The layout is inflated from getLayoutInflater(null) with no parent rather than through
        // the inflater parameter.
        View kf_default_doctor = getLayoutInflater(null).inflate(R.layout.kf_default_doctor, null);
        vh.default_doc_headimg = (ImageView) kf_default_doctor.findViewById(R.id.default_doc_headimg);
        vh.tv_change = (TextView) kf_default_doctor.findViewById(R.id.tv_change);
        vh.tv_name = (TextView) kf_default_doctor.findViewById(R.id.tv_name);
        vh.tv_hospital = (TextView) kf_default_doctor.findViewById(R.id.tv_hospital);
        vh.tv_disease_type = (TextView) kf_default_doctor.findViewById(R.id.tv_disease_type);
        vh.tv_change.setOnClickListener(this);
        Picasso.with(ReHaApplication.getContext())
                .load(doc.doctorHeadImgUrl)
                .placeholder(R.drawable.rc_default_portrait)
                .error(R.drawable.default_error)
                .into(vh.default_doc_headimg);
        vh.tv_name.setText(doc.doctorName);
        // The hospital line shows the doctor's job field.
        vh.tv_hospital.setText(doc.doctorJob);
        vh.tv_disease_type.setText(doc.doctorGoodAtSick);
        vh.default_doc_headimg.setOnClickListener(this);

        return kf_default_doctor;
    }

    @Override
    public void onClick(View v) {
        // Both clickable views come here; with no listener set, the tap does nothing.
        if (listener!=null)
            listener.onEditClick();
    }

    /**
     * The holder only groups the lookups inside onCreateView; it is not kept on the view.
     */
    class ViewHolder{
        ImageView default_doc_headimg;
        TextView tv_change;
        TextView tv_hospital;
        TextView tv_disease_type;
        TextView tv_name;
    }
}
