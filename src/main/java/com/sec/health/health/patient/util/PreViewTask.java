/*
 * Builds a video thumbnail off the UI thread from the first path passed to execute, which must
 * supply at least one, and sets it on the ImageView when done. The size is 100 wide by 200 high
 * unless the three-argument constructor gives others.
 */
package com.sec.health.health.patient.util;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.sec.health.health.patient.base.ReHaApplication;

public class PreViewTask extends AsyncTask<String,Integer,Bitmap> {
    ImageView iv;
    int height = 200 ,width = 100;

    public  PreViewTask(ImageView iv){
        this.iv = iv;
    }

    public PreViewTask(ImageView iv,int width,int height){
        this.iv=iv;
        this.width=width;
        this.height=height;
    }

    @Override
    protected Bitmap doInBackground(String... params) {
        Bitmap bm = ThumbnailUtils.createVideoThumbnail(ReHaApplication.getContext(), params[0],3);
        // OPTIONS_RECYCLE_INPUT frees the first bitmap once the scaled copy exists, so only the
        // result is kept.
        return ThumbnailUtils.extractThumbnail(bm, width, height, android.media.ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
    }

    @Override
    protected void onPostExecute(Bitmap bm) {
        iv.setImageBitmap(bm);
        super.onPostExecute(bm);
    }

}
