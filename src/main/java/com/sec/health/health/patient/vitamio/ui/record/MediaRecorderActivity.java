/*
 * Records a video with one button that toggles between starting and stopping. The recorder field
 * doubles as the state: while it is null, a click starts a recording; otherwise a click stops it,
 * returns the path and closes. startRecord picks a new timestamped file each time. onPause drops
 * an active recording without returning it and resets the label, so the next click starts afresh.
 */
package com.sec.health.health.patient.vitamio.ui.record;

import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.sec.health.health.patient.R;
import com.sec.health.health.patient.util.ToastUtils;

import java.io.File;
import java.io.IOException;

/**
 * 录制短视频：摄像头录到外部存储Reha/video下的mp4文件，停止后以RESULT_OK和"videoUrl"返回文件路径
 */
public class MediaRecorderActivity extends AppCompatActivity implements View.OnClickListener {

    private SurfaceView surface_view;
    private TextView record;
    private MediaRecorder recorder;
    private String path;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media_recorder);
        surface_view = (SurfaceView) findViewById(R.id.surface_view);
        record = (TextView) findViewById(R.id.record);
        record.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (recorder == null) {
            startRecord();
        } else {
            // Stopping before release finishes writing the file, so the returned path holds a
            // complete recording.
            recorder.stop();
            release();
            setResult(RESULT_OK, new Intent().putExtra("videoUrl", path));
            finish();
        }
    }

    private void startRecord() {
        File dir = new File(Environment.getExternalStorageDirectory(), "Reha/video");
        dir.mkdirs();
        // The path is set before recording starts, and onClick later returns this same field.
        path = new File(dir, System.currentTimeMillis() + ".mp4").getAbsolutePath();
        recorder = new MediaRecorder();
        // MediaRecorder needs its sources set before the output format, its encoders after it, and
        // prepare before start; any other order throws IllegalStateException.
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        recorder.setOutputFile(path);
        recorder.setPreviewDisplay(surface_view.getHolder().getSurface());
        try {
            recorder.prepare();
            recorder.start();
            record.setText("停止录制");
        } catch (IOException | RuntimeException e) {
            // Releasing here leaves the recorder null, so the screen stays idle and the next click
            // tries again.
            release();
            ToastUtils.showToast("无法录制视频");
        }
    }

    private void release() {
        recorder.release();
        // Setting the field to null is what marks the screen idle for onClick and onPause.
        recorder = null;
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (recorder != null) {
            release();
            record.setText("开始录制");
        }
    }
}
