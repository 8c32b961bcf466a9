/*
 * Builds a one-line input row in code. Fixed-size left and right icon views start hidden, the
 * EditText stretches between them, and a thin divider runs along the bottom. The setters show an
 * icon only when given a drawable and toggle the divider. The getters hand out the inner views so
 * callers can attach listeners or read the text directly.
 */
package com.belravia.baselibs.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.belravia.baselibs.utils.DensityUtil;

/**
 * 输入框：左侧图标、输入框、右侧图标（为null时隐藏）和底部分割线，子视图使用RelativeLayout布局参数
 */
public class CustomEditText extends RelativeLayout {
    private ImageView leftImageView;
    private ImageView rightImageView;
    private EditText editText;
    private View lineView;

    public CustomEditText(Context context) {
        this(context, null);
    }

    public CustomEditText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Both icons are a 20dp square, converted once to pixels for this screen.
        int icon = DensityUtil.dip2px(context, 20);

        leftImageView = new ImageView(context);
        // An id is required because the EditText's RIGHT_OF and LEFT_OF rules refer to the icons
        // by id.
        leftImageView.setId(View.generateViewId());
        leftImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        leftImageView.setVisibility(GONE);
        LayoutParams leftParams = new LayoutParams(icon, icon);
        leftParams.addRule(ALIGN_PARENT_LEFT);
        addView(leftImageView, leftParams);

        rightImageView = new ImageView(context);
        rightImageView.setId(View.generateViewId());
        rightImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        rightImageView.setVisibility(GONE);
        LayoutParams rightParams = new LayoutParams(icon, icon);
        rightParams.addRule(ALIGN_PARENT_RIGHT);
        addView(rightImageView, rightParams);

        editText = new EditText(context);
        // Removing the default background drops the platform underline; lineView draws the divider
        // instead.
        editText.setBackground(null);
        editText.setSingleLine(true);
        editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        // MATCH_PARENT here fills only the space left between the two icon rules.
        LayoutParams editParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        editParams.addRule(RIGHT_OF, leftImageView.getId());
        editParams.addRule(LEFT_OF, rightImageView.getId());
        addView(editText, editParams);

        lineView = new View(context);
        lineView.setBackgroundColor(Color.parseColor("#E5E5E5"));
        // The height is 1 pixel, not 1dp, so the divider stays a hairline at any density.
        LayoutParams lineParams = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
        lineParams.addRule(ALIGN_PARENT_BOTTOM);
        addView(lineView, lineParams);
    }

    /**
     * 是否显示底部分割线
     */
    public void setShowLineFlag(boolean show) {
        // GONE removes the divider from layout rather than just hiding it.
        lineView.setVisibility(show ? VISIBLE : GONE);
    }

    /**
     * 左侧图标，为null时隐藏
     */
    public void setLeftImageView(Drawable drawable) {
        leftImageView.setImageDrawable(drawable);
        // GONE rather than INVISIBLE, so a hidden icon takes no room beside the text.
        leftImageView.setVisibility(drawable == null ? GONE : VISIBLE);
    }

    /**
     * 右侧图标，为null时隐藏（视图与其点击事件保留）
     */
    public void setRightImageView(Drawable drawable) {
        rightImageView.setImageDrawable(drawable);
        rightImageView.setVisibility(drawable == null ? GONE : VISIBLE);
    }

    public void setHintText(String hint) {
        editText.setHint(hint);
    }

    /**
     * Callers read the input and attach listeners through this view directly.
     */
    public EditText getEditText() {
        return editText;
    }

    public ImageView getLeftImageView() {
        return leftImageView;
    }

    public ImageView getRightImageView() {
        return rightImageView;
    }
}
