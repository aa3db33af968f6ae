/*
 * Login screen that checks the mobile number and password, posts them to /sick/login and routes by
 * the result. btnLogin is looked up after super.onCreate, which relies on the content view from
 * initView being in place by then. Each click reads the trimmed inputs through getString and then
 * dispatches on the view id. A successful login stores the patient and the mobile number, saves
 * the auto-login checkbox into Settings, and opens either NaviActivity or profile completion
 * depending on sickInitFlag. Pressing back ends the app's processes instead of closing just this
 * screen.
 */
package com.sec.health.health.patient.activitys;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Process;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.sec.health.health.patient.R;
import com.sec.health.health.patient.base.BaseActivity;
import com.sec.health.health.patient.base.MyPreference;
import com.sec.health.health.patient.base.ReHaApplication;
import com.sec.health.health.patient.base.Settings;
import com.sec.health.health.patient.beans.PatientBean;
import com.sec.health.health.patient.interfaces.AsyncHttpHandler;
import com.sec.health.health.patient.util.AsyncHttpUtils;
import com.sec.health.health.patient.util.GsonUtils;
import com.sec.health.health.patient.util.KeyboardUtil;
import com.sec.health.health.patient.util.Log;
import com.sec.health.health.patient.util.ProgressDialogHolder;
import com.sec.health.health.patient.util.RegularExpressionUtils;
import com.sec.health.health.patient.util.StringUtils;
import com.sec.health.health.patient.util.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

/**
 * 类说明： 登录页面
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = LoginActivity.class.getSimpleName();


    private EditText edit_name;
    private EditText edit_password;
    private TextView tv_register;
    private Intent intent;
    private Button btnLogin;
    String mobile;
    String psd;
    PatientBean sick;

    CheckBox cb_auto_login;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mIsShowNavigationIcon = false;
        super.onCreate(savedInstanceState);

        title.setText("登录");
        btnLogin = (Button) findViewById(R.id.btn_login);
        btnLogin.setOnClickListener(this);
    }

    @Override
    public void initView() {
        setContentView(R.layout.activity_login);

        edit_name = (EditText) findViewById(R.id.edit_name);
        edit_password = (EditText) findViewById(R.id.edit_password);
        tv_register = (TextView) findViewById(R.id.action_right_txt);
        tv_register.setText("注册");
        tv_register.setVisibility(View.VISIBLE);
        tv_register.setPaintFlags(tv_register.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        tv_register.setOnClickListener(this);
        cb_auto_login = (CheckBox) findViewById(R.id.cb_auto_login);
        // Pre-fills the mobile number that the last successful login saved with setMobile.
        edit_name.setText(MyPreference.getMobile());

        // The checkbox starts from the stored auto-login setting, and login writes its state back
        // on each success.
        if (Settings.isAutoLogin()) {
            cb_auto_login.setChecked(true);
        }
    }

    /**
     * Refreshes mobile and psd with the trimmed field text; for example, " 13800000000 " becomes
     * "13800000000" before it is checked.
     */
    public void getString() {
        mobile = edit_name.getText().toString().trim();
        psd = edit_password.getText().toString().trim();
    }


    @Override
    public void onClick(View v) {
        // The keyboard is hidden and the input is read on every click, the register link included.
        KeyboardUtil.hideForce(this);
        getString();
        switch (v.getId()) {
            case R.id.action_right_txt:
                intent = new Intent(LoginActivity.this, RegisterActivity.class);
                startActivity(intent);
                break;
            case R.id.btn_login:
                // The checks run in order: empty mobile, phone format, then empty password. Only
                // the first one that fails shows a toast, and login runs only when all of them
                // pass.
                if (StringUtils.isEmpty(mobile)) {
                    ToastUtils.showToast("请填写登录手机号");
                } else if (!RegularExpressionUtils.isValidPhoneNum(mobile)) {
                    ToastUtils.showToast("请填写正确的手机号");
                } else if (StringUtils.isEmpty(psd)) {
                    ToastUtils.showToast("请填写登录密码");
                } else {
                    login();
                }
                break;

            case R.id.tv_forget_psd:
                intent = new Intent(LoginActivity.this, ForgetActivity.class);
                startActivity(intent);
                break;

            default:
                break;
        }
    }

    /**
     * Shows a progress dialog that both callbacks dismiss before handling the outcome.
     */
    public void login() {
        ProgressDialogHolder.showProgressDialog(this);

        RequestParams params = new RequestParams();
        params.add("mobile", mobile);
        params.add("psd", psd);
        AsyncHttpUtils.post("/sick/login", params, new AsyncHttpHandler() {

            @Override
            public void onSuccess(String code, String codeMsg, JSONObject jsonObject) {
                Log.d(TAG, "login()::response=" + jsonObject);
                ProgressDialogHolder.dismissProgressDialog();
                if ("00".equals(code)) {

                    sick = GsonUtils.parseByName(jsonObject, "sick", PatientBean.class);

                    MyPreference.store(sick);
                    MyPreference.setMobile(mobile);
                    // Logs only whether the token is present, never its value.
                    Log.d(TAG, "rongToken present=" + (sick.rongcloudToken != null));

                    // LanchActivity reads this setting on the next launch to decide whether to try
                    // a token login.
                    if (cb_auto_login.isChecked()) {
                        Settings.updateAutoLogin(true);
                    } else {
                        Settings.updateAutoLogin(false);
                    }

                    Intent intent;
                    if ("1".equals(sick.sickInitFlag)) {
                        Intent i = new Intent(LoginActivity.this, NaviActivity.class);
                        // NaviActivity is started with CLEAR_TOP and NEW_TASK, which removes any
                        // activities above an existing instance of it; the profile completion
                        // screen is started without flags.
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(i);
                    } else {
                        intent = new Intent(LoginActivity.this, CompletePersonalInfoActivity.class);

                        startActivity(intent);
                    }

                    ToastUtils.showToast("登录成功");
                    finish();
                } else {
                    Log.e(TAG, "login()::codeMsg==" + codeMsg);
                    // Code "05" shows the server's own message; every other code that is not "00"
                    // shows a generic failure toast.
                    if ("05".equals(code)) {
                        ToastUtils.showToast(codeMsg);
                    } else {
                        ToastUtils.showToast("登录失败");
                    }
                }
            }

            @Override
            public void onFailure(int stausCode, Throwable throwable) {
                ProgressDialogHolder.dismissProgressDialog();
                ToastUtils.showToast("登录失败");
                Log.e(TAG, "login()::");
                throwable.printStackTrace();
            }
        });
    }


    /**
     * 结束通过融云链接产生的进程
     * 用于 ：app的退出
     */
    @Override
    public void onBackPressed() {
        // Reports the process end to analytics first, then asks the system to kill the process
        // named below, then kills this app's own process, so neither super.onBackPressed nor
        // finish is needed.
        MobclickAgent.onKillProcess(this);
        killThisPackageIfRunning(ReHaApplication.getContext(), "io.rong.imlib.ipc");
        // 干掉当前的程序
        Process.killProcess(Process.myPid());
    }

    /**
     * Calls ActivityManager.killBackgroundProcesses with the given name; the system kills only
     * processes in the background state, and the call needs the KILL_BACKGROUND_PROCESSES
     * permission.
     */
    public static void killThisPackageIfRunning(final Context context, String packageName) {
        ActivityManager am = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        am.killBackgroundProcesses(packageName);
    }

}
