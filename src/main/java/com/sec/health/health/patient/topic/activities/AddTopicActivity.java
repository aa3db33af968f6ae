/*
 * Screen for composing and submitting a new forum topic: the user picks one of two kinds in a
 * spinner, types a title and body, attaches images, and picks tags on other screens. A draft is
 * written to topic_tem_cache.dat on every pause and read back in onCreate. On each resume, the tag
 * row is redrawn from a server tag list and the image grid is redrawn from paths. Submitting
 * validates the fields and queues finish(). It then either creates the topic directly or first
 * fetches an upload token and uploads the images one at a time, collecting their keys for the
 * create request.
 */
package com.sec.health.health.patient.topic.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.sec.health.health.patient.R;
import com.sec.health.health.patient.TopicTemCache;
import com.sec.health.health.patient.activitys.PictureActivity;
import com.sec.health.health.patient.base.MyPreference;
import com.sec.health.health.patient.base.ReHaApplication;
import com.sec.health.health.patient.beans.Tag;
import com.sec.health.health.patient.customview.IImageView;
import com.sec.health.health.patient.customview.MaskView;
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
import com.sec.health.health.patient.util.ViewUtil;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Acts as its own click listener for the submit text, and as the grid's listener for tapping an
 * image (preview) and tapping the add slot (choose album or camera).
 */
public class AddTopicActivity extends AppCompatActivity implements View.OnClickListener,OnIImageViewClickListener,OnIImageViewAddListener{
	private static final String TAG=AddTopicActivity.class.getSimpleName();
	private Toolbar toolbar;
	private TextView action_right_txt;
	
	private Spinner spinner;
	
	private EditText title;
	private EditText content;
	
	/**
	 * Local file paths of attached images, in grid order. The selector result or the cached draft
	 * replaces the list wholesale, the camera appends to it, and preview deletion shrinks it.
	 */
	private ArrayList<String> paths=new ArrayList<String>();
	private TopicGridLayout imgs_container;

	private WordWrapView labels_container;
	/**
	 * Request codes routed in onActivityResult; each must stay distinct from the others.
	 */
	private final int REQUEST_PREVIEW=1;
	private final int REQUEST_SELECT_IMG=2;
	private final int TAKE_PHOTO=3;
	
	private final int REQUEST_LABEL=1005;
	/**
	 * Limit passed to MultiImageSelectorActivity for how many images may be selected.
	 */
	private final int MAX_NUMBER=9;

	/**
	 * Full tag list from the last successful queryTagInfoList response, used only to look up names
	 * for the selected ids.
	 */
	private ArrayList<Tag> littleTag;
	/**
	 * Ids of the selected tags, compared with Tag.tagId and sent comma-joined as topicTag.
	 */
	private ArrayList<String> tags=new ArrayList<String>();

	/**
	 * Server kind code, equal to the spinner position plus 2, so the first entry is kind 2 and the
	 * second kind 3. The same offset is used in storeCurrentState and undone in loadFromCache.
	 */
	private int topicKind;
	private String strTitle;
	private String strContent;
	
	/**
	 * Time of the last tap on the submit text, for the 800 ms guard in onClick.
	 */
	private long lastClickTime=0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered with the application's activity stack here and removed again in onDestroy.
		ReHaApplication.push(this);
		setContentView(R.layout.activity_add_topic);
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		labels_container = (WordWrapView) findViewById(R.id.labels_container);
		setSupportActionBar(toolbar);
		getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_menu_back);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
        
		spinner=(Spinner) findViewById(R.id.spinner);
		List<String> data_list=new ArrayList<String>();
		data_list.add("经验分享");
		data_list.add("求助咨询");
		ArrayAdapter adapter=new ArrayAdapter<String>(this,R.layout.spinner_item,data_list);
		adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
		spinner.setAdapter(adapter);
		
		action_right_txt=(TextView) findViewById(R.id.action_right_txt);
		action_right_txt.setText("提交");
		action_right_txt.setVisibility(View.VISIBLE);
		action_right_txt.setOnClickListener(this);
		
		title=(EditText)findViewById(R.id.title);
		content=(EditText)findViewById(R.id.content);
		imgs_container = (TopicGridLayout) findViewById(R.id.imgs_container);

		// 显示引导遮罩视图
		showAddTopicGuide();
		
		// A draft saved by an earlier pause refills the form if the file exists. Its tags and
		// paths are drawn by onResume, which runs after onCreate.
		TopicTemCache ttc=(TopicTemCache) ObjectAndFileUtil.file2Object("topic_tem_cache.dat");
		if(ttc!=null){
			loadFromCache(ttc);
		}
	}

	/**
	 * 从缓存对象中加载内容
	 */
	private void loadFromCache(TopicTemCache ttc) {
		if(ttc.topicKind!=null){
			// The stored kind is position plus 2, so "3" selects position 1; a non-numeric value
			// would throw NumberFormatException here.
			spinner.setSelection(Integer.parseInt(ttc.topicKind)-2);
		}
		if(ttc.topicTitle!=null){
			title.setText(ttc.topicTitle);
		}
		if(ttc.topicContent!=null){
			content.setText(ttc.topicContent);
		}
		if(ttc.tags!=null){
			tags=ttc.tags;
		}
		if(ttc.paths!=null){
			paths=ttc.paths;
		}
	}

	/**
	 * 进来第一次新建话题的时候，显示蒙层引导视图
	 */
	private void showAddTopicGuide() {
		// The guide is shown only until the user confirms it once; the preference is set in the
		// continue listener below.
		if(MyPreference.getIsTopicAddGuideShow()==true){
			return;
		}
		
		// Posting to the spinner delays the work until the view has been laid out, so its screen
		// location and size are real values when measured.
		spinner.post(new Runnable() {
			@Override
			public void run() {
				// popupwindow弹出引导页
				final MaskView maskView = (MaskView) getLayoutInflater().inflate(
						R.layout.layout_mask, null);
				final PopupWindow popupWindow = new PopupWindow(maskView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
				// 创建数据对象
				MaskView.MetaData metaData = maskView.new MetaData();
				
				// 需要高亮的目标视图（spinner）
				int targetLeft, targetTop, targetRight, targetBottom;

				// The highlight box is the spinner's screen rectangle grown by 5 px on each side.
				// For example, a spinner at (40,200) sized 300x60 gives (35,195)-(345,265).
				int[] location = new int[2];
				spinner.getLocationOnScreen(location);
				targetLeft = location[0];
				targetTop = location[1];
				targetRight = location[0] + spinner.getWidth();
				targetBottom = location[1] + spinner.getHeight();

				/**
				 * 要高亮的区域
				 */
				metaData.target = new Rect(targetLeft - 5, targetTop - 5,
						targetRight + 5, targetBottom + 5);
				
				// 高亮的位图
				metaData.bitmapTarget = ViewUtil.printScreen(spinner);

				/**
				 * 解释文本的位置（原点为屏幕左上角）
				 */
				int left = ScreenUtil.dip2px(ReHaApplication.getContext(), 60);
				// The text box sits 60 dp in from each side, starts 37.5 dp above the vertical
				// middle of the screen, and is 50 dp tall.
				int top = ScreenUtil.getScreenHeight(ReHaApplication
						.getContext())
						/ 2
						- ScreenUtil
								.dip2px(ReHaApplication.getContext(), 37.5f);
				int right = ScreenUtil.getScreenWidth(ReHaApplication
						.getContext()) - left;
				int bottom = top
						+ ScreenUtil.dip2px(ReHaApplication.getContext(), 50);
				metaData.discription = new Rect(left, top, right, bottom);

				metaData.discriptions = new String[] { "在这里选择一个话题类型",
						"发布的话题将被收录到您选择的类型中" };
				metaData.confirmText = "我知道了";

				// The confirm button spans the same horizontal range as the text and sits between
				// 180 dp and 120 dp above the bottom edge.
				metaData.confirmButton = new Rect(
						left,
						ScreenUtil.getScreenHeight(ReHaApplication.getContext())
								- ScreenUtil.dip2px(
										ReHaApplication.getContext(), 180),
						right,
						ScreenUtil.getScreenHeight(ReHaApplication.getContext())
								- ScreenUtil.dip2px(
										ReHaApplication.getContext(), 120));
				// The pointer line runs from the spinner's horizontal centre, 10 px below the
				// spinner, to the screen's horizontal centre, 20 px above the text box.
				metaData.indicatorLine = new Rect((targetRight - targetLeft)
						/ 2 + targetLeft, targetBottom + 10,
						ScreenUtil.getScreenWidth(ReHaApplication.getContext())
								/ 2, top - 20);

				maskView.setMetaData(metaData);
				maskView.setmOnContinueListener(new MaskView.OnContinueListener() {
					@Override
					public void onContinue() {
						// The flag is saved only while the popup is still showing, so a repeated
						// continue event does nothing.
						if (popupWindow.isShowing()) {
							MyPreference.setIsTopicAddGuideShow(true);// 表明引导页已经出现过了
							popupWindow.dismiss();
						}
					}
				});

				popupWindow.setFocusable(true);
				popupWindow.setOutsideTouchable(true);
				// Being focusable with a background lets the back key dismiss the popup. That path
				// skips the preference write, so the guide appears again on the next visit.
				popupWindow.setBackgroundDrawable(new BitmapDrawable());
				popupWindow.showAtLocation(spinner, Gravity.CENTER, 0, 0);
			}
		});
	}
	
	/**
	 * **umeng监测**
	 */
	protected void onResume() {
	    super.onResume();
	    MobclickAgent.onResume(this);
	    
	    // onActivityResult runs before onResume, so redrawing here picks up tag, image and
	    // deletion results from the screens launched below, as well as a restored draft.
	    loadLabel();
	    loadImg();
	}
	protected void onPause() {
	    super.onPause();
	    MobclickAgent.onPause(this);
	    
	    // Saving on every pause keeps the draft when the user leaves or the screen finishes; the
	    // file is deleted only after a successful create.
	    storeCurrentState();
	}

	/**
	 * 保存当前输入框的状态到缓存对象中
	 */
	private void storeCurrentState() {
		TopicTemCache ttc=new TopicTemCache();
		// Title and body are trimmed in the draft, but getContent sends them untrimmed.
		ttc.topicKind=""+(spinner.getSelectedItemPosition()+2);
		ttc.topicTitle=title.getText().toString().trim();
		ttc.topicContent=content.getText().toString().trim();
		ttc.tags=tags;
		ttc.paths=paths;
		ObjectAndFileUtil.object2File(ttc, "topic_tem_cache.dat");
	}

	private void loadLabel() {
		queryTagInfoList();
	}
	
	private void queryTagInfoList() {
		Log.d(TAG, "queryTagInfoList():::tags.size()="+tags.size());
		RequestParams params=new RequestParams();
		// With empty params the full tag list is fetched each time and then filtered locally
		// against tags.
		AsyncHttpUtils.post("/tag/queryTagInfoList", params, new AsyncHttpHandler() {
			@Override
			public void onSuccess(String code, String codeMsg, JSONObject jsonObject) {
				Log.d(TAG, "queryTagInfoList():::onSuccess():jsonObject="+jsonObject);
				// Any code other than 00 leaves the existing row untouched and only shows a toast.
				if("00".equals(code)){
					// 请求成功，则将那些已经被初始化过的（也就是被选中的）tag标签，置灰
					littleTag=GsonUtils.parseByName(jsonObject, "tagInfoList", new TypeToken<ArrayList<Tag>>(){}.getType());
					// The row is rebuilt from scratch: a gray label for each selected id found in
					// the server list, in selection order, then the green add button. Ids missing
					// from the list are skipped.
					labels_container.removeAllViews();
					for(int i=0;i<tags.size();i++){
						// 拿到所有的标签
						String key=tags.get(i);
						Tag tem=null;
						for(int j=0;j<littleTag.size();j++){
							Tag tag=littleTag.get(j);
							if(key.equals(tag.tagId)){
								tem=tag;
								break;
							}
						}
						if(tem!=null){
							TextView textView=(TextView) getLayoutInflater().inflate(R.layout.item_label_gray, null);
							textView.setText(tem.tagName);
							textView.setTag(tem.tagId);
							labels_container.addView(textView);
						}
					}
					// 被选中标签的后面，添加“新标签”
					TextView textView=(TextView) getLayoutInflater().inflate(R.layout.item_label_green, null);
					textView.setText("新增标签");
					textView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The current selection is passed in, and the result comes back under
							// the same "tags" key in REQUEST_LABEL.
							Intent intent=new Intent(AddTopicActivity.this,PickTagActivity.class);
							intent.putStringArrayListExtra("tags", tags);
							startActivityForResult(intent, REQUEST_LABEL);
						}
					});
					labels_container.addView(textView);
				}else{
					ToastUtils.showToast("加载标签失败");
				}
			}
			public void onFailure(int statusCode, Throwable throwable) {
				ToastUtils.showToast("加载标签失败");
				Log.e(TAG, "queryAllTag():::onFailure():statusCode="+statusCode);
				throwable.printStackTrace();
			};
		}, true);
		
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.action_right_txt:
			long now=System.currentTimeMillis();
			// Taps less than 800 ms apart are ignored, and each ignored tap restarts the window,
			// so only the first tap of a rapid burst submits.
			if(now-lastClickTime<800){
				lastClickTime=now;
				break;
			}
			lastClickTime=now;
			getContent();
			if(checkContent()==true){
				// The message makes mHandler call finish() on a later loop pass. The upload or
				// create request keeps running and reports its outcome through toasts.
				mHandler.sendEmptyMessage(1);
				// With no images the create request is sent at once; otherwise a token is fetched
				// first and createNewTopic runs after the last upload.
				if(paths.size()>0){
					uploadVetImgsReq();
				}else{
					createNewTopic();
				}
			}
			break;
		}
	}
	private void getContent() {
		topicKind=spinner.getSelectedItemPosition()+2;
		strTitle=title.getText().toString();
		strContent=content.getText().toString();
	}
	/**
	 * Checks run in order and only the first failure is shown: empty title, empty body, body under
	 * 10 characters, no tags. A 9-character body fails and a 10-character body passes.
	 */
	private boolean checkContent() {
		boolean result = false;
		if (TextUtils.isEmpty(strTitle)) {
			ToastUtils.showToast("请填写标题");
		}else if(TextUtils.isEmpty(strContent)){
			ToastUtils.showToast("请填写正文");
		}else if(strContent.length()<10){
			ToastUtils.showToast("正文不能少于10个字");
		}else if(tags.size()==0){
			ToastUtils.showToast("请选择标签");
		}else{
			result = true;
		}
		return result;
	}
	/**
	 * Created on the main thread; any message it receives closes the screen.
	 */
	private Handler mHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			finish();
		}
	};
	
	private void loadImg(){
		// The grid's child count is fixed. Children before paths.size() show images, the child at
		// that index becomes the add button, and the rest are hidden. With 4 children and 2 paths,
		// children 0 and 1 show images, child 2 is the add slot and child 3 is gone. When there
		// are as many paths as children, no add slot appears.
		final int count=imgs_container.getChildCount();
		final int size=paths.size();
		for(int i=0;i<count;i++){
			IImageView item=(IImageView)imgs_container.getChildAt(i);
			if(i<size){
				// Thumbnails are requested at 85 dp square.
				item.setImgUrl(paths.get(i),ScreenUtil.dip2px(this, 85), ScreenUtil.dip2px(this, 85));
				item.setOnIImageViewClickListener(this);
				item.setVisibility(View.VISIBLE);
			}else if(i<count&&i==size){
				Picasso.with(this)
				.load(R.drawable.add)
				.resize(ScreenUtil.getScreenWidth(this)/4, ScreenUtil.getScreenWidth(this)/4)
				.into(item);
				item.setVisibility(View.VISIBLE);
				item.setOnIImageViewAddListener(this);
			}else{
                item.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// No menu is inflated; the toolbar's submit text is a separate view handled in onClick.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()){
		case android.R.id.home:
            finish();
            break;
		}
		return true;
	}

	@Override
	public void onIImageViewClick(String path) {
		Intent intent = new Intent(this, PictureActivity.class);
	    intent.putExtra("url", path);
	    intent.putExtra("showDelete", true);
	    startActivityForResult(intent,REQUEST_PREVIEW);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(TAG, "onActivityResult():::requestCode="+requestCode);
		// Cancelled or failed results are ignored for every request code.
		if(resultCode==RESULT_OK){
			switch(requestCode){
			case REQUEST_PREVIEW:
				if(data!=null){
					boolean deleted=data.getBooleanExtra("deleted", false);
					String url=data.getStringExtra("url");
					// A deleted picture is dropped from paths.
					if(deleted==true&&paths.contains(url)){
						// ArrayList.remove(Object) drops only the first entry equal to the
						// returned url.
						paths.remove(url);
					}
				}
				break;
			case REQUEST_SELECT_IMG:
				if(data!=null){
					// The selector returns the whole selection, which replaces paths rather than
					// adding to it.
					paths=data.getStringArrayListExtra("select_result");
				}
				break;
			case TAKE_PHOTO:
				// currentFile was set when the camera was launched; its path is appended once the
				// camera reports success.
				if(currentFile!=null){
	                String tem=currentFile.getAbsolutePath();
	                Log.d(TAG, "tem=="+tem);
	                paths.add(tem);
	            }
				break;
			case REQUEST_LABEL:
				if(data!=null){
					// The picker's list replaces the selection; the row is redrawn in onResume.
					tags=data.getStringArrayListExtra("tags");
					Log.d(TAG, "tags.size()="+tags.size());
				}
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private File currentFile=null;
	@Override
	public void onIImageVewAdd() {
		AlertDialog dialog=new AlertDialog.Builder(this)
         .setTitle("选择")
         .setNegativeButton("相册", mDialogOnClickListener)
         .setPositiveButton("拍照", mDialogOnClickListener)
         .create();
        dialog.show();
	}
	
	private DialogInterface.OnClickListener mDialogOnClickListener=new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch(which){
            case DialogInterface.BUTTON_NEGATIVE:
            	// Album choice: the current paths are handed to the selector together with the
            	// MAX_NUMBER limit.
            	MultiImageSelectorActivity.startSelect(AddTopicActivity.this, REQUEST_SELECT_IMG, MAX_NUMBER, 1, paths);
            	break;
            case DialogInterface.BUTTON_POSITIVE:
                // Camera choice: a timestamped file on external storage is passed as EXTRA_OUTPUT
                // so the camera writes the full image there, and currentFile remembers it for the
                // TAKE_PHOTO result.
                currentFile=new File(Environment.getExternalStorageDirectory().getPath()+"/item_"+System.currentTimeMillis()+".jpg");
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                Log.d(TAG, "uri=="+Uri.fromFile(currentFile));
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(currentFile));
                startActivityForResult(intent, TAKE_PHOTO);
                break;
            }
        }
    };

	@Override
	protected void onDestroy() {
		ReHaApplication.pop(this);
		super.onDestroy();
	}
	
	/**
	 * Upload state shared between callbacks: the token from the server, the keys of finished
	 * uploads in order, and the position in paths of the next image.
	 */
	private String qiniuToken;// 七牛token
	private List<String> imgKeys=new ArrayList<String>();
	private int index=0;
	/**
     * 向服务器发起上传图片（话题）请求，获得七牛token
     */
    private void uploadVetImgsReq() {
        RequestParams params=new RequestParams();
        // The login token goes with the request, and a 00 code returns the qiniuToken used for
        // every upload in this batch.
        params.add("oprToken", MyPreference.getToken());
        AsyncHttpUtils.post("/common/uploadVetImgsReq", params, new AsyncHttpHandler() {
            @Override
            public void onSuccess(String code, String codeMsg, JSONObject jsonObject) {
                if("00".equals(code)){
                    qiniuToken = jsonObject.optString("qiniuToken");
                    uploadImages();
                }else{
                    ToastUtils.showToast("发起话题失败");
                    Log.e(TAG, "uploadVetImgsReq()::::code="+code);
                    Log.e(TAG, "uploadVetImgsReq()::::codeMsg="+codeMsg);
                }
            }
            public void onFailure(int statusCode, Throwable throwable) {
            	ToastUtils.showToast("发起话题失败");
                Log.e(TAG, "uploadVetImgsReq()::::statusCode="+statusCode);
           }
        });
    }
    
    /**
     * Created on the main thread, so upload failures are shown from there; the message value is
     * ignored.
     */
    private Handler mToastHandler=new Handler(){
    	@Override
    	public void handleMessage(Message msg) {
    		ToastUtils.showToast("上传失败");
    	};
    };
    /**
     * 上传图片到七牛云（注意是按顺序上传的！！！）
     */
    private void uploadImages(){
    	// Each call uploads one image, paths[index], on a fresh thread. Success advances index and
    	// calls this method again, so uploads run strictly in order. With 3 paths, keys for images
    	// 0, 1 and 2 are collected; then index reaches 3, resets to 0, and createNewTopic runs.
    	new Thread(new Runnable() {
			@Override
			public void run() {
				UploadManager uploadManager = new UploadManager();
				// A compressed copy is uploaded rather than the original, and the image cache is
				// cleared after each successful upload.
				File data = ImageUtils.compressImage(paths.get(index));
				// A random UUID is the storage key; the key reported back in complete() is what
				// goes into imgKeys.
				String key = UUID.randomUUID().toString();
				uploadManager.put(data, key, qiniuToken, new UpCompletionHandler() {
					@Override
					public void complete(String key, ResponseInfo info, JSONObject response) {
						if (info.isOK()) {
							Log.d(TAG, "upload success & index == " + index);
							Log.d(TAG, "upload success & key == " + key);
							
							imgKeys.add(key);
							index ++;
			                
							if (index < paths.size()) {
								ImageUtils.removeImageCache();
								uploadImages();
							} else {
								index = 0;
								ImageUtils.removeImageCache();
								createNewTopic();
							}
							
						} else {
							// A failed upload resets index and drops all collected keys, so
							// nothing further is uploaded and the topic is not created.
							index = 0;
							imgKeys.clear();
							mToastHandler.sendEmptyMessage(100458383);
							Log.e(TAG, "上传图片失败：" + info);
						}
					}

				}, null);
			}
		}).start();
    }
	
	/**
	 * 新建一个话题
	 */
	private void createNewTopic() {
		RequestParams params=new RequestParams();
		params.add("topicCreatorToken", MyPreference.getToken());
		params.add("topicCreatorId", MyPreference.getId());
		params.add("topicCreatorName", MyPreference.getSickName());
		params.add("topicCreatorQiniukey", MyPreference.getSickQiniuKey());
		params.add("topicTitle", strTitle);
		params.add("topicContent", strContent);
		params.add("topicKind", ""+topicKind);
		Log.d(TAG, "");
		if(tags.size()!=0){
			// Tags are joined with commas and no trailing comma, so [a, b] gives "a,b".
			String topicTag="";
			for(String tag:tags){
				if(topicTag.length()>0){
					topicTag=topicTag+","+tag;
				}else{
					topicTag=topicTag+tag;
				}
			}
			params.add("topicTag", topicTag);
		}
		if(imgKeys.size()!=0){
			// Each key gets a trailing comma and the last one is cut off: [k1, k2] gives "k1,k2,"
			// and then "k1,k2". The size check keeps substring away from an empty string.
			String topicImgskey="";
			for(int i=0;i<imgKeys.size();i++){
				topicImgskey+=imgKeys.get(i)+",";
			}
			topicImgskey=topicImgskey.substring(0, topicImgskey.length()-1);
			params.add("topicImgQiniukey", topicImgskey);
		}
		AsyncHttpUtils.post("/topic/createNewTopic", params, new AsyncHttpHandler() {
			@Override
			public void onSuccess(String code, String codeMsg, JSONObject jsonObject) {
				if("00".equals(code)){
					// Stores the posted kind and a refresh-all flag in preferences before the
					// draft file is removed.
					MyPreference.setRefreshItem(topicKind);
					MyPreference.setNeedRefreshAll(true);
					Log.d(TAG, "createNewTopic成功");
					ToastUtils.showToast("发布成功");
					// 删除临时缓存
					ObjectAndFileUtil.deleteFile("topic_tem_cache.dat");
				}else{
					ToastUtils.showToast("新建话题失败，请稍候重试！");
					Log.e(TAG, "createNewTopic():::code=="+code);
					Log.e(TAG, "createNewTopic():::codeMsg=="+codeMsg);
				}
			}
			// On network failure the draft file is kept, because it is deleted only on success.
			public void onFailure(int statusCode, Throwable throwable) {
				ToastUtils.showToast("新建话题失败，请稍候重试！");
				Log.e(TAG, "cteateNewTopic():::statusCode=="+statusCode);
				throwable.printStackTrace();
			};
		});
	}
}
