/*
 * Shows one image full screen in a zoomable PhotoView and can report a deletion back to the
 * caller. The url extra decides the image source in loadImg. When showDelete is true, the delete
 * icon finishes with RESULT_OK, carrying deleted=true and that same url.
 */
package com.sec.health.health.patient.activitys;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.sec.health.health.patient.R;
import com.sec.health.health.patient.base.ReHaApplication;
import com.sec.health.health.patient.util.Log;
import com.sec.health.health.patient.util.QiniuUtils;
import com.sec.health.health.patient.util.StringUtils;
import com.squareup.picasso.Picasso;

import java.io.File;

import uk.co.senab.photoview.PhotoView;

public class PictureActivity extends AppCompatActivity implements View.OnClickListener {

    private static final String TAG = PictureActivity.class.getSimpleName();

    private PhotoView photo_view;
    private ImageView back;
    private ImageView delete;

    private String url;
    private boolean showDelete;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        url = getIntent().getStringExtra("url");
        // A missing extra reads as false, so the delete icon stays hidden unless the caller asks
        // for it.
        showDelete = getIntent().getBooleanExtra("showDelete", false);
        setContentView(R.layout.activity_picture);

        photo_view = (PhotoView) findViewById(R.id.photo_view);

        back = (ImageView) findViewById(R.id.back);
        delete = (ImageView) findViewById(R.id.delete);

        Log.d(TAG, "url==" + url);
        // A null url becomes an empty string, so the startsWith checks in loadImg never run on
        // null.
        if (StringUtils.isEmpty(url)) {
            url = "";
        }
        loadImg(url, photo_view);

        if (showDelete) {
            delete.setVisibility(View.VISIBLE);
            delete.setOnClickListener(this);
        } else {
            delete.setVisibility(View.GONE);
        }
        back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.delete:
                Intent intent = new Intent();
                intent.putExtra("deleted", true);
                // Returns the field, which loadImg never changes because its parameter shadows it.
                // A Qiniu key therefore comes back as the key, not the resolved address.
                intent.putExtra("url", url);
                setResult(Activity.RESULT_OK, intent);
                finish();
                break;
        }
    }

    /**
     * Chooses a loader by prefix. A path such as /sdcard/a.jpg loads as a local File through
     * Picasso, and a value starting with http loads remotely through Picasso. Anything else is
     * treated as a Qiniu key, turned into an address by QiniuUtils and loaded as a bitmap by
     * Glide.
     */
    private void loadImg(String url, PhotoView photoView) {
        if (StringUtils.isEmpty(url)) {
            url = "";
        }
        Log.d(TAG, "url=" + url);
        if (url.startsWith("/")) {
            Picasso.with(ReHaApplication.getContext())
                    .load(new File(url))
                    .error(R.drawable.error)
                    .into(photoView);
        } else if (url.startsWith("http")) {
            Picasso.with(ReHaApplication.getContext())
                    .load(url)
                    .error(R.drawable.error)
                    .into(photoView);
        } else {
            url = QiniuUtils.getUrlByQiniuKey(url, 30);
            Log.d(TAG, "url=" + url);
            // Glide.with(this) ties the request to this activity's lifecycle.
            Glide.with(this).load(url).asBitmap().error(R.drawable.error).into(photoView);
        }
    }


}
