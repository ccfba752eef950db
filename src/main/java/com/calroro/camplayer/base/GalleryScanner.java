/*
 * Asks the media scanner, through a broadcast that carries a file URI, to index the file at path
 * so it shows in the gallery.
 */
package com.calroro.camplayer.base;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

// 通知媒体库扫描新文件，使其出现在相册中
public class GalleryScanner {
    @SuppressWarnings("deprecation")
    public static void galleryAddPic(String path, Context context) {
        Intent scan = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        scan.setData(Uri.fromFile(new File(path)));
        context.sendBroadcast(scan);
    }
}
