/*
 * Extends ListView with a stretchable header for pull-to-refresh and a footer for loading more.
 * onTouchEvent turns vertical finger movement into header height through updateHeaderHeight. On
 * release it starts a refresh if the header is past full height, and resetHeaderHeight then
 * animates the header back. onScroll and footer taps call startLoadMore, which refuses while
 * refreshing, loading, disabled, in the no-more state, or with no data rows. mPullRefreshing is
 * cleared only by stopRefresh, and mPullLoading only by stopLoadMore or setPullLoadEnable(false),
 * so each onRefresh or onLoadMore must be followed by the matching stop call before another can
 * start.
 */
package com.belravia.baselibs.views.refreshview.pulltorefreshswipemenulistviewsample;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 下拉刷新、上拉（滚到底部或点击底部）加载更多的ListView。
 * 下拉超过头部高度后松开开始刷新，回调onRefresh，由stopRefresh结束；
 * 滚动到底部或点击底部开始加载，回调onLoadMore，由stopLoadMore结束。
 * 底部状态：-1空白，0普通，1松开加载，2加载中，3没有更多数据（此时不再触发加载，直到stopRefresh）
 */
public class PullToRefreshSwipeMenuListView extends ListView implements AbsListView.OnScrollListener {
    /**
     * 下拉时手指移动距离与头部拉伸距离的比例
     */
    private static final float OFFSET_RADIO = 1.8f;

    /**
     * 刷新与加载更多的监听
     */
    public interface IXListViewListener {
        /**
         * Called once a release past full header height starts a refresh; stopRefresh must follow.
         */
        void onRefresh();

        /**
         * Called when startLoadMore passes all its checks; stopLoadMore must follow.
         */
        void onLoadMore();
    }

    private HeaderView mHeaderView;
    private FooterView mFooterView;
    private IXListViewListener mListViewListener;
    /**
     * 外部设置的滚动监听
     */
    private OnScrollListener mScrollListener;
    /**
     * Last state from onScrollStateChanged. onScroll loads more only while this isn't idle, so
     * scroll callbacks caused by layout alone don't trigger a load.
     */
    private int mScrollState = SCROLL_STATE_IDLE;
    /**
     * 头部完全展开的高度
     */
    private int mHeaderHeight;
    /**
     * -1 means there is no previous Y. It is set again on the next touch event and reset to -1
     * when a gesture ends.
     */
    private float mLastY = -1;
    private boolean mEnablePullRefresh = true;
    private boolean mEnablePullLoad = true;
    /**
     * True from startRefresh until stopRefresh. While set, it blocks load-more and holds the
     * header open at full height.
     */
    private boolean mPullRefreshing = false;
    /**
     * True from startLoadMore until stopLoadMore or setPullLoadEnable(false); while set, it blocks
     * further loads.
     */
    private boolean mPullLoading = false;
    /**
     * The running spring-back animation. It is cancelled when a new drag or reset begins, so two
     * animators never set the height at once.
     */
    private ValueAnimator mHeaderAnimator;

    public PullToRefreshSwipeMenuListView(Context context) {
        super(context);
        initWithContext(context);
    }

    public PullToRefreshSwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWithContext(context);
    }

    public PullToRefreshSwipeMenuListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initWithContext(context);
    }

    private void initWithContext(Context context) {
        // This view listens to its own scrolling so it can detect the end of the list.
        super.setOnScrollListener(this);
        // Full header height in px, equal to the header content's 60dp; e.g. 165 at density 2.75.
        mHeaderHeight = dp(context, 60);
        mHeaderView = new HeaderView(context);
        // Not selectable; the header starts at height 0 and grows only while pulled.
        addHeaderView(mHeaderView, null, false);
        mFooterView = new FooterView(context);
        // A tap on the footer runs the same load-more checks as reaching the end.
        mFooterView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        addFooterView(mFooterView, null, false);
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        mScrollListener = l;
    }

    /**
     * 是否允许下拉刷新
     */
    public void setPullRefreshEnable(boolean enable) {
        mEnablePullRefresh = enable;
        // INVISIBLE keeps the content's layout in place. When disabled and not mid-refresh, the
        // header is also collapsed.
        mHeaderView.mContentView.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
        if (!enable && !mPullRefreshing) {
            mHeaderView.setVisibleHeight(0);
        }
    }

    /**
     * 是否允许加载更多，不允许时隐藏底部
     */
    public void setPullLoadEnable(boolean enable) {
        mEnablePullLoad = enable;
        if (enable) {
            mFooterView.show();
        } else {
            // With the loading flag cleared here, a later stopLoadMore changes nothing.
            mPullLoading = false;
            mFooterView.hide();
        }
    }

    public void setXListViewListener(IXListViewListener l) {
        mListViewListener = l;
    }

    /**
     * 底部视图，可通过setState设置状态
     */
    public FooterView getmFooterView() {
        return mFooterView;
    }

    /**
     * 结束刷新：头部收起，底部恢复普通状态（之后可再设置为3）
     */
    public void stopRefresh() {
        if (mPullRefreshing) {
            mPullRefreshing = false;
            mHeaderView.setState(HeaderView.STATE_NORMAL);
            resetHeaderHeight();
        }
        // Resets the footer to normal unless a load is running, which also clears a no-more state.
        // E.g. after a refresh ends a NOMORE list, scrolling down can load again unless the caller
        // sets 3 afterwards.
        if (!mPullLoading) {
            mFooterView.setState(FooterView.STATE_NORMAL);
        }
    }

    /**
     * 结束加载更多：加载中的底部恢复普通状态，"没有更多数据"保持不变
     */
    public void stopLoadMore() {
        if (mPullLoading) {
            mPullLoading = false;
            // Only a footer still showing LOADING is reset, so a NOMORE or empty state set by the
            // caller during the load survives.
            if (mFooterView.getState() == FooterView.STATE_LOADING) {
                mFooterView.setState(FooterView.STATE_NORMAL);
            }
        }
    }

    private void startRefresh() {
        // The header state changes at once; its height is settled by the resetHeaderHeight call
        // that follows in onTouchEvent.
        mPullRefreshing = true;
        mHeaderView.setState(HeaderView.STATE_REFRESHING);
        if (mListViewListener != null) {
            mListViewListener.onRefresh();
        }
    }

    private void startLoadMore() {
        if (!mEnablePullLoad || mPullLoading || mPullRefreshing
                || mFooterView.getState() == FooterView.STATE_NOMORE) {
            return;
        }
        // 没有数据时不加载更多
        ListAdapter adapter = getAdapter();
        // getAdapter counts the header and footer rows, so they are subtracted; e.g. with no data,
        // 2 - 1 - 1 = 0 and nothing loads.
        if (adapter == null || adapter.getCount() - getHeaderViewsCount() - getFooterViewsCount() <= 0) {
            return;
        }
        mPullLoading = true;
        mFooterView.setState(FooterView.STATE_LOADING);
        if (mListViewListener != null) {
            mListViewListener.onLoadMore();
        }
    }

    private void updateHeaderHeight(float delta) {
        // delta is already scaled by OFFSET_RADIO. A negative delta shrinks the header, and
        // setVisibleHeight stops it at 0.
        mHeaderView.setVisibleHeight((int) delta + mHeaderView.getVisibleHeight());
        if (!mPullRefreshing) {
            // While not refreshing, the hint switches to release-to-refresh once the header is
            // taller than mHeaderHeight.
            mHeaderView.setState(mHeaderView.getVisibleHeight() > mHeaderHeight
                    ? HeaderView.STATE_READY : HeaderView.STATE_NORMAL);
        }
        // Keeps the list pinned to its first row while the header grows.
        setSelection(0);
    }

    /**
     * 头部回弹：刷新中停在完全展开的高度，否则收起
     */
    private void resetHeaderHeight() {
        int height = mHeaderView.getVisibleHeight();
        // Nothing is animated when the header is closed. While refreshing, a header at or below
        // full height stays where it is.
        if (height == 0 || (mPullRefreshing && height <= mHeaderHeight)) {
            return;
        }
        // E.g. released at 240px while refreshing, the header animates from 240 to 165; when not
        // refreshing it animates to 0.
        int finalHeight = mPullRefreshing ? mHeaderHeight : 0;
        if (mHeaderAnimator != null) {
            mHeaderAnimator.cancel();
        }
        mHeaderAnimator = ValueAnimator.ofInt(height, finalHeight);
        mHeaderAnimator.setDuration(250);
        mHeaderAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mHeaderView.setVisibleHeight((Integer) animation.getAnimatedValue());
            }
        });
        mHeaderAnimator.start();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // With no previous Y, the first event after a reset gives a delta of 0.
        if (mLastY == -1) {
            mLastY = ev.getRawY();
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaY = ev.getRawY() - mLastY;
                mLastY = ev.getRawY();
                // The pull applies only at the top of the list, and only when the header is
                // already open or the finger moves down. Pushing up on an open header shrinks it.
                if (mEnablePullRefresh && getFirstVisiblePosition() == 0
                        && (mHeaderView.getVisibleHeight() > 0 || deltaY > 0)) {
                    if (mHeaderAnimator != null) {
                        mHeaderAnimator.cancel();
                    }
                    // E.g. a 90px finger move adds 50px of header.
                    updateHeaderHeight(deltaY / OFFSET_RADIO);
                }
                break;
            // Every other action, including UP and CANCEL, ends the drag.
            default:
                mLastY = -1;
                if (getFirstVisiblePosition() == 0 && mHeaderView.getVisibleHeight() > 0) {
                    // A refresh starts only when the header is released past full height and no
                    // refresh is already running.
                    if (mEnablePullRefresh && !mPullRefreshing && mHeaderView.getVisibleHeight() > mHeaderHeight) {
                        startRefresh();
                    }
                    resetHeaderHeight();
                }
                break;
        }
        // The ListView's own handling still runs, so the list scrolls alongside the header logic.
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        mScrollState = scrollState;
        if (mScrollListener != null) {
            mScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // 用户滚动到底部（底部视图可见）时加载更多
        if (mScrollState != SCROLL_STATE_IDLE && totalItemCount > 0
                && firstVisibleItem + visibleItemCount >= totalItemCount) {
            startLoadMore();
        }
        if (mScrollListener != null) {
            mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    private static int dp(Context context, float dp) {
        // Rounds to the nearest pixel by adding 0.5 before truncating.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    private static TextView hintView(Context context) {
        TextView textView = new TextView(context);
        textView.setTextColor(Color.parseColor("#999999"));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        return textView;
    }

    /**
     * 下拉刷新头部
     */
    public static class HeaderView extends LinearLayout {
        public static final int STATE_NORMAL = 0;
        public static final int STATE_READY = 1;
        public static final int STATE_REFRESHING = 2;

        private final LinearLayout mContentView;
        private final ProgressBar mProgressBar;
        private final TextView mHintView;
        /**
         * Starts at -1 so the constructor's setState(STATE_NORMAL) isn't skipped by the equality
         * check.
         */
        private int mState = -1;

        public HeaderView(Context context) {
            super(context);
            // Content is kept at the bottom, so it rises into view as the header height grows from
            // 0.
            setGravity(Gravity.BOTTOM);
            mContentView = new LinearLayout(context);
            mContentView.setGravity(Gravity.CENTER);
            mProgressBar = new ProgressBar(context);
            int size = dp(context, 20);
            LayoutParams progressParams = new LayoutParams(size, size);
            progressParams.rightMargin = dp(context, 8);
            mContentView.addView(mProgressBar, progressParams);
            mHintView = hintView(context);
            mContentView.addView(mHintView);
            addView(mContentView, new LayoutParams(LayoutParams.MATCH_PARENT, dp(context, 60)));
            // Starts at height 0; this layout height is what getVisibleHeight reports.
            setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, 0));
            setState(STATE_NORMAL);
        }

        public void setState(int state) {
            // Repeated calls with the same state, as happen on every drag step, leave the views
            // untouched.
            if (state == mState) {
                return;
            }
            mState = state;
            mProgressBar.setVisibility(state == STATE_REFRESHING ? VISIBLE : GONE);
            if (state == STATE_READY) {
                mHintView.setText("松开刷新数据");
            } else if (state == STATE_REFRESHING) {
                mHintView.setText("正在刷新...");
            } else {
                mHintView.setText("下拉刷新");
            }
        }

        /**
         * ListView 把布局高度 0 当作"不限",这里按可见高度量,没有下拉时不占位置
         */
        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(getVisibleHeight(), MeasureSpec.EXACTLY));
        }

        public void setVisibleHeight(int height) {
            AbsListView.LayoutParams lp = (AbsListView.LayoutParams) getLayoutParams();
            // Negative heights are clamped; e.g. -12 gives 0.
            lp.height = Math.max(0, height);
            setLayoutParams(lp);
        }

        public int getVisibleHeight() {
            return getLayoutParams().height;
        }
    }

    /**
     * 加载更多底部
     */
    public static class FooterView extends LinearLayout {
        public static final int STATE_EMPTY = -1;
        public static final int STATE_NORMAL = 0;
        public static final int STATE_READY = 1;
        public static final int STATE_LOADING = 2;
        public static final int STATE_NOMORE = 3;

        private final LinearLayout mContentView;
        private final ProgressBar mProgressBar;
        private final TextView mHintView;
        /**
         * Unlike HeaderView, setState has no same-state check, so each call rewrites the views.
         */
        private int mState = STATE_NORMAL;

        public FooterView(Context context) {
            super(context);
            mContentView = new LinearLayout(context);
            mContentView.setGravity(Gravity.CENTER);
            mProgressBar = new ProgressBar(context);
            int size = dp(context, 20);
            LayoutParams progressParams = new LayoutParams(size, size);
            progressParams.rightMargin = dp(context, 8);
            mContentView.addView(mProgressBar, progressParams);
            mHintView = hintView(context);
            mContentView.addView(mHintView);
            addView(mContentView, new LayoutParams(LayoutParams.MATCH_PARENT, dp(context, 50)));
            setState(STATE_NORMAL);
        }

        /**
         * -1空白，0普通，1松开加载，2加载中，3没有更多数据
         */
        public void setState(int state) {
            mState = state;
            mProgressBar.setVisibility(state == STATE_LOADING ? VISIBLE : GONE);
            switch (state) {
                case STATE_NORMAL:
                    mHintView.setText("上拉加载更多");
                    break;
                case STATE_READY:
                    mHintView.setText("松开载入更多");
                    break;
                case STATE_LOADING:
                    mHintView.setText("正在加载...");
                    break;
                case STATE_NOMORE:
                    mHintView.setText("没有更多数据了");
                    break;
                // Any unlisted value, including STATE_EMPTY, shows empty text with no progress
                // bar.
                default:
                    mHintView.setText("");
                    break;
            }
        }

        public int getState() {
            return mState;
        }

        /**
         * Restores the 50dp content height; the footer row itself stays in the list either way.
         */
        void show() {
            mContentView.setVisibility(VISIBLE);
            LayoutParams lp = (LayoutParams) mContentView.getLayoutParams();
            lp.height = dp(getContext(), 50);
            mContentView.setLayoutParams(lp);
        }

        void hide() {
            // Zero height plus GONE collapses the footer without removing it from the list.
            mContentView.setVisibility(GONE);
            LayoutParams lp = (LayoutParams) mContentView.getLayoutParams();
            lp.height = 0;
            mContentView.setLayoutParams(lp);
        }
    }
}
