/*
 * Shows a full-screen promotion picture at startup and then hands over to the host app's main
 * activity. onCreate initializes PushManager and builds fullScreenList from stored models whose
 * packages are not installed. It shows the first model's picture if that file is on disk;
 * otherwise it finishes at once. Tapping the picture or a store button opens the market page and
 * sets userClicked; if nothing is tapped, a 5 s timer finishes the activity. Finishing reaches
 * onDestroy, which launches the main activity named in the RU_MAIN meta-data.
 */
package com.pribenia.commsdk.ui;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.pribenia.commsdk.model.CommonPre;
import com.pribenia.commsdk.model.PushModel;
import com.pribenia.commsdk.service.ImageFiles;
import com.pribenia.commsdk.util.BitmapDecoder;
import com.pribenia.commsdk.util.ResourceUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

/**
 * displaying the full screen.
 */
public class CommonStartActivity extends Activity {

    private CommonPre preferences;
    private PushModel currentPushModel;
    private List<PushModel> fullScreenList = new ArrayList<PushModel>();
    /**
     * Starts at 0 for each instance, and onCreate calls getNextBitmap once, so the first model in
     * fullScreenList is the one shown.
     */
    public int currentIndex = 0;
    /**
     * Set by any of the four buttons, so the 5 s timer leaves the activity open.
     */
    private boolean userClicked = false;

    private void loadFullScreenList() {
        // Models whose package is in the installed list are skipped; a null list leaves
        // fullScreenList empty.
        List<PushModel> list = preferences.getPushMessage().getPushModelFullScreenShowPicList();
        List<String> installedList = preferences.getInstalledList();
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                if (!installedList.contains(list.get(i).getWallpaperPackageName())) {
                    fullScreenList.add(list.get(i));
                }
            }
        }
    }

    /**
     * get return next bitmap.
     *
     * @return bitmap or null if has not download the image.
     */
    private Bitmap getNextBitmap() {
        if (fullScreenList.size() == 0) {
            return null;
        }

        // The model is kept in currentPushModel for the market buttons, and the index advances
        // with wraparound: with 2 models, 1 goes back to 0.
        currentPushModel = fullScreenList.get(currentIndex);
        if (currentIndex < fullScreenList.size() - 1) {
            currentIndex = currentIndex + 1;
        } else {
            currentIndex = 0;
        }

        // The file name is the last path segment of the picture URL (for example a.jpg from
        // .../pics/a.jpg), looked up in the ImageFiles image directory.
        String[] temps = currentPushModel.getWallpaperFullScreenShowPic().split("/");
        String fileName = temps[temps.length - 1];
        Bitmap tempBitmap = null;
        File file = new File(ImageFiles.getImageDirectory(this) + fileName);
        if (file.exists()) {
            try {
                // Decoded with sampling against a 480 by 800 target; a missing file or a null
                // decode gives null.
                tempBitmap = BitmapDecoder.decodeSampledFile(file
                        .getAbsolutePath(), 480, 800);
                if (tempBitmap != null) {
                    return tempBitmap;
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return null;
            }
        }
        return null;
    }

    /**
     * launch the application.
     */
    private void launchMainApp() {
        // The meta-data value is appended to the package name: package com.example.app with value
        // .MainActivity gives com.example.app.MainActivity.
        String mainActivity = ResourceUtil.getMetaDataString(this, "RU_MAIN");
        final Intent mainIntent = new Intent("android.intent.action.MAIN");
        mainIntent.addCategory("android.intent.category.LAUNCHER");
        mainIntent.setComponent(new ComponentName(getPackageName(), getPackageName() + mainActivity));
        startActivity(mainIntent);
    }

    /**
     * open market with uri.
     *
     * @param context context
     * @param url     uri
     */
    public void openMarketUrl(Context context, String url) {
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // Started for a result with request code 10, so onActivityResult can close this screen
        // when the user comes back from the market.
        startActivityForResult(intent, 10);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any returning result finishes the activity, whatever its code, and onDestroy then
        // launches the main app.
        finish();
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        super.onCreate(savedInstanceState);
        MobclickAgent.c(this);

        preferences = CommonPre.getInstance(this);

        PushManager.getInstance(this).initialize();

        loadFullScreenList();

        // With an empty list the bound is -1, so the index resets to 0; getNextBitmap then returns
        // null.
        if (currentIndex > fullScreenList.size() - 1) {
            currentIndex = 0;
        }

        Bitmap imageBitmap = getNextBitmap();

        if (imageBitmap != null) {
            setContentView(ResourceUtil.getResourceId(CommonStartActivity.this, "layout", "startlay"));

            View mainView = findViewById(ResourceUtil.getResourceId(CommonStartActivity.this, "id", "mainlay"));
            mainView.setBackgroundDrawable(new BitmapDrawable(imageBitmap));
            mainView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    userClicked = true;
                    String url = "market://details?id=" + currentPushModel.getWallpaperPackageName();
                    openMarketUrl(CommonStartActivity.this, url);
                }
            });

            View googlePlay = findViewById(ResourceUtil.getResourceId(CommonStartActivity.this, "id", "googleplay"));
            googlePlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    userClicked = true;
                    String url = "market://details?id=" + currentPushModel.getWallpaperPackageName();
                    openMarketUrl(CommonStartActivity.this, url);
                }
            });

            View exit = findViewById(ResourceUtil.getResourceId(CommonStartActivity.this, "id", "exit"));
            exit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    userClicked = true;
                    finish();
                }
            });

            View free = findViewById(ResourceUtil.getResourceId(CommonStartActivity.this, "id", "free"));
            free.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    userClicked = true;
                    String url = "market://details?id=" + currentPushModel.getWallpaperPackageName();
                    openMarketUrl(CommonStartActivity.this, url);
                }
            });
        } else {
            // Nothing to show, so finish now; onDestroy still launches the main app.
            finish();
        }

        // Runs 5000 ms after onCreate; once any button has been tapped, it leaves the activity
        // open.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!userClicked) {
                    finish();
                }
            }
        }, 5000);//time to dismiss 5000 = 5 sec
    }

    /**
     * Release resources.
     */
    @Override
    protected void onDestroy() {
        // Reached on each exit path here (the timer, the exit button, the market result or a
        // missing picture), so the main app is started after this screen.
        launchMainApp();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        MobclickAgent.onPause(CommonStartActivity.this);
        super.onPause();
    }

    @Override
    protected void onResume() {
        MobclickAgent.onResume(this);
        super.onResume();
    }

}
