/*
 * Renders the user's own QR code. The text "reha02:" plus the stored user id is encoded as a
 * 400x400 bit matrix, converted pixel by pixel to black and white, and shown in iv_qrcode.
 * Encoding runs after super.onCreate, because BaseActivity calls initView there, so the image view
 * exists by then.
 */
package com.sec.health.health.patient.activitys;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sec.health.health.patient.R;
import com.sec.health.health.patient.base.BaseActivity;
import com.sec.health.health.patient.base.MyPreference;

/**
 * 我的二维码："reha02:" 加我的 id，扫码方（NaviActivity）据此打开我的资料
 */
public class MyQRcodeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title.setText("我的二维码");
        try {
            BitMatrix matrix = new QRCodeWriter().encode("reha02:" + MyPreference.getId(), BarcodeFormat.QR_CODE, 400, 400);
            // Pixels are stored row by row: pixel (x, y) sits at y * width + x. For example, in a
            // 400-wide matrix, (3, 2) lands at index 803.
            int[] pixels = new int[matrix.getWidth() * matrix.getHeight()];
            for (int y = 0; y < matrix.getHeight(); y++) {
                for (int x = 0; x < matrix.getWidth(); x++) {
                    pixels[y * matrix.getWidth() + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(pixels, matrix.getWidth(), matrix.getHeight(), Bitmap.Config.ARGB_8888);
            ((ImageView) findViewById(R.id.iv_qrcode)).setImageBitmap(bitmap);
        } catch (WriterException e) {
            // If encoding fails, the image view is simply left empty.
            e.printStackTrace();
        }
    }

    @Override
    public void initView() {
        setContentView(R.layout.activity_my_qrcode);
    }
}
