package com.ralsadex.security.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ValueAnimator;

/**
 * The safe result's mark: show() fades it in and then tells the listener the scan is complete;
 * playAnimation() fades it out and then tells the listener to report.
 */
public class ResultViewSafe extends ImageView {

    private ScanEventListener listener;

    public ResultViewSafe(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(ScanEventListener listener) {
        this.listener = listener;
    }

    public void show() {
        fade(0f, 1f, new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (listener != null) {
                    listener.onScanComplete();
                }
            }
        });
    }

    public void playAnimation() {
        fade(1f, 0f, new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (listener != null) {
                    listener.onReportDelayed();
                }
            }
        });
    }

    private void fade(float from, float to, AnimatorListenerAdapter end) {
        ValueAnimator fade = ValueAnimator.ofFloat(from, to);
        fade.setDuration(300);
        fade.addUpdateListener(animation -> setAlpha((Float) animation.getAnimatedValue()));
        fade.addListener(end);
        fade.start();
    }
}
