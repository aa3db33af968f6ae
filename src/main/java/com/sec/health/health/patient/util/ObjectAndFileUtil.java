/*
 * Saves and restores one Java-serialized object per named file in the app's private files folder,
 * so the object and everything it refers to must be Serializable. object2File overwrites the file
 * and only logs failures; file2Object reads it back for the caller to cast; deleteFile removes it.
 */
package com.sec.health.health.patient.util;

import com.sec.health.health.patient.base.ReHaApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * 对象序列化保存在应用私有目录的文件中
 */
public class ObjectAndFileUtil {

    private static File file(String fileName) {
        return new File(ReHaApplication.getContext().getFilesDir(), fileName);
    }

    public static void object2File(Object obj, String fileName) {
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file(fileName)))) {
            out.writeObject(obj);
        } catch (Exception e) {
            Log.e("ObjectAndFileUtil", "object2File():::" + e);
        }
    }

    /**
     * 文件不存在或无法读取时返回null
     */
    public static Object file2Object(String fileName) {
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file(fileName)))) {
            return in.readObject();
        } catch (Exception e) {
            // This also covers a stored object whose class no longer matches.
            return null;
        }
    }

    public static void deleteFile(String fileName) {
        file(fileName).delete();
    }
}
