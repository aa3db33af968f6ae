/*
 * Lets the user write a help/consult topic with a title, body, tags and up to nine images, then
 * publishes it to the server. The draft is read from a file when the screen is created and written
 * back on every pause. The file is deleted only once the server accepts the topic. onResume
 * redraws the tag chips and image grid from the `tags` and `paths` lists, which the picker,
 * preview, tag-picker and camera results in onActivityResult replace or edit. Submitting validates
 * the input. With images, it fetches an upload token, uploads the images one after another and
 * then posts the topic with the collected keys; without images, it posts the topic directly.
 */
package com.sec.health.health.patient.topic.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.sec.health.health.patient.R;
import com.sec.health.health.patient.TopicTemCache;
import com.sec.health.health.patient.activitys.PictureActivity;
import com.sec.health.health.patient.base.BaseActivity;
import com.sec.health.health.patient.base.MyPreference;
import com.sec.health.health.patient.beans.Tag;
import com.sec.health.health.patient.customview.IImageView;
import com.sec.health.health.patient.customview.TopicGridLayout;
import com.sec.health.health.patient.customview.WordWrapView;
import com.sec.health.health.patient.interfaces.AsyncHttpHandler;
import com.sec.health.health.patient.interfaces.OnIImageViewAddListener;
import com.sec.health.health.patient.interfaces.OnIImageViewClickListener;
import com.sec.health.health.patient.multiSelector.MultiImageSelectorActivity;
import com.sec.health.health.patient.util.AsyncHttpUtils;
import com.sec.health.health.patient.util.GsonUtils;
import com.sec.health.health.patient.util.ImageUtils;
import com.sec.health.health.patient.util.Log;
import com.sec.health.health.patient.util.ObjectAndFileUtil;
import com.sec.health.health.patient.util.ScreenUtil;
import com.sec.health.health.patient.util.ToastUtils;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;

/**
 * 新建话题
 */
public class AddConsultTopicActivity extends BaseActivity implements View.OnClickListener, OnIImageViewClickListener, OnIImageViewAddListener {
    private static final String TAG = AddConsultTopicActivity.class.getSimpleName();

    private TextView action_right_txt;
    private EditText content;
    private TopicGridLayout imgs_container;
    private WordWrapView labels_container;
    /**
     * Local file paths of the chosen images, in grid order. The grid, the draft file and the
     * upload loop all read this list, and a picker result replaces it wholesale.
     */
    private ArrayList<String> paths = new ArrayList<>();
    /**
     * The request codes REQUEST_PREVIEW (1), REQUEST_SELECT_IMG (2), TAKE_PHOTO (3) and
     * REQUEST_LABEL (1005) must stay distinct so that onActivityResult can tell which child screen
     * answered.
     */
    private final int REQUEST_PREVIEW = 1;
    private final int REQUEST_SELECT_IMG = 2;
    private final int REQUEST_LABEL = 1005;//选择标签
    /**
     * Passed to the image picker as the most images that may be selected.
     */
    private final int MAX_NUMBER = 9;
    /**
     * Sent with the new topic and stored as "3" in the draft. loadFromCache restores only drafts
     * of this kind.
     */
    private int topicKind = 3;
    /**
     * Holds tag ids, not display names; queryTagInfoList matches them against Tag.tagId.
     */
    private ArrayList<String> tags = new ArrayList<String>();//话题的标签
    /**
     * The full tag list from the server, replaced on every successful query and used only to look
     * up names for the ids in `tags`.
     */
    private ArrayList<Tag> littleTag; //标签
    private EditText topic_title;
    private TopicTemCache mTopicTemCache;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        action_right_txt = (TextView) findViewById(R.id.action_right_txt);
        action_right_txt.setText("提交");
        action_right_txt.setVisibility(View.VISIBLE);
        action_right_txt.setOnClickListener(this);
        content = (EditText) findViewById(R.id.content);
        imgs_container = (TopicGridLayout) findViewById(R.id.imgs_container);
        labels_container = (WordWrapView) findViewById(R.id.labels_container);
        title.setText("求助咨询");
        topic_title = (EditText) findViewById(R.id.topic_title);


        // The same file name is used for saving in storeCurrentState and for deleting after a
        // successful publish. When file2Object returns null, the fields keep their defaults.
        mTopicTemCache = (TopicTemCache) ObjectAndFileUtil.file2Object("topic_tem_cache.dat");
        if (mTopicTemCache != null) {
            loadFromCache(mTopicTemCache);
        }
    }

    @Override
    public void initView() {
        setContentView(R.layout.activity_add_consult_topic);
    }

    private void loadFromCache(TopicTemCache ttc) {
        // A draft with no kind is treated as a consult draft. A draft saved with another kind is
        // ignored here, so its fields do not leak into this screen.
        if (ttc.topicKind == null || "3".equals(ttc.topicKind)) {
            if (ttc.topicTitle != null) {
                topic_title.setText(ttc.topicTitle);
            }
            if (ttc.topicContent != null) {
                content.setText(ttc.topicContent);
            }
            if (ttc.tags != null) {
                // The list objects from the cache are adopted as they are rather than copied into
                // the current lists.
                tags = ttc.tags;
            }
            if (ttc.paths != null) {
                paths = ttc.paths;
            }
        }
    }

    /**
     * Title and body are saved trimmed, whereas submission sends the untrimmed text. Each call
     * overwrites the whole file, so the draft reflects the latest pause.
     */
    private void storeCurrentState() {
        TopicTemCache ttc = new TopicTemCache();
        ttc.topicKind = "3";
        ttc.topicTitle = topic_title.getText().toString().trim();
        ttc.topicContent = content.getText().toString().trim();
        ttc.tags = tags;
        ttc.paths = paths;
        ObjectAndFileUtil.object2File(ttc, "topic_tem_cache.dat");
    }


    @Override
    protected void onResume() {
        super.onResume();
        // onActivityResult runs before onResume, so tags and images chosen in a child screen are
        // redrawn here.
        loadLabel();
        loadImg();
    }

    @Override
    protected void onPause() {
        super.onPause();
        storeCurrentState();
    }

    /**
     * 加载已选的标签
     */
    private void loadLabel() {
        queryTagInfoList();
    }

    private void queryTagInfoList() {
        // Each resume makes a network round trip, because chip names come from the server rather
        // than from the stored ids.
        Log.d(TAG, "queryTagInfoList():::tags.size()=" + tags.size());
        AsyncHttpUtils.post("/tag/queryTagInfoList", new RequestParams(), new AsyncHttpHandler() {
            @Override
            public void onSuccess(String code, String codeMsg, JSONObject jsonObject) {
                Log.d(TAG, "queryTagInfoList():::onSuccess():jsonObject=" + jsonObject);
                // Only code "00" counts as success; any other code just shows the failure toast
                // and leaves the old chips in place.
                if ("00".equals(code)) {
                    littleTag = GsonUtils.parseByName(jsonObject, "tagInfoList", new TypeToken<ArrayList<Tag>>() {

                    }.getType());
                    // The chips are rebuilt from scratch so that repeated resumes do not duplicate
                    // them.
                    labels_container.removeAllViews();
                    // Each selected id is found by a linear search of the server list. An id the
                    // server no longer lists gets no chip but stays in `tags`; for example, with
                    // tags [a, b] and a server list holding only b, one chip for b is shown.
                    for (int i = 0; i < tags.size(); i++) {
                        String key = tags.get(i);
                        Tag tem = null;
                        for (int j = 0; j < littleTag.size(); j++) {
                            Tag tag = littleTag.get(j);
                            if (key.equals(tag.tagId)) {
                                tem = tag;
                                break;
                            }
                        }
                        if (tem != null) {
                            TextView textView = (TextView) getLayoutInflater().inflate(R.layout.item_label_gray, null);
                            textView.setText(tem.tagName);
                            textView.setTag(tem.tagId);
                            labels_container.addView(textView);
                        }
                    }//for end
                    // The green "add tag" chip is always appended last. It opens PickTagActivity
                    // with the current ids, and its answer comes back under REQUEST_LABEL.
                    TextView textView = (TextView) getLayoutInflater().inflate(R.layout.item_label_green, null);
                    textView.setText("新增标签");
                    textView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(AddConsultTopicActivity.this, PickTagActivity.class);
                            intent.putStringArrayListExtra("tags", tags);
                            startActivityForResult(intent, REQUEST_LABEL);
                        }
                    });
                    labels_container.addView(textView);
                } else {
                    ToastUtils.showToast("加载标签失败");
                }
            }

            @Override
            public void onFailure(int statusCode, Throwable throwable) {
                ToastUtils.showToast("加载标签失败");
                Log.e(TAG, "queryAllTag():::onFailure():statusCode=" + statusCode);
                throwable.printStackTrace();
            }
        }, true);
    }

    /**
     * The title and body are captured at submit time. createNewTopic reads these fields after any
     * uploads finish, so later edits to the text boxes are not sent.
     */
    private String strTitle;
    private String strContent;
    private long lastClickTime;

    @Override
    public void onClick(View v) {
        long now = System.currentTimeMillis();
        // A click less than 800 ms after lastClickTime is dropped; every click moves
        // lastClickTime forward.
        if (now - lastClickTime < 800) {
            // A dropped click still moves lastClickTime forward, so rapid repeated taps keep being
            // ignored until the user pauses for 800 ms.
            lastClickTime = now;
        } else {
            lastClickTime = now;
            switch (v.getId()) {
                case R.id.action_right_txt:
                    getContent();
                    if (checkContent()) {
                        // The message makes mHandler finish the activity. Because it is queued,
                        // finish runs after onClick returns, while the token request, uploads and
                        // topic post carry on through their own callbacks.
                        mHandler.sendEmptyMessage(1);
                        // With images, the chain is token, then uploadImages, then createNewTopic.
                        // With no images, the topic is posted straight away.
                        if (paths.size() > 0) {
                            uploadVetImgsReq();
                        } else {
                            createNewTopic();
                        }
                    }
                    break;
            }
        }
    }


    /**
     * Every message, whatever its `what`, just closes the screen.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            finish();
        }
    };

    private void getContent() {
        strTitle = topic_title.getText().toString();
        strContent = content.getText().toString();
    }

    /**
     * Checks run in order and stop at the first failure with its own toast. TextUtils.isEmpty does
     * not trim, so a title of only spaces passes.
     */
    private boolean checkContent() {
        if (TextUtils.isEmpty(strTitle)) {
            ToastUtils.showToast("请填写标题");
            return false;
        } else if (TextUtils.isEmpty(strContent)) {
            ToastUtils.showToast("请填写正文");
            return false;
        } else if (tags.size() == 0) {
            ToastUtils.showToast("请选择标签");
            return false;
        } else return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true without inflating anything shows an empty menu; the home button is still
        // handled in onOptionsItemSelected.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                finish();
                break;
        }
        return true;
    }


    /**
     * The grid has a fixed set of child slots. Slots below paths.size() show images, the slot at
     * index size shows the add button, and later slots are hidden. For example, with 3 paths,
     * slots 0–2 show images, slot 3 is "add", and the rest are GONE. When size reaches the child
     * count, no add slot appears.
     */
    private void loadImg() {
        int count = imgs_container.getChildCount();
        int size = paths.size();
        for (int i = 0; i < count; i++) {
            IImageView item = (IImageView) imgs_container.getChildAt(i);
            if (i < size) {
                // Each thumbnail is requested at 85 dp square, converted to pixels for this
                // screen.
                item.setImgUrl(paths.get(i), ScreenUtil.dip2px(this, 85), ScreenUtil.dip2px(this, 85));
                item.setOnIImageViewClickListener(this);
                item.setVisibility(TextView.VISIBLE);
            } else if (i < count && i == size) {
                // The add icon is sized to a quarter of the screen width.
                Picasso.with(this).load(R.drawable.add).
                        resize(ScreenUtil.getScreenWidth(this) / 4, ScreenUtil.getScreenWidth(this) / 4).into(item);
                item.setVisibility(TextView.VISIBLE);
                item.setOnIImageViewAddListener(this);
            } else item.setVisibility(TextView.GONE);
        }
    }

    /**
     * Opens a full-size preview with a delete option; the answer arrives under REQUEST_PREVIEW
     * with "deleted" and "url".
     */
    @Override
    public void onIImageViewClick(String path) {
        Intent intent = new Intent(this, PictureActivity.class);
        intent.putExtra("url", path);
        intent.putExtra("showDelete", true);
        startActivityForResult(intent, REQUEST_PREVIEW);
    }

    private static final int TAKE_PHOTO = 3;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult():::requestCode=" + requestCode);
        // Any result other than RESULT_OK, such as a cancel, leaves paths and tags unchanged.
        if (resultCode == RESULT_OK)
            switch (requestCode) {
                case REQUEST_SELECT_IMG:
                    if (data != null) {
                        // The picker was started with the current paths preselected, so its result
                        // is the complete new list and replaces the old one.
                        paths = data.getStringArrayListExtra("select_result");

                    }
                    break;
                case REQUEST_PREVIEW:
                    if (data != null) {
                        boolean deleted = data.getBooleanExtra("deleted", false);
                        String url = data.getStringExtra("url");
                        // remove(Object) drops only the first entry equal to the returned url.
                        if (deleted && paths.contains(url)) {
                            paths.remove(url);
                        }

                    }
                    break;
                case REQUEST_LABEL:
                    if (data != null) {
                        tags = data.getStringArrayListExtra("tags");
                        Log.d(TAG, "tags.size()=" + tags.size());
                    }
                    break;
                // The camera's returned Intent is not read; the photo's location is the file
                // chosen in mDialogOnClickListener before the camera was launched.
                case TAKE_PHOTO:
                    if (currentFile != null) {
                        String tem = currentFile.getAbsolutePath();
                        Log.d(TAG, "tem==" + tem);
                        paths.add(tem);
                    }
                    break;
                default:
                    break;
            }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onIImageVewAdd() {
        // Both buttons share one listener: the negative button ("album") opens the multi-image
        // picker, and the positive button ("camera") starts capture.
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle("选择")
                .setNegativeButton("相册", mDialogOnClickListener)
                .setPositiveButton("拍照", mDialogOnClickListener)
                .create();
        dialog.show();
    }

    /**
     * Set just before the camera starts and read when TAKE_PHOTO returns. It is held only in
     * memory.
     */
    private File currentFile = null;
    private DialogInterface.OnClickListener mDialogOnClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_NEGATIVE:
                    MultiImageSelectorActivity.startSelect(AddConsultTopicActivity.this, REQUEST_SELECT_IMG, MAX_NUMBER, 1, paths);
                    break;
                case DialogInterface.BUTTON_POSITIVE:
                    // The timestamp in the name gives each capture its own file in the external
                    // storage root.
                    currentFile = new File(Environment.getExternalStorageDirectory().getPath()
                            + "/item_" + System.currentTimeMillis() + ".jpg");
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    Log.d(TAG, "uri==" + Uri.fromFile(currentFile));
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(currentFile));
                    startActivityForResult(intent, TAKE_PHOTO);
                    break;
            }
        }
    };
    /**
     * 从服务器获取七牛上传token
     */
    private String qiniuToken = null;

    /**
     * Asks the server for an upload token using the user's login token. On a non-"00" code, only
     * logs are written and nothing is uploaded.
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
                    Log.e(TAG, "uploadVetImgsReq()::::code=" + code);
                    Log.e(TAG, "uploadVetImgsReq()::::codeMsg=" + codeMsg);
                }
            }

            @Override
            public void onFailure(int statusCode, Throwable throwable) {
                ToastUtils.showToast("发起话题失败");
                Log.e(TAG, "uploadVetImgsReq()::::statusCode=" + statusCode);

            }
        });
    }

    /**
     * Position in `paths` of the image being uploaded. Chained uploads share it, and it is reset
     * to 0 after the last image or on any failure.
     */
    private int index = 0;
    /**
     * Upload keys in upload order, later comma-joined into the topic request. A failed upload
     * clears the list so no partial set is sent.
     */
    private List<String> imgKeys = new ArrayList<>();

    private void uploadImages() {
        // Each call uploads a single image on a new thread. The completion handler starts the next
        // call, so uploads run strictly one after another. With 3 paths, index goes 0, 1, 2; after
        // the third success index would be 3, so it is reset and the topic is posted with three
        // keys.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final UploadManager uploadManager = new UploadManager();
                // Each image is compressed before upload, and the image cache is cleared after
                // each success.
                File data = ImageUtils.compressImage(paths.get(index));
                // A random UUID serves as the storage key; the key handed back to complete is the
                // one recorded.
                String key = UUID.randomUUID().toString();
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
                                        createNewTopic();
                                    }
                                } else {
                                    // On failure the chain stops: no further images are sent and
                                    // no topic is created.
                                    index = 0;
                                    imgKeys.clear();
                                    ToastUtils.showToast("上传失败");
                                    Log.e(TAG, "上传图片失败：" + info);
                                }
                            }
                        }, null);
            }
        }).start();

    }

    private void createNewTopic() {
        RequestParams params = new RequestParams();
        // The creator's token, id, name and avatar key come from MyPreference; the title and body
        // come from the snapshot taken at submit.
        params.add("topicCreatorToken", MyPreference.getToken());
        params.add("topicCreatorId", MyPreference.getId());
        params.add("topicCreatorName", MyPreference.getSickName());
        params.add("topicCreatorQiniukey", MyPreference.getSickQiniuKey());
        params.add("topicTitle", strTitle);
        params.add("topicContent", strContent);
        params.add("topicKind", "" + topicKind);
        //循环添加此条话题的标签
        if (tags.size() != 0) {
            // Tag ids are joined with commas and no trailing separator; for example, [t1, t2]
            // gives "t1,t2".
            String topicTag = "";
            for (String tag : tags) {
                if (topicTag.length() > 0) {
                    topicTag = topicTag + "," + tag;
                } else {
                    topicTag = topicTag + tag;
                }
            }
            params.add("topicTag", topicTag);
        }
        if (imgKeys.size() != 0) {
            // A comma is appended after every key and the last character is then cut off; for
            // example, [k1, k2] gives "k1,k2," and then "k1,k2". The size check above keeps
            // substring from running on an empty string.
            String topicImgskey = "";
            for (int i = 0; i < imgKeys.size(); i++) {
                topicImgskey = topicImgskey + imgKeys.get(i) + ",";
            }
            //此条话题从七牛获得图片key字符串进行编辑传递给服务器
            topicImgskey = topicImgskey.substring(0, topicImgskey.length() - 1);
            params.add("topicImgQiniukey", topicImgskey);
        }
        //上传服务器
        AsyncHttpUtils.post("/topic/createNewTopic", params, new AsyncHttpHandler() {
            @Override
            public void onSuccess(String code, String codeMsg, JSONObject jsonObject) {
                if ("00".equals(code)) {
                    // These flags tell other screens to refresh their topic lists. The draft file
                    // is deleted only on success, so a failed publish keeps the draft for next
                    // time.
                    MyPreference.setRefreshItem(topicKind);
                    MyPreference.setNeedRefreshAll(true);
                    Log.d(TAG, "createNewTopic成功");
                    ToastUtils.showToast("发布成功");
                    ObjectAndFileUtil.deleteFile("topic_tem_cache.dat");
                } else {
                    ToastUtils.showToast("新建话题失败，请稍候重试！");
                    Log.e(TAG, "createNewTopic():::code==" + code);
                    Log.e(TAG, "createNewTopic():::codeMsg==" + codeMsg);
                }
            }

            @Override
            public void onFailure(int statusCode, Throwable throwable) {
                ToastUtils.showToast("新建话题失败，请稍候重试！");
                Log.e(TAG, "cteateNewTopic():::statusCode==" + statusCode);
                throwable.printStackTrace();
            }
        });
    }
}
