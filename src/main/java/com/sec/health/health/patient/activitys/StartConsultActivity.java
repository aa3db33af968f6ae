/*
 * Lets a patient write a video consultation request to one doctor, with a title, a description, a
 * recorded video and optional images, and then upload and submit it. Tapping send checks the form
 * and returns a local summary to the caller. It then starts a chain of steps: an upload token
 * request, each image uploaded in turn, the video upload, and finally the request to the server.
 * The chain shares state through `qiniuToken`, `imgKeys`, `index` and `videoKey`, and resets it at
 * the end or on failure. The form is saved to a cache file on every pause, restored on create, and
 * deleted once the server accepts the request.
 */
package com.sec.health.health.patient.activitys;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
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
import com.sec.health.health.patient.RecorderVideoActivity;
import com.sec.health.health.patient.VetTemCache;
import com.sec.health.health.patient.base.BaseActivity;
import com.sec.health.health.patient.base.MyPreference;
import com.sec.health.health.patient.base.ReHaApplication;
import com.sec.health.health.patient.beans.DoctorInfo;
import com.sec.health.health.patient.beans.VetDetail;
import com.sec.health.health.patient.customview.GridLayout;
import com.sec.health.health.patient.customview.IImageView;
import com.sec.health.health.patient.fragment.KfFragment;
import com.sec.health.health.patient.home.activities.DoctorDetailActivity;
import com.sec.health.health.patient.interfaces.AsyncHttpHandler;
import com.sec.health.health.patient.interfaces.OnIImageViewAddListener;
import com.sec.health.health.patient.interfaces.OnIImageViewClickListener;
import com.sec.health.health.patient.multiSelector.MultiImageSelectorActivity;
import com.sec.health.health.patient.util.AsyncHttpUtils;
import com.sec.health.health.patient.util.GsonUtils;
import com.sec.health.health.patient.util.ImageUtils;
import com.sec.health.health.patient.util.KeyboardUtil;
import com.sec.health.health.patient.util.Log;
import com.sec.health.health.patient.util.ObjectAndFileUtil;
import com.sec.health.health.patient.util.PreViewTask;
import com.sec.health.health.patient.util.ScreenUtil;
import com.sec.health.health.patient.util.StringUtils;
import com.sec.health.health.patient.util.ToastUtils;
import com.sec.health.health.patient.vitamio.ui.record.MediaRecorderActivity;
import com.sec.health.health.patient.vitamio.ui.record.VideoPlayerActivity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Acts as the click listener for its own views and for the image grid's item and add callbacks.
 */
public class StartConsultActivity extends BaseActivity implements View.OnClickListener, OnIImageViewClickListener,OnIImageViewAddListener {

    private static final String TAG = StartConsultActivity.class.getSimpleName();

    /**
     * Request code for the image picker. The video recorder uses the literal code 1 in onClick and
     * onActivityResult.
     */
    private static final int REQUEST_IMAGE = 2;
    private static final int TAKE_PHOTO = 3;
    private final int REQUEST_CODE_SHOW_IMG = 4;

    private int selectedMode = 1;
    /**
     * Passed to the image picker as its selection limit.
     */
    private int maxNum = 4;

    /**
     * Local path of the recorded video. Null means none has been recorded yet, and checkContent
     * rejects the form in that case.
     */
    private String videoUrl = null;
    /**
     * Key the video was stored under. It is set only after a successful upload and sent as
     * sickVideoQiniuKey.
     */
    private String videoKey;
    private String videoSurface;
    TextView action_right_txt;
    public ArrayList<String> result = new ArrayList<>();
    ImageView sick_img;
    TextView sick_name;
    TextView sick_type;
    ImageView doc_img;
    TextView doc_name;
    TextView doc_hospital;
    private ViewHolder vh = new ViewHolder();
    private Bitmap bitmap;

    /**
     * Time of the last send tap in milliseconds, used to debounce the send button.
     */
    private long lastClickTime = 0;

    /**
     * Upload token from the server. The same token is used for every image and then for the video.
     */
    private String qiniuToken = null;
    /**
     * Upload keys of the images in upload order. They are joined into startVet's request and
     * cleared after it or after any failed upload.
     */
    private List<String> imgKeys = new ArrayList<String>();
    /**
     * Position in paths of the image being uploaded. It must be 0 when a new upload chain starts.
     */
    private int index = 0;
    private VetTemCache mVetTemCache;
    private String doctorId;
    private DoctorInfo doctorInfo;
    private String strTitle;
    private String content;
    /**
     * Path of the image opened in the preview screen, so it can be removed if the preview reports
     * a deletion.
     */
    private String currentPath;
    /**
     * Target file for the camera. onActivityResult reads it back because the camera writes to it
     * rather than returning the image.
     */
    private File currentFile=null;
     /**
      * Handles the add-image dialog: the negative button opens the album picker and the positive
      * button opens the camera.
      */
     private DialogInterface.OnClickListener mDialogOnClickListener = new DialogInterface.OnClickListener(){
         public void onClick(DialogInterface dialog, int which) {
             switch (which){
                 case DialogInterface.BUTTON_NEGATIVE:
                     // Hands the current paths to the picker as its selection. The picker's result
                     // later replaces paths as a whole.
                     MultiImageSelectorActivity.startSelect(StartConsultActivity.this, REQUEST_IMAGE, maxNum, 1, paths);
                     break;
                 case DialogInterface.BUTTON_POSITIVE:
                     // Names the photo by the current time, for example item_1700000000000.jpg, in
                     // the external storage root, so each capture gets a new file.
                     currentFile = new File(Environment.getExternalStorageDirectory().getPath()+
                             "/item_" + System.currentTimeMillis() + ".jpg");
                     Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                     Log.d(TAG,"uri=="+Uri.fromFile(currentFile));
                     // With EXTRA_OUTPUT the camera writes the full image into currentFile, which
                     // is why the TAKE_PHOTO result ignores the returned intent.
                     intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(currentFile));
                     startActivityForResult(intent, TAKE_PHOTO);
                     break;
             }
         }
     };
    /**
     * Local image paths. Their order sets both the grid order and the upload order.
     */
    private ArrayList<String> paths = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        doctorId = getIntent().getStringExtra("doctorId");
        Log.d(TAG,"doctorId="+doctorId);
        // finish() does not end this method, so the rest of onCreate still runs when doctorId is
        // missing.
        if(doctorId==null){
            finish();
        }
        title.setText("发起视频咨询");
        action_right_txt = (TextView) findViewById(R.id.action_right_txt);
        action_right_txt.setOnClickListener(this);
        action_right_txt.setText("发送");
        action_right_txt.setVisibility(View.VISIBLE);

        // These need the views bound in initView to be non-null. The doctor card fills in later,
        // when queryDoctor's response arrives.
        loadMyInfo();
        queryDoctor();
        // Restores the draft written by onPause. Any of its fields may be null, and loadFromCache
        // skips those.
        mVetTemCache = (VetTemCache) ObjectAndFileUtil.file2Object("vet_tem_cache.dat");
        if (mVetTemCache != null) {
            loadFromCache(mVetTemCache);
        }
    }

    /**
     * Copies only the non-null cached fields over the current ones. The cached paths list is used
     * as the same list object.
     */
    private void loadFromCache(VetTemCache vtc) {
        if (vtc.title != null) {
            vh.et_title.setText(vtc.title);
        }
        if (vtc.sickContent != null) {
            vh.et_content.setText(vtc.sickContent);
        }
        if (vtc.videoUrl != null) {
            videoUrl = vtc.videoUrl;
        }
        if (vtc.paths != null) {
            paths = vtc.paths;
        }
    }

    /**
     * Binds the views. img_container holds fixed IImageView slots, which loadPic shows, fills or
     * hides.
     */
    @Override
    public void initView() {
        setContentView(R.layout.activity_start_comsult);
        vh.et_title = (EditText) findViewById(R.id.et_title);
        vh.et_content = (EditText) findViewById(R.id.et_content);
        vh.tv_start_recorder = (TextView) findViewById(R.id.tv_start_recorder);
        vh.layout_has_video = findViewById(R.id.layout_has_video);
        vh.im_video_preview = (ImageView) findViewById(R.id.im_video_preview);
        vh.img_container = (GridLayout) findViewById(R.id.img_container);
        sick_img = (ImageView) findViewById(R.id.sick_img);
        sick_name = (TextView) findViewById(R.id.sick_name);
        sick_type = (TextView) findViewById(R.id.sick_type);

        doc_img = (ImageView) findViewById(R.id.doc_img);
        doc_name = (TextView) findViewById(R.id.doc_name);
        doc_hospital = (TextView) findViewById(R.id.doc_hospital);

        // Adds an underline to the recorder link while keeping its existing paint flags.
        vh.tv_start_recorder.setPaintFlags(vh.tv_start_recorder.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        vh.tv_start_recorder.setOnClickListener(this);
    }

    /**
     * Saves a snapshot of the form on every pause, including when the camera, picker or recorder
     * opens, so the draft can be restored later. Blank trimmed text is stored as null, so
     * restoring it does not clear a field.
     */
    @Override
    protected void onPause() {
        super.onPause();
        VetTemCache vtc = new VetTemCache();
        if (!TextUtils.isEmpty(vh.et_title.getText().toString().trim())) {
            vtc.title = vh.et_title.getText().toString().trim();
        }
        if (!TextUtils.isEmpty(vh.et_content.getText().toString().trim())) {
            vtc.sickContent = vh.et_content.getText().toString().trim();
        }
        if (videoUrl != null) {
            vtc.videoUrl = videoUrl;
        }

        if (paths != null) {
            vtc.paths = paths;
        }
        ObjectAndFileUtil.object2File(vtc, "vet_tem_cache.dat");
    }

    /**
     * First step when images are attached. It gets an upload token and then starts uploadImages. A
     * non-"00" code or an HTTP failure shows a failure toast, and the chain stops there.
     */
    private void uploadVetImgsReq() {
        RequestParams params = new RequestParams();
        params.add("oprToken", MyPreference.getToken());
        AsyncHttpUtils.post("/common/uploadVetImgsReq", params, new AsyncHttpHandler() {
            @Override
            public void onSuccess(String code, String codeMsg, JSONObject jsonObject) {
                if ("00".equals(code)) {
                    qiniuToken = jsonObject.optString("qiniuToken");
                    uploadImages();
                } else {
                    ToastUtils.showToast("发起诊疗失败");
                    Log.e(TAG, "uploadVetImgsReq()::::code=" + code);
                    Log.e(TAG, "uploadVetImgsReq()::::codeMsg=" + codeMsg);
                }
            }

            @Override
            public void onFailure(int statusCode, Throwable throwable) {
                ToastUtils.showToast("发起诊疗失败");
                Log.e(TAG, "uploadVetImgsReq()::::statusCode=" + statusCode);
            }
        });
    }

    /**
     * Uploads paths[index] on a new thread. Its completion handler moves index forward and calls
     * this method again, so images go up strictly one after another. For example, with three paths
     * the keys k0, k1 and k2 are collected; after the third, index 3 is not less than 3, so index
     * resets to 0 and the video upload starts with the same token.
     */
    private void uploadImages() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                UploadManager uploadManager = new UploadManager();
                // Uploads a compressed copy of the image rather than the original file.
                File data = ImageUtils.compressImage(paths.get(index));//压缩图片
                // Gives each upload a fresh random key, so a retry never reuses an earlier key.
                String key = java.util.UUID.randomUUID().toString();
                uploadManager.put(data, key, qiniuToken,
                        new UpCompletionHandler() {
                            @Override
                            public void complete(String key, ResponseInfo info, JSONObject response) {
                                if (info.isOK()) {
                                    Log.d(TAG, "upload success & index == " + index);
                                    Log.d(TAG, "upload success & key == " + key);
                                    imgKeys.add(key);
                                    index++;
                                    if (index < paths.size()) {
                                        ImageUtils.removeImageCache();
                                        uploadImages();
                                    } else {
                                        index = 0;
                                        ImageUtils.removeImageCache();
                                        new UploadAsyncTask().execute(qiniuToken);
                                    }
                                } else {
                                    // On failure, resets the shared state so the next attempt
                                    // starts with the first image and no keys.
                                    index = 0;
                                    imgKeys.clear();
                                    // Shows the toast through mHandler. mHandler is created on the
                                    // main thread, so the toast appears there whichever thread
                                    // runs this callback.
                                    mHandler.sendEmptyMessage(2);
                                    Log.e(TAG, "上传图片失败：" + info);
                                }
                            }
                        }, null);
            }
        }).start();
    }

    /**
     * First step when no images are attached. It gets a token and goes straight to the video
     * upload.
     */
    private void uploadVideoReq() {
        RequestParams params = new RequestParams();
        params.add("oprToken", MyPreference.getToken());
        AsyncHttpUtils.post("/common/uploadVideoReq", params, new AsyncHttpHandler() {
            @Override
            public void onSuccess(String code, String codeMsg, JSONObject jsonObject) {
                Log.d(TAG,"uploadVideoReq():::response="+jsonObject);
                if ("00".equals(code)) {
                    qiniuToken = jsonObject.optString("qiniuToken");
                    new UploadAsyncTask().execute(qiniuToken);
                } else {
                    Log.e(TAG, "uploadVideoReq():::code=" + code);
                    Log.e(TAG, "uploadVideoReq():::codeMsg=" + codeMsg);
                    ToastUtils.showToast("发起诊疗失败");
                }
            }
            @Override
            public void onFailure(int statusCode, Throwable throwable) {
                ToastUtils.showToast("发起诊疗失败");
                Log.e(TAG, "uploadVideoReq():::statusCode=" + statusCode);
                Log.e(TAG, "uploadVideoReq():::error:");
                throwable.printStackTrace();
            }
        });
    }



    /**
     * Opens the image preview with delete enabled and remembers which path it shows for the result
     * handling.
     */
    @Override
    public void onIImageViewClick(String path) {
        Intent intent = new Intent(this, PictureActivity.class);
        intent.putExtra("url", path);
        currentPath = path;
        intent.putExtra("showDelete", true);
        startActivityForResult(intent, REQUEST_CODE_SHOW_IMG);
    }

    /**
     * Lets the user choose between the album and the camera for a new image.
     */
    @Override
    public void onIImageVewAdd() {
        AlertDialog dialog = (new AlertDialog.Builder(this)).setTitle("选择")
                .setNegativeButton("相册",mDialogOnClickListener)
                .setPositiveButton("拍照",mDialogOnClickListener)
                .create();
        dialog.show();

    }

    /**
     * Runs uploadToQiniu off the main thread. strings[0] is the upload token, and no result is
     * returned.
     */
    public class UploadAsyncTask extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... strings) {
            uploadToQiniu(strings[0]);
            return null;
        }
    }
    /**
     * Uploads the file at videoUrl. On success it stores the key and calls startVet; on failure it
     * resets index and imgKeys and shows a failure toast.
     */
    public void uploadToQiniu(String token) {
        UploadManager uploadManager = new UploadManager();
        File data = new File(videoUrl);
        String key = java.util.UUID.randomUUID().toString();//每次上传视频修改不是原来的key

        uploadManager.put(data, key, token,
                new UpCompletionHandler() {
                    @Override
                    public void complete(String key, ResponseInfo info, JSONObject response) {
                        if (info.isOK()) {
                            videoKey = key;
                            startVet();
                        } else {
                            index = 0;
                            imgKeys.clear();
                            ToastUtils.showToast("发起诊疗失败");
                            Log.e(TAG, "uploadToQiniu():::" + info);
                        }
                    }
                }, null);
    }

    /**
     * Final step of the chain. It posts the consultation with the patient details from
     * preferences, the title and content captured at tap time, and the uploaded keys.
     */
    public void startVet() {
        RequestParams params = new RequestParams();
        params.add("oprToken", MyPreference.getToken());
        params.add("sickId", MyPreference.getId());
        params.add("doctorId", doctorId);
        params.add("sickName", MyPreference.getSickName());
        params.add("sickSex", MyPreference.getSickSex());
        params.add("sickAge", MyPreference.getSickAge());
        params.add("province", MyPreference.getProvince());
        params.add("city", MyPreference.getCity());
        params.add("sickType", MyPreference.getSickType());
        params.add("sickVideoQiniuKey", videoKey);
        params.add("title",strTitle);
        params.add("sickContent",content);

        // Joins the keys with commas and drops the trailing one, for example [a, b, c] gives
        // "a,b,c,", which becomes "a,b,c". The parameter is left out when there are no images.
        if (imgKeys.size() != 0) {
            String sickImgsKeys = "";
            for (int i = 0; i < imgKeys.size(); i++) {
                sickImgsKeys += imgKeys.get(i) + ",";
            }
            sickImgsKeys = sickImgsKeys.substring(0, sickImgsKeys.length() - 1);
            params.add("sickImgsKeys", sickImgsKeys);
        }
        AsyncHttpUtils.post("/vet/startVet", params, new AsyncHttpHandler() {
            @Override
            public void onSuccess(String code, String codeMsg, JSONObject jsonObject) {
                // Resets the shared upload state whatever the code is, so a later submission
                // starts clean.
                imgKeys.clear();
                index = 0;
                // Reports the outcome to KfFragment's receiver. isSuccess is true only for code
                // "00"; the HTTP failure path broadcasts without the extra.
                sendBroadcast(new Intent(KfFragment.StartVetResultReceiver.ACTION).putExtra("isSuccess", "00".equals(code)));
                Log.d(TAG,"startVet():::response="+jsonObject);
                if ("00".equals(code)) {
                    ToastUtils.showToast("发起诊疗成功");
                    // Removes the saved draft only after the server accepts the request.
                    ObjectAndFileUtil.deleteFile("vet_tem_cache.dat");
                } else {
                    ToastUtils.showToast("发起诊疗失败");
                    Log.e(TAG, "startVet()::: code=" + code);
                    Log.e(TAG, "startVet()::: codeMsg=" + codeMsg);
                }
            }
            @Override
            public void onFailure(int statusCode, Throwable throwable) {
                imgKeys.clear();
                index = 0;
                sendBroadcast(new Intent(KfFragment.StartVetResultReceiver.ACTION));
                ToastUtils.showToast("发起诊疗失败");
                Log.e(TAG, "startVet():::statusCode=" + statusCode);
                throwable.printStackTrace();
            }
        });
    }

    /**
     * Acts only on RESULT_OK, so a cancelled picker, camera or recorder leaves the state
     * unchanged. The grid and video preview are redrawn in onResume, which runs after this method.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            String tem = null;
            switch (requestCode) {
                // Result of the video recorder started from onClick with request code 1.
                case 1:
                    if (data != null) {
                        videoUrl = data.getStringExtra("videoUrl");
                    }
                    break;
                case REQUEST_IMAGE:
                    if (data != null) {
                        // Replaces the whole list with the picker's result.
                        paths = data.getStringArrayListExtra("select_result");
                    }
                    break;
                case TAKE_PHOTO:
                     // Adds the captured photo after the existing images.
                     if(currentFile!=null) {
                        tem = currentFile.getAbsolutePath();
                        Log.d(TAG,"tem=="+tem);
                        paths.add(tem);
                    }
                    break;
                // Removes the previewed image only when the preview reports it was deleted.
                case REQUEST_CODE_SHOW_IMG:
                    if (data != null) {
                        boolean deleted = data.getBooleanExtra("deleted", false);
                        if (deleted) {
                            if (paths.contains(currentPath)) {
                                paths.remove(currentPath);
                            }
                        }
                    }
                default:
                    break;
            }
        }
    }

    /**
     * Fills each slot of the grid. Slots before paths.size() show images at 85dp, the slot at
     * paths.size() shows the add button, and later slots are hidden. For example, with two paths,
     * slots 0 and 1 show images, slot 2 shows the add button, and any further slots are hidden.
     * When paths fill every slot, no add button appears.
     */
    private void loadPic() {
        IImageView item;
        int count = vh.img_container.getChildCount();
        for (int i = 0; i < count; i++) {
            item = (IImageView) vh.img_container.getChildAt(i);
            if (i < paths.size()) {
                item.setVisibility(View.VISIBLE);
                Log.d(TAG, "path=" + paths.get(i));
                item.setImgUrl(paths.get(i),
                        ScreenUtil.dip2px(ReHaApplication.getContext(), 85),
                        ScreenUtil.dip2px(ReHaApplication.getContext(), 85));
                item.setOnIImageViewClickListener(this);
            } else if (i == paths.size()) {
                item.setVisibility(View.VISIBLE);
                item.setImageResource(R.drawable.add);
                item.setOnIImageViewAddListener(this);
            } else {
                item.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Captures the trimmed text into fields read by checkContent, mHandler and startVet.
     */
    private void getString(){
        strTitle = vh.et_title.getText().toString().trim();
        content = vh.et_content.getText().toString().trim();
    }
    @Override
    public void onClick(View v) {
        // Runs for every click, so the title and content fields always hold the text as it was at
        // the last tap.
        KeyboardUtil.hideForce(StartConsultActivity.this);
        getString();
        switch (v.getId()) {
            case R.id.doc_img:
                Intent in = new Intent(this,DoctorDetailActivity.class);
                in.putExtra("doctorId",doctorId);
                startActivity(in);
                break;
            case R.id.im_video_preview:
                Intent i = new Intent(this, VideoPlayerActivity.class);
                i.putExtra("title", "");
                i.putExtra("path", videoUrl);
                startActivity(i);
                break;
            case R.id.video_edit:
            case R.id.tv_start_recorder:
                Intent intent;
                // Chooses the recorder by the isARM64 flag. Both recorders return their result
                // under request code 1.
                if (ReHaApplication.isARM64) {
                    intent = new Intent(this, RecorderVideoActivity.class);
                } else {
                    intent = new Intent(this, MediaRecorderActivity.class);
                }
                startActivityForResult(intent, 1);
                break;
            case R.id.action_right_txt:
                // ignore repeated taps within 800 ms
                long currentTime = System.currentTimeMillis();
                // lastClickTime also updates on ignored taps, so steady tapping keeps the window
                // open. Taps at 0, 500 and 1000 ms: the taps at 500 and 1000 are both ignored,
                // because each comes within 800 ms of the one before.
                if (currentTime - lastClickTime < 800) {
                    lastClickTime = currentTime;
                    return;
                }
                lastClickTime = currentTime;
                if(checkContent()) {
                    // Queues the local summary before starting the upload. mHandler handles it
                    // after this click handler returns, sets the result and finishes the screen
                    // while the upload chain keeps running.
                    mHandler.sendEmptyMessage(1);
                    // With images, the chain goes token, then images, then video; without images
                    // it goes token, then video.
                    if (paths.size() > 0) {
                        uploadVetImgsReq();
                    } else {
                        uploadVideoReq();
                    }
                }
                break;
            case R.id.sick_img:
                Intent intent1 = new Intent(this,MyInfoActivity.class);
                startActivity(intent1);
                break;
        }
    }

    /**
     * Checks the fields in order and shows the toast for the first one that fails. The title needs
     * at least 2 characters, the description at most 300, and a video must be recorded. For
     * example, the title "a" fails the length check. Returns true only when every check passes.
     */
    private boolean checkContent(){
        boolean valid=false;
        if(StringUtils.isEmpty(strTitle)){
            ToastUtils.showToast("请填写诊疗主题");
        }else if(strTitle.length()<2){
            ToastUtils.showToast("诊疗主题不能少于2个字");
        }else if(StringUtils.isEmpty(content)){
            ToastUtils.showToast("请填写描述");
        }else if(content.length()>300){
            ToastUtils.showToast("诊疗主题不能超过300个字");
        }else if(videoUrl==null){
            ToastUtils.showToast("你还没有录制视频");
        }else {
            valid = true;
        }

        return valid;
    }
    @Override
    protected void onResume() {
        super.onResume();
        // A video path saved in preferences takes priority and is then cleared, so it is used only
        // once; when none is saved, the current videoUrl is kept.
        videoUrl = TextUtils.isEmpty(MyPreference.getVideoUrl()) ? videoUrl : MyPreference.getVideoUrl();
        MyPreference.setVideoUrl(null);

        // Shows the video preview in place of the record link once a video exists.
        if (!StringUtils.isEmpty(videoUrl)) {
            new PreViewTask(vh.im_video_preview).execute(videoUrl);
            vh.layout_has_video.setVisibility(View.VISIBLE);
            vh.tv_start_recorder.setVisibility(View.GONE);
        }
        loadPic();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Frees the bitmap's memory when one is held and drops the reference.
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
    }

    /**
     * Fills the patient card from preferences. Tapping the avatar opens MyInfoActivity.
     */
    private void loadMyInfo() {
        ImageUtils.loadPortrait(sick_img,MyPreference.getSickQiniuKey(), 70);
        sick_name.setText(MyPreference.getSickName());
        sick_type.setText(MyPreference.getSickType());
        sick_img.setOnClickListener(this);
    }

    /**
     * Fills the doctor card after queryDoctor succeeds and only then makes the avatar open the
     * doctor's details.
     */
    private void loadDocInfo(DoctorInfo doctorInfo){
        ImageUtils.loadPortrait(doc_img,doctorInfo.doctorQiniuKey, 70);
        doc_name.setText(doctorInfo.doctorName);
        doc_hospital.setText(doctorInfo.doctorHospital);

        doc_img.setOnClickListener(this);
    }

    /**
     * What = 1 builds the caller's summary from local data, sets RESULT_OK and closes the screen.
     * What = 2 shows the image upload failure toast.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 1:
                    Intent intent = new Intent();
                    VetDetail vetDetail = new VetDetail();
                    vetDetail.sickHeadImgUrl = MyPreference.getSickHeadImgUrl();
                    vetDetail.sickName = MyPreference.getSickName();
                    vetDetail.sickAge = MyPreference.getSickAge();
                    vetDetail.city = MyPreference.getCity();
                    vetDetail.sickType = MyPreference.getSickType();
                    vetDetail.title = strTitle;
                    vetDetail.sickContent = content;
                    vetDetail.sickVideoUrl = videoUrl;
                    // Passes local image paths rather than uploaded URLs, because this runs before
                    // any upload.
                    vetDetail.sickImgsUrls = paths;
                    vetDetail.doctorId = doctorId;
                    // Gives the summary state "0" and the device's local time as its send time.
                    vetDetail.state = "0";
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    vetDetail.sendTime = sdf.format(Calendar.getInstance().getTime());
                    intent.putExtra("vetDetail", vetDetail);
                    setResult(RESULT_OK,intent);
                    finish();
                    break;

                case 2:
                    ToastUtils.showToast("发起诊疗失败");
                    break;
            }
        }
    };

    /**
     * Fetches the doctor's profile for this doctorId with the patient's token and id. On code "00"
     * it reads the "doctor" object; any other code or a failure is only logged.
     */
    public void queryDoctor() {
        RequestParams params = new RequestParams();
        params.add("oprToken", MyPreference.getToken());
        params.add("oprId", "" + MyPreference.getId());
        params.add("oprType", "02");

        params.add("doctorId", doctorId);

        AsyncHttpUtils.post("/doctor/queryDoctor", params, new AsyncHttpHandler() {
            @Override
            public void onSuccess(String code, String codeMsg, JSONObject jsonObject) {
                Log.d(TAG,"queryDoctor():::jsonObject="+jsonObject);
                if ("00".equals(code)) {
                    doctorInfo = GsonUtils.parseByName(jsonObject, "doctor", DoctorInfo.class);
                    if (doctorInfo != null) {
                        loadDocInfo(doctorInfo);
                    }
                } else {
                    Log.e(TAG, "queryDoctor()::::code=" + code);
                    Log.e(TAG, "queryDoctor()::::codeMsg=" + codeMsg);
                }
            }

            @Override
            public void onFailure(int statusCode, Throwable throwable) {
                Log.e(TAG, "queryDoctor()::::statusCode=" + statusCode);
            }
        });
    }

    /**
     * Holds the form views bound in initView.
     */
    class ViewHolder {
        EditText et_title;
        EditText et_content;
        TextView tv_start_recorder;
        View layout_has_video;
        ImageView im_video_preview;
        com.sec.health.health.patient.customview.GridLayout img_container;
    }
}
