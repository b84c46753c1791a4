/*
 * Builds a one-app banner that shows the icon, title and description of one stored push model with
 * an apk name, and opens that model's download URL when tapped. As in the full-screen dialog, a
 * rotation index saved in CommonPre under its banner key moves each new banner on to the next
 * model. Width is six banner heights, and placement comes from a static gravity shared by every
 * instance and applyGravity.
 */
package com.pribenia.commsdk.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pribenia.commsdk.model.CommonPre;
import com.pribenia.commsdk.model.PushModel;
import com.pribenia.commsdk.service.DownloadService;
import com.pribenia.commsdk.service.ImageLoader;
import com.pribenia.commsdk.util.ResourceUtil;
import com.pribenia.marble.jungle.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class SingleBannerView implements Rotate3DAnimation.ProgressListener {
    private Context context;
    ImageView icon;
    TextView title;
    TextView desc;
    /**
     * Written by bindBanner and read by the root click listener; stays empty when no model was
     * bound.
     */
    String downloadUrl = "";
    private PushModel[] slots = new PushModel[6];
    private View rootView;
    private static int gravity = 0;
    public List<PushModel> pushModels;

    private CommonPre prefs;

    private int height;

    /**
     * Models with a non-empty apk name; the rotation picks only from these.
     */
    private List<PushModel> apkPushModels;

    /**
     * Index of the next model in apkPushModels, restored from and saved to CommonPre.
     */
    public int position = 0;

    public SingleBannerView(Context context, int gravity) {

        this.gravity = gravity;
        this.context = context;
        rootView = LayoutInflater.from(this.context).inflate(
                R.layout.common_single_banner, null);
        float h = context.getResources().getDimension(R.dimen.mybanner_height);
        height = (int) h;
        // The cast binds to h alone, so h is truncated before the multiply: 48.5 px gives 48 * 6 =
        // 288 px wide.
        android.widget.RelativeLayout.LayoutParams params = new android.widget.RelativeLayout.LayoutParams(
                (int) h * 6, LinearLayout.LayoutParams.WRAP_CONTENT);
        applyGravity(params);

        rootView.setLayoutParams(params);

        icon = (ImageView) rootView.findViewById(R.id.icon);
        styleIcon(icon);

        title = (TextView) rootView.findViewById(R.id.title);
        desc = (TextView) rootView.findViewById(R.id.desc);

        loadPushModels();
        if (pushModels.size() > 0)
            bindBanner();

        // The listener reads downloadUrl at tap time, so an empty value there only logs the
        // analytics event.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                MobclickAgent.onEvent(SingleBannerView.this.context, "click_single_banner", downloadUrl);

                if (!downloadUrl.equals("")) {
                    DownloadService.openUrl(SingleBannerView.this.context, downloadUrl);
                }
            }
        });
    }

    /**
     * Returns apkPushModels at position and advances position, wrapping past the end. With four
     * models and position 3, it returns the fourth and resets position to 0. An empty list gives a
     * blank new PushModel. The pos argument is unused.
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
     * Appends the models with an apk name to apkPushModels and returns it.
     */
    private List<PushModel> filterWithApk(List<PushModel> allModels) {
        // The copy is only iterated; matches go into the apkPushModels field, which is also what
        // is returned, so calling this twice would duplicate entries.
        List<PushModel> models = new ArrayList<>();
        models.addAll(allModels);
        for (int i = 0; i < models.size(); i++) {
            if (!TextUtils.isEmpty(models.get(i).getWallpaperApkName()))
                apkPushModels.add(models.get(i));
        }
        return apkPushModels;
    }

    /**
     * An empty URL leaves the icon unchanged. A null immediate result shows the "loading" drawable
     * until the callback replaces it.
     */
    private void loadBackground(final View view, String urlString) {
        if (!TextUtils.isEmpty(urlString)) {
            Drawable bgdw = ImageLoader.getInstance(context)
                    .loadDrawableAsync(urlString, new ImageLoader.ImageCallback() {
                        @Override
                        public void onImageLoaded(Drawable d, String url) {
                            if (d != null) {
                                view.setBackgroundDrawable(d);
                            }
                        }
                    });
            if (bgdw != null) {
                view.setBackgroundDrawable(bgdw);
            } else
                view.setBackgroundResource(ResourceUtil.getResourceId(context, "drawable", "loading"));
        }
    }

    /**
     * Makes a 50 dp square with 5 dp margins; at density 1.5 that is 75 px and 7 px, since 7.5
     * truncates. Only the second, margined params object stays in effect.
     */
    private void styleIcon(ImageView imageView) {
        int dp50 = (int) (50 * context.getResources().getDisplayMetrics().density);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                dp50, dp50);
        imageView.setLayoutParams(layoutParams);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        int dp5 = (int) (5 * context.getResources().getDisplayMetrics().density);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                dp50, dp50);
        params.setMargins(dp5, dp5, dp5, dp5);
        imageView.setLayoutParams(params);
    }

    /**
     * Maps the static gravity to alignment rules: 1 bottom-left, 2 top-left, 3 bottom-right, 4
     * top-right, 5 top-centre, and 6 or any other value bottom-centre.
     */
    public static void applyGravity(RelativeLayout.LayoutParams adParams) {
        switch (gravity) {
            case 1:
                adParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                adParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                break;
            case 2:
                adParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                adParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                break;
            case 3:
                adParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                adParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                break;
            case 4:
                adParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                adParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                break;
            case 5:
                adParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                adParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                break;
            case 6:
                adParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                adParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                break;
            default:
                adParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                adParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                break;
        }
    }

    private void loadPushModels() {

        prefs = CommonPre.getInstance(context);


        pushModels = new ArrayList<PushModel>();
        apkPushModels = new ArrayList<PushModel>();
        // The empty list just created is replaced by whatever CommonPre returns.
        pushModels = prefs.getPushModelList();

        if (pushModels != null && pushModels.size() > 0) {
            // The rotation covers only the models with an apk name.
            apkPushModels = filterWithApk(pushModels);

            // A saved index past the end of a shrunk list falls back to 0; for example, 4 with two
            // apk models becomes 0.
            position = prefs.getBannerPosition();
            if (position > apkPushModels.size() - 1) {
                position = 0;
            }
        }
    }

    private void bindBanner() {

        // Fills the downloadUrl, icon, title and description from the model nextPushModel returns.
        slots[5] = nextPushModel(5);

        if (slots[5] != null) {
            downloadUrl = slots[5].getWallpaperDownloadURL();
            loadBackground(icon, slots[5].getWallpaperIconURL());
            title.setText(slots[5].getWallpaperName());
            desc.setText(slots[5].getWallpaperDesc());
        }

        // The index saved here has already been advanced, so the next banner shows the following
        // model.
        prefs.saveBannerPositon(position);
    }

    public View getView() {
        return rootView;
    }

    public int getHeight() {
        return height;
    }

    @Override
    public void onProgress(float values) {

    }
}
