/*
 * Sets up the push and wallpaper SDK for the host app. initialize() first sets
 * ServerConfig.baseUrl and AppConfig.onlineDownloadEnabled from MobclickAgent online parameters.
 * It then starts a background thread that posts a "GM" request and stores a usable reply in
 * CommonPre. On first run that thread also records the day of month and marks stored wallpapers
 * that are already installed. It then starts OnRunDownloadService. State passes between steps
 * through static fields in ServerConfig and AppConfig and through the CommonPre preferences.
 */
package com.pribenia.commsdk.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.pribenia.commsdk.model.CommonPre;
import com.pribenia.commsdk.model.PushModel;
import com.pribenia.commsdk.net.PushHttpClient;
import com.pribenia.commsdk.net.PushRequest;
import com.pribenia.commsdk.net.ServerConfig;
import com.pribenia.commsdk.service.OnRunDownloadService;
import com.pribenia.commsdk.util.AppConfig;
import com.pribenia.commsdk.util.CommonUtil;
import com.pribenia.commsdk.util.ResourceUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PushManager {

    /**
     * Created lazily by getInstance under the class lock and then kept for the life of the
     * process.
     */
    private static PushManager instance = null;
    private Context context;
    private CommonPre preferences;

    private PushManager(Context context) {
        this.context = context;
        this.preferences = CommonPre.getInstance(context);
    }

    /**
     * Only the Context from the first call is stored, and later calls get the same instance
     * whatever Context they pass.
     */
    public static synchronized PushManager getInstance(Context context) {
        if (instance == null) {
            instance = new PushManager(context);
        }
        return instance;
    }

    private void syncPushOnFirstRun() {
        // The network and package-manager calls run off the caller's thread, in a fixed order:
        // fetch, then first-run bookkeeping, then the download service.
        new Thread(new Runnable() {
            @Override
            public void run() {
                fetchPushMessages();
                
                // On first run the current day of month is stored under "selfserver" (for example
                // 17 on the 17th), and installed wallpapers are marked from the stored push list.
                if (preferences.isFirstRun()) {
                    int day = CommonUtil.getDayOfMonth();
                    CommonPre.getInstance(context).savePushDate("selfserver", day);
                    markInstalledWallpapers();
                }
                // The service is started on every run, whether the fetch succeeded, was skipped or
                // threw.
                startDownloadService();
            }
        }).start();
    }

    private void startDownloadService() {
        Intent downloadIntent = new Intent(context, OnRunDownloadService.class);
        context.startService(downloadIntent);
    }

    private void configureServerUrl() {
        // contains("zh") matches any language code holding "zh". Both branches start from the same
        // default URL and differ only in which online parameter may replace it.
        if (Locale.getDefault().getLanguage().contains("zh")) {
            ServerConfig.baseUrl = "http://203.0.113.10/wallpaperMarket/PushServlet?action=";
            
            String zhPath = MobclickAgent.getConfigParams(context, "getcnpath");
            // A null or empty parameter keeps the default URL.
            if (!TextUtils.isEmpty(zhPath)) {
                ServerConfig.baseUrl = zhPath;
            }
        } else {
            ServerConfig.baseUrl = "http://203.0.113.10/wallpaperMarket/PushServlet?action=";
            
            String enPath = MobclickAgent.getConfigParams(context, "getenpath");
            if (!TextUtils.isEmpty(enPath)) {
                ServerConfig.baseUrl = enPath;
            }
        }

        String openDownValue = MobclickAgent.getConfigParams(context, "OpenDownOnServer");
        // Only the exact string "yes" enables online download; null, empty or "YES" leave it
        // false.
        AppConfig.onlineDownloadEnabled = !TextUtils.isEmpty(openDownValue) && openDownValue.equals("yes");
    }

    private void fetchPushMessages() {
        // When getNetworkType reports 0, no request is sent and only a toast is shown.
        if (CommonUtil.getNetworkType(this.context) == 0) {
            // This runs on the fetch thread, which has no Looper, so the toast goes to the main one.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Resources resources = context.getResources();
                    Toast.makeText(context, resources.getString(ResourceUtil.getResourceId(context, "string", "wallpaperMarket_network0")),
                            1500).show();
                }
            });
        } else {
            PushHttpClient client = new PushHttpClient(this.context);
            PushRequest message = new PushRequest();
            message.setType("GM");
            // The app id comes from the manifest meta-data key "RU_APP", or from ResourceUtil's
            // fallback when that key is absent.
            message.setAppId(ResourceUtil.getMetaDataString(this.context, "RU_APP"));
            
            try {
                // The request body is encoded with the platform default charset, since getBytes()
                // is called without arguments.
                String responseBody = client.post("getPush", message.build().getBytes(), null);
                // Replies containing "HTML" or "xml" are treated as error pages and dropped, so
                // any previously stored message is kept and the update flag is not set.
                if (!TextUtils.isEmpty(responseBody) && !responseBody.contains("HTML") && !responseBody.contains("xml")) {
                    this.preferences.savePushMsg(responseBody);
                    this.preferences.saveMsgUpdate(true);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The returned instance is this object, because the constructor is private and only
     * getInstance creates it. The storage directory is created on the caller's thread while the
     * fetch thread is already running.
     */
    public PushManager initialize() {
        configureServerUrl();
        syncPushOnFirstRun();
        CommonUtil.createStorageDirectory();
        return instance;
    }

    /**
     * Collects the package names of non-system apps, then saves each stored PushModel whose
     * package name is among them. A null or empty stored list saves nothing.
     */
    public void markInstalledWallpapers() {
        List<PackageInfo> installedApps = this.context.getPackageManager().getInstalledPackages(0);
        List<String> packageNames = new ArrayList<String>();
        
        for (int i = 0; i < installedApps.size(); i++) {
            PackageInfo pkg = installedApps.get(i);
            // The flag test yields either 0 or the positive FLAG_SYSTEM value, so <= 0 keeps only
            // non-system packages.
            if ((pkg.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) <= 0) {
                packageNames.add(pkg.packageName);
            }
        }
        
        List<PushModel> wallpaperList = this.preferences.getPushModelList();
        if (wallpaperList != null && wallpaperList.size() != 0) {
            for (PushModel wallpaper : wallpaperList) {
                // List.contains is a linear scan, so the cost grows with installed apps times
                // stored wallpapers.
                if (packageNames.contains(wallpaper.getWallpaperPackageName())) {
                    this.preferences.saveIntoInstalledList(wallpaper.getWallpaperPackageName());
                }
            }
        }
    }
}
