/*
 * Builds save paths for snapshots and videos inside a CamPlayer folder under the public DCIM
 * directory, creating that folder on demand.
 */
package com.calroro.camplayer.base;

import android.os.Environment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

// 截图和录像的保存位置与文件名
public class PathSettings {

    public static String savePath() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getPath() + "/CamPlayer/";
    }

    public static boolean savePathExists() {
        File dir = new File(savePath());
        // Returns true if the folder already exists or could be created; fileName ignores this
        // result.
        return dir.isDirectory() || dir.mkdirs();
    }

    private static String fileName(String prefix, String ext) {
        savePathExists();
        // The timestamp includes milliseconds, so two names made within the same second still
        // differ.
        return savePath() + prefix + new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date()) + ext;
    }

    public static String saveVideoFt() {
        return fileName("VID_", ".mp4");
    }

    public static String saveSnapShotFt() {
        return fileName("IMG_", ".jpg");
    }
}
