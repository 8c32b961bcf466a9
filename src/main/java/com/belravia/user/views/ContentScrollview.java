/*
 * Scroll view that can be told to stop intercepting touch events, leaving them to its children.
 * Interception starts enabled and then defers to the parent class's logic. setInterceptFlag(false)
 * makes onInterceptTouchEvent return false for every event.
 */
package com.belravia.user.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 重写ScrollView，设置是否截取事件
 *
 */

public class ContentScrollview extends MyFloatScrollView {
    public ContentScrollview(Context context) {
        super(context);
    }

    public ContentScrollview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ContentScrollview(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Read on each call, so a change applies to the next event that arrives.
     */
    private  boolean isInterceptFlag = true;

    public boolean isInterceptFlag() {
        return isInterceptFlag;
    }

    public void setInterceptFlag(boolean interceptFlag) {
        isInterceptFlag = interceptFlag;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return isInterceptFlag ? super.onInterceptTouchEvent(ev) : false;
    }
}
