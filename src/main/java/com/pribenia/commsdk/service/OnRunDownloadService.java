package com.pribenia.commsdk.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.pribenia.commsdk.model.CommonPre;
import com.pribenia.commsdk.model.PushModel;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * Started by PushManager on every run: fetches the start screen's pictures named in the stored
 * push message into the image directory, under the last segment of each URL, which is where
 * CommonStartActivity looks for them. Pictures already there are kept.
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
                    fetch(model.getWallpaperFullScreenShowPic());
                }
                stopSelf(startId);
            }
        }).start();
        return START_NOT_STICKY;
    }

    private void fetch(String url) {
        String name = url.substring(url.lastIndexOf("/") + 1);
        if (name.length() == 0 || ImageFiles.imageExists(this, name)) {
            return;
        }
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try {
                InputStream in = connection.getInputStream();
                ImageFiles.saveStream(this, name, in);
                in.close();
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
