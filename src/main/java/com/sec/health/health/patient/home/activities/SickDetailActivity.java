/*
 * Shows another patient's profile and topics, fetched once by the sickId intent extra, and lets
 * the user follow or unfollow, send a friend request, open a private chat or remove the
 * friendship. onCreate reads the id and posts /sick/sickLookSickDetail. On success that request
 * stores sickInfo and topicList and calls assemble, which fills the header and then the topic
 * rows. One onClick routes the views whose listeners are attached during assemble. The follow and
 * remove actions post again, then update sickInfo and the focus views, or the Friend DAO and the
 * chat state, from the reply.
 */
package com.sec.health.health.patient.home.activities;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.sec.health.health.patient.R;
import com.sec.health.health.patient.activitys.FriendsRequestActivity;
import com.sec.health.health.patient.base.BaseActivity;
import com.sec.health.health.patient.base.MyPreference;
import com.sec.health.health.patient.base.ReHaApplication;
import com.sec.health.health.patient.interfaces.AsyncHttpHandler;
import com.sec.health.health.patient.topic.activities.TopicDetailActivity;
import com.sec.health.health.patient.util.AsyncHttpUtils;
import com.sec.health.health.patient.util.GsonUtils;
import com.sec.health.health.patient.util.ImageUtils;
import com.sec.health.health.patient.util.Log;
import com.sec.health.health.patient.util.ToastUtils;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;

import org.json.JSONObject;

public class SickDetailActivity extends BaseActivity implements View.OnClickListener{
	private static final String TAG = SickDetailActivity.class.getSimpleName();
	/**
	 * Time of the last tap, whether it was accepted or dropped; onClick compares against it to
	 * ignore taps that come within 800 ms of the previous one.
	 */
	private long lastClickTime;
	/**
	 * Taken from the "sickId" extra and sent with the detail, follow, friend request, topic list
	 * and removal steps.
	 */
	private String sickId;
	/**
	 * Filled from the detail response and null until then, or when the response lacks it, in which
	 * case the profile and topic panels are hidden.
	 */
	private SickInfo sickInfo;
	private ArrayList<Topic> topicList;
	/**
	 * Turns an img src that holds a drawable resource id as decimal text back into that drawable,
	 * sized to its intrinsic bounds; a non-numeric src yields null.
	 */
	private Html.ImageGetter imageGetter;
	private LinearLayout info;
	private ImageView img;
	private TextView name;
	private TextView type;
	private TextView age;
	private TextView sex;
	private TextView address;
	private LinearLayout focus;
	private ImageView focus_img;
	private TextView focus_txt;
	private TextView add_friend;
	private LinearLayout topics;
	private LinearLayout topics_container;
	private LinearLayout add;
	private LinearLayout send;
	private TextView send_msg;
	private View no_content;
	private TextView more_topics;
	private ImageView action_right_iv;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without the id there is nothing to load, so the screen closes at once.
		if(getIntent().hasExtra("sickId")){
			sickId = getIntent().getStringExtra("sickId");
			title.setText("资料");
			imageGetter = new Html.ImageGetter() {  
				@Override  
				public Drawable getDrawable(String source) {  
					Drawable drawable = null;  
					try{  
						// The src is the int resource id concatenated into the HTML in
						// loadSickInfo, so parseInt recovers it exactly.
						drawable = getResources().getDrawable(Integer.parseInt(source));  
						// 设置图片大小  
						drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());  
					}catch(NumberFormatException e){  
						e.printStackTrace();  
					}  
					return drawable;  
				}  
			}; 
			// This is the only load; the views keep their layout state until the response calls
			// assemble.
			sickLookSickDetail();
		}else{
			finish();
		}
	}

	@Override
	public void initView() {
		setContentView(R.layout.activity_patient_detail);
		info = (LinearLayout)findViewById(R.id.info);
		img = (ImageView)findViewById(R.id.img);
		name = (TextView)findViewById(R.id.name);
		type = (TextView)findViewById(R.id.type);
		age = (TextView)findViewById(R.id.age);
		sex = (TextView)findViewById(R.id.sex);
		address = (TextView)findViewById(R.id.address);
		focus = (LinearLayout)findViewById(R.id.focus);
		focus_img = (ImageView)findViewById(R.id.focus_img);
		focus_txt = (TextView)findViewById(R.id.focus_txt);
		add_friend = (TextView)findViewById(R.id.add_friend);
		topics = (LinearLayout)findViewById(R.id.topics);
		topics_container = (LinearLayout)findViewById(R.id.topics_container);
		add = (LinearLayout)findViewById(R.id.add);
		send = (LinearLayout)findViewById(R.id.send);
		send_msg = (TextView)findViewById(R.id.send_msg);
		no_content = findViewById(R.id.no_content);
		more_topics = (TextView)findViewById(R.id.more_topics);
		action_right_iv = (ImageView)findViewById(R.id.action_right_iv);
	}

	@Override
	public void onClick(View v) {
		long currentTime = System.currentTimeMillis();
		// After an accepted tap at t, a tap at t+500 ms is dropped but still moves the mark, so a
		// tap at t+1000 ms is dropped as well; only a gap of 800 ms or more from the last tap gets
		// through.
		if(currentTime - lastClickTime < 800){
			lastClickTime = currentTime;
			return;
		}
		lastClickTime = currentTime;
		Intent intent = new Intent();
		switch(v.getId()){
		case R.id.focus:
			appendOrNotAttention();
			break;
		case R.id.send_msg:
			// The sick id is passed both as the chat target and as the chat title.
			RongIM.getInstance().startPrivateChat(SickDetailActivity.this, sickInfo.sickId, sickInfo.sickId);
			break;
		case R.id.more_topics:
			intent.setClass(SickDetailActivity.this,MoreSickTopicActivity.class);
			intent.putExtra("param", sickId);
			startActivity(intent);
			break;
			
		case R.id.add_friend:
			intent = new Intent(SickDetailActivity.this,FriendsRequestActivity.class);
			// "02" is the same code that appendOrNotAttention sends as acctType for this account.
			intent.putExtra("type", "02");
			intent.putExtra("id", sickId);
			startActivity(intent);
			break;
		case R.id.action_right_iv:
			remove();
			break;
		}
	}
	
	/**
	 * Posts the id with the caller's id and token. Only code "00" counts as success; any other
	 * code, or a transport failure, shows the same load-failed toast and does not call assemble.
	 */
	private void sickLookSickDetail() {
		 RequestParams params = new RequestParams();
		 params.add("sickId", sickId);
		 params.add("oprId", MyPreference.getId());
		 params.add("oprToken", MyPreference.getToken());
		 AsyncHttpUtils.post("/sick/sickLookSickDetail", params, new AsyncHttpHandler() {
			 @Override
			 public void onSuccess(String code, String codeMsg,JSONObject jsonObject) {
				 Log.d(TAG, "sickLookSickDetail()::::jsonObject=" + jsonObject);
				 if ("00".equals(code)) {
					 // Either parse may yield null; loadSickInfo and loadTopics each handle that
					 // by hiding their panel.
					 sickInfo = GsonUtils.parseByName(jsonObject, "sickInfo", SickInfo.class);
					 topicList = GsonUtils.parseByName(jsonObject,"topicList",new TypeToken<ArrayList<Topic>>(){}.getType());
					 assemble();
				 } else {
					 ToastUtils.showToast("加载失败");
				 }
			 }

			 @Override
			 public void onFailure(int statusCode, Throwable throwable) {
				 ToastUtils.showToast("加载失败");
				 throwable.printStackTrace();
			 }
		 });
	}
	/**
	 * Header first, then topics; the two read separate fields, so neither depends on the other's
	 * result.
	 */
	private void assemble() {
		loadSickInfo();
		loadTopics();
	}

	private void loadSickInfo(){
		if(sickInfo!=null){
			// The topics panel is shown or hidden together with the profile, so a null sickInfo
			// hides the topics even when topicList has items.
			topics.setVisibility(View.VISIBLE);
			info.setVisibility(View.VISIBLE);
			ImageUtils.loadPortrait(img, sickInfo.sickQiniuKey,70);
			name.setText(sickInfo.sickName);
			type.setText("[" + sickInfo.sickType + "]");
			age.setText(sickInfo.sickAge);
			// "0" maps to the male label; any other value, null included, maps to the female
			// label.
			sex.setText("0".equals(sickInfo.sickSex) ? "男" : "女");
			address.setText(sickInfo.province + "·" + sickInfo.city);
			if("1".equals(sickInfo.isAttention)){
				focus_img.setImageResource(R.drawable.ic_focus_on);
				focus_txt.setText("已关注");
			}else{
				focus_img.setImageResource(R.drawable.ic_focus_off);
				focus_txt.setText("+关注");
			}
			focus.setOnClickListener(this);
			// When isFriend is "1", the send row replaces the add row; each button label is built
			// as HTML so an inline icon sits before white text.
			if("1".equals(sickInfo.isFriend)){//是好友
				add.setVisibility(View.GONE);
				send.setVisibility(View.VISIBLE);
				StringBuffer sb = new StringBuffer();
				// The resource id is written into src as decimal text, which imageGetter parses
				// back into the drawable.
				sb.append("<img src=\"" + R.drawable.ic_html_msg + "\"/>");
				sb.append("<font color=\"#ffffff\">&nbsp;&nbsp;发消息</font>");
				Spanned spanned = Html.fromHtml(sb.toString(), imageGetter, null);
				send_msg.setText(spanned);
				send_msg.setOnClickListener(this);
			}else{
				add.setVisibility(View.VISIBLE);
				send.setVisibility(View.GONE);
				StringBuffer s = new StringBuffer();
				s.append("<img src=\"" + R.drawable.ic_html_add + "\"/>");
				s.append("<font color=\"#ffffff\">&nbsp;&nbsp;添加为我的好友</font>");
				Spanned sp = Html.fromHtml(s.toString(), imageGetter, null);
				add_friend.setText(sp);
				add_friend.setOnClickListener(this);
			}
			// Only friends get the delete icon in the action bar, and tapping it leads to
			// remove().
			if("1".equals(sickInfo.isFriend)){//是好友
				action_right_iv.setVisibility(View.VISIBLE);
				action_right_iv.setImageResource(R.drawable.ic_delete);
				action_right_iv.setOnClickListener(this);
			}
		}else{
			info.setVisibility(View.GONE);
			topics.setVisibility(View.GONE);
		}
	}
	
	private void loadTopics(){
		// A null or empty list shows the no-content view and hides the more link; otherwise each
		// topic inflates one row, added in list order.
		if(topicList!=null&&topicList.size()>0){
			no_content.setVisibility(View.GONE);
			more_topics.setVisibility(View.VISIBLE);
			more_topics.setOnClickListener(this);
			for (int i=0;i<topicList.size();i++){
				// Inflating against the container supplies its layout params, while attachToRoot
				// false leaves the attaching to addView below.
				View item = getLayoutInflater().inflate(R.layout.item_topic_sick, topics_container, false);
				TextView title = (TextView)item.findViewById(R.id.title);
				TextView content = (TextView)item.findViewById(R.id.content);
				TextView ctime = (TextView)item.findViewById(R.id.ctime);
				ImageView img = (ImageView)item.findViewById(R.id.img);
				// Final so the row's click listener can read this topic's id after the loop moves
				// on.
				final Topic topic=topicList.get(i);
				title.setText(topic.tpTitle);
				content.setText(topic.tpContentFragment);
				ctime.setText(topic.tpTime);
				// Rows without an image key hide the image view instead of keeping an empty slot.
				if(!TextUtils.isEmpty(topic.tpImgQiniuKey)){
					img.setVisibility(View.VISIBLE);
					ImageUtils.loadThumbnail(img, topic.tpImgQiniuKey);
				}else{
					img.setVisibility(View.GONE);
				}
				
				item.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(SickDetailActivity.this,
								TopicDetailActivity.class);
						intent.putExtra("topicId", topic.tpId);
						startActivity(intent);
					}
				});
				topics_container.addView(item);
				
				
			}
		}else{
			more_topics.setVisibility(View.GONE);
			no_content.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * 关注/取消关注该病友
	 */
	private void appendOrNotAttention() {

		// Sends the opposite of the state on screen: with isAttention "1" it posts "0" to
		// unfollow, otherwise "1" to follow. Local state changes only on a "00" reply.
		RequestParams params = new RequestParams();
		params.add("oprId", MyPreference.getId());
		params.add("oprType", "02");
		params.add("oprToken", MyPreference.getToken());
		params.add("acctId", sickId);
		params.add("acctType", "02");
		final String isAttention = "1".equals(sickInfo.isAttention) ? "0" : "1";
		params.add("isAttention", isAttention);
		AsyncHttpUtils.post("/attention/appendOrNotAttention", params, new AsyncHttpHandler() {
					@Override
					public void onSuccess(String code, String codeMsg, JSONObject jsonObject) {
						Log.d(TAG, "appendOrNotAttention():::jsonObject=" + jsonObject);
						if ("00".equals(code)) {
							// Flips isAttention when the response arrives, keeping the icon and
							// label matched to the confirmed state; a reply to a second tap sent
							// from the same state finds that state shown already.
							if (isAttention.equals(sickInfo.isAttention)) return;
							// Reaching this line means the shown state still equals the one the
							// request was built from, so flipping it yields the requested value.
							if("1".equals(sickInfo.isAttention)){
								sickInfo.isAttention="0";
								focus_img.setImageResource(R.drawable.ic_focus_off);
								focus_txt.setText("+关注");
							}else{
								sickInfo.isAttention="1";
								focus_img.setImageResource(R.drawable.ic_focus_on);
								focus_txt.setText("已关注");
							}
						} else {
							ToastUtils.showToast("请求失败");
						}
					}

					@Override
					public void onFailure(int statusCode, Throwable throwable) {
						ToastUtils.showToast("请求失败");
						throwable.printStackTrace();
					}
				});
	}
	
	/**
	 * Does nothing until sickInfo has loaded, because relId comes from it.
	 */
	private void remove() {
		if(sickInfo!=null){
			RequestParams params = new RequestParams();
			params.add("oprToken", MyPreference.getToken());
			params.add("relId", sickInfo.relId);
			AsyncHttpUtils.post("/friend/remove", params,
					new AsyncHttpHandler() {
						@Override
						public void onSuccess(String code, String codeMsg,
								JSONObject jsonObject) {
							if ("00".equals(code)) {
								// On success the local friend row keyed by sickId is deleted and
								// the private conversation with that id is removed; then a toast
								// shows and the screen closes.
								ReHaApplication
										.getDaoSession(ReHaApplication
												.getContext())
										.getFriendDao().deleteByKey(sickId);
								RongIMClient mRongIMClient = RongIM
										.getInstance().getRongIMClient();
								// Conversation removal is skipped when no Rong client is
								// available.
								if (mRongIMClient != null) {
									mRongIMClient
											.removeConversation(
													Conversation.ConversationType.PRIVATE,
													sickId);
								}
								ToastUtils.showToast("好友关系已解除!");
								finish();
							} else {
								ToastUtils.showToast("删除好友失败");
								Log.e(TAG, "remove():::code=" + code);
								Log.e(TAG, "remove():::codeMsg=" + codeMsg);
							}
						}

						@Override
						public void onFailure(int statusCode, Throwable throwable) {
							ToastUtils.showToast("删除好友失败");
							Log.e(TAG, "remove():::statusCode=" + statusCode);
							throwable.printStackTrace();
						}
					});
		}
	}
	
	/**
	 * Gson target for the "sickInfo" object; isFriend and isAttention count as true only when they
	 * equal "1".
	 */
	class SickInfo {
		public String sickId;
		public String sickName;
		public String sickSex;
		public String sickType;
		public String sickAge;
		public String province;
		public String city;
		public String sickHeadUrl;
		public String sickQiniuKey;
		public String isFriend;
		public String isAttention;
		public String relId;
	}
	/**
	 * Gson target for each "topicList" entry; tpId is the value a topic row passes to the detail
	 * screen as "topicId".
	 */
	class Topic{
		public String tpId;
		public String tpTitle;
		public String tpContentFragment;
		public String tpImgUrl;
		public String tpImgQiniuKey;
		public String tpTime;
	}
}
