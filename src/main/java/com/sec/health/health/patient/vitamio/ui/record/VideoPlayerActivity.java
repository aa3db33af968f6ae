/*
 * Plays the video whose local path or URL arrives in the intent extra "path", with the platform's
 * play, pause and seek controls, under a title taken from the extra "title".
 */
package com.sec.health.health.patient.vitamio.ui.record;

import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import com.sec.health.health.patient.R;
import com.sec.health.health.patient.base.BaseActivity;

/**
 * 播放视频："path"为本地路径或网络地址，"title"为标题
 */
public class VideoPlayerActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views are looked up after super.onCreate, so the layout that initView sets must already
        // be in place by then.
        title.setText(getIntent().getStringExtra("title"));
        VideoView video_view = (VideoView) findViewById(R.id.video_view);
        video_view.setMediaController(new MediaController(this));
        video_view.setVideoPath(getIntent().getStringExtra("path"));
        video_view.start();
    }

    @Override
    public void initView() {
        setContentView(R.layout.activity_video_player);
    }
}
