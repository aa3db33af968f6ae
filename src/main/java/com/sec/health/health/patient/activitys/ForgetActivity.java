/*
 * Resets a forgotten password through a phone verification code. Tapping the code button validates
 * the phone number, starts a 60 second countdown on the button and posts the number to
 * /common/createMobileCode. Tapping confirm validates phone, code and both password fields in
 * order, then posts phone, new password and code to /acct/forgetPassword and closes the screen on
 * a "00" reply. getString refreshes the four text fields from the inputs at the start of every
 * click. current is shared between the request callbacks and the countdown handler.
 */
package com.sec.health.health.patient.activitys;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.sec.health.health.patient.R;
import com.sec.health.health.patient.base.BaseActivity;
import com.sec.health.health.patient.interfaces.AsyncHttpHandler;
import com.sec.health.health.patient.util.AsyncHttpUtils;
import com.sec.health.health.patient.util.RegularExpressionUtils;
import com.sec.health.health.patient.util.StringUtils;
import com.sec.health.health.patient.util.ToastUtils;

import org.json.JSONObject;

public class ForgetActivity extends BaseActivity implements View.OnClickListener {
    
    EditText et_psd;
    EditText et_check_psd;
    EditText et_phone;
    EditText et_code;
    Button get_code;
    String mobile;
    String psd;
    String check_psd;
    String mobileCode;
    private static final String TAG=ForgetActivity.class.getSimpleName();
    private static final int PERIOD=60;
    /**
     * Seconds left on the countdown, with 0 meaning idle; both code-request callbacks reset it to
     * 0 to end a running countdown early.
     */
    private int current=0;
    /**
     * This field hides the title used by the other screens and is assigned only in initView.
     */
    private TextView title ;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // title is set only in initView, so this line needs initView to have run before
        // super.onCreate returns; otherwise it throws a NullPointerException.
        title.setText("找回密码");
        
    }

    @Override
    public void initView() {
        setContentView(R.layout.activity_forget);

        title = (TextView) findViewById(R.id.text_title);
        
        et_phone = (EditText) findViewById(R.id.et_phone);

        et_code = (EditText) findViewById(R.id.et_code);

        et_psd = (EditText) findViewById(R.id.et_psd);

        et_check_psd = (EditText) findViewById(R.id.et_check_psd);
        
        get_code = (Button) findViewById(R.id.get_code);
        
    }
    /**
     * Must run before any check or request, because the validations and both requests read these
     * fields rather than the views.
     */
    private void getString(){
        mobile = et_phone.getText().toString().trim();
        psd = et_psd.getText().toString().trim();
        check_psd = et_check_psd.getText().toString().trim();
        mobileCode=et_code.getText().toString().trim();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()){
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
    /**
     * Sends mobile, psd and mobileCode exactly as the last getString call captured them.
     */
    public void forgetPassword(){
        RequestParams params=new RequestParams();
        params.add("mobile",mobile);
        params.add("psd", psd);
        params.add("mobileCode",mobileCode);
        params.add("oprType","02");
        AsyncHttpUtils.post("/acct/forgetPassword", params, new AsyncHttpHandler() {
            @Override
            public void onSuccess(String code, String codeMsg, JSONObject jsonObject) {
                if("00".equals(code)){
                    ToastUtils.showToast("修改密码成功");
                    ForgetActivity.this.finish();
                }else{
                    ToastUtils.showToast("" + codeMsg);
                    Log.e(TAG, "forgetPassword():::code" + code);
                    Log.e(TAG, "forgetPassword():::codeMsg" + codeMsg);
                }
                
            }

            @Override
            public void onFailure(int statusCode, Throwable throwable) {
                ToastUtils.showToast("修改失败，请稍后重试");
                throwable.printStackTrace();
            }
        });
    }
    public void createMobileCodeForgetPassword(){
        RequestParams params=new RequestParams();
        params.add("mobile",mobile);
        params.add("oprType","02");
        AsyncHttpUtils.post("/common/createMobileCode", params, new AsyncHttpHandler() {
            @Override
            public void onSuccess(String code, String codeMsg, JSONObject jsonObject) {
                if("00".equals(code)){
                    ToastUtils.showToast("获取验证码成功");
                }else{
                    // Zeroing current makes the next handler tick take its else branch and
                    // re-enable the button instead of counting on.
                    current=0;
                    ToastUtils.showToast(codeMsg);
                    Log.e(TAG,"createMobileCode():::code="+code);
                    Log.e(TAG,"createMobileCode():::codeMsg="+codeMsg);
                }
                
            }

            @Override
            public void onFailure(int statusCode, Throwable throwable) {
                current=0;
                ToastUtils.showToast("获取验证码失败");
                throwable.printStackTrace();
                Log.e(TAG,"createMobileCode():::statusCode="+statusCode);

            }
        });
    }

    @Override
    public void onClick(View v) {
        getString();
        switch(v.getId()){
            case R.id.get_code:
                
                if (StringUtils.isEmpty(mobile)) {                    
                    ToastUtils.showToast("请填写手机号码");
                } else if (!RegularExpressionUtils.isValidPhoneNum(mobile)) {                    
                    ToastUtils.showToast("请填写正确的手机号码");
                } else {
                    // The countdown starts before the reply arrives, so the button stays locked
                    // while the request is in flight; a failed request cuts it short through
                    // current.
                    startCountDown();
                    createMobileCodeForgetPassword();
                }
                break;
            case R.id.btn_confirm:
                // Checks run in order and only the first failing one is shown, e.g. a valid phone
                // with an empty code gets only the code prompt.
                if (StringUtils.isEmpty(mobile)) {
                    ToastUtils.showToast("请填写手机号码");
                } else if (!RegularExpressionUtils.isValidPhoneNum(mobile)) {
                    ToastUtils.showToast("请填写正确的手机号码");
                } else if (StringUtils.isEmpty(mobileCode)) {
                    ToastUtils.showToast("请填写验证码");
                } else if (!RegularExpressionUtils.isValidCode(mobileCode)) {
                    ToastUtils.showToast("请填写正确的验证码");
                } else if (StringUtils.isEmpty(psd)) {
                    ToastUtils.showToast("请填写密码");
                } else if (StringUtils.isEmpty(check_psd)) {
                    ToastUtils.showToast("请确认密码");
                } else if(!psd.equals(check_psd)){
                    ToastUtils.showToast("两次密码不一致");
                }else {
                    forgetPassword();
                }
                
                break;
        }
    }
    private void startCountDown(){
        // The first message goes out at once so the number appears immediately, while
        // setClickable(false) blocks repeat taps for the whole countdown.
        current=PERIOD;
        get_code.setClickable(false);
        handler.sendMessage(handler.obtainMessage());
    }
    @Override
    protected void onDestroy() {
        // A countdown still running must not touch the closed screen.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    // Ticks once per second while counting down, then re-enables the code button
    private Handler handler =new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Trace: the first tick shows 60 and leaves 59, and each later tick a second apart
            // shows one less. After the tick that shows 1, current is 0, so the next tick, about
            // 60 seconds after the start, restores the text and clickability.
            if(current>0){
                get_code.setText("获取验证码("+current+")");
                sendMessageDelayed(obtainMessage(), 1000);
                current--;
            }else{
                get_code.setText("获取验证码");
                get_code.setClickable(true);
            }
        }
    };
    
}
