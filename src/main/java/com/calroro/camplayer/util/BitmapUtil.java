/*
 * Writes a bitmap as JPEG at quality 100; try-with-resources closes the stream even when
 * compression fails or throws.
 */
package com.calroro.camplayer.util;

import android.graphics.Bitmap;

import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtil {
    // 以JPEG保存图片，成功返回true
    public static boolean save(String path, Bitmap bitmap) throws IOException {
        try (FileOutputStream fos = new FileOutputStream(path)) {
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
        }
    }
}
