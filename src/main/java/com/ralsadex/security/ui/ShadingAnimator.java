/*
 * Keeps the three resolved colours of the current gradient. Each state change runs a 500 ms float
 * animation, and its fraction blends each colour from the old set to the new one by ARGB
 * interpolation. Every intermediate set goes to the listener. The target becomes current at once,
 * so a second change made during a blend starts from that target rather than from the colours on
 * screen.
 */
package com.ralsadex.security.ui;

import android.content.Context;
import android.support.v4.content.ContextCompat;

import com.nineoldandroids.animation.ArgbEvaluator;
import com.nineoldandroids.animation.ValueAnimator;
import com.zalvilor.security.R;

/**
 * The result screen's background gradient: state 1 safe, 2 risk, 3 danger. Setting a state
 * blends the three colours from the current palette to the state's, telling the listener each
 * step.
 */
public class ShadingAnimator {

    private static final int[][] PALETTES = {
            {R.color.safe_start, R.color.safe_center, R.color.safe_end},
            {R.color.risk_start, R.color.risk_center, R.color.risk_end},
            {R.color.danger_start, R.color.danger_center, R.color.danger_end}};

    private final Context context;
    private ShadingColorListener listener;
    /**
     * Resolved colour ints in start, center, end order; it begins with the safe palette.
     */
    private int[] current;

    public ShadingAnimator(Context context) {
        this.context = context;
        current = colors(1);
    }

    public void setListener(ShadingColorListener listener) {
        this.listener = listener;
    }

    public void setState(int state) {
        final int[] from = current;
        final int[] to = colors(state);
        current = to;
        ValueAnimator blend = ValueAnimator.ofFloat(0f, 1f);
        blend.setDuration(500);
        final ArgbEvaluator evaluator = new ArgbEvaluator();
        blend.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float f = animation.getAnimatedFraction();
                // A fresh array is built each frame in start, center, end order; the listener
                // receives it reversed.
                int[] c = new int[3];
                for (int i = 0; i < 3; i++) {
                    c[i] = (Integer) evaluator.evaluate(f, from[i], to[i]);
                }
                // With no listener the blend still runs but has no effect; a listener set during a
                // blend receives the frames that remain.
                if (listener != null) {
                    listener.onColorChanged(c[2], c[1], c[0]);
                }
            }
        });
        blend.start();
    }

    private int[] colors(int state) {
        // The state is clamped to 1..3 before indexing, so 0 or less gives the safe palette and 4
        // or more the danger one; for example, state 5 gives index 2.
        int[] ids = PALETTES[Math.max(1, Math.min(3, state)) - 1];
        return new int[]{ContextCompat.getColor(context, ids[0]), ContextCompat.getColor(context, ids[1]),
                ContextCompat.getColor(context, ids[2])};
    }

    /** Told the gradient's colours, end first. */
    public interface ShadingColorListener {
        void onColorChanged(int endColor, int centerColor, int startColor);
    }
}
