/*
 * Shows a floating promotion panel that displays one icon from the stored push models each time it
 * is constructed. The constructor inflates the layout and reads the list and the saved position
 * from CommonPre. It then either hides itself when there is nothing to show or starts an animation
 * chain. Both chains first shake adLayout sideways; the newer-API chain then counts 3, 2, 1 on
 * countdownText before showing the icon, while the older one shows it straight away. Showing an
 * icon advances currentPosition with wraparound and saves it, so the next view starts with the
 * following model; tapping the icon opens its URL if that URL is a market link.
 */
package com.pribenia.commsdk.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;
import com.pribenia.commsdk.model.CommonPre;
import com.pribenia.commsdk.model.PushModel;
import com.pribenia.commsdk.service.DownloadService;
import com.pribenia.commsdk.service.ImageLoader;
import com.pribenia.commsdk.util.CommonUtil;
import com.pribenia.commsdk.util.ResourceUtil;

import java.util.List;

/**
 * displaying the float view.
 */
public class CommonFloatView extends FrameLayout {
    /**
     * Models read from CommonPre in initData; the icon and click logic index into this list with
     * currentPosition.
     */
    public List<PushModel> pushModelList;
    /**
     * Index of the next model to show, kept in 0..size-1 by the wrap checks. After an icon is
     * shown it already points one past that icon, and the saved value is read back on the next
     * construction.
     */
    public int currentPosition = 0;
    public ImageView imageView;
    private Context context;
    private LinearLayout closeLayout;
    private RelativeLayout adLayout;
    private TextView countdownText;
    /**
     * Screen density from CommonUtil, multiplied into the shake offsets so the 40, 20 and 10 steps
     * are in density-independent units.
     */
    private float density;
    /**
     * The adLayout scaleY animator of the close shrink. It is assigned inside the playTogether
     * call in startCountdownAnimation and gets its hide listener only when close is tapped.
     */
    private ValueAnimator scaleYAnimator;
    /**
     * The current countdown set and its scaleY animator. Both are replaced for each of 3, 2 and 1,
     * and each next step listens on the newest countdownScaleY.
     */
    private ValueAnimator countdownScaleY;
    private AnimatorSet animatorSet;
    private CommonPre preferences;

    public CommonFloatView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.density = CommonUtil.getScreenDensity(context);
        // The layout is inflated without a parent and then attached with addView, so its child
        // views are looked up on layoutView.
        View layoutView = LayoutInflater.from(context).inflate(ResourceUtil.getResourceId(context,
                "layout", "float_view"), null);
        adLayout = (RelativeLayout) layoutView.findViewById(ResourceUtil.getResourceId(context,
                "id", "adlayout"));
        closeLayout = (LinearLayout) layoutView.findViewById(ResourceUtil.getResourceId(context,
                "id", "closelayout"));
        imageView = (ImageView) layoutView.findViewById(ResourceUtil.getResourceId(context,
                "id", "image"));
        countdownText = (TextView) layoutView.findViewById(ResourceUtil.getResourceId(context,
                "id", "tv"));
        addView(layoutView);
        // initData must run before the check below, since it fills pushModelList and clamps
        // currentPosition.
        initData();
        if (pushModelList == null || pushModelList.size() < 1) {
            setVisibility(View.GONE);
        } else {
            // GINGERBREAD_MR1 is API 10, so API 11 and above get the countdown chain and older
            // devices get only the shake.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
                startCountdownAnimation();
            } else {
                startShakeAnimation();
            }
        }

    }

    /**
     * Loads the saved position and the model list from the shared CommonPre instance. A stored
     * position past the end resets to 0: with 3 models a saved 5 gives 0, and with an empty list
     * the bound is -1, so any position becomes 0.
     */
    private void initData() {
        preferences = CommonPre.getInstance(context);
        currentPosition = preferences.getFloatPosition();
        pushModelList = preferences.getPushModelList();
        if (currentPosition > pushModelList.size() - 1) {
            currentPosition = 0;
        }
    }

    /**
     * shake animation.
     */
    private void startShakeAnimation() {
        // Twelve keyframes over 2500 ms swing adLayout right and left with shrinking amplitude
        // (40, 20, then 10 times density), returning to 0 after each swing and at the end.
        ValueAnimator shakeAnima = ObjectAnimator.ofFloat(adLayout, "translationX",
                new float[]{40 * density, 0, -40 * density, 0, 20 * density, 0, -20 * density, 0, 10 * density, 0,
                        -10 * density, 0}).setDuration(2500);
        shakeAnima.start();
        shakeAnima.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // The countdown is never shown on this path, so its text is hidden as soon as the
                // shake ends.
                countdownText.setVisibility(GONE);

                // On this path close hides adLayout at once, without a shrink animation.
                closeLayout.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        adLayout.setVisibility(GONE);
                    }
                });

                // The cast requires context to be an Activity; runOnUiThread runs the block on
                // that activity's UI thread, where the views may be changed.
                if (pushModelList.size() > 0) {
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (pushModelList != null) {
                                imageView.setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (pushModelList.get((currentPosition + pushModelList.size() - 1) % pushModelList.size()).getWallpaperDownloadURL()
                                                .toLowerCase().contains("market://")) {

                                            // currentPosition already points past the icon on display
                                            if (currentPosition - 1 >= 0) {
                                                DownloadService.openUrl(context, pushModelList.get(currentPosition - 1).getWallpaperDownloadURL());
                                            } else {
                                                DownloadService.openUrl(context, pushModelList.get(pushModelList.size() - 1).getWallpaperDownloadURL());
                                            }

                                        }

                                    }
                                });

                                // A non-null return is set as the background at once. Otherwise
                                // the loading drawable stands in, and the callback sets the image
                                // when it arrives.
                                Drawable drawable = ImageLoader.getInstance(context).loadDrawableAsync(pushModelList.get(currentPosition).getWallpaperIconURL()
                                        , new ImageLoader.ImageCallback() {
                                    @Override
                                    public void onImageLoaded(Drawable imageDrawable,
                                                              String imageUrl) {
                                        imageView.setBackgroundDrawable(imageDrawable);
                                    }
                                });

                                if (drawable != null) {
                                    imageView.setBackgroundDrawable(drawable);
                                } else {
                                    imageView.setBackgroundResource(ResourceUtil.getResourceId(context, "drawable", "loading"));
                                }

                                // Advance after showing, wrapping at the end: with 3 models, index
                                // 2 becomes 0. The saved value is where the next view starts.
                                if (++currentPosition > pushModelList.size() - 1) {
                                    currentPosition = 0;
                                }

                                preferences.saveFloatPositon(currentPosition);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * countdown animation.
     */
    private void startCountdownAnimation() {

        // Shrinks adLayout from full size to 0 in 0.2 steps over 1000 ms. It is built here but
        // started only when close is tapped after the countdown.
        final AnimatorSet set = new AnimatorSet();
        set.playTogether(ObjectAnimator.ofFloat(adLayout, "scaleX", new float[]{1, 0.8f, 0.6f, 0.4f, 0.2f, 0}).setDuration(1000),
                scaleYAnimator = ObjectAnimator.ofFloat(adLayout, "scaleY", new float[]{1, 0.8f, 0.6f, 0.4f, 0.2f, 0}).setDuration(1000));


        float density = CommonUtil.getScreenDensity(context);

        // Same shake as in startShakeAnimation; the countdown begins only when it ends.
        final ValueAnimator shakeAnima = ObjectAnimator.ofFloat(adLayout, "translationX",
                new float[]{40 * density, 0, -40 * density, 0, 20 * density, 0, -20 * density, 0, 10 * density, 0,
                        -10 * density, 0}).setDuration(2500);
        shakeAnima.start();
        shakeAnima.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Shows 3, then 2, then 1. Each number gets a fresh shrink set on countdownText,
                // and the next number is set from the end callback of the new countdownScaleY.
                countdownText.setVisibility(VISIBLE);
                countdownText.setText("3");

                animatorSet = new AnimatorSet();
                animatorSet.playTogether(ObjectAnimator.ofFloat(countdownText, "scaleX",
                        new float[]{1, 0.8f, 0.6f, 0.4f, 0.2f, 0}).setDuration(1000), countdownScaleY = ObjectAnimator.ofFloat(countdownText, "scaleY",
                        new float[]{1, 0.8f, 0.6f, 0.4f, 0.2f, 0}).setDuration(1000));

                // scaleX and scaleY run together for 1000 ms, shrinking the digit to nothing
                // before the next one replaces it.
                animatorSet.start();

                countdownScaleY.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animator) {

                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        // Each new set starts again at scale 1, so the next digit reappears at
                        // full size and stays for its own 1000 ms.
                        countdownText.setText("2");

                        animatorSet = new AnimatorSet();
                        animatorSet.playTogether(ObjectAnimator.ofFloat(countdownText, "scaleX",
                                new float[]{1, 0.8f, 0.6f, 0.4f, 0.2f, 0}).setDuration(1000), countdownScaleY = ObjectAnimator.ofFloat(countdownText, "scaleY",
                                new float[]{1, 0.8f, 0.6f, 0.4f, 0.2f, 0}).setDuration(1000));

                        animatorSet.start();

                        countdownScaleY.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationStart(Animator animator) {

                            }

                            @Override
                            public void onAnimationCancel(Animator animator) {

                            }

                            @Override
                            public void onAnimationEnd(Animator animator) {
                                countdownText.setText("1");

                                animatorSet = new AnimatorSet();
                                animatorSet.playTogether(ObjectAnimator.ofFloat(countdownText, "scaleX",
                                        new float[]{1, 0.8f, 0.6f, 0.4f, 0.2f, 0}).setDuration(1000), countdownScaleY = ObjectAnimator.ofFloat(countdownText, "scaleY",
                                        new float[]{1, 0.8f, 0.6f, 0.4f, 0.2f, 0}).setDuration(1000));

                                animatorSet.start();

                                countdownScaleY.addListener(new AnimatorListenerAdapter() {
                                    @Override
                                    public void onAnimationStart(Animator animator) {

                                    }

                                    @Override
                                    public void onAnimationCancel(Animator animator) {

                                    }

                                    @Override
                                    public void onAnimationEnd(Animator animator) {
                                        // The last shrink is over, about 3 s after the shake
                                        // ended, so the countdown is hidden and the icon steps
                                        // run.
                                        countdownText.setVisibility(GONE);


                                        // Same icon steps as in startShakeAnimation: set the click
                                        // handler, show the icon at currentPosition, then advance
                                        // and save the position.
                                        if (pushModelList.size() > 0) {
                                            ((Activity) context).runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (pushModelList != null) {
                                                        imageView.setOnClickListener(new OnClickListener() {
                                                            @Override
                                                            public void onClick(View v) {
                                                                if (pushModelList.get((currentPosition + pushModelList.size() - 1) % pushModelList.size()).getWallpaperDownloadURL()
                                                                        .toLowerCase().contains("market://")) {

                                                                    // currentPosition already points past the icon on display
                                                                    if (currentPosition - 1 >= 0) {
                                                                        DownloadService.openUrl(context, pushModelList.get(currentPosition - 1).getWallpaperDownloadURL());
                                                                    } else {
                                                                        DownloadService.openUrl(context, pushModelList.get(pushModelList.size() - 1).getWallpaperDownloadURL());
                                                                    }

                                                                }

                                                            }
                                                        });

                                                        Drawable drawable = ImageLoader.getInstance(context).loadDrawableAsync(pushModelList.get(currentPosition).getWallpaperIconURL()
                                                                , new ImageLoader.ImageCallback() {
                                                            @Override
                                                            public void onImageLoaded(Drawable imageDrawable,
                                                                                      String imageUrl) {
                                                                imageView.setBackgroundDrawable(imageDrawable);
                                                            }
                                                        });

                                                        if (drawable != null) {
                                                            imageView.setBackgroundDrawable(drawable);
                                                        } else {
                                                            imageView.setBackgroundResource(ResourceUtil.getResourceId(context, "drawable", "loading"));
                                                        }

                                                        // Advances and saves just like the shake path, so
                                                        // either path leaves the same next position.
                                                        if (++currentPosition > pushModelList.size() - 1) {
                                                            currentPosition = 0;
                                                        }

                                                        preferences.saveFloatPositon(currentPosition);
                                                    }
                                                }
                                            });
                                        }

                                        // Close passes the adLayout shrink held in set, and
                                        // adLayout is hidden from the end callback of
                                        // scaleYAnimator. Each tap adds one more listener to
                                        // scaleYAnimator.
                                        closeLayout.setOnClickListener(new OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                set.start();
                                                scaleYAnimator.addListener(new AnimatorListenerAdapter() {
                                                    @Override
                                                    public void onAnimationStart(Animator animator) {
                                                    }

                                                    @Override
                                                    public void onAnimationCancel(Animator animator) {
                                                    }

                                                    @Override
                                                    public void onAnimationEnd(Animator animator) {
                                                        // Runs after the 1000 ms shrink, so the panel
                                                        // disappears only once it has reached scale 0.
                                                        adLayout.setVisibility(GONE);
                                                    }
                                                });
                                            }
                                        });
                                    }
                                });

                            }
                        });

                    }
                });


            }
        });

    }

}
