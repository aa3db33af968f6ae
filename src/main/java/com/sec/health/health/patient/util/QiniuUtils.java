/*
 * Builds download URLs by appending the key under /files to the base held in the system property
 * reha.api, with optional query parameters for quality or pixel size.
 */
package com.sec.health.health.patient.util;

/**
 * 七牛文件key对应的地址，由服务器的/files提供
 */
public class QiniuUtils {

    public static String getUrlByQiniuKey(String key) {
        return System.getProperty("reha.api", "http://api.example/reha") + "/files/" + key;
    }

    /**
     * quality为图片质量(1-100)
     */
    public static String getUrlByQiniuKey(String key, int quality) {
        return getUrlByQiniuKey(key) + "?q=" + quality;
    }

    public static String getUrlByQiniuKey(String key, int width, int height) {
        return getUrlByQiniuKey(key) + "?w=" + width + "&h=" + height;
    }
}
