// Stand-in for Qiniu cloud upload (com.qiniu.android.storage.UploadManager): stores the file under
// its key in the directory of system property reha.files, where the stand-in server serves it.
package com.qiniu.android.storage;

import android.os.Handler;
import android.os.Looper;

import com.qiniu.android.http.ResponseInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class UploadManager {

    /**
     * Unlike Qiniu, which uploads with the token to its cloud, this ignores the token and options
     * and copies the file into a local directory.
     */
    public void put(File data, final String key, String token, final UpCompletionHandler handler, Object options) {
        ResponseInfo info;
        JSONObject response = null;
        try {
            File dir = new File(System.getProperty("reha.files", System.getProperty("java.io.tmpdir") + "/reha-files"));
            dir.mkdirs();
            Files.copy(data.toPath(), new File(dir, key).toPath(), StandardCopyOption.REPLACE_EXISTING);
            response = new JSONObject().put("key", key);
            info = new ResponseInfo(200, null);
        } catch (IOException | JSONException | RuntimeException e) {
            info = new ResponseInfo(-1, e.toString());
        }
        final ResponseInfo result = info;
        final JSONObject body = response;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                handler.complete(key, result, body);
            }
        });
    }
}
