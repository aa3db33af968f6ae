/*
 * Shows one consultation record in two switchable layouts, a patient view and a doctor-reply view,
 * which are inflated once in initView and swapped inside a single container. Each onResume posts
 * the stored id to /vet/queryVet and parses the vet object into a VetDetail. loadData then picks
 * the doctor view when state is "2" and the patient view otherwise. loadDoctor and loadPatient
 * fill their view holders from that VetDetail, and currentView records which layout is attached so
 * clicks and the image viewer use the matching data. Taps open video playback, the assessment
 * screens, a follow-up question screen or a picture pager, all fed from the same VetDetail.
 */
package com.sec.health.health.patient.activitys;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.sec.health.health.patient.R;
import com.sec.health.health.patient.base.BaseActivity;
import com.sec.health.health.patient.base.MyPreference;
import com.sec.health.health.patient.base.ReHaApplication;
import com.sec.health.health.patient.beans.VetDetail;
import com.sec.health.health.patient.customview.GridLayout;
import com.sec.health.health.patient.customview.IImageView;
import com.sec.health.health.patient.interfaces.AsyncHttpHandler;
import com.sec.health.health.patient.interfaces.OnIImageViewClickListener;
import com.sec.health.health.patient.util.AsyncHttpUtils;
import com.sec.health.health.patient.util.GsonUtils;
import com.sec.health.health.patient.util.ImageUtils;
import com.sec.health.health.patient.util.Log;
import com.sec.health.health.patient.util.PreViewTask;
import com.sec.health.health.patient.util.ProgressDialogHolder;
import com.sec.health.health.patient.util.ScreenUtil;
import com.sec.health.health.patient.util.StringUtils;
import com.sec.health.health.patient.util.ToastUtils;
import com.sec.health.health.patient.vitamio.ui.record.VideoPlayerActivity;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 诊疗详情
 */
public class ConsultDetailActivity extends BaseActivity implements View.OnClickListener, OnIImageViewClickListener {
    private static final String TAG = ConsultDetailActivity.class.getSimpleName();
    private View activity_consult_detail_doctor;
    private View activity_consult_detail_patient;
    /**
     * Record id from the launching Intent; it is sent with every query and passed on to the assess
     * and reask screens.
     */
    private String id;
    /**
     * Holds whichever of the two inflated layouts is currently in container, or null before the
     * first load. loadDoctor and loadPatient compare against it so they never add a view twice.
     */
    private View currentView;
    private LinearLayout container;
    private ViewHolderDoctor vh_doctor = new ViewHolderDoctor();
    private ViewHolderPatient vh_patient = new ViewHolderPatient();
    /**
     * One shared MATCH_PARENT layout used for whichever layout is added to container.
     */
    private ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT);
    /**
     * Null until the first successful query, then replaced on each later one; all click handlers
     * read from it.
     */
    private VetDetail vet;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        id = getIntent().getStringExtra("id");
        title.setText("诊疗详情");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Querying here rather than in onCreate re-fetches the record each time the screen comes
        // back to the front, so returning from the assess or reask screens shows current data.
        queryVet();
    }

    @Override
    public void initView() {
        setContentView(R.layout.activity_consult_detail);
        container = (LinearLayout) findViewById(R.id.container);
        // Both layouts are inflated with no parent and kept in fields. Switching only moves them
        // in and out of container, so their child views and listeners are kept.
        activity_consult_detail_doctor = getLayoutInflater().inflate(R.layout.activity_consult_detail_doctor, null);
        activity_consult_detail_patient = getLayoutInflater().inflate(R.layout.activity_consult_detail_patient, null);


        vh_patient.head_img= (ImageView) activity_consult_detail_patient.findViewById(R.id.head_img);
        vh_patient.name= (TextView) activity_consult_detail_patient.findViewById(R.id.name);
        vh_patient.age= (TextView) activity_consult_detail_patient.findViewById(R.id.age);
        vh_patient.area= (TextView) activity_consult_detail_patient.findViewById(R.id.area);
        vh_patient.type= (TextView) activity_consult_detail_patient.findViewById(R.id.type);
        vh_patient.title= (TextView) activity_consult_detail_patient.findViewById(R.id.title);
        vh_patient.content= (TextView) activity_consult_detail_patient.findViewById(R.id.content);
        vh_patient.container= (GridLayout) activity_consult_detail_patient.findViewById(R.id.img_container);
        vh_patient.reply= (TextView) activity_consult_detail_patient.findViewById(R.id.reply);
        vh_patient.video_patient= (ImageView) activity_consult_detail_patient.findViewById(R.id.video_patient);
        vh_patient.video_patient.setOnClickListener(this);

        vh_doctor.head_img = (ImageView) activity_consult_detail_doctor.findViewById(R.id.head_img);
        vh_doctor.name = (TextView) activity_consult_detail_doctor.findViewById(R.id.name);
        vh_doctor.hospital = (TextView) activity_consult_detail_doctor.findViewById(R.id.hospital);
        vh_doctor.content = (TextView) activity_consult_detail_doctor.findViewById(R.id.content);
        vh_doctor.container = (GridLayout) activity_consult_detail_doctor.findViewById(R.id.img_container);
        vh_doctor.convert_to_patient = (LinearLayout) activity_consult_detail_doctor.findViewById(R.id.convert_to_patient);
        vh_doctor.assess = (LinearLayout) activity_consult_detail_doctor.findViewById(R.id.assess);
        vh_doctor.reask = (LinearLayout) activity_consult_detail_doctor.findViewById(R.id.reask);
        vh_doctor.video_doctor = (ImageView) activity_consult_detail_doctor.findViewById(R.id.video_doctor);
        vh_doctor.patient_head_img = (ImageView) activity_consult_detail_doctor.findViewById(R.id.patient_head_img);


        vh_doctor.convert_to_patient.setOnClickListener(this);
        vh_doctor.video_doctor.setOnClickListener(this);
        vh_doctor.reask.setOnClickListener(this);

        // Video previews get a height equal to the screen width in pixels; on a 1080-pixel-wide
        // screen both are 1080 pixels tall.
        vh_doctor.video_doctor.getLayoutParams().height = ScreenUtil.getScreenWidth(this);
        vh_patient.video_patient.getLayoutParams().height=ScreenUtil.getScreenWidth(this);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.convert_to_patient:
                loadPatient();
                break;
            // The reply button only gets this listener in state "2" (set in loadPatient), so this
            // switch to the doctor view only happens for answered records.
            case R.id.reply:
                loadDoctor();
                break;
            case R.id.video_patient:
                intent=new Intent(this, VideoPlayerActivity.class);
                intent.putExtra("title","");
                intent.putExtra("path",vet.sickVideoUrl);
                startActivity(intent);
                break;
            case R.id.video_doctor:
                intent=new Intent(this, VideoPlayerActivity.class);
                intent.putExtra("title","");
                intent.putExtra("path",vet.doctorVideoUrl);
                startActivity(intent);
                break;
            case R.id.assess:
                // An empty marksContent means no assessment has been written yet, so the editor
                // opens; otherwise the saved assessment opens for viewing in AssessDetailActivity.
                if (StringUtils.isEmpty(vet.marksContent)) {
                    intent = new Intent(this, AssessActivity.class);
                    intent.putExtra("id", id);
                    intent.putExtra("docName", vet.doctorName);
                    intent.putExtra("docImg", vet.doctorThumbHeadImgUrl);
                    intent.putExtra("doctorHeadImgUrl", vet.doctorHeadImgUrl);
                    Log.d(TAG,"doctorHeadImgUrl="+vet.doctorHeadImgUrl);
                    intent.putExtra("docHospital", vet.doctorHospital);
                    startActivity(intent);
                }else {
                    intent=new Intent(this,AssessDetailActivity.class);
                    intent.putExtra("patImg",vet.sickThumbHeadImgUrl);
                    intent.putExtra("patName",vet.sickName);
                    intent.putExtra("marks",vet.marks);
                    intent.putExtra("marksVideoQiniuUrl",vet.marksVideoQiniuUrl);
                    intent.putExtra("marksContent",vet.marksContent);
                    intent.putExtra("markTime",vet.markTime);
                    startActivity(intent);
                }
                break;
            case R.id.reask:

                intent = new Intent(this, ReaskActivity.class);
                intent.putExtra("id", id);
                intent.putExtra("docName", vet.doctorName);
                intent.putExtra("patName", vet.sickName);
                intent.putExtra("docImg", vet.doctorHeadImgUrl);
                intent.putExtra("patImg", vet.sickHeadImgUrl);
                intent.putExtra("docId", vet.doctorId);
                startActivity(intent);
                break;
        }

    }


    /**
     * 查询vet详情
     */
    private void queryVet() {
        // The dialog is dismissed in both callbacks, so it does not stay up after either a reply
        // or a failure.
        ProgressDialogHolder.showProgressDialog(this);
        RequestParams params = new RequestParams();
        params.add("id", id);
        params.add("oprToken", MyPreference.getToken());
        AsyncHttpUtils.post("/vet/queryVet", params, new AsyncHttpHandler() {
            @Override
            public void onSuccess(String code, String codeMsg, JSONObject jsonObject) {
                ProgressDialogHolder.dismissProgressDialog();
                Log.d(TAG, "queryVet()::reponse=" + jsonObject);
                if ("00".equals(code)) {
                    // Only a "00" code replaces vet. On any other code, or on a failure, the
                    // earlier data, if any, stays on screen.
                    vet = GsonUtils.parseByName(jsonObject, "vet", VetDetail.class);
                    loadData();
                } else {
                    ToastUtils.showToast("加载诊疗详情失败");
                    Log.e(TAG, "queryVet():::code=" + code);
                    Log.e(TAG, "queryVet():::codeMsg=" + codeMsg);
                }
            }

            @Override
            public void onFailure(int statusCode, Throwable throwable) {
                ProgressDialogHolder.dismissProgressDialog();
                Log.e(TAG, "queryVet():::statusCode=" + statusCode);
                throwable.printStackTrace();
            }
        });
    }


    private void loadData() {
        // For example, a state of "2" shows the doctor view first, while any other value,
        // including null, shows the patient view.
        if ("2".equals(vet.state)) {
            loadDoctor();
        } else {
            loadPatient();
        }
    }

    /**
     * 显示医生视图
     */
    private void loadDoctor() {

        // The first call adds this layout. A call while the other layout is showing clears
        // container and adds this one. A call while this one is already showing leaves container
        // alone and only refreshes the data.
        if (currentView == null) {
            container.addView(activity_consult_detail_doctor, params);
            currentView = activity_consult_detail_doctor;
        } else if (currentView != activity_consult_detail_doctor) {
            container.removeAllViews();
            container.addView(activity_consult_detail_doctor, params);
            currentView =activity_consult_detail_doctor;
        }

        // The doctor layout also shows the patient's portrait, in patient_head_img.
        ImageUtils.loadPortrait(vh_doctor.head_img,vet.doctorQiniuKey,45);
        vh_doctor.name.setText(vet.doctorName);
        vh_doctor.content.setText(vet.doctorContent);
        vh_doctor.hospital.setText(vet.doctorHospital);
        ImageUtils.loadPortrait(vh_doctor.patient_head_img,vet.sickQiniuKey,45);
        // The assess listener is attached here rather than in initView, so the assess button only
        // responds once a record has loaded.
        vh_doctor.assess.setOnClickListener(this);
        // The preview task starts on every load, so each refresh requests the preview again.
        new PreViewTask(vh_doctor.video_doctor).execute(vet.doctorVideoUrl);

        // A null list becomes empty, so the loop below hides every image and onIImageViewClick
        // gets an empty list instead of null.
        if (vet.doctorImgsQiniuKeys == null) {
            vet.doctorImgsQiniuKeys = new ArrayList<>();
        }

        // The grid has a fixed number of image views, and keys map to them by index. With nine
        // children and three keys, children 0-2 show images and 3-8 are hidden; keys past the
        // child count are not shown.
        int count = vh_doctor.container.getChildCount();
        for (int i = 0; i < count; i++) {
            IImageView item = (IImageView) vh_doctor.container.getChildAt(i);
            if (i < vet.doctorImgsQiniuKeys.size()) {
                // Each image is requested at 85dp square, converted to pixels.
                item.setImgUrl(vet.doctorImgsQiniuKeys.get(i), ScreenUtil.dip2px(ReHaApplication.getContext(),85),ScreenUtil.dip2px(ReHaApplication.getContext(),85));
                item.setOnIImageViewClickListener(this);
                item.setVisibility(View.VISIBLE);
            }else {
                item.setVisibility(View.GONE);
            }
        }
    }

    private void loadPatient() {
        Log.d(TAG,"loadPatient()");
        if (currentView == null) {
            container.addView(activity_consult_detail_patient, params);
            currentView = activity_consult_detail_patient;
        } else if (currentView != activity_consult_detail_patient) {
            container.removeAllViews();
            container.addView(activity_consult_detail_patient, params);
            currentView = activity_consult_detail_patient;
        }
        ImageUtils.loadPortrait(vh_patient.head_img,vet.sickQiniuKey,45);
        vh_patient.name.setText(vet.sickName);
        vh_patient.age.setText(vet.sickAge);
        // Area is shown as province and city joined by a dot, and a null part prints as "null".
        vh_patient.area.setText(vet.province + "." + vet.city);
        vh_patient.type.setText(vet.sickType);
        vh_patient.title.setText(vet.title);
        vh_patient.content.setText(vet.sickContent);

        // Only an answered record (state "2") gets a green, clickable reply button that leads to
        // the doctor view. Otherwise the button is grey and its listener is cleared, so one set on
        // an earlier load does not linger.
        if ("2".equals(vet.state)) {
            vh_patient.reply.setBackgroundResource(R.drawable.bg_green);
            vh_patient.reply.setText("查看回复");
            vh_patient.reply.setOnClickListener(this);
        }else {
            vh_patient.reply.setBackgroundColor(Color.parseColor("#cfcfcf"));
            vh_patient.reply.setText("等待回复");
            vh_patient.reply.setOnClickListener(null);
        }

        new PreViewTask(vh_patient.video_patient).execute(vet.sickVideoUrl);
        // With no patient image keys the loop is skipped entirely, so the grid children keep
        // whatever visibility they already had.
        if(vet.sickImgsQiniuKeys!=null&&vet.sickImgsQiniuKeys.size()!=0){

            int count = vh_patient.container.getChildCount();
            for (int i = 0; i < count; i++) {
                IImageView item = (IImageView) vh_patient.container.getChildAt(i);
                if (i < vet.sickImgsQiniuKeys.size()) {
                    item.setImgUrl(vet.sickImgsQiniuKeys.get(i),ScreenUtil.dip2px(ReHaApplication.getContext(),85),ScreenUtil.dip2px(ReHaApplication.getContext(),85));
                    item.setOnIImageViewClickListener(this);
                    item.setVisibility(View.VISIBLE);
                }else {
                    item.setVisibility(View.GONE);
                }
            }
        }
    }





    @Override
    public void onIImageViewClick(String path) {
        Intent intent=new Intent(this,PicturePagerActivity.class);
        intent.putExtra("url",path);
        // The pager gets the tapped path plus the full list for the layout that is showing, so it
        // can page through that side's images.
        if (currentView==activity_consult_detail_patient) {
            intent.putStringArrayListExtra("urls", vet.sickImgsQiniuKeys);
        }else {
            intent.putStringArrayListExtra("urls", vet.doctorImgsQiniuKeys);
        }
        startActivity(intent);
    }

    /**
     * Views of the doctor layout, looked up once in initView and refilled by loadDoctor.
     */
    class ViewHolderDoctor {
        ImageView head_img;             //医生或者患者头像
        TextView name;                  //名字
        TextView hospital;              //医院
        TextView content;               //内容
        GridLayout container;           //图片容器
        LinearLayout convert_to_patient;//变为患者路径
        LinearLayout assess;            //评价
        LinearLayout reask;             //追问
        ImageView video_doctor;          //视频 (医生)
        ImageView patient_head_img;     //患者头像
    }

    /**
     * Views of the patient layout, looked up once in initView and refilled by loadPatient.
     */
    class ViewHolderPatient {

        ImageView head_img;             //医生或者患者头像
        TextView name;                  //名字
        TextView age;                   //年龄
        TextView area;                  //地区
        TextView type;                  //类型(高血压)
        TextView title;                 //标题
        TextView content;               //内容
        GridLayout container;           //图片容器
        TextView reply;           //回复
        ImageView video_patient; //视频(病人)
    }


}
