/*
 * Lets the user post a follow-up message, optionally with an image, to an existing question whose
 * id arrives in the launching intent. Picked image paths are kept in paths and redrawn into the
 * grid on every resume, so results from the picker or the viewer show up after returning.
 * Submitting either sends the text at once, or first fetches an upload token, uploads each image
 * in turn on a background thread, collects the returned keys in imgKeys, and then sends the text
 * with those keys. index and imgKeys are shared across these asynchronous steps and are reset
 * after each attempt, whether it succeeds or fails.
 */
package com.sec.health.health.patient.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.sec.health.health.patient.R;
import com.sec.health.health.patient.base.BaseActivity;
import com.sec.health.health.patient.base.MyPreference;
import com.sec.health.health.patient.customview.GridLayout;
import com.sec.health.health.patient.customview.IImageView;
import com.sec.health.health.patient.interfaces.AsyncHttpHandler;
import com.sec.health.health.patient.interfaces.OnIImageViewAddListener;
import com.sec.health.health.patient.interfaces.OnIImageViewClickListener;
import com.sec.health.health.patient.multiSelector.MultiImageSelectorActivity;
import com.sec.health.health.patient.util.AsyncHttpUtils;
import com.sec.health.health.patient.util.ImageUtils;
import com.sec.health.health.patient.util.Log;
import com.sec.health.health.patient.util.ProgressDialogHolder;
import com.sec.health.health.patient.util.ScreenUtil;
import com.sec.health.health.patient.util.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;

/**
 * 文字问题追问
 */
public class AddReaskActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = AddReaskActivity.class.getSimpleName();
    private String id; // 问题的Id
    /**
     * Local image paths from the picker; replaced as a whole by each picker result and emptied by
     * a delete from the viewer.
     */
    private ArrayList<String> paths = new ArrayList<>();
    private String mCurrentPath;
    private GridLayout imgs_container;
    /**
     * Request codes that let onActivityResult tell a picker result from a viewer result.
     */
    private final int REQUEST_IMGS = 1;
    private final int REQUEST_SHOW_IMG = 2;

    // 图片点击监听事件，打开图片查看页面
    private OnIImageViewClickListener mOnIImageViewClickListener = new OnIImageViewClickListener() {
        @Override
        public void onIImageViewClick(String path) {
            mCurrentPath = path; // 记录当前查看的图片
            Intent intent = new Intent(AddReaskActivity.this, PictureActivity.class);
            intent.putExtra("url", path);
            intent.putExtra("showDelete", true); // 可以删除
            startActivityForResult(intent, REQUEST_SHOW_IMG);
        }
    };

    // 添加图片按钮点击监听事件
    private OnIImageViewAddListener mOnIImageViewAddListener = new OnIImageViewAddListener() {
        @Override
        public void onIImageVewAdd() {
            Log.d(TAG, "onIImageVewAdd()");
            // Opens the picker with the current paths passed along; the selection comes back in
            // onActivityResult under REQUEST_IMGS.
            MultiImageSelectorActivity.startSelect(AddReaskActivity.this, REQUEST_IMGS, 1, 1, paths);
        }
    };

    private TextView action_right_txt;
    private ImageView action_right_iv;
    private String msg;
    /**
     * Upload token from the server, set before uploadImages runs and reused for every image in the
     * batch.
     */
    private String qiniuToken = null;
    /**
     * Keys of the images already uploaded in the current submit, in upload order;
     * sendAppendQuestionMsg joins them into one parameter.
     */
    private List<String> imgKeys = new ArrayList<>();
    /**
     * Position in paths of the image being uploaded; it advances only after a successful upload
     * and goes back to 0 when the batch ends or fails.
     */
    private int index = 0;
    private EditText content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title.setText("追问");
    }

    @Override
    public void initView() {
        // The question id is sent as vetId with the follow-up.
        id = getIntent().getStringExtra("id");
        setContentView(R.layout.activity_reask_add);
        action_right_txt = (TextView) findViewById(R.id.action_right_txt);
        action_right_iv = (ImageView) findViewById(R.id.action_right_iv);
        action_right_txt.setText("提交");
        action_right_txt.setVisibility(View.VISIBLE);
        action_right_txt.setOnClickListener(this);
        imgs_container = (GridLayout) findViewById(R.id.imgs_container);
        content = (EditText) findViewById(R.id.content);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after onActivityResult when returning from the picker or viewer, so the grid
        // reflects the updated paths.
        loadPic();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_right_txt:
                msg = content.getText().toString();
                // TextUtils.isEmpty rejects only zero-length text; the text is sent as typed,
                // without trimming.
                if (TextUtils.isEmpty(msg)) {
                    ToastUtils.showToast("请填写追问内容！");
                } else {
                    // The dialog stays up until the last step of the chain, or whichever step
                    // fails, dismisses it.
                    ProgressDialogHolder.showProgressDialog(this);
                    // With images, the token request starts the upload chain, which ends in
                    // sendAppendQuestionMsg; without images the message goes out directly.
                    if (paths != null && paths.size() > 0) {
                        uploadVetImgsReq();
                    } else {
                        sendAppendQuestionMsg();
                    }
                }

                break;
        }
    }

    private void loadPic() {
        // The last child of the grid serves as the add slot and earlier children show images. For
        // example, with three children and one path, child 0 shows the image, child 1 is hidden
        // and child 2 becomes the add button; if the paths fill every child, no add slot is shown.
        int viewCount = imgs_container.getChildCount();
        int imgCount = paths.size();
        for (int i = 0; i < viewCount; i++) {
            IImageView iv = ((IImageView) imgs_container.getChildAt(i));
            if (i < imgCount) { // 有图片
                iv.setOnIImageViewClickListener(mOnIImageViewClickListener);
                // Each thumbnail is requested at a third of the screen width on both sides.
                iv.setImgUrl(paths.get(i), ScreenUtil.getScreenWidth(this) / 3, ScreenUtil.getScreenWidth(this) / 3);
                iv.setVisibility(View.VISIBLE);
            } else { // 无图片
                if (i == viewCount - 1) {
                    iv.setVisibility(View.VISIBLE);
                    iv.setOnIImageViewAddListener(mOnIImageViewAddListener);
                } else {
                    iv.setVisibility(View.GONE);
                }
            }
        }
    }

    // 获得选择的照片地址，或查看页面的删除结果
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK && data != null) {
            switch (requestCode) {
                case REQUEST_IMGS:
                    // Replaces the whole list with the picker's selection rather than appending to
                    // it.
                    paths = data.getStringArrayListExtra("select_result");
                    break;
                case REQUEST_SHOW_IMG:
                    boolean isDelete = data.getBooleanExtra("deleted", false);
                    if (isDelete) {
                        // A delete empties the whole list; the grid is redrawn from it on resume.
                        paths.clear();
                    }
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

        // A code of "00" starts the upload; any other code, or a network failure, ends the submit
        // with an error toast and closes the dialog.
        AsyncHttpUtils.post("/common/uploadVetImgsReq", params, new AsyncHttpHandler() {
            @Override
            public void onSuccess(String code, String codeMsg, JSONObject jsonObject) {
                if ("00".equals(code)) {
                    qiniuToken = jsonObject.optString("qiniuToken");
                    uploadImages();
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

    /**
     * 上传图片
     */
    private void uploadImages() {
        // Each call uploads only the image at index on a new thread, and the completion callback
        // calls this method again for the next one, so images go up one at a time in list order.
        new Thread(new Runnable() {
            @Override
            public void run() {
                UploadManager uploadManager = new UploadManager();
                // The compressed copy is uploaded, not the original file; the image cache is
                // cleared after each successful upload.
                File data = ImageUtils.compressImage(paths.get(index));
                // A random UUID is used as the storage key, so each upload gets a fresh key even
                // for the same file.
                String key = UUID.randomUUID().toString();
                uploadManager.put(data, key, qiniuToken, new UpCompletionHandler() {
                    @Override
                    public void complete(String key, ResponseInfo info, JSONObject response) {
                        if (info.isOK()) {
                            Log.d(TAG, "upload success & index == " + index);
                            Log.d(TAG, "upload success & key == " + key);
                            imgKeys.add(key);
                            index++;
                            // For example, with two paths, the first success makes index 1 and
                            // uploads the second image; the second success makes index 2, which
                            // resets index and sends the message.
                            if (index < paths.size()) {
                                ImageUtils.removeImageCache();
                                uploadImages();
                            } else {
                                index = 0;
                                ImageUtils.removeImageCache();
                                sendAppendQuestionMsg();
                            }
                        } else {
                            // A failed upload drops the keys collected so far and resets index, so
                            // the next submit starts again from the first image.
                            ProgressDialogHolder.dismissProgressDialog();
                            index = 0;
                            imgKeys.clear();
                            ToastUtils.showToast("发送失败");
                            Log.e(TAG, "上传图片失败：" + info);
                        }
                    }
                }, null);
            }
        }).start();
    }

    /**
     * 发送追问的消息
     */
    private void sendAppendQuestionMsg() {
        RequestParams params = new RequestParams();
        params.add("vetId", id);
        params.add("oprType", "02");
        params.add("oprToken", MyPreference.getToken());
        params.add("voiceQiniuKey", "");
        params.add("msg", msg);
        // Keys are joined with commas and the trailing comma is cut off: keys a and b give "a,b,"
        // and then "a,b". With no keys the parameter is left out.
        if (imgKeys.size() != 0) {
            String imageQiniuKey = "";
            for (int i = 0; i < imgKeys.size(); i++) {
                imageQiniuKey = imageQiniuKey + imgKeys.get(i) + ",";
            }
            imageQiniuKey = imageQiniuKey.substring(0, imageQiniuKey.length() - 1);
            Log.d(TAG, "sendAppendQuestionMsg():::imageQiniuKey=" + imageQiniuKey);
            params.add("imageQiniuKey", imageQiniuKey);
        }
        AsyncHttpUtils.post("/vet/sendAppendQuestionMsg", params, new AsyncHttpHandler() {
            @Override
            public void onSuccess(String code, String codeMsg, JSONObject jsonObject) {
                // Upload state is reset on every response, whatever the code, so a later submit
                // starts clean; the screen closes only on code "00".
                index = 0;
                imgKeys.clear();
                ProgressDialogHolder.dismissProgressDialog();
                Log.d(TAG, "sendAppendQuestionMsg():::response=" + jsonObject);
                if ("00".equals(code)) {
                    ToastUtils.showToast("发送成功");
                    finish();
                } else {
                    ToastUtils.showToast("发送失败");
                    Log.e(TAG, "sendAppendQuestionMsg():::code=" + code);
                    Log.e(TAG, "sendAppendQuestionMsg():::codeMsg" + codeMsg);
                }
            }

            @Override
            public void onFailure(int statusCode, Throwable throwable) {
                index = 0;
                imgKeys.clear();
                ProgressDialogHolder.dismissProgressDialog();
                ToastUtils.showToast("发送失败");
                Log.e(TAG, "sendAppendQuestionMsg():::statusCode=" + statusCode);
            }
        });
    }
}
