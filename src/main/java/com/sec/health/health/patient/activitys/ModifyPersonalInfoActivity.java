/*
 * Edits the patient's profile. The fields are prefilled from MyPreference, and the save button
 * posts all of them to /sick/updateSickInfo. On code "00", the returned sick object replaces the
 * stored user info through MyPreference.store. Subclasses override onSaved to change what happens
 * after a successful save; by default the page simply closes.
 */
package com.sec.health.health.patient.activitys;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import com.loopj.android.http.RequestParams;
import com.sec.health.health.patient.R;
import com.sec.health.health.patient.base.BaseActivity;
import com.sec.health.health.patient.base.MyPreference;
import com.sec.health.health.patient.beans.PatientBean;
import com.sec.health.health.patient.interfaces.AsyncHttpHandler;
import com.sec.health.health.patient.util.AsyncHttpUtils;
import com.sec.health.health.patient.util.GsonUtils;
import com.sec.health.health.patient.util.Log;
import com.sec.health.health.patient.util.StringUtils;
import com.sec.health.health.patient.util.ToastUtils;

import org.json.JSONObject;

/**
 * 类说明： 修改个人资料，保存后服务器返回的资料写回MyPreference
 */
public class ModifyPersonalInfoActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = ModifyPersonalInfoActivity.class.getSimpleName();
    private EditText et_name, et_age, et_province, et_city, et_disease_type;
    private RadioButton rb_male;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title.setText("修改资料");
    }

    @Override
    public void initView() {
        setContentView(R.layout.activity_modify_personal_info);
        et_name = (EditText) findViewById(R.id.et_name);
        et_age = (EditText) findViewById(R.id.et_age);
        et_province = (EditText) findViewById(R.id.et_province);
        et_city = (EditText) findViewById(R.id.et_city);
        et_disease_type = (EditText) findViewById(R.id.et_disease_type);
        rb_male = (RadioButton) findViewById(R.id.rb_male);
        // Absent preferences come back as "", so on first use the fields start empty. For sex, "0"
        // checks the male button, and any other stored value, including "", checks female.
        et_name.setText(MyPreference.getSickName());
        et_age.setText(MyPreference.getSickAge());
        et_province.setText(MyPreference.getProvince());
        et_city.setText(MyPreference.getCity());
        et_disease_type.setText(MyPreference.getSickType());
        ((RadioButton) findViewById("0".equals(MyPreference.getSickSex()) ? R.id.rb_male : R.id.rb_female)).setChecked(true);
        findViewById(R.id.btn_save).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the name is required. The other fields are sent as trimmed text and may be empty.
        String name = et_name.getText().toString().trim();
        if (StringUtils.isEmpty(name)) {
            ToastUtils.showToast("请填写姓名");
            return;
        }
        RequestParams params = new RequestParams();
        params.add("oprToken", MyPreference.getToken());
        // This endpoint takes the user id under "id", whereas the friend search sends it as
        // "oprId".
        params.add("id", MyPreference.getId());
        params.add("sickName", name);
        // Uses the same encoding as the prefill: "0" for male and "1" for female.
        params.add("sickSex", rb_male.isChecked() ? "0" : "1");
        params.add("sickAge", et_age.getText().toString().trim());
        params.add("province", et_province.getText().toString().trim());
        params.add("city", et_city.getText().toString().trim());
        params.add("sickType", et_disease_type.getText().toString().trim());
        AsyncHttpUtils.post("/sick/updateSickInfo", params, new AsyncHttpHandler() {
            @Override
            public void onSuccess(String code, String codeMsg, JSONObject jsonObject) {
                if ("00".equals(code)) {
                    // The server's copy is stored, not the typed values. That copy also overwrites
                    // id, token and the other keys that store writes, so later reads reflect what
                    // the server saved.
                    MyPreference.store(GsonUtils.parseByName(jsonObject, "sick", PatientBean.class));
                    ToastUtils.showToast("保存成功");
                    onSaved();
                } else {
                    // Concatenating with "" turns a null codeMsg into the text "null" instead of
                    // passing null to the toast.
                    ToastUtils.showToast("" + codeMsg);
                    Log.e(TAG, "updateSickInfo():::code=" + code);
                }
            }

            @Override
            public void onFailure(int statusCode, Throwable throwable) {
                ToastUtils.showToast("保存失败");
                throwable.printStackTrace();
            }
        });
    }

    /**
     * Called only after a successful save. The default simply closes the page, returning to
     * whichever page opened it.
     */
    protected void onSaved() {
        finish();
    }
}
