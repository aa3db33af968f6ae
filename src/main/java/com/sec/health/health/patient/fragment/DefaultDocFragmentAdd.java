/*
 * Shows a placeholder asking the patient to add a default doctor. The head image and the
 * underlined "add" text both call the optional listener's onEditClick, and a tap does nothing when
 * no listener is set.
 */
package com.sec.health.health.patient.fragment;

import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sec.health.health.patient.R;
import com.sec.health.health.patient.beans.DefaultDoc;
import com.sec.health.health.patient.interfaces.Listener;

public class DefaultDocFragmentAdd extends Fragment implements View.OnClickListener {
    DefaultDoc doc;
    Listener listener;
    TextView default_doctor_add;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View kf_default_doctor_add = getLayoutInflater(null).inflate(R.layout.kf_default_doctor_add, null);
        kf_default_doctor_add.findViewById(R.id.default_doc_headimg).setOnClickListener(this);
        default_doctor_add = (TextView) kf_default_doctor_add.findViewById(R.id.default_doctor_add);
        // OR-ing in UNDERLINE_TEXT_FLAG underlines the text while keeping the paint flags already
        // set.
        default_doctor_add.setPaintFlags(default_doctor_add.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        default_doctor_add.setOnClickListener(this);
        return kf_default_doctor_add;
    }

    @Override
    public void onClick(View v) {
        // Both views share this handler, so either tap triggers the same edit callback.
        if (listener != null)
            listener.onEditClick();
    }

    class ViewHolder {

    }
}
