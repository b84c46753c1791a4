/*
 * Shows a dialog with three item slots and yes, more and no buttons, fills the slots from a list
 * of PushModel entries, and reports clicks to an EndDialogListener. The constructor first moves
 * models marked top out of the given list. It then inflates the layout, wires the buttons and
 * binds the slots, in that order, because binding needs the inflated views. Top models fill the
 * first slots, and the remaining models fill the rest in rotation from currentIndex. Each download
 * button carries its slot's model as its tag, and onClick hands that model to the listener.
 */
package com.pribenia.commsdk.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pribenia.commsdk.model.CommonPre;
import com.pribenia.commsdk.model.PushModel;
import com.pribenia.commsdk.service.ImageLoader;
import com.pribenia.commsdk.util.CommonUtil;
import com.pribenia.commsdk.util.ResourceUtil;

import java.util.ArrayList;
import java.util.List;

public class EndDialog extends Dialog implements android.view.View.OnClickListener {
    private Context context;
    public View contentView;
    private CommonPre preferences;
    private List<PushModel> models;
    /**
     * Next position in models to bind. initItems advances it with wraparound, so after binding it
     * points just past the last model shown.
     */
    public int currentIndex = 0;
    public EndDialogListener listener;
    /**
     * Slot views are indexed 0 to 2 and filled by initItems. Slot i uses the layout views numbered
     * i+1.
     */
    private TextView[] descViews;
    private ImageView[] iconViews;
    private TextView[] titleViews;
    /**
     * Models whose isTop() was true, taken out of the constructor's list. They claim the first
     * slots.
     */
    private List<PushModel> topModels;
    private int shownTopCount = 0;

    /**
     * Whatever theme is passed, the style named EndDialog is looked up by name and applied.
     */
    public EndDialog(Context context, int theme) {
        super(context, ResourceUtil.getResourceId(context, "style",
                "EndDialog"));
    }

    public EndDialog(Context context, List<PushModel> models) {
        this(context, 0);
        this.context = context;
        // Must exist before extractTopModels runs, since that method adds to it.
        topModels = new ArrayList<PushModel>();
        this.models = extractTopModels(models);
        preferences = CommonPre.getInstance(context);
        // When the remaining list is empty, 0 >= 0 holds, the index stays 0, and initItems skips
        // the rotation.
        if (currentIndex >= this.models.size()) {
            currentIndex = 0;
        }
        initView();
        bindClickListeners();
        initItems();
    }

    /**
     * Moves top models out of the given list and returns that same list, so the caller's list
     * changes too. For [A top, B, C top, D], topModels becomes [A, C] and the returned list is [B,
     * D]. removeAll drops every element equal to one in topModels.
     */
    private List<PushModel> extractTopModels(List<PushModel> models) {
        for (int i = 0; i < models.size(); i++) {
            if (models.get(i).isTop()) {
                topModels.add(models.get(i));
            }
        }
        models.removeAll(topModels);
        return models;
    }

    private void initView() {
        contentView = LayoutInflater.from(context).inflate(
                ResourceUtil.getResourceId(context, "layout", "enddialog"),
                null);

        setContentView(contentView);
    }

    /**
     * Fills slot index from models.get(openIndex) with a title, a description, an icon, and the
     * tag of the matching download button. A drawable the loader returns directly is set at once.
     * The callback sets the icon later through the final iconView captured here.
     */
    private void bindItem(int index, int openIndex, final List<PushModel> models) {
        PushModel model = models.get(openIndex);
        titleViews[index].setText(model.getWallpaperName());
        descViews[index].setText(model.getWallpaperDesc());
        final View iconView = iconViews[index];
        Drawable drawable = ImageLoader.getInstance(context)
                .loadDrawableAsync(model.getWallpaperIconURL(),
                        new ImageLoader.ImageCallback() {
                            @Override
                            public void onImageLoaded(Drawable drawable,
                                    String imageUrl) {
                                if (drawable != null) {
                                    iconView.setBackgroundDrawable(drawable);
                                }
                            }
                        });
        if (drawable != null) {
            iconViews[index].setBackgroundDrawable(drawable);
        }
        // Download buttons are numbered from 0 like the slots, while the text and icon views are
        // numbered from 1.
        View v = contentView.findViewById(ResourceUtil.getResourceId(context, "id", "iv_download" + index));
        v.setTag(model);
    }

    private void bindClickListeners() {
        contentView.findViewById(
                ResourceUtil.getResourceId(context, "id", "iv_download0"))
                .setOnClickListener(this);
        contentView.findViewById(
                ResourceUtil.getResourceId(context, "id", "iv_download1"))
                .setOnClickListener(this);
        contentView.findViewById(
                ResourceUtil.getResourceId(context, "id", "iv_download2"))
                .setOnClickListener(this);
        contentView.findViewById(
                ResourceUtil.getResourceId(context, "id", "yes"))
                .setOnClickListener(this);
        contentView.findViewById(
                ResourceUtil.getResourceId(context, "id", "more"))
                .setOnClickListener(this);
        contentView.findViewById(
                ResourceUtil.getResourceId(context, "id", "no"))
                .setOnClickListener(this);

    }

    private void initItems() {
        titleViews = new TextView[3];
        descViews = new TextView[3];
        iconViews = new ImageView[3];
        titleViews[0] = (TextView) contentView.findViewById(ResourceUtil
                .getResourceId(context, "id", "tv_name1"));
        titleViews[1] = (TextView) contentView.findViewById(ResourceUtil
                .getResourceId(context, "id", "tv_name2"));
        titleViews[2] = (TextView) contentView.findViewById(ResourceUtil
                .getResourceId(context, "id", "tv_name3"));
        descViews[0] = (TextView) contentView.findViewById(ResourceUtil
                .getResourceId(context, "id", "tv_esc1"));
        descViews[1] = (TextView) contentView.findViewById(ResourceUtil
                .getResourceId(context, "id", "tv_esc2"));
        descViews[2] = (TextView) contentView.findViewById(ResourceUtil
                .getResourceId(context, "id", "tv_esc3"));
        iconViews[0] = (ImageView) contentView.findViewById(ResourceUtil
                .getResourceId(context, "id", "iv_icon1"));
        iconViews[1] = (ImageView) contentView.findViewById(ResourceUtil
                .getResourceId(context, "id", "iv_icon2"));
        iconViews[2] = (ImageView) contentView.findViewById(ResourceUtil
                .getResourceId(context, "id", "iv_icon3"));

        shownTopCount = 0;

        // Top models take slots from 0 in list order, and the three view arrays hold at most
        // three, so a fourth top model is not shown.
        if (topModels.size() != 0) {
            for (int i = 0; i < topModels.size() && shownTopCount < 3; i++) {
                bindItem(shownTopCount, shownTopCount, topModels);
                shownTopCount++;
            }
        }

        // Fills the slots left after the top models from models, wrapping to 0 after the last.
        // Example: one top model and two others, starting at 0. Slot 1 gets models[0], slot 2 gets
        // models[1], and currentIndex ends at 0. A single remaining model fills every free slot.
        // If models is empty, the free slots keep the layout's content and their download buttons
        // have no tag.
        if (models != null && models.size() != 0) {
            for (int i = 0; i < 3 - shownTopCount; i++) {
                bindItem(shownTopCount + i, currentIndex, models);
                if (currentIndex < models.size() - 1) {
                    currentIndex++;
                } else {
                    currentIndex = 0;
                }
            }
        }
    }

    public void setListener(EndDialogListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Null for yes, more and no, and for any download slot that bindItem never filled.
        PushModel model = (PushModel) v.getTag();
        // Without a listener, every click is ignored.
        if (listener != null) {
            if (id == ResourceUtil.getResourceId(context, "id", "iv_download0")
                    || id == ResourceUtil.getResourceId(context, "id", "iv_download1")
                    || id == ResourceUtil.getResourceId(context, "id", "iv_download2")) {
                // A download click needs mounted external storage. Otherwise a toast with the
                // wallpaperMarket_sdNoExsist string appears and the listener is not called.
                if (!CommonUtil.isExternalStorageMounted()) {
                    Toast.makeText(
                            context,
                            context.getResources().getString(ResourceUtil.getResourceId(context, "string", "wallpaperMarket_sdNoExsist")),
                            1500).show();
                } else {
                    listener.onDownload(id, model);
                }
            } else if (id == ResourceUtil
                    .getResourceId(context, "id", "yes")) {
                listener.onYes();
            } else if (id == ResourceUtil
                    .getResourceId(context, "id", "more")) {
                listener.onMore();
            } else if (id == ResourceUtil
                    .getResourceId(context, "id", "no")) {
                listener.onNo();
            }
        }
    }

}
