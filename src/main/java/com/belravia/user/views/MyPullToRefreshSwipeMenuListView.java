/*
 * Abstract PullToRefreshSwipeMenuListView that adds only a firstLoad method, which each concrete
 * list must implement; both constructors pass straight to the parent.
 */
package com.belravia.user.views;

import android.content.Context;
import android.util.AttributeSet;

import com.belravia.baselibs.views.refreshview.pulltorefreshswipemenulistviewsample.PullToRefreshSwipeMenuListView;

public abstract class MyPullToRefreshSwipeMenuListView extends PullToRefreshSwipeMenuListView {
    public MyPullToRefreshSwipeMenuListView(Context context) {
        super(context);
    }

    public MyPullToRefreshSwipeMenuListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public abstract void firstLoad();
}
