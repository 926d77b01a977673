/*
 * show() and playAnimation() share fade(), which drives alpha from a nineoldandroids ValueAnimator
 * and runs the given end listener. show() reads VirusScanHelper's state: while it is STATE_NONE, a
 * one-shot listener re-enters show() on completion, and on STATE_SAFE the fade in runs. Because
 * alpha starts at 0 and only the two end listeners reach the ScanEventListener, the screen's next
 * steps wait on these fades.
 */
package com.ralsadex.security.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ValueAnimator;
import com.ralsadex.security.utils.VirusScanHelper;

/**
 * The safe result's mark: show() fades it in once the deep scan has a safe result and then tells
 * the listener the scan is complete; playAnimation() fades it out and then tells the listener to
 * report.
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
        // Reset on every call, the re-entry from the listener included, so the fade in always
        // starts from transparent.
        setAlpha(0f);
        final VirusScanHelper helper = VirusScanHelper.getInstance();
        if (helper.getState() == VirusScanHelper.STATE_NONE) {
            // The scan is still running: the mark waits for its result.
            helper.addListener(new VirusScanHelper.ScanListener() {
                @Override
                public void onComplete() {
                    // Removed before re-entering show(), so one completion triggers it once; if
                    // the state is still STATE_NONE, show() registers a fresh listener.
                    helper.removeListener(this);
                    show();
                }
            });
        } else if (helper.getState() == VirusScanHelper.STATE_SAFE) {
            // Any state other than STATE_NONE and STATE_SAFE falls through: the mark stays at
            // alpha 0 and onScanComplete is never called.
            fade(0f, 1f, new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    if (listener != null) {
                        listener.onScanComplete();
                    }
                }
            });
        }
    }

    public void playAnimation() {
        // Starts from full alpha whatever the current alpha, so calling it while the mark is
        // hidden makes it jump to visible first.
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
        // Both directions take 300 ms; the end listener also runs if the fade is cancelled, since
        // onAnimationEnd follows a cancel.
        fade.setDuration(300);
        fade.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The value comes boxed as a Float because the animator was built with ofFloat.
                setAlpha((Float) animation.getAnimatedValue());
            }
        });
        fade.addListener(end);
        fade.start();
    }
}
