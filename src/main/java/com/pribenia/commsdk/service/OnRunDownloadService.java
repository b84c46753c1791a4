/*
 * The list is read from preferences on the main thread when the start request arrives. A worker
 * thread then goes through it one picture at a time and stops the service when it is done. Each
 * run handles only the pictures named in the message stored at that moment.
 */
package com.pribenia.commsdk.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.pribenia.commsdk.model.CommonPre;
import com.pribenia.commsdk.model.PushModel;

import java.util.List;

/**
 * Started by PushManager on every run: fetches the start screen's pictures named in the stored
 * push message through ImageLoader, which keeps them in the image directory under the last
 * segment of each URL, where CommonStartActivity looks for them. Pictures already there are kept
 * (and not decoded).
 */
public class OnRunDownloadService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        final List<PushModel> models = CommonPre.getInstance(this).getPushMessage().getPushModelFullScreenShowPicList();
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (PushModel model : models) {
                    String url = model.getWallpaperFullScreenShowPic();
                    // The file name is whatever follows the last slash, so a/b/pic.png gives
                    // pic.png. A URL with no slash is used whole, because lastIndexOf returns -1
                    // and the substring starts at 0.
                    if (!ImageFiles.imageExists(OnRunDownloadService.this, url.substring(url.lastIndexOf("/") + 1))) {
                        ImageLoader.getInstance(getApplicationContext()).loadDrawable(url);
                    }
                }
                // stopSelf with this start id stops the service only if no later start has
                // arrived, so a run started later keeps the service up until its own thread is
                // done.
                stopSelf(startId);
            }
        }).start();
        // If the process is killed, the service is not restarted. The next start request runs it
        // again.
        return START_NOT_STICKY;
    }
}
