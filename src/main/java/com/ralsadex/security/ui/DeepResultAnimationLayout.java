/*
 * Drives the deep-scan result screen. After a scan it shrinks the header, collapses and fades out
 * the result area, and fades in a newly inflated result list. It can later swap to a recommend
 * page that uses another list. A listener on VirusScanHelper recolors the collapsing toolbar and
 * refreshes the title texts, and it is removed on detach. The scanAnimated and recommendAnimated
 * flags make showScanResult and showRecommendPage run their animations only once until the flag is
 * cleared. Sizes are read from views when an animation starts, so the screen must already be laid
 * out.
 */
package com.ralsadex.security.ui;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralsadex.applock.utils.DisplayUtils;
import com.zalvilor.security.R;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ValueAnimator;
import com.ralsadex.security.utils.VirusScanHelper;

/**
 * Animated layout of the deep scan result screen.
 */

public class DeepResultAnimationLayout extends RelativeLayout {
    private View parentView;

    /**
     * Public flags that guard the two page animations. showScanResult sets scanAnimated and clears
     * recommendAnimated, so a new result allows the recommend page to animate again.
     */
    public boolean scanAnimated, recommendAnimated;

    private int parentWidth;

    /**
     * These dimensions are read from resources when the view is constructed. They supply the
     * header's start height, its collapsed height, the left padding the texts slide to, and the
     * icon size.
     */
    private int parentHeightResult = (int) getResources().getDimension(R.dimen.scanview_parent_height_result);

    private int titleSmallHeight = (int) getResources().getDimension(R.dimen.main_title_small_height);

    private int smallPaddingLeft = (int) getResources().getDimension(R.dimen.scan_view_small_padding_left);
    private int smallWidth = (int) getResources().getDimension(R.dimen.scan_view_small_width);
    private int cvHeight = (int) getResources().getDimension(R.dimen.cv_height);

    private int tipsCenterX, numCenterX;
    private int titleCenterY, iconCenterY;

    private int resultParentHeight;

    private RelativeLayout resultParent;

    private View titleDesLayout;

    public DeepScanResultListView resultList;

    private VirusScanHelper helper;
    private int defaultState = 4;

    /**
     * Danger hides the safe result view, shows the danger icon and gives the collapsing toolbar
     * the danger scrim color. Safe only changes the scrim color. Any other state leaves the screen
     * as it is.
     */
    private VirusScanHelper.ScanListener stateListener = new VirusScanHelper.ScanListener() {
        @Override
        public void onStateChanged(int newState) {
            CollapsingToolbarLayout collapsingToolbar = findViewById(R.id.deep_collapsing_toolbar);
            switch (newState) {
                case VirusScanHelper.STATE_DANGER: {
                    safeResultView.setVisibility(View.INVISIBLE);
                    stateIcon.setImageResource(R.drawable.danger_resultlist);
                    collapsingToolbar.setContentScrimResource(R.color.danger_start);
                    break;
                }
                case VirusScanHelper.STATE_SAFE: {
                    collapsingToolbar.setContentScrimResource(R.color.safe_start);
                    break;
                }
                default:
                    break;
            }
        }

        @Override
        public void onDataRefresh() {
            // Posting queues updateTitles on this view's UI thread, whatever thread the helper
            // calls back on.
            post(new Runnable() {
                @Override
                public void run() {
                    updateTitles();
                }
            });
        }
    };

    private boolean fromList = false;

    private ResultViewSafe safeResultView;
    private DeepSecureView secureView;
    private TextView tipsView;
    private TextView numView;
    private ImageView stateIcon;

    private int recommendCount = 0;

    public DeepResultAnimationLayout(Context context) {
        super(context);
    }

    public DeepResultAnimationLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DeepResultAnimationLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setHelper(VirusScanHelper helper) {
        this.helper = helper;
        this.helper.addListener(this.stateListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (null != helper) {
            helper.removeListener(this.stateListener);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        parentView = findViewById(R.id.deep_result_view_parent);
        resultParent = findViewById(R.id.deep_result_parent);
        safeResultView = findViewById(R.id.deep_rv_result_safe);
        titleDesLayout = findViewById(R.id.deep_title_des_layout);
        AppBarLayout appBarLayout = findViewById(R.id.deep_appbar);
        // The app bar's layout behavior must already be an AppBarLayout.Behavior set in the
        // layout, because it is cast directly and then used.
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams();
        AppBarLayout.Behavior behavior=(AppBarLayout.Behavior)(params.getBehavior());
        // Prevent the app bar from being dragged
        behavior.setDragCallback(new AppBarLayout.Behavior.DragCallback() {
            @Override
            public boolean canDrag(AppBarLayout appBarLayout) {
                return false;
            }
        });

        secureView = findViewById(R.id.deep_bottom_secureview);
        tipsView = findViewById(R.id.deep_bottom_secureview_tips);
        numView = findViewById(R.id.deep_bottom_secureview_num);
        stateIcon = findViewById(R.id.deep_iv_state_icon);
    }

    /**
     * Maps states 0 to 3 to a headline, and 1 and 2 share the suspicious text. Every one of these
     * states uses the same count line, which is plural only above one: a count of 1 gives
     * danger_found with "1", and 3 gives danger_found_s with "3". Other states leave both texts
     * unchanged.
     */
    private void updateTitles(){
        TextView titleDes1 = findViewById(R.id.deep_title_des1);
        TextView titleDes2 = findViewById(R.id.deep_title_des2);
        if (titleDes1 != null) {
            switch (helper.getState()) {
                case 0:
                    titleDes1.setText(R.string.danger_state);
                    titleDes2.setText(getResources().getString((helper.getDangerCount() >
                            1) ? R.string.danger_found_s : R.string.danger_found, helper.getDangerCount()+""));
                    break;
                case 1:
                    titleDes1.setText(R.string.suspicious);
                    titleDes2.setText(getResources().getString((helper.getDangerCount() >
                            1) ? R.string.danger_found_s : R.string.danger_found, helper.getDangerCount()+""));
                    break;
                case 2:
                    titleDes1.setText(R.string.suspicious);
                    titleDes2.setText(getResources().getString((helper.getDangerCount() >
                            1) ? R.string.danger_found_s : R.string.danger_found, helper.getDangerCount()+""));
                    break;
                case 3:
                    titleDes1.setText(R.string.optimizable);
                    titleDes2.setText(getResources().getString((helper.getDangerCount() >
                            1) ? R.string.danger_found_s : R.string.danger_found, helper.getDangerCount()+""));
                    break;
                default:
                    break;
            }
        }
    }

    private DeepScanResultListView.FinishCallback finishParent;

    public void setIsFromList(boolean fromList) {
        this.fromList = fromList;
    }

    public boolean getIsFromList() {
        return fromList;
    }

    /**
     * When opened from the list, the second line depends on the count taken in showScanResult. A
     * count of 0 gives the plain recommend text, 1 gives the singular cleaned text, and any other
     * value gives the plural cleaned text, including negative ones, which fall through to the else
     * branch.
     */
    public void showRecommendTitle() {
        TextView titleDes1 = findViewById(R.id.deep_title_des1);
        TextView titleDes2 = findViewById(R.id.deep_title_des2);
        titleDes1.setText(R.string.recommend_title_des1);
        if (fromList) {
            if (recommendCount == 0) {
                titleDes2.setText(getContext().getString(R.string.recommend_title_des2));
            } else if (recommendCount < 2 && recommendCount > 0) {
                titleDes2.setText(getContext().getString(R.string.threats_are_cleaned, recommendCount));
            } else {
                titleDes2.setText(getContext().getString(R.string.threats_are_cleaneds, recommendCount));
            }
        } else {
            titleDes2.setText(R.string.recommend_title_des2);
        }
    }

    public void showScanResult( int state) {
        if (!scanAnimated) {
            // The danger count is captured before the animation so that a later recommend title
            // reports how many threats were found at result time.
            recommendCount = helper.getDangerCount();
            updateTitles();
            scanAnimated = true;
            recommendAnimated = false;
            animateResultLayout();
        }
    }

    public void showRecommendPage() {
        if (!recommendAnimated) {
            showRecommendTitle();
            recommendAnimated = true;
            animateRecommendLayout();
        }
    }

    /**
     * Collapses the header from its result height to 1 px. At the same time it slides the tips and
     * number texts from centered to the left padding and fades the new recommend list from 0 to 1.
     * All of this runs over 500 ms with an accelerate-decelerate curve, and when it ends the state
     * icon fades in.
     */
    private void animateRecommendLayout() {
        int startHeightParent = (int) getResources().getDimension(R.dimen.scanview_parent_height);
        int startHeight = (int) getResources().getDimension(R.dimen.cv_height);

        // The centered x is half the parent width minus half the view width. For example, a 1080
        // px parent and a 200 px text give 440, which then animates down to smallPaddingLeft.
        tipsCenterX = (parentView.getWidth()/2 - tipsView.getWidth()/2);
        numCenterX = (parentView.getWidth()/2 - numView.getWidth()/2);

        titleCenterY = startHeightParent/2 - startHeight/2;
        iconCenterY = titleSmallHeight/2 - smallWidth/2;

        // parentWidth is saved so that animateStateIcon can later place the icon against the right
        // edge.
        parentWidth = parentView.getWidth();
        ValueAnimator parentAnim = ValueAnimator.ofInt(new int[]{parentHeightResult, 1});
        parentAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int parentValue = (Integer) animation.getAnimatedValue();

                RelativeLayout.LayoutParams parentPm = (RelativeLayout.LayoutParams) parentView.getLayoutParams();
                parentPm.height = parentValue;
                // The current width is copied back, so each frame changes only the height.
                parentPm.width = parentView.getWidth();
                parentView.setLayoutParams(parentPm);
            }
        });

        ValueAnimator tipsAnim = ValueAnimator.ofInt(new int[] {tipsCenterX, smallPaddingLeft});
        tipsAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int testCenterX = (Integer) animation.getAnimatedValue();
                tipsView.setX(testCenterX);
                postInvalidate();
            }
        });

        ValueAnimator numAnim = ValueAnimator.ofInt(new int[] {numCenterX, smallPaddingLeft});
        numAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int tvValue = (Integer) animation.getAnimatedValue();
                numView.setX(tvValue);
                postInvalidate();
            }
        });
        ValueAnimator fadeAnim = ValueAnimator.ofFloat(0f, 1f);
        fadeAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float alpha = (Float) animation.getAnimatedValue();
                if (resultList != null) {
                    resultList.setAlpha(alpha);
                }
            }
        });
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());

        animatorSet
                .play(tipsAnim)
                .with(parentAnim)
                .with(numAnim)
                .with(fadeAnim);
        animatorSet.setDuration(500l);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animateStateIcon(R.drawable.safe_resultlist);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        LinearLayout resultLayout = findViewById(R.id.deep_content_container);
        // A result list shown before this page is cleared, unhooked and taken out first.
        if (resultList != null) {
            resultList.clearData();
            resultLayout.removeView(resultList);
            resultList.setFinishParent(null);
        }
        // Inflated without a root, so layout params from the XML root are not applied, and the
        // next lines set them explicitly.
        resultList = (DeepScanResultListView) LayoutInflater.from(getContext()).inflate(R.layout.deep_result_risklist, null);
        resultList.setVisibility(View.VISIBLE);
        resultList.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        resultLayout.addView(resultList);
        resultList.setShowRecommendList(true);
        resultList.setHelper(helper);
        resultList.reportAnalytics();
        resultList.setShowListFrom(showListFrom);
        // The repair button and its shadow stay hidden on the recommend page.
        findViewById(R.id.deep_btn_repair_parent).setVisibility(GONE);
        findViewById(R.id.deep_btn_repair_shadow).setVisibility(GONE);
        animatorSet.start();
    }

    /**
     * Shrinks the header to the small title height and slides the title block from centered to the
     * left padding. In parallel, the result area fades from 1 to 0 while its height animates to 0,
     * and the new list and title block fade in. Every part runs together for 500 ms.
     */
    private void animateResultLayout() {
        // The result area's height is taken before any animation changes it.
        resultParentHeight = resultParent.getHeight();

        int startHeightParent = (int) getResources().getDimension(R.dimen.scanview_parent_height);
        int startHeight = (int) getResources().getDimension(R.dimen.cv_height);

        tipsCenterX = (parentView.getWidth()/2 - safeResultView.getWidth()/2);

        titleCenterY = startHeightParent/2 - startHeight/2;
        iconCenterY = titleSmallHeight/2 - smallWidth/2;
        titleDesLayout.setVisibility(VISIBLE);

        parentWidth = parentView.getWidth();

        ValueAnimator parentAnim = ValueAnimator.ofInt(new int[]{parentHeightResult, titleSmallHeight});
        parentAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int parentValue = (Integer) animation.getAnimatedValue();

                RelativeLayout.LayoutParams parentPm = (RelativeLayout.LayoutParams) parentView.getLayoutParams();
                parentPm.height = parentValue;
                parentPm.width = parentView.getWidth();
                parentView.setLayoutParams(parentPm);
            }
        });

        ValueAnimator tipsAnim = ValueAnimator.ofInt(new int[] {tipsCenterX, smallPaddingLeft});
        tipsAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {

                int testCenterX = (Integer) animation.getAnimatedValue();

                LayoutParams pm = (LayoutParams) titleDesLayout.getLayoutParams();
                titleDesLayout.setX(testCenterX);
                // The block's width is reduced so that its right gap matches the left padding. For
                // example, a 1080 px layout with x at 440 and padding 48 gives a width of 592.
                pm.width = getWidth() - (testCenterX + smallPaddingLeft);
            }
        });
        ValueAnimator heightAnim = ValueAnimator.ofFloat(1f, 0f);
        heightAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float alpha = (Float) animation.getAnimatedValue();
                resultParent.setAlpha(alpha);
            }
        });

        ValueAnimator resultHeightAnim = ValueAnimator.ofInt(new int[]{resultParent.getHeight(), 0});
        resultHeightAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int resultValue = (Integer) animation.getAnimatedValue();
                LayoutParams pm = (LayoutParams) resultParent.getLayoutParams();
                pm.height = resultValue;
                resultParent.setLayoutParams(pm);
            }
        });
        ValueAnimator fadeAnim = ValueAnimator.ofFloat(0f, 1f);
        fadeAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float alpha = (Float) animation.getAnimatedValue();
                if (resultList != null) {
                    resultList.setAlpha(alpha);
                }
                titleDesLayout.setAlpha(alpha);
            }
        });
        AnimatorSet animatorSet = new AnimatorSet();

        animatorSet
                .play(tipsAnim)
                .with(parentAnim)
                .with(heightAnim)
                .with(resultHeightAnim)
                .with(fadeAnim);
        animatorSet.setDuration(500l);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // After the header settles, the repair button appears only if dangers were found,
                // and then the icon matching the danger or safe state fades in.
                if (scanAnimated) {
                    if (helper != null) {
                        if (helper.getDangerCount() > 0) {
                            findViewById(R.id.deep_btn_repair_parent).setVisibility(View.VISIBLE);
                            findViewById(R.id.deep_btn_repair_shadow).setVisibility(View.VISIBLE);
                        }
                    }
                    switch (helper.getState()) {
                        case VirusScanHelper.STATE_DANGER:
                            animateStateIcon(R.drawable.danger_resultlist);
                            break;
                        case VirusScanHelper.STATE_SAFE:
                            animateStateIcon(R.drawable.safe_resultlist);
                            break;
                        default:
                            break;
                    }

                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        LinearLayout resultLayout = findViewById(R.id.deep_content_container);
        // A fresh list is inflated for each result animation and handed the finish callback stored
        // by setFinishParent.
        resultList = (DeepScanResultListView) LayoutInflater.from(getContext()).inflate(R.layout.deep_result_risklist, null);
        resultList.setVisibility(View.VISIBLE);
        resultList.setFinishParent(this.finishParent);
        resultList.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) resultLayout.getLayoutParams();
        // Reserves a 55 dp bottom margin on the content container, converted to pixels.
        params.setMargins(0,0,0, DisplayUtils.dpToPx(55.0F));
        resultLayout.setLayoutParams(params);
        resultLayout.addView(resultList);
        // When called from showScanResult this passes false, because that method has just cleared
        // recommendAnimated.
        resultList.setShowRecommendList(recommendAnimated);
        resultList.setHelper(helper);
        resultList.reportAnalytics();
        resultList.setShowListFrom(showListFrom);
        // The repair controls are hidden during the animation and can only reappear in its end
        // listener.
        findViewById(R.id.deep_btn_repair_parent).setVisibility(GONE);
        findViewById(R.id.deep_btn_repair_shadow).setVisibility(GONE);
        animatorSet.start();
    }

    /**
     * Maps state 0 to "0", states 1 and 2 to "1", and state 3 to "2". Any other state becomes its
     * own decimal text, so 4 gives "4". The mapping is logged before it is returned.
     */
    private String getAnalyticsState(){
        String state = "";
        switch (helper.getState()){
            case 0:
                state = "0";
                break;
            case 1:
            case 2:
                state = "1";
                break;
            case 3:
                state = "2";
                break;
            default:
                state = helper.getState()+"";
                break;
        }
        Log.d("AnaltyticsHelper", "===state=="+state+"&&helper.getState()=="+helper.getState());
        return state;
    }

    private int showListFrom;

    /**
     * The image is chosen from the helper's state, not from id, and states other than danger or
     * safe keep the current image. The icon is placed 30 dp from the top, flush with the right
     * edge of the width saved by an animate method. For example, a 1080 px width and a 120 px icon
     * give x = 960. Its alpha then rises from 0 to 1 over 200 ms on an accelerating curve.
     */
    public void animateStateIcon(int id) {
        BitmapFactory.decodeResource(getResources(), id);
        switch (helper.getState()) {
            case VirusScanHelper.STATE_DANGER:
                stateIcon.setImageResource(R.drawable.danger_resultlist);
                break;
            case VirusScanHelper.STATE_SAFE:
                stateIcon.setImageResource(R.drawable.safe_resultlist);
                break;
            default:
                break;
        }
        stateIcon.setVisibility(VISIBLE);

        int iconWidth = stateIcon.getWidth();
        int iconHeight = stateIcon.getHeight();
        int padding = DisplayUtils.dpToPx(30.0F);
        int srcX = parentWidth - iconWidth;

        stateIcon.setY(padding);
        stateIcon.setX(srcX);
        ValueAnimator alphaAnim = ValueAnimator.ofFloat(0f, 1f);
        alphaAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float alpha = (Float) animation.getAnimatedValue();
                stateIcon.setAlpha(alpha);
            }
        });
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setInterpolator(new AccelerateInterpolator());
        animatorSet
                .setDuration(200l)
                .play(alphaAnim);
        animatorSet.start();
    }

    public void setRecommendListSize(int size) {
        this.recommendListSize = size;
    }

    private int recommendListSize;

    /**
     * Stores the callback for the next list that animateResultLayout inflates. Passing null also
     * clears the current list, removes it from the container and drops the list's own callback. A
     * non-null value does not reach a list that is already shown.
     */
    public void setFinishParent(DeepScanResultListView.FinishCallback finishParent) {
        this.finishParent = finishParent;
        if (resultList != null) {
            if(finishParent == null) {
                LinearLayout resultLayout = findViewById(R.id.deep_content_container);
                resultList.clearData();
                resultLayout.removeView(resultList);
                resultList.setFinishParent(null);
            }
        }
    }

    /**
     * Animates the given child's alpha from 0 to 1 over 300 ms and invalidates this layout on each
     * frame.
     */
    public void fadeOutView(final View child) {
        ValueAnimator alphaAnim = ValueAnimator.ofFloat(0f, 1f);
        alphaAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float alpha = (Float) animation.getAnimatedValue();
                child.setAlpha(alpha);
                postInvalidate();
            }
        });
        alphaAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
            }
        });
        alphaAnim.setDuration(300l);
        alphaAnim.start();
    }
}
