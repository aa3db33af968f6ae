/*
 * Wraps one shared Gson instance to turn JSON text or trees into objects. The parseByName helpers
 * first pull a single named field out of a JSONObject or a JSON string and parse only that.
 * getJSONType guesses from the first character alone whether text is an object or an array.
 */
package com.sec.health.health.patient.util;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.lang.reflect.Type;

import org.json.JSONException;
import org.json.JSONObject;

public class GsonUtils {
    private static final Gson gson = new Gson();

    public static <T> T parseByName(JSONObject object, String name,
                                    Class<T> classOfT) {
        if (null == object) {
            return null;
        }
        // opt returns null for a missing field, which concatenates to the text "null"; Gson parses
        // that as null, so a missing field yields null instead of an exception.
        String tmp = object.opt(name) + "";
        return parse(tmp, classOfT);
    }

    public static <T> T parseByName(JSONObject object, String name, Type typeOfT) {
        if (null == object) {
            return null;
        }
        String tmp = object.opt(name) + "";
        return parse(tmp, typeOfT);
    }

    public static <T> T parseByName(String json, String name,
                                    Class<T> classOfT) {
        T t = null;
        // Empty or null text returns null without parsing; text that is not a JSON object throws
        // JSONException, which is printed and also ends in null.
        if (!TextUtils.isEmpty(json)) {
            JSONObject object = null;
            try {
                object = new JSONObject(json);
                String tmp = object.opt(name) + "";
                t = parse(tmp, classOfT);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return t;
    }

    public static <T> T parseByName(String json, String name, Type typeOfT) {
        T t = null;
        if (!TextUtils.isEmpty(json)) {
            JSONObject object = null;
            try {
                object = new JSONObject(json);
                String tmp = object.opt(name) + "";
                t = parse(tmp, typeOfT);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return t;
    }

    public static <T> T parse(String json, Type type) {
        return gson.fromJson(json, type);
    }

    public static <T> T parse(String json, Class<T> t) {
        return gson.fromJson(json, t);
    }

    public static <T> T parse(JsonElement json, Class<T> t) {
        return gson.fromJson(json, t);
    }

    public static <T> T parse(JsonElement json, Type type) {
        return gson.fromJson(json, type);
    }

    public enum JSON_TYPE {
        JSON_TYPE_OBJECT, // {...}
        JSON_TYPE_ARRAY, // [...]
        JSON_TYPE_ERROR; // 不是标准的json
    }

    public static JSON_TYPE getJSONType(String str) {
        if (TextUtils.isEmpty(str)) {
            return JSON_TYPE.JSON_TYPE_ERROR;
        }
        // Only the very first character is checked: "{" means object, "[" means array, anything
        // else gives JSON_TYPE_ERROR, so leading whitespace as in " {}" is reported as an error.
        final char[] strChar = str.substring(0, 1).toCharArray();
        final char firstChar = strChar[0];

        return (firstChar == '{') ? JSON_TYPE.JSON_TYPE_OBJECT
                : (firstChar == '[') ? JSON_TYPE.JSON_TYPE_ARRAY
                : JSON_TYPE.JSON_TYPE_ERROR;
    }
}
