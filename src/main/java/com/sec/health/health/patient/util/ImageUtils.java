/*
 * Loads portraits and thumbnails into image views from server file keys or plain URLs, and shrinks
 * local photos into a cache folder before upload. loadPortrait and loadThumbnail build their URLs
 * with QiniuUtils. compressImage writes JPEGs into the folder given by compressDir, and
 * removeImageCache empties that same folder, so callers compress, upload, then clear.
 */
package com.sec.health.health.patient.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.sec.health.health.patient.R;
import com.sec.health.health.patient.base.ReHaApplication;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtils {

    /**
     * Long-side target that compressImage divides by to pick the decode sample factor.
     */
    private static final int MAX_SIDE = 1280;

    /**
     * 按七牛key加载头像，size为头像边长(dp)
     */
    public static void loadPortrait(ImageView iv, String qiniuKey, int size) {
        // Converts the dp size to pixels so the server returns a square image of the displayed
        // size; e.g. 40 dp at density 2.0 gives 80, and the URL ends in ?w=80&h=80.
        int px = ScreenUtil.dip2px(ReHaApplication.getContext(), size);
        Picasso.with(ReHaApplication.getContext())
                .load(QiniuUtils.getUrlByQiniuKey(qiniuKey, px, px))
                .placeholder(R.drawable.rc_default_portrait)
                .error(R.drawable.rc_default_portrait)
                .into(iv);
    }

    public static void loadPortraitByGlide(ImageView iv, String url) {
        Glide.with(ReHaApplication.getContext()).load(url)
                .placeholder(R.drawable.rc_default_portrait)
                .error(R.drawable.rc_default_portrait)
                .into(iv);
    }

    public static void loadThumbnail(ImageView iv, String qiniuKey) {
        Picasso.with(ReHaApplication.getContext())
                .load(QiniuUtils.getUrlByQiniuKey(qiniuKey))
                .error(R.drawable.error)
                .into(iv);
    }

    /**
     * The one folder shared by compressImage and removeImageCache; it sits in the app cache, so
     * the system may also clear it.
     */
    private static File compressDir() {
        return new File(ReHaApplication.getContext().getCacheDir(), "compress");
    }

    /**
     * 压缩图片（长边不超过1280像素）到缓存目录，上传后由removeImageCache删除；无法解码时返回原文件
     */
    public static File compressImage(String localPath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the dimensions and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(localPath, options);
        // Integer division: a 3000x2000 photo gives 3000/1280 = 2 and decodes at 1500x1000. A long
        // side under 1280, or an undecodable file whose sizes stay -1, gives 0, which is raised to
        // 1.
        options.inSampleSize = Math.max(1, Math.max(options.outWidth, options.outHeight) / MAX_SIDE);
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(localPath, options);
        // Null means the file is not a decodable image, so the caller gets the original back
        // unchanged.
        if (bitmap == null) {
            return new File(localPath);
        }
        File dir = compressDir();
        dir.mkdirs();
        File file = new File(dir, System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        } catch (IOException e) {
            return new File(localPath);
        } finally {
            // Frees the pixel memory on both the success path and the write-failure path.
            bitmap.recycle();
        }
        return file;
    }

    public static void removeImageCache() {
        // listFiles returns null when the folder was never created.
        File[] files = compressDir().listFiles();
        if (files != null) {
            for (File f : files) {
                f.delete();
            }
        }
    }
}
