/*
 * Shows the stored patient profile. initView binds the views once, and onResume refills every
 * field from MyPreference each time the screen comes back, so changes made in
 * ModifyPersonalInfoActivity appear on return. The portrait is loaded through ImageUtils from the
 * stored key with a size argument of 100. The edit link opens the edit screen, and the consult
 * button only shows a toast.
 */
package com.sec.health.health.patient.activitys;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.sec.health.health.patient.R;
import com.sec.health.health.patient.base.BaseActivity;
import com.sec.health.health.patient.base.MyPreference;
import com.sec.health.health.patient.util.ImageUtils;
import com.sec.health.health.patient.util.ToastUtils;

/**
 * 类说明： 个人资料
 */
public class MyInfoActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = MyInfoActivity.class.getSimpleName();
    private ImageView cv_portrait;
    private TextView tv_name;
    private TextView tv_age;
    private TextView tv_gendar;
    private TextView tv_address;
    private TextView tv_disease_type;
    private TextView tv_edit;
    private Button btn_consult_recorder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title.setText("我的资料");
    }

    @Override
    protected void onResume() {
        super.onResume();
        ImageUtils.loadPortrait(cv_portrait, MyPreference.getSickQiniuKey(), 100);
        Log.d(TAG, "tv_name=" + tv_name);
        // Appending "" turns each value into a String; a null value shows as the text "null".
        tv_name.setText(MyPreference.getSickName() + "");
        // Address is province and city joined by a dot; for example, a province "A" and city "B"
        // show as "A.B".
        tv_address.setText(MyPreference.getProvince() + "." + MyPreference.getCity());
        tv_age.setText(MyPreference.getSickAge() + "");
        tv_disease_type.setText(MyPreference.getSickType()+"");
        // Sex "0" shows 男; any other value, null included, shows 女.
        tv_gendar.setText("0".equals(MyPreference.getSickSex()) ? "男" : "女");

        // The lookup and click listener are redone on every resume; each time they replace the
        // previous listener with the same behaviour.
        tv_edit = (TextView) findViewById(R.id.tv_edit);
        tv_edit.setPaintFlags(tv_edit.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        tv_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyInfoActivity.this, ModifyPersonalInfoActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    public void initView() {
        setContentView(R.layout.activity_my_info);
        cv_portrait = (ImageView) findViewById(R.id.cv_potrait);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_age = (TextView) findViewById(R.id.tv_age);
        tv_gendar = (TextView) findViewById(R.id.tv_gendar);
        tv_address = (TextView) findViewById(R.id.tv_address);
        tv_disease_type = (TextView) findViewById(R.id.tv_disease_type);

        btn_consult_recorder = (Button) findViewById(R.id.btn_consult_recorder);
        btn_consult_recorder.setOnClickListener(this);


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The consult button only shows a toast and does not open another screen.
            case R.id.btn_consult_recorder:
                ToastUtils.showToast("开发中");
                break;
            default:
                break;
        }
    }
}
