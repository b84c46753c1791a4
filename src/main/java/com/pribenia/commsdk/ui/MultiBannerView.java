/*
 * Builds a horizontal banner of up to four square app icons from the push models stored in
 * CommonPre; each icon opens its model's download URL when tapped. The constructor inflates the
 * layout, sizes it to six banner heights wide, places it with applyGravity, styles the four image
 * views and binds images when models exist. Callers then add getView to their layout and can read
 * the banner height from getHeight. Gravity lives in a static field, so every instance and the
 * static applyGravity share whatever value the latest constructor wrote.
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

import com.pribenia.commsdk.model.CommonPre;
import com.pribenia.commsdk.model.PushModel;
import com.pribenia.commsdk.service.DownloadService;
import com.pribenia.commsdk.service.ImageLoader;
import com.pribenia.commsdk.util.ResourceUtil;
import com.pribenia.marble.jungle.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MultiBannerView {
    private Context context;
    /**
     * Four slots, matching the four image ids in the layout, so at most four models are shown.
     */
    private ImageView[] imageViews = new ImageView[4];
    String downloadUrl = "";
    private PushModel[] slots = new PushModel[6];
    private View rootView;
    private static int gravity = 0;
    public List<PushModel> pushModels;

    private CommonPre prefs;

    private int height;

    public MultiBannerView(Context context, int gravity) {

        // Assigning through this writes the static field, which also moves any banner placed by a
        // later applyGravity call.
        this.gravity = gravity;
        this.context = context;
        rootView = LayoutInflater.from(this.context).inflate(
                R.layout.common_multi_banner, null);
        // getDimension returns pixels. The cast in the width truncates before multiplying, so a
        // height of 50.7 px gives a width of 50 * 6 = 300 px.
        float h = context.getResources().getDimension(R.dimen.mybanner_height);
        height = (int) h;
        android.widget.RelativeLayout.LayoutParams params = new android.widget.RelativeLayout.LayoutParams(
                (int) h * 6, LinearLayout.LayoutParams.WRAP_CONTENT);
        applyGravity(params);

        rootView.setLayoutParams(params);

        imageViews[0] = (ImageView) rootView.findViewById(R.id.image1);
        imageViews[1] = (ImageView) rootView.findViewById(R.id.image2);
        imageViews[2] = (ImageView) rootView.findViewById(R.id.image3);
        imageViews[3] = (ImageView) rootView.findViewById(R.id.image4);

        styleImage(imageViews[0]);
        styleImage(imageViews[1]);
        styleImage(imageViews[2]);
        styleImage(imageViews[3]);

        loadPushModels();
        if (pushModels.size() > 0)
            bindImages();
    }

    /**
     * Draws count distinct indices without replacement and returns the models at them in draw
     * order. Each pass picks pos below the number still unpicked, then walks list counting entries
     * not marked -1 until it reaches the pos-th, which it marks. With five models, a first pos of
     * 2 takes index 2; a second pos of 2 counts indices 0, 1, 3 and takes 3. count must not exceed
     * MsList.size().
     */
    private List<PushModel> pickRandom(List<PushModel> MsList, int count) {

        int[] selectItems = new int[count];

        int[] list = new int[MsList.size()];
        int range = MsList.size();

        for (int i = 0; i < count; i++) {

            int pos = (int) (Math.random() * range);// 随机选择 未被选择的位置
            int p = -1;
            for (int l = 0; l < list.length; l++) {
                // 数值为-1 为 被选中
                if (list[l] != -1) {
                    p++;
                    if (p == pos) {
                        // 过滤掉被选中的
                        list[l] = -1;
                        // 选中的索引值放入
                        selectItems[i] = l;
                    }
                }
            }

            // Shrinking range keeps the next pos within the number of entries still unmarked.
            range--;

        }
        List<PushModel> returnMs = new ArrayList<PushModel>();
        for (int i = 0; i < count; i++) {

            returnMs.add(MsList.get(selectItems[i]));

        }
        return returnMs;
    }

    /**
     * Leaves the view untouched for an empty URL. Otherwise it shows a drawable returned at once,
     * or the "loading" drawable until the callback supplies the image.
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
     * Makes a 60 dp square with 5 dp margins on every side; at density 2.0 that is 120 px and 10
     * px. The second params object replaces the first, so only the one with margins applies.
     */
    private void styleImage(ImageView imageView) {
        int dp60 = (int) (60 * context.getResources().getDisplayMetrics().density);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                dp60, dp60);
        imageView.setLayoutParams(layoutParams);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        int dp5 = (int) (5 * context.getResources().getDisplayMetrics().density);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                dp60, dp60);
        params.setMargins(dp5, dp5, dp5, dp5);
        imageView.setLayoutParams(params);
    }

    /**
     * Adds alignment rules from the static gravity: 1 bottom-left, 2 top-left, 3 bottom-right, 4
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
        // The empty list created above is replaced by CommonPre's list; the constructor then reads
        // its size.
        pushModels = prefs.getPushModelList();

        if (pushModels != null && pushModels.size() <= 0) {
        }
    }

    private void bindImages() {

        // Shuffles pushModels in place, then asks pickRandom for min(4, size) models. With two
        // stored models, only two icons are filled and the other two image views stay blank.
        if (pushModels.size() > 0) {
            // 先打散顺序
            Collections.shuffle(pushModels);

            // 随机选取最多4个
            List<PushModel> models = pickRandom(pushModels, Math.min(4, pushModels.size()));
            for (int i = 0; i < models.size(); i++) {
                // Icons and click targets are read from pushModels at index i. The shuffled order
                // therefore decides which apps appear, and models only sets how many slots are
                // filled.
                loadBackground(imageViews[i], pushModels.get(i).getWallpaperIconURL());

                // Copies i into a final local so the listener, which runs later, can capture it.
                final int position = i;
                // 打开downloadurl
                imageViews[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The model is looked up again at tap time, so the URL comes from
                        // pushModels as it stands then. An empty URL only logs the analytics
                        // event.
                        MobclickAgent.onEvent(context, "click_multi_banner", pushModels.get(position).getWallpaperDownloadURL());
                        if (!pushModels.get(position).getWallpaperDownloadURL().equals("")) {
                            DownloadService.openUrl(context, pushModels.get(position).getWallpaperDownloadURL());
                        }
                    }
                });
            }

        }
    }

    public View getView() {
        return rootView;
    }

    /**
     * Banner height in pixels from the dimension resource, truncated; the root view's own height
     * is WRAP_CONTENT.
     */
    public int getHeight() {
        return height;
    }

}
