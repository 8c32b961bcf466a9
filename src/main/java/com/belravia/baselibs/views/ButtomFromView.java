/*
 * Shows a content view as a bottom sheet over the activity, inside a half-transparent cover that
 * fills android.R.id.content. showView attaches the cover on first use, fades it in and slides the
 * content up. hideView reverses both animations and detaches the cover after the same duration.
 * The showing flag turns repeated show or hide calls into no-ops, and it stops a pending removal
 * from detaching a sheet that was shown again in the meantime.
 */
package com.belravia.baselibs.views;

import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

import com.belravia.baselibs.pages.BaseActivity;

/**
 * 从底部弹出的视图：在界面上盖一层半透明背景，内容视图从底部滑出。
 * newInstance会把自身存为内容视图的tag，内容视图里可用(ButtomFromView) view.getTag()取回并关闭
 */
public class ButtomFromView {
    /**
     * Length in milliseconds of every fade and slide, and also the delay before hideView detaches
     * the cover, which keeps the two in step.
     */
    private static final int DURATION = 250;

    private final BaseActivity activity;
    private final View contentView;
    /**
     * 半透明背景，点击关闭
     */
    private final FrameLayout coverView;
    private boolean showing;

    private ButtomFromView(View contentView, BaseActivity activity) {
        this.activity = activity;
        this.contentView = contentView;
        coverView = new FrameLayout(activity);
        coverView.setBackgroundColor(Color.parseColor("#80000000"));
        // Clickable, so taps on the dimmed area are consumed here instead of reaching the views
        // underneath.
        coverView.setClickable(true);
        coverView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideView();
            }
        });
        // 内容区的点击不穿透到背景
        contentView.setClickable(true);
        // Full width and its own height, pinned to the bottom of the cover.
        coverView.addView(contentView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    public static ButtomFromView newInstance(View contentView, BaseActivity activity) {
        ButtomFromView buttomFromView = new ButtomFromView(contentView, activity);
        contentView.setTag(buttomFromView);
        return buttomFromView;
    }

    /**
     * 显示
     */
    public void showView() {
        if (showing) {
            return;
        }
        showing = true;
        // The cover can still be attached while a hide is pending, so it is added only when it has
        // no parent.
        if (coverView.getParent() == null) {
            ViewGroup root = (ViewGroup) activity.findViewById(android.R.id.content);
            root.addView(coverView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        coverView.startAnimation(alpha(0, 1));
        // Y values are fractions of the content's own height: 1 starts it one full height below
        // its resting place.
        contentView.startAnimation(translate(1, 0));
    }

    /**
     * 关闭
     */
    public void hideView() {
        if (!showing) {
            return;
        }
        // Cleared before the delayed task runs, so that task can tell whether showView was called
        // during the animation.
        showing = false;
        coverView.startAnimation(alpha(1, 0));
        contentView.startAnimation(translate(0, 1));
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                coverView.clearAnimation();
                contentView.clearAnimation();
                ViewGroup parent = (ViewGroup) coverView.getParent();
                // If showView ran within the delay, showing is true again and the cover stays
                // attached.
                if (parent != null && !showing) {
                    parent.removeView(coverView);
                }
            }
        }, DURATION);
    }

    private Animation alpha(float from, float to) {
        Animation animation = new AlphaAnimation(from, to);
        animation.setDuration(DURATION);
        // fillAfter holds the last frame, keeping the content off-screen and the cover transparent
        // until removal.
        animation.setFillAfter(true);
        return animation;
    }

    private Animation translate(float fromY, float toY) {
        Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
        animation.setDuration(DURATION);
        animation.setFillAfter(true);
        return animation;
    }
}
