/*
 * Lets a ListView sit inside another list's row without taking touches or scrolling. It refuses
 * every touch event, and when its height isn't fixed it measures tall enough to lay out all its
 * rows at once.
 */
package com.belravia.baselibs.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * 嵌在列表行内的ListView：自身不滚动、不处理触摸，触摸交给外层的行（整行可点击）
 */
public class DispatchListView extends ListView {
    public DispatchListView(Context context) {
        super(context);
    }

    public DispatchListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DispatchListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Returning false for ACTION_DOWN means neither this view nor its rows receive the rest of the
     * gesture, so the enclosing row handles it.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // 不消费触摸，由父视图处理点击
        return false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 未指定高度时展开全部行
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            // The top two bits of a MeasureSpec hold the mode, so the size is shifted right by 2
            // to fit; AT_MOST with this bound makes ListView measure every row.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
