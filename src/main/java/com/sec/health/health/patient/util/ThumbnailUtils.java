/*
 * Grabs a single frame of a video as a Bitmap, and center-crops and scales an existing Bitmap
 * through the platform helper of the same name.
 */
package com.sec.health.health.patient.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import java.io.IOException;
import java.util.HashMap;

/**
 * 视频预览图，视频可以是本地路径或网络地址
 */
public class ThumbnailUtils {

    public static Bitmap createVideoThumbnail(Context context, String path, int kind) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // Any path starting with http, https included, is opened as a network source with no
            // extra headers.
            if (path.startsWith("http")) {
                retriever.setDataSource(path, new HashMap<String, String>());
            } else {
                retriever.setDataSource(path);
            }
            return retriever.getFrameAtTime();
        } catch (RuntimeException e) {
            // An unreadable or unsupported source gives null instead of throwing.
            return null;
        } finally {
            try {
                // Runs on every path so the native retriever is freed; a failure here is only
                // logged.
                retriever.release();
            } catch (IOException | RuntimeException e) {
                Log.e("ThumbnailUtils", "release():::" + e);
            }
        }
    }

    /**
     * 从中间截取并缩放到width*height，options为2时回收原图
     */
    public static Bitmap extractThumbnail(Bitmap source, int width, int height, int options) {
        return android.media.ThumbnailUtils.extractThumbnail(source, width, height, options);
    }
}
