/*
 * Sign-up screen with a phone number, SMS code, password and password confirmation. Every click
 * first copies the four trimmed fields into strings. The confirm button runs them through a fixed
 * chain of checks before register posts them, and the get-code button starts a 60-second countdown
 * and asks the server to send a code. The countdown runs on handler, which posts itself again once
 * a second while current is above zero. A server error or network failure on the code request
 * resets current, so the button becomes usable on the next tick. A successful registration closes
 * the screen.
 */
package com.sec.health.health.patient.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.sec.health.health.patient.R;
import com.sec.health.health.patient.base.BaseActivity;
import com.sec.health.health.patient.interfaces.AsyncHttpHandler;
import com.sec.health.health.patient.util.AsyncHttpUtils;
import com.sec.health.health.patient.util.Log;
import com.sec.health.health.patient.util.RegularExpressionUtils;
import com.sec.health.health.patient.util.StringUtils;
import com.sec.health.health.patient.util.ToastUtils;

import org.json.JSONObject;

public class RegisterActivity extends BaseActivity implements View.OnClickListener, View.OnFocusChangeListener {
    private static final String TAG = RegisterActivity.class.getSimpleName();
    private Button btn_getMsg;
    private Button btn_confirm;
    private EditText et_phone;
    private EditText et_check_pw;
    private EditText et_psd;
    private EditText et_msg;

    private TextView agreement;

    private String phoneNum;
    private String strCheckPw;
    private String strMsg;
    private String strpsd;

    private static final int PERIOD = 60;// 获取验证码倒计时
    private int current = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These lookups find views only if the layout is already set when super.onCreate returns;
        // initView is where setContentView is called.
        btn_confirm = (Button) findViewById(R.id.btn_confirm);
        agreement = (TextView) findViewById(R.id.agreement);
        // The link colour comes from a font tag in the HTML, and tapping anywhere on the text
        // opens AgreementDetailActivity.
        Spanned spanned = Html.fromHtml("点击注册，即表示您同意<font color=\"#8cb800\">《康复宝用户注册协议》</font>");
        agreement.setText(spanned);
        agreement.setOnClickListener(this);
        btn_confirm.setOnClickListener(this);
        title.setText("注册");
    }

    @Override
    public void initView() {
        super.initView();
        setContentView(R.layout.activity_register);

        btn_getMsg = (Button) findViewById(R.id.btn_getMsg);
        et_phone = (EditText) findViewById(R.id.et_phone);
        et_phone.setOnFocusChangeListener(this);
        et_msg = (EditText) findViewById(R.id.et_msg);
        et_psd = (EditText) findViewById(R.id.et_psd);
        et_check_pw = (EditText) findViewById(R.id.et_check_pw);
        btn_getMsg.setOnClickListener(this);
    }

    /**
     * Called at the start of every click, so the fields always hold what is on screen at that
     * moment.
     */
    public void getString() {
        phoneNum = et_phone.getText().toString().trim();
        strCheckPw = et_check_pw.getText().toString().trim();
        strpsd = et_psd.getText().toString().trim();
        strMsg = et_msg.getText().toString().trim();
    }

    @Override
    public void onClick(View v) {
        getString();
        switch (v.getId()) {
            case R.id.btn_confirm:
                // Checks run in order and stop at the first failure: all four fields non-empty,
                // then phone and code format, then the two passwords equal. Only when every check
                // passes does register run.
                if (StringUtils.isEmpty(phoneNum)) {
                    ToastUtils.showToast("请填写手机号码");
                } else if (StringUtils.isEmpty(strMsg)) {
                    ToastUtils.showToast("请填写验证码");
                } else if (StringUtils.isEmpty(strpsd)) {
                    ToastUtils.showToast("请填写密码");
                } else if (StringUtils.isEmpty(strCheckPw)) {
                    ToastUtils.showToast("请填写确认密码");
                } else if (!RegularExpressionUtils.isValidPhoneNum(phoneNum)) {
                    ToastUtils.showToast("请填写正确的手机号码");
                } else if (!RegularExpressionUtils.isValidCode(strMsg)) {
                    ToastUtils.showToast("请填写正确的验证码");
                } else if (!strpsd.equals(strCheckPw)){
                    ToastUtils.showToast("两次密码不一致");
                } else {
                    register();
                }
                break;
            case R.id.btn_getMsg:
                phoneNum = et_phone.getText().toString().trim();
                if (StringUtils.isEmpty(phoneNum)) {
                    ToastUtils.showToast("请填写手机号码");
                } else if (!RegularExpressionUtils.isValidPhoneNum(phoneNum)) {
                    ToastUtils.showToast("请填写正确的手机号码");
                } else {
                    // The countdown starts before the request goes out, so the button stays locked
                    // while the request is pending.
                    startCountDown();
                    createMobileCode();
                }
                break;
            case R.id.agreement:
                Intent intent = new Intent(this, AgreementDetailActivity.class);
                startActivity(intent);
                break;
        }
    }

    public void createMobileCode() {
        RequestParams rp = new RequestParams();
        rp.add("mobile", phoneNum);
        // A fixed oprType is sent with every code request from this screen.
        rp.add("oprType","02");
        AsyncHttpUtils.post("/common/createMobileCode", rp, new AsyncHttpHandler() {
            @Override
            public void onSuccess(String code, String codeMsg, JSONObject jsonObject) {
                if ("00".equals(code)) {
                    ToastUtils.showToast("获取验证码成功");
                } else {
                    ToastUtils.showToast("" + codeMsg);
                    Log.e(TAG, "createMobileCode()::code" + code);
                    Log.e(TAG, "createMobileCode()::codeMsg" + codeMsg);
                    // Dropping current to 0 makes the next handler tick restore the label and
                    // re-enable the button, which cuts the countdown short.
                    current = 0;
                }
            }

            @Override
            public void onFailure(int statusCode, Throwable throwable) {
                current = 0;
                ToastUtils.showToast("获取验证码失败");
                throwable.printStackTrace();
            }
        });
    }

    public void register() {
        RequestParams rp = new RequestParams();
        rp.add("mobile", phoneNum);
        rp.add("psd", strpsd);
        rp.add("mobileCode", strMsg);
        AsyncHttpUtils.post("/sick/register", rp, new AsyncHttpHandler() {
            @Override
            public void onSuccess(String code, String codeMsg, JSONObject jsonObject) {
                if ("00".equals(code)) {
                    ToastUtils.showToast("注册成功");
                    // The screen closes only on code "00". Any other code shows the server message
                    // and keeps the entered data.
                    finish();
                } else {
                    ToastUtils.showToast("" + codeMsg);
                    Log.e(TAG, "register():::code=" + code);
                    Log.e(TAG, "register():::codeMsg=" + codeMsg);
                }
            }

            @Override
            public void onFailure(int statusCode, Throwable throwable) {
                ToastUtils.showToast("注册失败");
                throwable.printStackTrace();
                Log.e(TAG, "register():::statusCode=" + statusCode);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // A countdown still running must not touch the closed screen.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // With current = 60, the label shows 60 and then counts down each second to 1. The
            // tick after that sees 0, so the button is re-enabled about 60 seconds after the tap.
            // Each label shows the value before the decrement.
            if (current > 0) {
                btn_getMsg.setText("获取验证码(" + current + ")");
                sendMessageDelayed(obtainMessage(), 1000);
                current--;
            } else {
                btn_getMsg.setText("获取验证码");
                btn_getMsg.setClickable(true);
            }
        }
    };

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        switch (v.getId()) {
            case R.id.et_phone:
                // Only the length is checked here, and only when focus leaves the field; the full
                // format check happens on button clicks.
                if (!hasFocus && et_phone.getText().length() < 11) {
                    Toast.makeText(getApplicationContext(), "请输入有效的手机号码", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    private void startCountDown() {
        // Sets the counter and locks the button before the first message, which is handled at once
        // and shows the first count.
        current = PERIOD;
        btn_getMsg.setClickable(false);
        handler.sendMessage(handler.obtainMessage());
    }
}
