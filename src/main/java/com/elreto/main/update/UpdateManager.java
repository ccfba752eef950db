/*
 * Checks a remote version description and, when its update time differs from the one saved
 * locally, downloads a zip into the app's files directory and unpacks it there. checkUpdateInfo
 * starts a thread that fetches and parses the description into info. A DOWN_START message to
 * mHandler then starts a second thread that streams the file to disk, and its DOWN_COMPLETE
 * message makes the handler unzip and delete the archive. The download and unzip steps read the
 * info left by the check, so they must come after it.
 */
package com.elreto.main.update;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.elreto.main.util.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateManager {

    public static String QUERY_URL = "https://updates.example/CameraWeb/version.xml";
    private static final int DOWN_COMPLETE = 1;
    private static final int DOWN_START = 0;

    /**
     * Static, so every instance shares the last path any constructor set; with a null context it
     * keeps its earlier value.
     */
    private static String savePath;

    private Context mContext;
    private VersionInfo info = null;

    public UpdateManager(Context context) {
        if (context != null) {
            this.mContext = context;
            savePath = mContext.getFilesDir().getPath() + "/camweb/";
        }
    }

    /**
     * A download starts when there is no local update.json, or when its "update" value differs
     * from the server's update time; in that case the whole local directory is deleted first. A
     * missing "update" key throws JSONException, which is caught, so nothing is downloaded.
     */
    Runnable networkTask = new Runnable() {// 这个函数用来与服务器进行通信
        @Override
        public void run() {// 定义了一个线程来执行该函数

            try {
                URL url = new URL(QUERY_URL);// 创建一个URL对象
                HttpURLConnection urlConn = (HttpURLConnection) url
                        .openConnection();// 使用URL打开一个链接,下面设定这个链接的状态
                try {
                    info = XMLParserUtil.getUpdateInfo(urlConn.getInputStream());
                } finally {
                    urlConn.disconnect();// 断开连接
                }
                if (info != null) {
                    String updateTime = info.getUpdateTime();
                    JSONObject updateJson = FileUtil.readJsonFile(savePath + "data/update.json");
                    if (updateJson != null) {
                        String update = updateJson.getString("update");
                        if (!update.equals(updateTime)) {
                            FileUtil.deleteDirectory(savePath);
                            mHandler.sendEmptyMessage(DOWN_START);
                        }
                    } else {
                        mHandler.sendEmptyMessage(DOWN_START);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    };

    // 检查更新，需要时开始下载
    public void checkUpdateInfo() {
        new Thread(networkTask).start();
    }

    private Runnable mDownloadRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                URL url = new URL(info.getDownloadURL());// 创建一个URL对象
                HttpURLConnection conn = (HttpURLConnection) url
                        .openConnection();// 使用URL打开一个链接,下面设定这个链接的状态
                conn.connect();// 连接
                InputStream is = conn.getInputStream();// 获取从返回的数据中获得一个输入流
                File file = new File(savePath);// 创建一个新文件夹
                if (!file.exists()) {// 如果该文件夹不存在
                    file.mkdir();// 就创建一个该文件夹
                }

                // Resolves the server-given file name under savePath and rejects names that would
                // land outside it.
                File webFile = resolveInside(savePath, info.getFileName());// 存储下载文件的目录
                FileOutputStream fos = new FileOutputStream(webFile);
                byte buf[] = new byte[1024];
                while (true) {
                    int numread = is.read(buf);
                    // read returns -1 at end of stream; 0 is treated the same way and also ends
                    // the download.
                    if (numread <= 0) {
                        mHandler.sendEmptyMessage(DOWN_COMPLETE);
                        fos.close();
                        is.close();
                        break; // 下载完成
                    } else {
                        fos.write(buf, 0, numread);
                    }
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Canonicalizes both paths, resolving ".." and links, and requires the target to sit strictly
     * below the directory. For example, base /data/files/camweb/ with name "../x.zip" resolves to
     * /data/files/x.zip, which lacks the prefix /data/files/camweb/ and throws IOException.
     */
    private static File resolveInside(String base, String name) throws IOException {
        File dir = new File(base).getCanonicalFile();
        File target = new File(dir, name).getCanonicalFile();
        if (!target.getPath().startsWith(dir.getPath() + File.separator)) {
            throw new IOException("Invalid file name: " + name);
        }
        return target;
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the manager, so
     * construction must happen on such a thread, and both messages are handled there.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DOWN_START:
                    new Thread(mDownloadRunnable).start();
                    break;
                case DOWN_COMPLETE:
                    try {
                        FileUtil.unZip(savePath + info.getFileName(), savePath);
                        FileUtil.deleteFile(savePath + info.getFileName());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                default:
            }
        }
    };
}
