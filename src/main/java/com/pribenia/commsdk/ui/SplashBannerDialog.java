/*
 * Shows a splash banner dialog with one tappable image and a close button, built from the stored
 * PushModel list like ExitFullDialog. Construction loads the models with a non-empty apk name,
 * binds the one at the saved exit position, advances that position, and posts a dismiss for five
 * seconds later. The position is read and written through the same getExitFullPosition and
 * saveExitFullPosition calls that ExitFullDialog uses, so both dialogs move one shared rotation.
 * Close dismisses the dialog and notifies a FullSplashListener. Tapping the image opens the
 * banner's download URL, preferring a market app.
 */
package com.pribenia.commsdk.ui;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.pribenia.commsdk.model.CommonPre;
import com.pribenia.commsdk.model.PushModel;
import com.pribenia.commsdk.service.ImageLoader;
import com.pribenia.commsdk.util.ResourceUtil;
import com.pribenia.marble.jungle.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class SplashBannerDialog extends Dialog implements View.OnClickListener {
    public List<PushModel> pushModels;
    /**
     * Taken from the bound model. A tap on the image launches nothing while this is empty.
     */
    String downloadUrl = "";
    /**
     * Only slot 5 is used. It holds the model shown in the image.
     */
    private PushModel slots[] = new PushModel[2 * 3];
    private List<PushModel> bannerModels;
    /**
     * Position in bannerModels of the next banner, kept in the same stored position that
     * ExitFullDialog uses.
     */
    public int exitPosition = 0;
    /**
     * Read from CommonPre and written back unchanged.
     */
    public int bannerPosition = 0;

    Context context;
    ImageView fullImage;
    boolean landscape;
    private CommonPre preferences;

    public SplashBannerDialog(Context context, View contentView,
            boolean landscape) {
        super(context, R.style.dialog_splash);
        this.context = context;
        this.landscape = landscape;
        setContentView(R.layout.common_splash_banner);
        ImageView close = (ImageView) findViewById(R.id.close);

        fullImage = (ImageView) findViewById(R.id.fullimg);
        MobclickAgent.onEvent(this.context, "show_full_start_dialog");

        close.setOnClickListener(this);
        fullImage.setOnClickListener(this);

        loadData();
        // Binding happens only when stored models exist. Otherwise the image keeps the layout's
        // content.
        if (pushModels.size() > 0) {
            bindNextModel();
        }
        // The dismiss runs after 5000 ms on a Handler tied to the constructing thread's looper,
        // whether or not the user has already closed the dialog. It makes no listener call.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                dismiss();
            }
        }, 5000);

    }

    /**
     * The drawable must be a BitmapDrawable, or the cast throws ClassCastException.
     */
    private Bitmap drawableToBitmap(Drawable drawable) {
        return ((BitmapDrawable) drawable).getBitmap();
    }

    /**
     * Returns bannerModels[exitPosition], or a new empty PushModel when out of range, then
     * advances and wraps the position. With two models and position 1, model 1 is returned and the
     * position goes to 2, then back to 0.
     */
    private PushModel nextModel(int index) {
        PushModel model = new PushModel();
        if (bannerModels != null && exitPosition < bannerModels.size()) {
            model = bannerModels.get(exitPosition);
        }
        exitPosition++;
        if (exitPosition > bannerModels.size() - 1) {
            exitPosition = 0;
        }
        return model;
    }

    /**
     * Appends each model with a non-empty apk name to the freshly created bannerModels field and
     * returns that field. The input is only read, through a copy.
     */
    private List<PushModel> filterApkModels(List<PushModel> models) {
        List<PushModel> modelsTmp = new ArrayList<PushModel>();
        modelsTmp.addAll(models);
        for (int i = 0; i < modelsTmp.size(); i++) {
            if (TextUtils.isEmpty(modelsTmp.get(i).getWallpaperApkName())) {
            } else {
                bannerModels.add(modelsTmp.get(i));
            }
        }
        return bannerModels;
    }

    /**
     * An empty address leaves the background untouched. A directly returned drawable is applied at
     * once. Otherwise the loading drawable shows until the callback applies the image. In
     * landscape the bitmap is turned a quarter turn counter-clockwise before use.
     */
    private void loadBackground(final View view, String imageUrl) {
        final Matrix matrix = new Matrix();
        if (!TextUtils.isEmpty(imageUrl)) {
            Drawable drawable = ImageLoader.getInstance(context)
                    .loadDrawableAsync(imageUrl,
                            new ImageLoader.ImageCallback() {
                                @Override
                                public void onImageLoaded(Drawable drawable,
                                        String imageUrl) {
                                    if (landscape) {
                                        Bitmap bm = drawableToBitmap(drawable);
                                        matrix.setRotate(-90f, bm.getWidth(),
                                                bm.getHeight());
                                        Bitmap bmp = Bitmap.createBitmap(bm, 0,
                                                0, bm.getWidth(), bm.getHeight(),
                                                matrix, true);
                                        if (drawable != null) {
                                            view.setBackground(new BitmapDrawable(bmp));
                                        }
                                    } else {
                                        if (drawable != null) {
                                            view.setBackgroundDrawable(drawable);
                                        }
                                    }
                                }
                            });
            if (drawable != null) {
                if (landscape) {
                    Bitmap bm = drawableToBitmap(drawable);
                    matrix.setRotate(-90f, bm.getWidth(), bm.getHeight());
                    Bitmap bmp = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(),
                            bm.getHeight(), matrix, true);
                    view.setBackgroundDrawable(new BitmapDrawable(bmp));
                } else {
                    view.setBackgroundDrawable(drawable);
                }
            } else {
                view.setBackgroundResource(ResourceUtil.getResourceId(context,
                        "drawable", "loading"));
            }
        }
    }

    private void loadData() {
        preferences = CommonPre.getInstance(context);
        pushModels = new ArrayList<PushModel>();
        bannerModels = new ArrayList<PushModel>();
        pushModels = preferences.getPushModelList();

        if (pushModels != null && pushModels.size() > 0) {
            bannerModels = filterApkModels(pushModels);

            exitPosition = preferences.getExitFullPosition();
            // A saved position past the end of the filtered list, such as 4 with two models,
            // restarts at 0.
            if (exitPosition > bannerModels.size() - 1) {
                exitPosition = 0;
            }
            bannerPosition = preferences.getBannerPosition();
        }

    }

    private void bindNextModel() {
        slots[5] = nextModel(5);
        if (slots[5] != null) {
            downloadUrl = slots[5].getWallpaperDownloadURL();
            // The model's apk name string is what loadBackground uses as the image address.
            loadBackground(fullImage, slots[5].getWallpaperApkName());
        }

        // The advanced position is saved, so the next splash or exit dialog shows the following
        // model.
        preferences.saveExitFullPosition(exitPosition);
        preferences.saveBannerPositon(bannerPosition);
    }

    public void closeDialog() {
        this.dismiss();
    }

    private boolean clicked = false;

    public interface FullSplashListener {
        public void dismissFull();
    }

    private FullSplashListener listener;

    public void setListener(FullSplashListener listener) {
        this.listener = listener;
    }

    public void onBackPressed() {
        closeDialog();
    }

    public void onClick(View v) {

        // Close dismisses the dialog, then calls dismissFull if a listener is set.
        if (v.getId() == ResourceUtil.getResourceId(context, "id", "close")) {
            MobclickAgent.onEvent(context, "click_full_start_button_close");
            closeDialog();
            if (listener != null) {
                listener.dismissFull();
            }
            dismiss();
        }
        if (v.getId() == ResourceUtil.getResourceId(context, "id", "fullimg")) {
            MobclickAgent.onEvent(context, "click_full_start_fullimgAd");
            // The tap is logged and recorded even when downloadUrl is empty. Only the launch needs
            // a URL.
            clicked = true;
            if (!downloadUrl.equals("")) {
                String url = downloadUrl;
                // Open the link with the first market app whose package name contains "android", if any
                Intent marketIntent = new Intent("android.intent.action.VIEW");
                Uri marketUri = Uri.parse("market://search?q=dummy");
                marketIntent.setData(marketUri);
                PackageManager packageManager = context.getPackageManager();
                List<ResolveInfo> resolveInfo = packageManager.queryIntentActivities(
                        marketIntent, 0);
                ComponentName componentName = null;
                for (ResolveInfo info : resolveInfo) {
                    ActivityInfo activity = info.activityInfo;
                    String pkgName = activity.applicationInfo.packageName;
                    if (pkgName.contains("android")) {
                        componentName = new ComponentName(pkgName, activity.name);
                        break;
                    }
                }
                // The explicit intent targets the chosen market activity. The fallback lets the
                // system choose a handler for the URL.
                if (componentName != null) {
                    Intent it2 = new Intent("android.intent.action.VIEW");
                    it2.setComponent(componentName);
                    it2.setData(Uri.parse(url));
                    it2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TOP
                            | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    context.startActivity(it2);
                } else {
                    Intent it = new Intent("android.intent.action.VIEW",
                            Uri.parse(url));
                    context.startActivity(it);
                }
            }
        }
    }

}
