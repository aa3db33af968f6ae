/*
 * Exercises file-based object storage and the settings content provider through four buttons that
 * onClick tells apart by view id. Insert writes selectedTags to my_tags.dat, reads the file back,
 * and inserts a name "auto_login" row. Query, update and delete each act on the rows whose name is
 * "auto_login".
 */
package com.sec.health.health.patient.activitys;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.sec.health.health.patient.R;
import com.sec.health.health.patient.base.BaseActivity;
import com.sec.health.health.patient.database.RehaMetaData;
import com.sec.health.health.patient.util.Log;
import com.sec.health.health.patient.util.ObjectAndFileUtil;

import java.util.ArrayList;

public class MeasureActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = MeasureActivity.class.getSimpleName();

    /**
     * Kept across clicks, so each insert click appends three more entries before writing; after
     * two clicks the file holds six.
     */
    private ArrayList<String> selectedTags = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title.setText("Measure");

    }

    @Override
    public void initView() {
        setContentView(R.layout.activity_measure);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.insert:
                selectedTags.add("hsji");
                selectedTags.add("hsji");
                selectedTags.add("hsji");
                ObjectAndFileUtil.object2File(selectedTags, "my_tags.dat");

                // The read-back is an unchecked cast to ArrayList<String>; logging the size
                // confirms the round trip.
                ArrayList<String> tags = (ArrayList<String>) ObjectAndFileUtil.file2Object("my_tags.dat");
                Log.d(TAG, "selectedTags.size()=" + tags.size());

                ContentValues cv = new ContentValues();
                cv.put("name", "auto_login");
                cv.put("value", "1");
                Uri uri = getContentResolver().insert(RehaMetaData.SettingsTableMetaData.CONTENT_URI, cv);

                Log.d(TAG, "uri =" + uri);
                break;
            case R.id.query:
                // The "?" in the selection is bound to "auto_login"; the loop walks every matching
                // row from the first until after the last, logging its value column, and the
                // cursor is then closed.
                Cursor cursor = getContentResolver().query(RehaMetaData.SettingsTableMetaData.CONTENT_URI, new String[]{"value"}, "name= ? ", new String[]{"auto_login"}, null);
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    Log.d(TAG, "query:::cursor.value=" + cursor.getString(cursor.getColumnIndex("value")));
                    cursor.moveToNext();
                }
                cursor.close();
                break;
            case R.id.update:

                ContentValues c = new ContentValues();
                c.put("value", "0");
                // Sets value to "0" on the matching rows; count is the number of rows the provider
                // reports as changed.
                int count = getContentResolver().update(RehaMetaData.SettingsTableMetaData.CONTENT_URI, c, "name= ? ", new String[]{"auto_login"});
                Log.d(TAG, "update:::count=" + count);
                break;
            case R.id.delete:
                // n is the number of rows the provider reports as deleted.
                int n = getContentResolver().delete(RehaMetaData.SettingsTableMetaData.CONTENT_URI, "name= ? ", new String[]{"auto_login"});
                Log.d(TAG, "update:::count=" + n);
                break;

            default:
                break;
        }
    }
}
