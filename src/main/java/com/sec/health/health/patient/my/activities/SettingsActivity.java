/*
 * Runs the patient app's settings screen, where each tappable row is sent through one onClick
 * switch to change the password, give feedback, check for updates, share to WeChat or log out.
 * Sharing opens a dialog whose two buttons come back through the same onClick, which closes the
 * dialog and builds a WeChat webpage message for chat or timeline. Logging out posts to the
 * server, and whatever the reply, local login state is cleared and the login screen is opened. A
 * separate path, checkVersion, asks the server for the newest version and can download and install
 * an APK. That download path relies on checkVersion having stored versionInfo first.
 */
package com.sec.health.health.patient.my.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.android.pushservice.PushManager;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.sec.health.health.patient.R;
import com.sec.health.health.patient.activitys.ChangePasswordActivity;
import com.sec.health.health.patient.activitys.FeedBackActivity;
import com.sec.health.health.patient.activitys.LoginActivity;
import com.sec.health.health.patient.base.BaseActivity;
import com.sec.health.health.patient.base.MyPreference;
import com.sec.health.health.patient.base.ReHaApplication;
import com.sec.health.health.patient.base.Settings;
import com.sec.health.health.patient.beans.VersionInfo;
import com.sec.health.health.patient.interfaces.AsyncHttpHandler;
import com.sec.health.health.patient.util.AsyncHttpUtils;
import com.sec.health.health.patient.util.GsonUtils;
import com.sec.health.health.patient.util.Log;
import com.sec.health.health.patient.util.ProgressDialogHolder;
import com.sec.health.health.patient.util.ToastUtils;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.mm.sdk.platformtools.Util;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import io.rong.imkit.RongIM;

import java.io.File;

import org.apache.http.Header;
import org.json.JSONObject;

public class SettingsActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = SettingsActivity.class.getSimpleName();
    /**
     * Compared against the API level reported by the installed WeChat app, so the timeline button
     * is shown only when WeChat reports at least this value.
     */
    private static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;
    /**
     * The same id is passed both when creating the WeChat API object and when registering the app
     * in sendWebpage.
     */
    private static final String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";

    private LinearLayout ll_change_psd,version_update,ll_share,ll_feedback;
    private TextView logout;

    /**
     * Holds the share dialog, so the later click on one of its buttons can dismiss it. It stays
     * null until the share row is first tapped.
     */
    private AlertDialog dialog = null;

    private TextView version_name;
    /**
     * Filled only by a successful checkVersion reply. downLoadApk reads its versionUrl, so a
     * download must come after that reply.
     */
    private VersionInfo versionInfo;
    /**
     * Stays 0 if the package lookup fails, and then any positive server version counts as newer.
     */
    private int localVersionCode = 0;



    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // title comes from BaseActivity and is only touched after super.onCreate has run.
        title.setText("设置");

    }

    @Override
    public void initView() {
        setContentView(R.layout.activity_settings);
        ll_change_psd = (LinearLayout) findViewById(R.id.ll_change_psd);
        version_update = (LinearLayout) findViewById(R.id.version_update);
        ll_share = (LinearLayout) findViewById(R.id.ll_share);
        logout = (TextView) findViewById(R.id.logout);
        ll_change_psd.setOnClickListener(this);
        version_update.setOnClickListener(this);
        logout.setOnClickListener(this);
        ll_feedback = (LinearLayout) findViewById(R.id.ll_feedback);
        ll_feedback.setOnClickListener(this);

        // The activity listens to every row itself, so onClick must switch on the view id.
        ll_share.setOnClickListener(this);

        version_name = (TextView) findViewById(R.id.version_name);
        // If the package lookup fails, the exception is printed and version_name keeps whatever
        // text the layout gave it.
        try {
            version_name.setText("当前版本：" + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_change_psd:
                Intent intent = new Intent(this, ChangePasswordActivity.class);
                startActivity(intent);
                break;
            case R.id.ll_share:
                // The share dialog is built fresh on each tap and replaces any earlier one in the
                // dialog field.
                View dialog_share = getLayoutInflater().inflate(R.layout.dialog_share, null);
                dialog = new AlertDialog.Builder(this).setTitle("分享").setView(dialog_share).create();
                dialog.show();
                // The buttons are looked up only after show(), because an AlertDialog installs its
                // content view when it is first shown. Before that, these lookups would find
                // nothing.
                TextView session = (TextView) dialog.findViewById(R.id.wx_session);
                TextView timeline = (TextView) dialog.findViewById(R.id.wx_timeline);
                // Routing the dialog buttons to this activity makes them reach the wx_session and
                // wx_timeline cases below.
                session.setOnClickListener(this);
                timeline.setOnClickListener(this);

                IWXAPI api = WXAPIFactory.createWXAPI(this, WECHAT_APP_ID);
                // 判断微信版本是否支持朋友圈分享
                if (api.getWXAppSupportAPI() >= TIMELINE_SUPPORTED_VERSION) {
                    timeline.setVisibility(View.VISIBLE);
                } else {
                    timeline.setVisibility(View.GONE);
                }
                break;
            case R.id.ll_feedback:
                Intent i = new Intent(this, FeedBackActivity.class);
                startActivity(i);
                break;
            case R.id.version_update:
                // Auto-popup is off, so the listener below decides what to show for each update
                // status. Allowing updates off Wi-Fi means the manual check is not limited to
                // Wi-Fi.
                UmengUpdateAgent.setUpdateAutoPopup(false);
                UmengUpdateAgent.setUpdateOnlyWifi(false);
                // 弹窗
                UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
                    @Override
                    public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
                        switch (updateStatus) {
                            case 0:// has update
                                UmengUpdateAgent.showUpdateDialog(SettingsActivity.this, updateInfo);
                                break;
                            case 1:// has no update
                                Toast.makeText(SettingsActivity.this, "已经是最新版本了", Toast.LENGTH_SHORT).show();
                                break;
                            case 2:// none wifi
                                Toast.makeText(SettingsActivity.this, "没有wifi连接， 只在wifi下更新", Toast.LENGTH_SHORT).show();
                                break;
                            case 3:// time out
                                Toast.makeText(SettingsActivity.this, "网络连接超时", Toast.LENGTH_SHORT).show();
                                break;
                        }
                    }
                });
                UmengUpdateAgent.update(this);
                break;
            case R.id.logout:
                logout();
                break;
            case R.id.wx_session:
            case R.id.wx_timeline:
                // Guards against a null field or a dialog that has already closed before
                // dismissing.
                if(dialog != null && dialog.isShowing()){
                    dialog.dismiss();
                }
                sendWebpage(v.getId(),getResources().getString(R.string.wx_app_url));
                break;
        }
    }

    /**
     * Sends the stored id and token. The local logout runs in both callbacks, so the user is
     * signed out even when the server rejects the call or cannot be reached.
     */
    public void logout() {
        RequestParams params = new RequestParams();
        params.add("id", MyPreference.getId());
        params.add("oprToken", MyPreference.getToken());
        AsyncHttpUtils.post("/sick/logout", params, new AsyncHttpHandler() {
            @Override
            public void onSuccess(String code, String codeMsg, JSONObject jsonObject) {

                // Runs before the result code is checked, so a non-"00" code only adds log lines.
                finishAndGoToLogin();

                if ("00".equals(code)) {
                    Log.e(TAG, "logout():::success");
                } else {
                    Log.e(TAG, "logout():::code=" + code);
                    Log.e(TAG, "logout():::codeMsg=" + codeMsg);
                }
            }

            @Override
            public void onFailure(int statusCode, Throwable throwable) {

                finishAndGoToLogin();

                Log.e(TAG, "logout():::statusCode=" + statusCode);
                throwable.printStackTrace();
            }
        });
    }

    /**
     * Turns off auto-login and clears the stored preferences, then stops push and disconnects the
     * IM client if an instance exists. CLEAR_TOP with NEW_TASK starts the login screen as the root
     * of a fresh task before ReHaApplication.finishActivities() is called.
     */
    private void finishAndGoToLogin() {
        Settings.updateAutoLogin(false);
        MyPreference.clear();
        PushManager.stopWork(ReHaApplication.getContext());
        if (RongIM.getInstance() != null) {
            RongIM.getInstance().disconnect(false);
        }
        Intent intent = new Intent(this, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        ReHaApplication.finishActivities();
    }

    /**
     * Shows a progress dialog, reads the installed versionCode and posts version type "02" to the
     * server. With a local code of 12, a server versionId of "13" opens the update dialog, while
     * "12" only shows the up-to-date toast.
     */
    private void checkVersion() {
        ProgressDialogHolder.showProgressDialog(this);

        try {
            PackageManager pm = getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(getPackageName(), 0);
            localVersionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        RequestParams params = new RequestParams();
        params.add("oprVersionType","02");
        AsyncHttpUtils.post("/common/checkVersion", params, new AsyncHttpHandler() {
            @Override
            public void onSuccess(String code, String codeMsg, JSONObject jsonObject) {
                if("00".equals(code)){
                    versionInfo = GsonUtils.parseByName(jsonObject, "versionInfo", VersionInfo.class);
                    // versionId must be a decimal integer string. Otherwise Integer.parseInt
                    // throws NumberFormatException.
                    int webVersion = Integer.parseInt(versionInfo.versionId);
                    // The update is offered only on a strict greater-than, so equal versions count
                    // as current.
                    if(webVersion > localVersionCode){
                        android.support.v7.app.AlertDialog dialog = new android.support.v7.app.AlertDialog.Builder(SettingsActivity.this)
                                .setPositiveButton("现在更新", dialogOnClickListener)
                                .setNegativeButton("稍后再说", dialogOnClickListener)
                                .setTitle("发现新版本")
                                .setMessage(versionInfo.versionDescription)
                                .create();
                        dialog.show();
                    }else{
                        ToastUtils.showToast("已经是最新版本");
                    }
                }else{
                    ToastUtils.showToast("请求失败");
                    Log.e(TAG,"checkVersion():::code=" + code);
                    Log.e(TAG,"chekVersion():::codeMsg=" + codeMsg);
                }
            }

            @Override
            public void onFailure(int statusCode, Throwable throwable) {
                // On a network failure the progress dialog is dismissed before the error toast.
                ProgressDialogHolder.dismissProgressDialog();
                ToastUtils.showToast("请求失败");
                Log.e(TAG,"chekVersion():::statusCode=" + statusCode);
            }
        });
    }

    /**
     * Both buttons of the update dialog share this listener. Positive starts the download and then
     * dismisses, and negative only dismisses.
     */
    private DialogInterface.OnClickListener dialogOnClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch(which){
                case DialogInterface.BUTTON_POSITIVE:
                    downLoadApk();
                    dialog.dismiss();
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    dialog.dismiss();
                    break;
            }
        }
    };

    /**
     * Streams the new APK into a file under external storage, named with the current millis so
     * each download gets a new name. Once the download finishes, the file is handed to installApk.
     */
    private void downLoadApk() {
        ProgressDialogHolder.showProgressDialog(this);
        AsyncHttpClient client = new AsyncHttpClient();
        // The timeout is in milliseconds, so 5000 means five seconds.
        client.setTimeout(5000);

        File file = new File(Environment.getExternalStorageDirectory() + "/Reha/version/" + System.currentTimeMillis() + ".apk");
        // The Reha/version directories are created first so the response handler has somewhere to
        // write the file.
        file.getParentFile().mkdirs();
        client.post(this, versionInfo.versionUrl, new RequestParams(), new FileAsyncHttpResponseHandler(file) {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
                ProgressDialogHolder.dismissProgressDialog();
                ToastUtils.showToast("版本新失败");
                throwable.printStackTrace();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, File file) {
                ProgressDialogHolder.dismissProgressDialog();
                // An empty or missing file counts as a failed update, even when the HTTP call
                // itself succeeded.
                if (file != null && file.length() > 0) {
                    installApk(file);
                }else{
                    ToastUtils.showToast("版本更新失败");
                }
            }
        });
    }

    /**
     * Opens the file with ACTION_VIEW and the Android package-archive MIME type, so the system
     * package installer can handle it.
     */
    protected void installApk(File file) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        startActivity(intent);
    }

    /**
     * 发送网址到微信好友或朋友圈
     */
    private void sendWebpage(int viewID,String wxUrl) {
        IWXAPI api = WXAPIFactory.createWXAPI(this, WECHAT_APP_ID);
        // 将该app注册到微信
        api.registerApp(WECHAT_APP_ID);
        // 初始化一个WXWebpageObject对象
        WXWebpageObject webpage = new WXWebpageObject();
        // 填写网页URL
        webpage.webpageUrl = wxUrl;
        // 用WXWebpageObject对象初始化一个WXMediaMessage对象
        WXMediaMessage msg = new WXMediaMessage(webpage);
        // The title and description come from string resources, and the link comes from the
        // caller, which passes R.string.wx_app_url.
        msg.title = getString(R.string.share_title);
        // 填写网页介绍
        msg.description = getString(R.string.share_description);
        // 这里设置其缩略显示图
        Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.ic_reha);

        // The app icon bitmap is turned into bytes for the message thumbnail.
        msg.thumbData = Util.bmpToByteArray(thumb, true);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        // Chooses the target from the tapped button: wx_timeline posts to the timeline, and
        // wx_session or any other id sends to a chat.
        req.scene = (viewID == R.id.wx_timeline? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession);
        api.sendReq(req);
    }

    /**
     * Appends the current millis to the type so each request gets a distinct transaction string.
     * For example, "webpage" at millis 12345 becomes "webpage12345", and a null type yields just
     * "12345".
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }
}
