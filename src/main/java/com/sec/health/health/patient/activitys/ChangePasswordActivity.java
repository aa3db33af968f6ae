/*
 * Changes the signed-in account's password. The confirm button runs checkContent, which reads and
 * validates the three fields and stores the trimmed values. Only when it returns true does
 * changePassword post those values with the saved id and token. The server's result code then
 * decides between closing the screen and showing an error toast.
 */
package com.sec.health.health.patient.activitys;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.sec.health.health.patient.R;
import com.sec.health.health.patient.base.BaseActivity;
import com.sec.health.health.patient.base.MyPreference;
import com.sec.health.health.patient.interfaces.AsyncHttpHandler;
import com.sec.health.health.patient.util.AsyncHttpUtils;
import com.sec.health.health.patient.util.ToastUtils;

import org.json.JSONObject;

/**
 * 修改密码
 */
public class ChangePasswordActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG=ChangePasswordActivity.class.getSimpleName();
    private EditText old_psd;
    private EditText new_psd;
    private EditText confirm_psd;
    private TextView confirm;

    /**
     * Filled by checkContent and read by changePassword, so changePassword must only run after a
     * passing check.
     */
    private String strOldPsd;
    private String strNewPsd;
    private String strConfirmPsd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title.setText("修改密码");
    }

    @Override
    public void initView() {
        setContentView(R.layout.activity_change_password);
        new_psd = (EditText) findViewById(R.id.new_psd);
        old_psd= (EditText) findViewById(R.id.old_psd);
        confirm_psd= (EditText) findViewById(R.id.confirm_psd);
        confirm= (TextView) findViewById(R.id.confirm);
        confirm.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.confirm:
                if(checkContent()){
                    changePassword();
                }
                break;
        }

    }

    /**
     * 验证输入的内容
     */
    private boolean checkContent() {
        // Checks run in this order and only the first failure is toasted. For example, old
        // "123456" with new "12345" stops at the new-password length check, while old and new both
        // "abc123" with a matching confirm reaches the same-password check.
        boolean result=false;
         // Trimming means leading or trailing spaces never count toward the six-character minimum.
         strOldPsd= old_psd.getText().toString().trim();
         strNewPsd = new_psd.getText().toString().trim();
         strConfirmPsd = confirm_psd.getText().toString().trim();
        if(TextUtils.isEmpty(strOldPsd)){
            ToastUtils.showToast("请填写原密码");
        }else if(TextUtils.isEmpty(strNewPsd)){
            ToastUtils.showToast("请填写新密码");
        }else if(TextUtils.isEmpty(strConfirmPsd)){
            ToastUtils.showToast("请确认密码");
        }else if(strOldPsd.length()<6){
            ToastUtils.showToast("原密码不能少于6位");
        }else if(strNewPsd.length()<6){
            ToastUtils.showToast("新密码不能少于6位");
        }else if(!strConfirmPsd.equals(strNewPsd)){
            ToastUtils.showToast("两次输入的密码不一致");
        }else if(strOldPsd.equals(strNewPsd)){
            ToastUtils.showToast("新旧密码不能一样哦");
        }else{
            result=true;
        }

        return result;
    }


    public void changePassword() {
        AsyncHttpClient client = new AsyncHttpClient();

        client.setTimeout(5000);

        RequestParams params = new RequestParams();
        // Sends the values collected by checkContent together with the account id and token from
        // MyPreference.
        params.add("id", MyPreference.getId());
        params.add("oldPassword", strOldPsd);
        params.add("newPassword", strNewPsd);
        params.add("oprToken", MyPreference.getToken());

        AsyncHttpUtils.post("/acct/changePassword", params, new AsyncHttpHandler() {
            @Override
            public void onSuccess(String code, String codeMsg, JSONObject jsonObject) {
                Log.d(TAG,"jsonObject="+jsonObject);
                // "00" is success and closes the screen, and "05" is reported as a wrong old
                // password. Any other code keeps the screen open with a generic failure toast.
                if("00".equals(code)){
                    ToastUtils.showToast("修改成功");
                    ChangePasswordActivity.this.finish();
                }else if("05".equals(code)){
                    ToastUtils.showToast("原密码错误");
                }else{
                    ToastUtils.showToast("修改失败");
                }
            }

            @Override
            public void onFailure(int statusCode, Throwable throwable) {
                // A network or HTTP failure gives the same toast as an unknown code, and the
                // screen stays open for another try.
                ToastUtils.showToast("修改失败");
                Log.d(TAG, "changePassword():::onFailure():::statusCode=" + statusCode);
                throwable.printStackTrace();
            }
        });
    }

}
