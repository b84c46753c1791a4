/*
 * Lists the promoted apps that are not yet installed and routes a tapped row either to its store
 * page or to a direct APK download. onCreate sets a full-screen window, finds the list view and
 * calls loadWallpaperList. That method filters the stored models against the installed list from
 * CommonPre, moves rows marked top forward, binds PushListAdapter and starts DownloadService. A
 * tap records its row in clickedPosition, which the download calls read. downloadWallpaper then
 * either opens the market, offers to install or re-download an APK already on disk, or starts a
 * new download.
 */
package com.pribenia.commsdk.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.pribenia.commsdk.model.ApplicationMsg;
import com.pribenia.commsdk.model.CommonPre;
import com.pribenia.commsdk.model.PushModel;
import com.pribenia.commsdk.service.DownloadService;
import com.pribenia.commsdk.service.PushListAdapter;
import com.pribenia.commsdk.util.AppConfig;
import com.pribenia.commsdk.util.CommonUtil;
import com.pribenia.commsdk.util.ResourceUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * displaying the UI to show pushModel list.
 */
public class CommonListActivity extends Activity implements AdapterView.OnItemClickListener {
    /**
     * Stored models minus installed packages, in display order after sortByTop.
     */
    private List<PushModel> pushModelList;
    private ApplicationMsg appMessage;
    private ListView listView;
    private PushListAdapter adapter;
    private CommonPre preferences;
    /**
     * Kept so onDestroy can dismiss the three-button dialog if it is still showing.
     */
    private Dialog dialog;
    /**
     * Row of the last tap. DownloadClickListener reads it when its button is pressed, not when the
     * listener is created.
     */
    private int clickedPosition;

    /**
     * init list, and set onItemClickListener.
     */
    private void initListView() {
        listView = (ListView) findViewById(ResourceUtil.getResourceId(this,
                "id", "wallpaperlistview"));
        listView.setOnItemClickListener(this);
    }

    /**
     * download wallpaper.
     * @param model PushModel
     */
    private void downloadWallpaper(final PushModel model) {
        try {
            // When the package com.android.vending is present, the store page is opened by package
            // name and no file is downloaded.
            if (isPackageInstalled("com.android.vending")) {
                DownloadService.openUrl(CommonListActivity.this, "market://details?id="
                        + model.getWallpaperPackageName());
            } else {
                // A direct download needs the config switch on and a non-empty server URL;
                // otherwise the tap does nothing.
                if (AppConfig.onlineDownloadEnabled
                        && !TextUtils.isEmpty(model.getWallpaperServerDownloadURL())) {
                    // Runs only when progressMap is empty, so a tap is ignored while any download
                    // is tracked there.
                    if (DownloadService.progressMap.size() == 0) {
                        // If an APK named after the package with .apk appended is already in
                        // wallpaperDir, a dialog is shown instead of starting a new download.
                        boolean isExistFile = CommonUtil.findFileRecursive(AppConfig.wallpaperDir,
                                model.getWallpaperPackageName() + ".apk");
                        if (isExistFile) {
                            DialogInterface.OnClickListener dismissClick =
                                    new DismissClickListener();
                            DialogInterface.OnClickListener downloadClick =
                                    new DownloadClickListener(model);
                            DialogInterface.OnClickListener installClick =
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialogInterface,
                                                            int which) {
                                            // Installs the file found above, using the same
                                            // package-based file name.
                                            CommonUtil.installApk(CommonListActivity.this, model.getWallpaperPackageName() + ".apk");
                                        }
                                    };

                            dialog = CommonUtil.createThreeButtonDialog
                                    (this, "", "The application has been downloaded!",
                                            "Cancle", dismissClick, "Download it again!", downloadClick,
                                            "Install", installClick);

                            dialog.show();

                        } else {
                            DownloadService.startDownload
                                    (clickedPosition, model);
                        }

                    }
                }
            }
        } catch (Exception e) {
            // Any exception in the branches above ends here as a toast and a stack trace.
            Toast.makeText(this, "Download fails, please check back later!", 1500).show();
            e.printStackTrace();
        }
    }

    /**
     * dismiss  dialog when click the button "cancel".
     */
    class DismissClickListener implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }

    }

    /**
     * download application when click the button "Download it again!".
     */
    class DownloadClickListener implements DialogInterface.OnClickListener {
        PushModel pushModel;

        /**
         * Holds the model so the dialog button can start a fresh download of it.
         */
        public DownloadClickListener(PushModel model) {
            pushModel = model;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            DownloadService.startDownload
                    (clickedPosition, pushModel);
        }

    }


    /**
     * loading pushModel list from preferences,
     * filter the installed application list and sort list(is top).
     * then setup the adapter.
     */
    private void loadWallpaperList() {
        try {
            appMessage = new ApplicationMsg();
            pushModelList = new ArrayList<PushModel>();
            appMessage = preferences.getPushMessage();
            List<PushModel> wallpaperModelList = appMessage.getWallpaperModelList();
            List<String> installedList = preferences.getInstalledList();
            for (int i = 0; i < wallpaperModelList.size(); i++) {
                // A package in the installed list hides every model with that package name.
                if (!installedList.contains(wallpaperModelList.get(i).getWallpaperPackageName())) {
                    pushModelList.add(wallpaperModelList.get(i));
                }
            }

            // finish() only schedules closing, so setupAdapter below still runs, with the empty
            // list.
            if (pushModelList != null && pushModelList.size() != 0) {
                pushModelList = sortByTop(pushModelList);
            } else {
                finish();
            }

            setupAdapter();

        } catch (Exception e) {
            // Any exception leaves the list filled only as far as it got, and is only logged.
            Log.e("error :", "get list error. ");
        }
    }

    /**
     * init and setup the adapter.
     */
    private void setupAdapter() {
        adapter = new PushListAdapter(this,
                pushModelList, listView);
        listView.setAdapter(adapter);


        // DownloadService is started each time the list is loaded, after the adapter is set.
        final Intent mIntent = new Intent(this, DownloadService.class);
        startService(mIntent);

    }

    /**
     * sort by isTop.
     * @param list pushModelList
     * @return pushModelList.
     */
    public List<PushModel> sortByTop(List<PushModel> list) {
        // Each pass walks the pairs from the front and swaps any top item with the one before it,
        // so top items move toward the head. With A, B, C where only C is top, pass one gives A,
        // C, B and pass two gives C, A, B. The list is changed in place and also returned.
        PushModel st;
        for (int i = 0; i < list.size() - 1; i++) {
            for (int j = 1; j < (list.size() - i); j++) {
                if (list.get(j).isTop()) {
                    st = list.get(j - 1);
                    list.set((j - 1), list.get(j));
                    list.set(j, st);
                }
            }
        }
        return list;
    }

    /**
     * Judge does the installation package of the package name
     * whether installed on the phone.
     *
     * @param packageName package name
     * @return installed(true) or not(false).
     */
    public boolean isPackageInstalled(String packageName) {
        boolean installed = false;
        // Null or empty names count as not installed, without asking PackageManager.
        if (packageName != null && !"".equals(packageName)) {
            try {
                // GET_UNINSTALLED_PACKAGES also matches apps uninstalled with their data kept; a
                // NameNotFoundException means no match.
                getPackageManager().getApplicationInfo(packageName,
                        PackageManager.GET_UNINSTALLED_PACKAGES);
                installed = true;
            } catch (PackageManager.NameNotFoundException e) {
                installed = false;
            }
        }
        return installed;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is added, so the window is set up
        // before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getResourceId(this,
                "layout", "market_activity"));
        preferences = CommonPre.getInstance(this);

        MobclickAgent.c(this);

        initListView();

        loadWallpaperList();
    }

    /**
     * Release resources.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing a dialog that is still showing keeps it from outliving the activity's window.
        if (dialog != null) {
            dialog.dismiss();
        }
        appMessage = null;
        pushModelList = null;
        adapter = null;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Without mounted external storage a tap only shows a message, and clickedPosition keeps
        // its old value.
        if (!CommonUtil.isExternalStorageMounted()) {
            Toast.makeText(this, getResources().getString(ResourceUtil.getResourceId(this,
                    "string", "wallpaperMarket_sdNoExsist")), 1500).show();
        } else {
            clickedPosition = position;
            // The model comes from the adapter at that row, so it matches the filtered and sorted
            // list.
            PushModel pushModel = (PushModel) parent.getItemAtPosition(position);
            if (pushModel != null) {
                downloadWallpaper(pushModel);
            }
        }
    }

    @Override
    protected void onPause() {
        MobclickAgent.onPause(this);
        super.onPause();
    }

    @Override
    protected void onResume() {
        MobclickAgent.onResume(this);
        super.onResume();
    }


}
