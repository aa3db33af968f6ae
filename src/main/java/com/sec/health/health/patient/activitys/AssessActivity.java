/*
 * Lets the user rate and review a doctor's handling of a question, optionally with a recorded
 * video attached. The question id and the doctor's name, hospital and portrait come from the
 * launching intent and are shown at once. The video path can come from the recorder result or from
 * a value stored in MyPreference, which onResume consumes and clears; the screen switches between
 * its video and no-video layouts to match. Submitting with a video fetches an upload token,
 * uploads the file in an AsyncTask and then posts the rating; without a video it posts the rating
 * directly.
 */
package com.sec.health.health.patient.activitys;

import android.content.Intent;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.sec.health.health.patient.R;
import com.sec.health.health.patient.base.BaseActivity;
import com.sec.health.health.patient.base.MyPreference;
import com.sec.health.health.patient.interfaces.AsyncHttpHandler;
import com.sec.health.health.patient.util.AsyncHttpUtils;
import com.sec.health.health.patient.util.ImageUtils;
import com.sec.health.health.patient.util.Log;
import com.sec.health.health.patient.util.PreViewTask;
import com.sec.health.health.patient.util.ProgressDialogHolder;
import com.sec.health.health.patient.util.StringUtils;
import com.sec.health.health.patient.util.ToastUtils;
import com.sec.health.health.patient.vitamio.ui.record.MediaRecorderActivity;
import com.sec.health.health.patient.vitamio.ui.record.VideoPlayerActivity;

import java.io.File;
import java.util.UUID;

import org.json.JSONObject;

/**
 * 评价页面
 */
public class AssessActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = AssessActivity.class.getSimpleName();
    private TextView action_right_txt;
    private ImageView im_video_preview;
    private TextView start_recorder;
    private String id; // 问题的Id
    private String msg;
    private View layout_has_no_video;
    private View layout_has_video;
    private TextView prompt;
    private String videoUrl;
    /**
     * Rating as text; it is "3" until the bar changes, after which it holds the float's string
     * form, such as "4.5".
     */
    private String marks = "3"; // 评分
    /**
     * Storage key of the uploaded video; null until an upload succeeds, and cleared again when the
     * user removes the video.
     */
    private String videoKey;
    private RatingBar rating_bar;
    private EditText content;
    private String qiniuToken = null;
    private TextView video_edit;
    private String docName;
    private String docHospital;
    private TextView doc_name;
    private TextView doc_hospital;
    private String docImg;
    private String doctorHeadImgUrl;
    private ImageView doc_img;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title.setText("评价");
    }

    @Override
    public void initView() {
        id = getIntent().getStringExtra("id");
        docName = getIntent().getStringExtra("docName");
        docImg = getIntent().getStringExtra("docImg");
        docHospital = getIntent().getStringExtra("docHospital");
        doctorHeadImgUrl = getIntent().getStringExtra("doctorHeadImgUrl");

        setContentView(R.layout.activity_assess);
        action_right_txt = (TextView) findViewById(R.id.action_right_txt);
        start_recorder = (TextView) findViewById(R.id.start_recorder);
        prompt = (TextView) findViewById(R.id.prompt);
        doc_name = (TextView) findViewById(R.id.doc_name);
        doc_hospital = (TextView) findViewById(R.id.doc_hospital);
        rating_bar = (RatingBar) findViewById(R.id.rating_bar);
        content = (EditText) findViewById(R.id.content);
        doc_img = (ImageView) findViewById(R.id.doc_img);

        im_video_preview = (ImageView) findViewById(R.id.im_video_preview);
        layout_has_no_video = findViewById(R.id.layout_has_no_video);
        layout_has_video = findViewById(R.id.layout_has_video);
        video_edit = (TextView) findViewById(R.id.video_edit);

        action_right_txt.setVisibility(View.VISIBLE);
        action_right_txt.setText("提交");
        action_right_txt.setOnClickListener(this);
        start_recorder.setPaintFlags(start_recorder.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        start_recorder.setOnClickListener(this);

        Log.d(TAG, "doctorHeadImgUrl=" + doctorHeadImgUrl);
        // The portrait is loaded from the URL passed in the intent.
        ImageUtils.loadPortraitByGlide(doc_img, doctorHeadImgUrl);
        doc_name.setText(docName);
        doc_hospital.setText(docHospital);

        // 设置评价值
        rating_bar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // Stored on every change, so mark sends the last value set before submitting.
                marks = rating + "";
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A non-empty stored URL overrides the current path, and clearing it afterwards means it
        // is applied only once; a path set from the recorder result stays across later resumes.
        videoUrl = TextUtils.isEmpty(MyPreference.getVideoUrl()) ? videoUrl : MyPreference.getVideoUrl();
        MyPreference.setVideoUrl(null);
        if (!StringUtils.isEmpty(videoUrl)) {
            layout_has_video.setVisibility(View.VISIBLE);
            layout_has_no_video.setVisibility(View.GONE);
            new PreViewTask(im_video_preview).execute(videoUrl); // 加载视频预览图
        } else {
            layout_has_video.setVisibility(View.GONE);
            layout_has_no_video.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.start_recorder:
                Intent intent = new Intent(this, MediaRecorderActivity.class);
                // Request code 1 is the one onActivityResult checks for the recorded video's path.
                startActivityForResult(intent, 1);
                break;
            case R.id.im_video_preview:
                Intent i = new Intent(this, VideoPlayerActivity.class);
                i.putExtra("title", "");
                i.putExtra("path", videoUrl);
                startActivity(i);
                break;
            case R.id.video_edit:
                // Clearing both the path and any uploaded key makes the next submit skip the
                // upload.
                videoUrl = null;
                videoKey = null;
                layout_has_no_video.setVisibility(View.VISIBLE);
                layout_has_video.setVisibility(View.GONE);
                break;
            case R.id.action_right_txt:
                // The dialog is shown before validation and dismissed at once if the trimmed text
                // is empty.
                ProgressDialogHolder.showProgressDialog(this);
                msg = content.getText().toString().trim();
                if (msg.equals("")) {
                    ProgressDialogHolder.dismissProgressDialog();
                    ToastUtils.showToast("请填写评价内容");
                    break;
                }
                // With a video, the token request leads to the upload and then to mark; without
                // one, mark runs directly.
                if (!TextUtils.isEmpty(videoUrl)) {
                    uploadVetImgsReq();
                } else {
                    mark();
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK && data != null) {
            switch (requestCode) {
                case 1:
                    Log.d(TAG, "videoUrl=" + videoUrl);
                    // Only the path is stored here; the layouts update in onResume, which Android
                    // runs after this returns.
                    videoUrl = data.getStringExtra("videoUrl");
                    break;
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 获取七牛的token
     */
    private void uploadVetImgsReq() {
        RequestParams params = new RequestParams();
        params.add("oprToken", MyPreference.getToken());

        AsyncHttpUtils.post("/common/uploadVetImgsReq", params, new AsyncHttpHandler() {
            @Override
            public void onSuccess(String code, String codeMsg, JSONObject jsonObject) {
                if ("00".equals(code)) {
                    qiniuToken = jsonObject.optString("qiniuToken");
                    // The upload runs off the main thread through the AsyncTask.
                    new UploadAsyncTask().execute(qiniuToken);
                } else {
                    ProgressDialogHolder.dismissProgressDialog();
                    ToastUtils.showToast("发送失败");
                    Log.e(TAG, "uploadVetImgsReq()::::code=" + code);
                    Log.e(TAG, "uploadVetImgsReq()::::codeMsg=" + codeMsg);
                }
            }

            @Override
            public void onFailure(int statusCode, Throwable throwable) {
                ProgressDialogHolder.dismissProgressDialog();
                ToastUtils.showToast("发送失败");
                Log.e(TAG, "uploadVetImgsReq()::::statusCode=" + statusCode);
            }
        });
    }

    public class UploadAsyncTask extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... strings) {
            // Only the token is passed in; the file path is read from videoUrl when the task runs.
            uploadToQiniu(strings[0]);
            return null;
        }
    }

    /**
     * 上传视频
     */
    public void uploadToQiniu(String token) {
        UploadManager uploadManager = new UploadManager();
        File data = new File(videoUrl);
        // A random UUID is used as the storage key for the video.
        String key = UUID.randomUUID().toString();
        uploadManager.put(data, key, token, new UpCompletionHandler() {
            @Override
            public void complete(String key, ResponseInfo info, JSONObject response) {
                if (info.isOK()) {
                    // The key reported by the callback is kept and sent with the rating.
                    videoKey = key;
                    mark();
                } else {
                    ProgressDialogHolder.dismissProgressDialog();
                    ToastUtils.showToast("评价失败");
                    Log.e(TAG, "uploadToQiniu():::" + info);
                }
            }
        }, null);
    }

    /***
     * 评价
     */
    private void mark() {
        RequestParams params = new RequestParams();
        params.add("id", id);
        params.add("oprToken", MyPreference.getToken());
        params.add("marks", marks);
        params.add("marksVideoQiniuKey", videoKey);
        params.add("marks", marks);
        // Sends the field's current text untrimmed, while the check in onClick used the trimmed
        // msg.
        params.add("marksContent", content.getText().toString());
        AsyncHttpUtils.post("/vet/mark", params, new AsyncHttpHandler() {
            @Override
            public void onSuccess(String code, String codeMsg, JSONObject jsonObject) {
                // The dialog closes on any response; the screen finishes only on code "00".
                ProgressDialogHolder.dismissProgressDialog();
                if ("00".equals(code)) {
                    ToastUtils.showToast("评价成功");
                    finish();
                } else {
                    ToastUtils.showToast("评价失败");
                    Log.e(TAG, "mark():::code=" + code);
                    Log.e(TAG, "mark():::codeMsg=" + codeMsg);
                }
            }

            @Override
            public void onFailure(int statusCode, Throwable throwable) {
                ProgressDialogHolder.dismissProgressDialog();
                ToastUtils.showToast("评价失败");
                Log.e(TAG, "mark():::statusCode=" + statusCode);
                throwable.printStackTrace();
            }
        });
    }
}
