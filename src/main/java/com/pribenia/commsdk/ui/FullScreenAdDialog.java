/*
 * Shows a full-screen ad dialog with a randomly chosen decorative frame and tag. It flips the ad
 * container in on creation and flips it out before dismissing. On creation it reads the stored
 * push models, keeps those with an apk name, and shows one of them chosen by a rotation index kept
 * in CommonPre, so each new dialog moves on to the next model. Tapping the image opens the model's
 * download URL, preferring a handler of market: URIs whose package name contains "android" and
 * falling back to any viewer. Close and back both run the exit animation, which dismisses the
 * dialog when it ends.
 */
package com.pribenia.commsdk.ui;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.pribenia.commsdk.model.CommonPre;
import com.pribenia.commsdk.model.PushModel;
import com.pribenia.commsdk.service.ImageLoader;
import com.pribenia.commsdk.util.ResourceUtil;
import com.pribenia.marble.jungle.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class FullScreenAdDialog extends Dialog implements View.OnClickListener {

    /**
     * When true, each loaded ad image is turned 90 degrees counter-clockwise before it is shown.
     */
    boolean rotate;

    private View adContainer;

    ImageView adImage;

    private Context context;

    private PushModel[] slots = new PushModel[6];

    /**
     * Index into apkPushModels of the next model to show. It is restored from CommonPre in
     * loadPushModels and saved back in bindAd.
     */
    public int position = 0;

    public List<PushModel> pushModels;

    private CommonPre prefs;

    /**
     * Subset of pushModels with a non-empty apk name; the rotation only draws from this list.
     */
    private List<PushModel> apkPushModels;

    /**
     * Throws ClassCastException unless the drawable is a BitmapDrawable.
     */
    private Bitmap toBitmap(Drawable drawable) {
        return ((BitmapDrawable) drawable).getBitmap();
    }

    public FullScreenAdDialog(Context context, View contentView, boolean rotate) {
        super(context, R.style.dialog_splash);
        this.context = context;
        this.rotate = rotate;

        setContentView(R.layout.common_in_dialog);

        adContainer = findViewById(R.id.gamead);
        ImageView btn_close = (ImageView) findViewById(R.id.close);
        adImage = (ImageView) findViewById(R.id.adimg);

        btn_close.setOnClickListener(this);
        adImage.setOnClickListener(this);

        RelativeLayout frame = (RelativeLayout) findViewById(R.id.frame);

        // Math.random() is below 1, so the product truncates to 0..5 and picks one of the six
        // frames. The tag pick below works the same way over 0..2.
        int fRand = (int) (Math.random() * 6);
        int[] frameResIds = new int[]{
                R.drawable.dialog_frame_0,
                R.drawable.dialog_frame_1,
                R.drawable.dialog_frame_2,
                R.drawable.dialog_frame_3,
                R.drawable.dialog_frame_4,
                R.drawable.dialog_frame_5
        };
        frame.setBackgroundResource(frameResIds[fRand]);

        ImageView tag = (ImageView) findViewById(R.id.tag);
        int tRand = (int) (Math.random() * 3);
        int[] tagResIds = new int[]{
                R.drawable.dialog_free,
                R.drawable.dialog_hot,
                R.drawable.dialog_new
        };
        tag.setImageResource(tagResIds[tRand]);


        // The enter animation starts before any ad is bound; the image arrives later through
        // loadBackground.
        playEnterAnimation();

        loadPushModels();
        // With no stored models, only the frame, tag and close button show, and downloadUrl stays
        // empty.
        if (pushModels.size() > 0)
            bindAd();

    }

    /**
     * Returns the model at position, then advances position with wrap-around. For three models and
     * position 2 it returns the third and resets position to 0. An empty list yields a blank new
     * PushModel and leaves position at 0. The pos argument is not read.
     */
    private PushModel nextPushModel(int pos) {
        PushModel model = new PushModel();

        if (apkPushModels != null) {
            if (position < apkPushModels.size()) {
                model = apkPushModels.get(position);
            }
        }

        position++;
        if (position > apkPushModels.size() - 1) {
            position = 0;
        }

        return model;
    }

    /**
     * Appends the models with a non-empty apk name to apkPushModels and returns it.
     */
    private List<PushModel> filterWithApk(List<PushModel> allModels) {
        // Copies the input first, then appends matches to the apkPushModels field and returns that
        // field, so the caller gets back the same list. A second call would add every match twice.
        List<PushModel> models = new ArrayList<PushModel>();
        models.addAll(allModels);
        for (int i = 0; i < models.size(); i++) {
            if (!TextUtils.isEmpty(models.get(i).getWallpaperApkName()))
                apkPushModels.add(models.get(i));
        }
        return apkPushModels;
    }

    /**
     * Does nothing when the URL is empty. A drawable returned right away is shown at once; a null
     * return shows the "loading" drawable until the callback delivers the image and replaces it.
     */
    private void loadBackground(final View view, String urlString) {

        final Matrix matrix = new Matrix();

        if (!TextUtils.isEmpty(urlString)) {
            Drawable bgdw = ImageLoader.getInstance(context)
                    .loadDrawableAsync(urlString, new ImageLoader.ImageCallback() {
                        @Override
                        public void onImageLoaded(Drawable d, String url) {
                            if (rotate) {
                                Bitmap bitmap = toBitmap(d);
                                // createBitmap sizes its output to the rotated bounds, so the
                                // pivot does not change the result; a 400x300 image becomes
                                // 300x400.
                                matrix.setRotate(-90, bitmap.getWidth(), bitmap.getHeight());
                                Bitmap twBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                                if (d != null) {
                                    view.setBackground(new BitmapDrawable(twBitmap));
                                }
                            } else {
                                if (d != null) {
                                    view.setBackgroundDrawable(d);
                                }
                            }
                        }
                    });

            if (bgdw != null) {
                if (rotate) {
                    Bitmap bitmap = toBitmap(bgdw);
                    matrix.setRotate(-90, bitmap.getWidth(), bitmap.getHeight());
                    Bitmap twBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                    view.setBackgroundDrawable(new BitmapDrawable(twBitmap));
                } else {
                    view.setBackgroundDrawable(bgdw);
                }
            } else
                view.setBackgroundResource(ResourceUtil.getResourceId(context, "drawable", "loading"));
        }
    }

    private void loadPushModels() {

        prefs = CommonPre.getInstance(context);


        pushModels = new ArrayList<PushModel>();
        apkPushModels = new ArrayList<PushModel>();
        // The empty list created above is replaced by whatever CommonPre returns.
        pushModels = prefs.getPushModelList();

        if (pushModels != null && pushModels.size() > 0) {
            // The rotation runs over the models with an apk name, the image it shows.
            apkPushModels = filterWithApk(pushModels);

            // A saved index can point past a list that has since shrunk; any such value restarts
            // at 0. For example, a saved 5 with three apk models becomes 0.
            position = prefs.getExitFullPosition();
            if (position > apkPushModels.size() - 1) {
                position = 0;
            }
        }
    }

    String downloadUrl = "";

    private void bindAd() {

        slots[5] = nextPushModel(5);

        if (slots[5] != null) {
            // downloadUrl is set here for onClick. The model's apk name, not its icon URL, is what
            // loadBackground receives as the image address.
            downloadUrl = slots[5].getWallpaperDownloadURL();
            loadBackground(adImage, slots[5].getWallpaperApkName());
        }

        // Saving the index after it has already been advanced makes the next dialog start at the
        // following model.
        prefs.saveExitFullPosition(position);
    }

    public void playEnterAnimation() {
        FlipInAnimation a = new FlipInAnimation();
        adContainer.startAnimation(a);
    }

    /**
     * The dialog is dismissed only once the flip-out has finished, and the image bitmap is cleared
     * after that.
     */
    public void playExitAnimation() {
        FlipOutAnimation a = new FlipOutAnimation();
        a.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                dismiss();
                adImage.setImageBitmap(null);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        adContainer.startAnimation(a);
    }

    @Override
    public void onBackPressed() {
        // Back runs the exit animation instead of dismissing at once.
        playExitAnimation();

    }

    @Override
    public void onClick(View v) {
        // Like the image check below, this matches ids by a ResourceUtil name lookup rather than
        // R.id.
        if (v.getId() == ResourceUtil.getResourceId(context, "id", "close")) {
            MobclickAgent.onEvent(context, "click_full_start_button_close");
            playExitAnimation();
        }
        if (v.getId() == ResourceUtil.getResourceId(context, "id", "adimg")) {
            MobclickAgent.onEvent(context, "click_full_start_fullimgAd");

            // An empty downloadUrl, the default when no model was bound, makes an image tap only
            // log the analytics event.
            if (!downloadUrl.equals("")) {
            /*
             * 透过launchURL启动GOOGLE PLAY
             */
                String launchURL = downloadUrl;
                Uri uri = Uri.parse("market://search?q=dummy");
                Intent intent;
                intent = new Intent(Intent.ACTION_VIEW, uri);
                // Lists the activities that can view a market: search URI. The first one whose
                // package name contains "android" becomes the explicit target for the download
                // URL.
                List<ResolveInfo> gplist = context.getPackageManager().queryIntentActivities(intent, 0);
                ComponentName cn = null;
                for (ResolveInfo rInfo : gplist) {
                    ActivityInfo aInfo = rInfo.activityInfo;
                    String packagename = aInfo.applicationInfo.packageName;
                    if (packagename.contains("android")) {
                        cn = new ComponentName(packagename, aInfo.name);
                        break;
                    }
                }
                if (cn != null) {
                    intent = new Intent(Intent.ACTION_VIEW);
                    intent.setComponent(cn);
                    intent.setData(Uri.parse(launchURL));
                    // FLAG_ACTIVITY_NEW_TASK allows the start from a context that may not be an
                    // activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                            | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    context.startActivity(intent);
                } else {
                /*
                 * 由于找不到 google play，故交由其它应用程式开启
                 */
                    uri = Uri.parse(launchURL);
                    // No matching handler was found, so the download URL goes to any activity able
                    // to view it.
                    intent = new Intent(Intent.ACTION_VIEW, uri);
                    context.startActivity(intent);
                }
            }

        }
    }
}
