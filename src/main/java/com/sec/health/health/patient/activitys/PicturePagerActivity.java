/*
 * Full-screen, swipeable viewer for a list of images passed in the launching Intent, opened at the
 * entry that matches a given url. onCreate reads the "urls", "url" and "showDelete" extras and
 * wires a ViewPager to an adapter that builds one zoomable PhotoView per position and caches it in
 * viewContainter. loadImg chooses a loader by the form of each string. When deletion is shown, the
 * delete button ends the screen with RESULT_OK and the current page's url so the caller can drop
 * it from its own list, while back just finishes.
 */
package com.sec.health.health.patient.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.sec.health.health.patient.R;
import com.sec.health.health.patient.base.ReHaApplication;
import com.sec.health.health.patient.util.Log;
import com.sec.health.health.patient.util.QiniuUtils;
import com.sec.health.health.patient.util.StringUtils;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import uk.co.senab.photoview.PhotoView;

public class PicturePagerActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = PicturePagerActivity.class.getSimpleName();
    private ImageView back;
    private ViewPager pager;
    private String url;
    private ArrayList<String> urls;
    private boolean showDelete;
    private ImageView delete;

    /**
     * Keyed by page position. A view stays here after destroyItem removes it from the pager, so
     * swiping back reuses it without loading the image again.
     */
    Map<Integer, PhotoView> viewContainter = new HashMap<>();
    private PagerAdapter mPagerAdapter = new PagerAdapter() {
        @Override
        public int getCount() {
            return urls.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager)container).removeView(viewContainter.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Builds and loads a PhotoView only the first time a position is shown; later calls
            // take the cached one and add it to the pager again.
            PhotoView v = viewContainter.get(position);
            if (v == null) {
                PhotoView photoView = new PhotoView(PicturePagerActivity.this);
                loadImg(urls.get(position), photoView);
                viewContainter.put(position, photoView);
            }
            PhotoView vv = viewContainter.get(position);
            ((ViewPager)container).addView(vv);
            return vv;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The page object returned by instantiateItem is the view itself, so an identity check
            // is enough.
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        urls = getIntent().getStringArrayListExtra("urls");
        url = getIntent().getStringExtra("url");
        showDelete = getIntent().getBooleanExtra("showDelete", false);
        setContentView(R.layout.activity_picture_pager);
        back = (ImageView) findViewById(R.id.back);
        delete = (ImageView) findViewById(R.id.delete);
        pager = (ViewPager) findViewById(R.id.pager);
        // The adapter must be set before setCurrentItem, because on a pager without one that call
        // has no effect.
        pager.setAdapter(mPagerAdapter);
        // Picks the first position whose string equals url; if none matches, the pager stays on
        // position 0.
        for (int i=0; i<urls.size(); i++) {
            if (url.equals(urls.get(i))) {
                pager.setCurrentItem(i);
                break;
            }
        }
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
            case R.id.delete:
                Intent intent = new Intent();
                intent.putExtra("deleted", true);
                // Reports the url of the page on screen when the button is tapped, not the one the
                // screen opened on.
                intent.putExtra("url", urls.get(pager.getCurrentItem()));
                setResult(RESULT_OK, intent);
                finish();
                break;
            case R.id.back:
                finish();
                break;
        }
    }
    private void loadImg(String url, PhotoView photoView) {
        // An empty or missing url becomes "", which matches neither prefix below and so goes to
        // the last branch.
        if (StringUtils.isEmpty(url))
            url = "";
        Log.d(TAG, "url="+url);
        // A leading "/" is read as a local file path, and "http" covers both http and https
        // addresses. Anything else is handed to QiniuUtils.getUrlByQiniuKey as a key to get a
        // loadable address. All three show R.drawable.error if loading fails.
        if (url.startsWith("/")) {
            Picasso.with(ReHaApplication.getContext()).load(new File(url)).error(R.drawable.error).into(photoView);
        } else if (url.startsWith("http")) {
            Picasso.with(ReHaApplication.getContext()).load(url).error(R.drawable.error).into(photoView);
        } else {
            String u = QiniuUtils.getUrlByQiniuKey(url, 30);
            Log.d(TAG, "url="+u);
            Glide.with(this).load(u).asBitmap().error(R.drawable.error).into(photoView);
        }
    }
}
