/*
 * Reports the vertical scroll offset to an OnScrollListener during a touch and, after the finger
 * lifts, keeps reporting while the content is still moving.
 */
package com.belravia.user.views;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class MyFloatScrollView extends ScrollView {

    public MyFloatScrollView(Context context) {
        super(context, null);
    }

    public MyFloatScrollView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    public MyFloatScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public interface OnScrollListener {
        public void onScroll(int scrollY);
    }

    private OnScrollListener onScrollListener;
    /**
     * Last offset seen, shared by the touch path and the Handler poller; the poller stops once two
     * reads match.
     */
    private int lastScrollY;

    public void setOnScrollListener(OnScrollListener onScrollListener) {
        this.onScrollListener = onScrollListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (onScrollListener != null) {
            lastScrollY = getScrollY();
            onScrollListener.onScroll(lastScrollY);
        }
        switch (ev.getAction()) {
            //手指离开后20ms调用handler
            case MotionEvent.ACTION_UP:
                handler.sendMessageDelayed(handler.obtainMessage(), 20);
                break;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * Default Handler, bound to the looper of the thread that builds the view. Each message
     * reports the offset and, if it changed, polls again 5 ms later: with 100 at lift and then
     * reads of 140, 160, 160, the listener gets 140, 160, 160 and polling stops.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            int scrollY = getScrollY();
            //此时的距顶部的高度如果和记录的高度不一致 说明在滚动
            if (lastScrollY != scrollY) {
                lastScrollY = scrollY;
                handler.sendMessageDelayed(handler.obtainMessage(), 5);

            }

            if (onScrollListener != null) {
                onScrollListener.onScroll(scrollY);
            }
        }

        ;
    };

}
