/*
 * Checks whether a file or directory exists at the given path.
 */
package com.calroro.camplayer.util;

import java.io.File;

public class FileUtil {
    public static boolean isFileExist(String path) {
        return new File(path).exists();
    }
}
