/*
 * Lazily created singleton that holds the TagInfo list read from "category_tag.dat";
 * notifyDataSetChanged reads the file again, so later getCategoryTag calls return the new list.
 */
package com.sec.health.health.patient.common;

import com.sec.health.health.patient.beans.TagInfo;
import com.sec.health.health.patient.util.ObjectAndFileUtil;

import java.util.ArrayList;

public class DataManager {

    private ArrayList<TagInfo> category_tag;

    private static DataManager mInstance;

    public static DataManager get() {
        if (mInstance == null)
            mInstance = new DataManager();
        return mInstance;
    }

    private DataManager() {
        refresh();
    }

    private void refresh() {
        category_tag = (ArrayList<TagInfo>) ObjectAndFileUtil.file2Object("category_tag.dat");
    }

    public ArrayList<TagInfo> getCategoryTag() {
        // Returns the held list itself, so all callers share one instance.
        return category_tag;
    }

    public void notifyDataSetChanged(){
        refresh();
    }
}
