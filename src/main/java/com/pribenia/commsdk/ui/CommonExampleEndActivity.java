/*
 * An activity whose back press first offers the pushed apps the user has not installed.
 * refreshUninstalledList filters the pushed list from CommonPre against the stored installed
 * package names. showExitDialog shows the remaining apps in an EndDialog, or performs the normal
 * back action if none remain. Choosing an item records its view id and model and calls
 * startDownload. That method either opens the store app, offers to reinstall an already downloaded
 * file, or starts a new download through DownloadService.
 */
package com.pribenia.commsdk.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.pribenia.commsdk.model.ApplicationMsg;
import com.pribenia.commsdk.model.CommonPre;
import com.pribenia.commsdk.model.PushModel;
import com.pribenia.commsdk.service.DownloadService;
import com.pribenia.commsdk.util.AppConfig;
import com.pribenia.commsdk.util.CommonUtil;

import java.util.ArrayList;
import java.util.List;

public class CommonExampleEndActivity extends Activity
{
  private List<PushModel> pushModels = new ArrayList();
  private CommonPre preferences;
  /**
   * Holds the view id of the last item chosen in the dialog, which both startDownload and
   * RedownloadListener pass to DownloadService.
   */
  private int selectedViewId;
  private PushModel selectedModel;

  private void startDownload(final PushModel paramPushModel)
  {
    try
    {
      // When the store app is present, the user is sent to its details page for the package and no
      // direct download happens.
      if (isPackageInstalled("com.android.vending")) {
        DownloadService.openUrl(this, "market://details?id=" + paramPushModel.getWallpaperPackageName());
      }else if ((AppConfig.onlineDownloadEnabled) && (!TextUtils.isEmpty(paramPushModel.getWallpaperServerDownloadURL())) && (DownloadService.progressMap.size() == 0)) {
        // This branch is reached only when online download is enabled, the model has a server URL
        // and progressMap is empty, meaning no other download is tracked; otherwise the tap does
        // nothing. If an APK named after the package is already in wallpaperDir, a dialog offers
        // to dismiss, download again or install it.
        if (CommonUtil.findFileRecursive(AppConfig.wallpaperDir, paramPushModel.getWallpaperPackageName() + ".apk")) {
          CommonUtil.createThreeButtonDialog(this, "", "The application has been downloaded!", "Cancle", new DismissListener(), "Download it again!", new RedownloadListener(paramPushModel), "Install", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface paramAnonymousDialogInterface, int paramAnonymousInt)
            {
              CommonUtil.installApk(CommonExampleEndActivity.this, paramPushModel.getWallpaperPackageName() + ".apk");
            }
          }).show();
        }
        else {
          DownloadService.startDownload(this.selectedViewId, paramPushModel);
        }
      }
    } catch (Exception localException) {
      // Any exception in these paths is reported with a toast instead of ending the activity.
      Toast.makeText(this, "Download fails, please check back later!", 1500).show();
      localException.printStackTrace();
    }
  }

  private void refreshUninstalledList()
  {
    this.pushModels.clear();
    ApplicationMsg pushMessage = this.preferences.getPushMessage();
    if (pushMessage != null)
    {
      List<PushModel> wallpaperModelList = pushMessage.getWallpaperModelList();
      List<String> installedList = this.preferences.getInstalledList();
      for (int i = 0; i < wallpaperModelList.size(); i++) {
        // Packages recorded as installed in preferences are skipped, so an app drops out of the
        // dialog once it is listed there.
        if (!installedList.contains(wallpaperModelList.get(i).getWallpaperPackageName())) {
          this.pushModels.add(wallpaperModelList.get(i));
        }
      }
    }
  }

  protected void showExitDialog()
  {
    refreshUninstalledList();
    // When nothing is left to offer, the back press behaves as usual.
    if (this.pushModels.size() == 0) {
      super.onBackPressed();
      return;
    }
    // DownloadService is started before the dialog appears, so it is already running when a
    // download is chosen.
    startService(new Intent(this, DownloadService.class));
    final EndDialog localEndDialog = new EndDialog(this, this.pushModels);
    localEndDialog.setListener(new EndDialogListener() {
      public void onYes() {
        localEndDialog.dismiss();
        finish();
      }

      public void onMore()
      {
        Intent localIntent = new Intent(CommonExampleEndActivity.this, CommonListActivity.class);
        localIntent.putExtra("fromRuiEnd", true);
        startActivity(localIntent);
      }

      public void onDownload(int viewId, PushModel model)
      {
        selectedViewId = viewId;
        selectedModel = model;
        startDownload(selectedModel);
      }

      public void onNo()
      {
        localEndDialog.dismiss();
      }
    });
    localEndDialog.show();
  }

  public boolean isPackageInstalled(String packageName)
  {
    boolean installed = false;
    // A null or empty name counts as not installed, without asking the package manager.
    if ((packageName != null) && (!"".equals(packageName))) {
      try {
        // An unknown package throws NameNotFoundException, which leaves the result false.
        // GET_UNINSTALLED_PACKAGES also counts packages that were removed but kept their data.
        getPackageManager().getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
        installed = true;
      }
      catch (PackageManager.NameNotFoundException localNameNotFoundException) {}
    }
    return installed;
  }

  public void onBackPressed()
  {
    // Back never finishes the activity directly; either the dialog or the fallback in
    // showExitDialog decides.
    showExitDialog();
  }

  protected void onCreate(Bundle paramBundle)
  {
    super.onCreate(paramBundle);
    // preferences must be set before refreshUninstalledList, which reads it.
    this.preferences = CommonPre.getInstance(this);
    refreshUninstalledList();
  }

  protected void onDestroy()
  {
    super.onDestroy();
  }

  class DismissListener
    implements DialogInterface.OnClickListener
  {
    DismissListener()
    {
    }

    public void onClick(DialogInterface paramDialogInterface, int paramInt)
    {
      paramDialogInterface.dismiss();
    }
  }

  class RedownloadListener
    implements DialogInterface.OnClickListener
  {
    PushModel model;

    public RedownloadListener(PushModel params)
    {
      this.model = params;
    }

    public void onClick(DialogInterface paramDialogInterface, int paramInt)
    {
      // Uses the activity's current selectedViewId, which onDownload set when this item was
      // chosen.
      DownloadService.startDownload(CommonExampleEndActivity.this.selectedViewId, this.model);
    }
  }
}
