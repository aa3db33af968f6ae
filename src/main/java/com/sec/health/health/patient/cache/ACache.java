/*
 * File cache for JSON objects under the app's cache directory, in an ACache folder, shared through
 * one instance. Each entry is a file holding its expiry time in milliseconds, a newline, then the
 * JSON text. getAsJSONObject returns null for missing entries and deletes entries whose expiry has
 * passed.
 */
package com.sec.health.health.patient.cache;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 应用缓存目录中的文件缓存，每条数据带有过期时间
 */
public class ACache {

    private static ACache mInstance;
    private final File cacheDir;

    private ACache(File cacheDir) {
        this.cacheDir = cacheDir;
        cacheDir.mkdirs();
    }

    public static ACache get(Context ctx) {
        if (mInstance == null) {
            // Only the first caller's context decides the directory; later calls return the same
            // instance.
            mInstance = new ACache(new File(ctx.getCacheDir(), "ACache"));
        }
        return mInstance;
    }

    private File file(String key) {
        // The file is named by the key's hashCode in decimal, so two keys with equal hash codes
        // share one file and overwrite each other.
        return new File(cacheDir, String.valueOf(key.hashCode()));
    }

    /**
     * 保存数据，saveTime秒后过期
     */
    public void put(String key, JSONObject value, int saveTime) {
        // The 1000L forces long arithmetic, so a large saveTime cannot overflow int. For example,
        // saveTime 3600 stores the current time plus 3,600,000 ms, and zero or a negative value
        // expires at once.
        String data = (System.currentTimeMillis() + saveTime * 1000L) + "\n" + value;
        try (FileOutputStream out = new FileOutputStream(file(key))) {
            out.write(data.getBytes("UTF-8"));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 数据不存在或已过期时返回null
     */
    public JSONObject getAsJSONObject(String key) {
        File f = file(key);
        if (!f.exists()) {
            return null;
        }
        try (DataInputStream in = new DataInputStream(new FileInputStream(f))) {
            byte[] bytes = new byte[(int) f.length()];
            in.readFully(bytes);
            String data = new String(bytes, "UTF-8");
            int split = data.indexOf('\n');
            // A file without a newline gives a split of -1, so substring throws. That
            // RuntimeException is caught below, and the file is kept.
            if (System.currentTimeMillis() > Long.parseLong(data.substring(0, split))) {
                f.delete();
                return null;
            }
            return new JSONObject(data.substring(split + 1));
        } catch (IOException | JSONException | RuntimeException e) {
            // I/O, JSON and number-format errors all yield null, the same as a miss, and the file
            // is left in place.
            return null;
        }
    }
}
