/*
 * Swipe-to-refresh container whose touch interception can be switched off, letting child views
 * keep their gestures.
 */
package com.belravia.user.views;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 下拉刷新，可设置是否截取事件（内容滚动到顶部时才截取）
 */
public class MySwipeRefreshLayout extends SwipeRefreshLayout {
    public MySwipeRefreshLayout(Context context) {
        super(context);
    }

    public MySwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Starts true, giving stock behaviour until a caller clears it.
     */
    private boolean isInterceptFlag = true;

    public void setInterceptFlag(boolean interceptFlag) {
        isInterceptFlag = interceptFlag;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // With the flag cleared this returns false, so events pass on to the children and no pull
        // gesture can start from this layout.
        return isInterceptFlag ? super.onInterceptTouchEvent(ev) : false;
    }
}
