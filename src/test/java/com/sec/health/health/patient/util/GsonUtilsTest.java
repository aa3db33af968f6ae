/*
 * Checks GsonUtils.parseByName: a named field of a JSON object is parsed into the requested type,
 * and a missing field, a null object or unparsable text each give null.
 */
package com.sec.health.health.patient.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.gson.reflect.TypeToken;
import com.sec.health.health.patient.beans.TagInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class GsonUtilsTest {

    @Test
    public void parsesNamedFieldAndAnswersNullWhenMissingOrBroken() throws Exception {
        JSONObject response = new JSONObject("{\"code\":\"00\",\"tags\":[{\"tagId\":\"7\",\"tagName\":\"颈椎\",\"category\":\"1\"}]}");
        // The anonymous TypeToken subclass keeps the generic ArrayList<TagInfo> type, which a
        // plain class literal would lose.
        ArrayList<TagInfo> tags = GsonUtils.parseByName(response, "tags", new TypeToken<ArrayList<TagInfo>>() {
        }.getType());
        assertEquals(1, tags.size());
        assertEquals("颈椎", tags.get(0).tagName);

        assertNull(GsonUtils.parseByName(response, "friends", TagInfo.class));
        assertNull(GsonUtils.parseByName((JSONObject) null, "tags", TagInfo.class));
        assertNull(GsonUtils.parseByName("{broken", "tags", TagInfo.class));
    }
}
