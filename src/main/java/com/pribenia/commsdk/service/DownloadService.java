/*
 * Each download runs on its own new thread and reports through the shared static progressMap,
 * which the UI can poll by id. The service is never bound and holds no state of its own. On any
 * IOException the error is only logged, and both the temporary file and the progress entry are
 * removed, so a failure looks like a download that ended without a file.
 */
package com.pribenia.commsdk.service;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;

import com.pribenia.commsdk.model.PushModel;
import com.pribenia.commsdk.util.AppConfig;
import com.pribenia.commsdk.util.CommonUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Downloads promoted apps' APKs into AppConfig.wallpaperDir as "package.apk". The screens start
 * this service before a download so that the process stays up while it runs.
 */
public class DownloadService extends Service {
    /**
     * Running downloads: id to percent done. Empty when idle.
     */
    public static Map<Integer, Integer> progressMap = new ConcurrentHashMap<Integer, Integer>();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Opens a market:// or http link; in a new task when the context is not an Activity.
     */
    public static void openUrl(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Starting an activity from a non-Activity context, such as a Service or the application,
        // needs FLAG_ACTIVITY_NEW_TASK, or startActivity throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Downloads the model's APK on a thread: into "package.apk.tmp" first, which replaces
     * "package.apk" once complete, so a partial file is never taken for a download.
     */
    public static void startDownload(final int id, final PushModel model) {
        // The entry exists at 0 before the thread starts, so a poll right after this call already
        // sees the download.
        progressMap.put(id, 0);
        new Thread(new Runnable() {
            @Override
            public void run() {
                String apk = model.getWallpaperPackageName() + ".apk";
                File tmp = new File(AppConfig.wallpaperDir, apk + ".tmp");
                try {
                    CommonUtil.createStorageDirectory();
                    download(id, model.getWallpaperServerDownloadURL(), tmp);
                    // Any earlier APK of the same package is deleted before the temporary file is
                    // renamed to its name.
                    new File(AppConfig.wallpaperDir, apk).delete();
                    CommonUtil.renameFile(tmp.getName(), apk);
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // Runs whether the download succeeded or failed, so a partly written temporary
                    // file never stays behind and the id always leaves progressMap.
                    tmp.delete();
                    progressMap.remove(id);
                }
            }
        }).start();
    }

    private static void download(int id, String url, File file) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // getContentLength gives -1 when the server sends no length. Progress then stays at 0
            // until the entry is removed.
            int length = connection.getContentLength();
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                long done = 0;
                for (int read; (read = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, read);
                    // done is a long, so done * 100 cannot overflow on large files. For example,
                    // 3,000 of 12,000 bytes gives 25.
                    done += read;
                    if (length > 0) {
                        progressMap.put(id, (int) (done * 100 / length));
                    }
                }
            } finally {
                out.close();
                in.close();
            }
        } finally {
            connection.disconnect();
        }
    }
}
