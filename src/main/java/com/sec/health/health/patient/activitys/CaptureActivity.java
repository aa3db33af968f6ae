/*
 * Scans QR codes from the live camera preview. The camera is opened in onResume and released in
 * onPause, and the preview starts once both the camera and a valid surface exist. Every preview
 * frame is decoded with zxing until one succeeds. The decoded text is then returned to the caller
 * as the SCAN_RESULT extra with RESULT_OK, and the page finishes.
 */
package com.sec.health.health.patient.activitys;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.sec.health.health.patient.R;
import com.sec.health.health.patient.base.BaseActivity;
import com.sec.health.health.patient.util.ToastUtils;

import java.io.IOException;

/**
 * 扫一扫：相机预览的每一帧交给 zxing 识别二维码，识别到后以 SCAN_RESULT 返回
 */
public class CaptureActivity extends BaseActivity implements Camera.PreviewCallback, SurfaceHolder.Callback {

    private Camera camera;
    private SurfaceHolder holder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title.setText("扫一扫");
    }

    @Override
    public void initView() {
        setContentView(R.layout.activity_capture);
        holder = ((SurfaceView) findViewById(R.id.preview_view)).getHolder();
        holder.addCallback(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Camera.open throws a RuntimeException when the camera cannot be opened, for example
            // when it is in use. That case is caught below: the user sees a toast and the page
            // closes.
            camera = Camera.open();
            camera.setPreviewCallback(this);
            // When resuming, the surface may already exist, and surfaceCreated will not fire
            // again, so the preview is started here. Otherwise surfaceCreated starts it once the
            // surface appears.
            if (holder.getSurface() != null && holder.getSurface().isValid()) surfaceCreated(holder);
        } catch (RuntimeException e) {
            ToastUtils.showToast("无法打开相机");
            finish();
        }
    }

    @Override
    protected void onPause() {
        if (camera != null) {
            // The frame callback is cleared before the preview stops and the camera is released,
            // so onPreviewFrame is not handed a released camera.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        super.onPause();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The surface can appear before onResume has opened the camera, or after opening failed.
        // In that case nothing starts here, and onResume starts the preview itself.
        if (camera == null) return;
        try {
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    /**
     * 预览帧为 NV21，前 width*height 字节即亮度，直接交给 zxing；本帧没有二维码则等下一帧
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The crop rectangle is the whole frame, from (0, 0) to the full width and height. The
        // final false means the image is not mirrored horizontally.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0, size.width, size.height, false);
        try {
            String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
            setResult(RESULT_OK, new Intent().putExtra("SCAN_RESULT", text));
            finish();
        } catch (ReaderException e) {
            // 本帧未识别到二维码
        }
    }
}
