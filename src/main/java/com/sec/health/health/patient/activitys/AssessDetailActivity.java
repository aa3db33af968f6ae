/*
 * Shows one saved assessment as read-only. The rating, text, a portrait and an optional video
 * preview all come from Intent extras and are written into the views once in initView. Tapping the
 * preview opens VideoPlayerActivity on the same video URL, which onClick reads from the field that
 * initView filled.
 */
package com.sec.health.health.patient.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.sec.health.health.patient.R;
import com.sec.health.health.patient.base.BaseActivity;
import com.sec.health.health.patient.base.MyPreference;
import com.sec.health.health.patient.util.ImageUtils;
import com.sec.health.health.patient.util.Log;
import com.sec.health.health.patient.util.PreViewTask;
import com.sec.health.health.patient.vitamio.ui.record.VideoPlayerActivity;

/**
 * 查看评价
 */
public class AssessDetailActivity extends BaseActivity implements View.OnClickListener{
    private static final String TAG = AssessDetailActivity.class.getSimpleName();

    private String patImg;
    private String patName;
    private String marks;
    private String marksVideoQiniuUrl;
    private String marksContent;
    private String markTime;
    private String marksHeadQiniuKey;

    private ImageView video_preview;
    private ImageView pat_img;
    private TextView pat_name;
    private TextView content;
    private RatingBar rating_bar;
    private View video_container;



    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // title is inherited from BaseActivity and is set after super.onCreate returns, so it must
        // already exist by then.
        title.setText("评价");
    }

    @Override
    public void initView() {
        // Each extra is read as a String, and a missing key gives null, which TextUtils.isEmpty
        // treats as empty below.
        patImg=getIntent().getStringExtra("patImg");
        patName=getIntent().getStringExtra("patName");
        marks=getIntent().getStringExtra("marks");
        marksVideoQiniuUrl=getIntent().getStringExtra("marksVideoQiniuUrl");
        marksContent=getIntent().getStringExtra("marksContent");
        markTime=getIntent().getStringExtra("markTime");
        marksHeadQiniuKey=getIntent().getStringExtra("marksHeadQiniuKey");

        Log.d(TAG, "marksVideoQiniuUrl==" + marksVideoQiniuUrl);

        setContentView(R.layout.activity_assess_detail);
        video_preview= (ImageView) findViewById(R.id.video_preview);
        pat_img= (ImageView) findViewById(R.id.pat_img);
        pat_name= (TextView) findViewById(R.id.pat_name);
        content= (TextView) findViewById(R.id.content);
        rating_bar= (RatingBar) findViewById(R.id.rating_bar);
        video_container=findViewById(R.id.video_container);


        video_preview.setOnClickListener(this);

        // ConsultDetailActivity does not put marksHeadQiniuKey, so when opened from there this is
        // null and the stored patient key from MyPreference is used instead.
        if (TextUtils.isEmpty(marksHeadQiniuKey)) {
            ImageUtils.loadPortrait(pat_img, MyPreference.getSickQiniuKey(), 45);
        } else {
            ImageUtils.loadPortrait(pat_img, marksHeadQiniuKey, 45);
        }



        pat_name.setText(patName);
        content.setText(marksContent);
        // With no video URL the whole container is hidden, so the preview that onClick listens on
        // cannot be tapped.
        if (!TextUtils.isEmpty(marksVideoQiniuUrl)) {
            new PreViewTask(video_preview).execute(marksVideoQiniuUrl);
            video_container.setVisibility(View.VISIBLE);
        } else {
            video_container.setVisibility(View.GONE);
        }
        // marks must hold a number string such as "4.5"; Float.parseFloat throws on null or on
        // non-numeric text.
        rating_bar.setRating(Float.parseFloat(marks));
    }

    @Override
    public void onClick(View v) {
        Intent i;
        switch (v.getId()){
            case R.id.video_preview:
                i=new Intent(this, VideoPlayerActivity.class);
                i.putExtra("title","");
                // Reuses the URL copied in initView and passes an empty title.
                i.putExtra("path",marksVideoQiniuUrl);
                startActivity(i);
                break;
        }
    }
}
