/*
 * Checks that the DataManager singleton rereads category_tag.dat whenever notifyDataSetChanged is
 * called. With the file deleted it yields null, and after a one-tag list is written it returns
 * that tag.
 */
package com.sec.health.health.patient.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.sec.health.health.patient.beans.TagInfo;
import com.sec.health.health.patient.util.ObjectAndFileUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class DataManagerTest {

    @Test
    public void rereadsCategoryTagsOnNotify() {
        // Deleting first keeps a file left by an earlier run from deciding the null check.
        ObjectAndFileUtil.deleteFile("category_tag.dat");
        DataManager.get().notifyDataSetChanged();
        assertNull(DataManager.get().getCategoryTag());

        ArrayList<TagInfo> tags = new ArrayList<>();
        TagInfo tag = new TagInfo();
        tag.tagName = "腰椎";
        tags.add(tag);
        ObjectAndFileUtil.object2File(tags, "category_tag.dat");
        DataManager.get().notifyDataSetChanged();
        assertEquals("腰椎", DataManager.get().getCategoryTag().get(0).tagName);
    }
}
