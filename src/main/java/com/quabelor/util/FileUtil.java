/*
 * No separator is added between root and sub, so sub "/pics" is joined straight onto the root
 * path.
 */
package com.quabelor.util;

import android.os.Environment;

public class FileUtil {

    /**
     * 外部存储的根目录加上 sub
     */
    public static String getSavePath(String sub) {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + sub;
    }
}
