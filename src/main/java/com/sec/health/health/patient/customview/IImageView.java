/*
 * Shows an image from a path and forwards its own clicks to one of two callbacks. setImgUrl stores
 * the path and picks a loader by its prefix. A click then hands that path to the view listener, or
 * calls the add listener, whichever was set last.
 */
package com.sec.health.health.patient.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.sec.health.health.patient.R;
import com.sec.health.health.patient.interfaces.OnIImageViewAddListener;
import com.sec.health.health.patient.interfaces.OnIImageViewClickListener;
import com.sec.health.health.patient.util.ImageUtils;
import com.sec.health.health.patient.util.Log;
import com.squareup.picasso.Picasso;

/**
 * 自定义ImageView，点击时回调查看图片或添加图片的监听
 */
public class IImageView extends ImageView implements View.OnClickListener {

    /**
     * The last path given to setImgUrl, passed to the click listener; it stays null until
     * setImgUrl is called.
     */
    private String img_url;

    private final String TAG = IImageView.class.getSimpleName();

    private OnIImageViewClickListener mListener;
    private OnIImageViewAddListener mAddListener;

    public IImageView(Context context) {
        super(context);
        // The view registers itself as its click listener; a later setOnClickListener call on this
        // view replaces it and bypasses both callbacks.
        setOnClickListener(this);
    }

    public IImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
    }

    public IImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOnClickListener(this);
    }

    public void setOnIImageViewClickListener(OnIImageViewClickListener listener) {
        // Each setter clears the other listener, so at most one is non-null and a click triggers
        // only one callback.
        mListener = listener;
        mAddListener = null;
    }

    public void setOnIImageViewAddListener(OnIImageViewAddListener listener) {
        mListener = null;
        mAddListener = listener;
    }

    /**
     * path must be non-null because it is dereferenced at once.
     */
    public void setImgUrl(String path, int width, int height) {
        img_url = path;
        // The prefix picks the source: "http" goes to Picasso, which loads asynchronously, shows
        // R.drawable.error on failure and center-crops to width by height; a leading slash is
        // decoded from the file on the calling thread and cut to a width by height thumbnail;
        // anything else goes to ImageUtils.loadThumbnail, which is given no size.
        if (img_url.startsWith("http")) { // 网络图片
            Picasso.with(getContext())
                    .load(img_url)
                    .error(R.drawable.error)
                    .resize(width, height)
                    .centerCrop()
                    .into(this);

        } else if (img_url.startsWith("/")) { // 本地图片
            Bitmap bitmap = ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(img_url), width, height);
            setImageBitmap(bitmap);
        } else {
            ImageUtils.loadThumbnail(this, img_url);
        }
    }

    public String getImgUrl() {
        return img_url;
    }

    @Override
    public void onClick(View v) {
        Log.d(TAG, "onClick()");
        if (mListener != null)
            mListener.onIImageViewClick(img_url);
        if (mAddListener != null)
            mAddListener.onIImageVewAdd();
    }
}
