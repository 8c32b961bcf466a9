/*
 * Drives paged loading for a PullToRefreshSwipeMenuListView. createPageManager wires the list, a
 * PageAdapter and a CallServer, and it must run before any load, because loadData, refresh and the
 * list listener all use those fields. Pull-to-refresh resets pageIndex to 1, and load-more
 * advances it; both hand the page number and the one shared Callback to CallServer.getDatas.
 * Callback uses the page number the server returns to decide whether to replace or extend the
 * adapter's list. It sets isLoadOver from the totals, so later load-more gestures only close the
 * footer.
 */
package com.belravia.user.libs.utils;

import com.belravia.baselibs.https.HttpCallBack;
import com.belravia.baselibs.pages.BaseActivity;
import com.belravia.baselibs.views.refreshview.pulltorefreshswipemenulistviewsample.PullToRefreshSwipeMenuListView;
import com.belravia.baselibs.vo.BasePage;
import com.belravia.user.adapters.PageAdapter;

import java.util.List;

public class PageManager<T> {
    /**
     * 基本界面
     */
    private BaseActivity baseActivity;

    /**
     * 是否第一次加载
     */
    public boolean isFirst = true;

    /**
     * 要展示的ListView
     */
    private PullToRefreshSwipeMenuListView listview;
    /**
     * 是否刷新，用于区分结束刷新还是结束加载更多
     */
    private boolean isRefresh = true;
    /**
     * 页面序号
     */
    public int pageIndex = 1;

    /**
     * 显示适配器，具体的显示方式由适配器进行处理
     */
    protected PageAdapter adapter;
    /**
     * 请求结果回调
     */
    public HttpCallBack callback;

    /**
     * 回调接口，主要用于告知外部请求应该怎么处理
     */
    public interface CallServer {
        /**
         * Implementations request the given page and must report through the given callback, which
         * is what updates the list.
         */
        void getDatas(int pageIndex, HttpCallBack callback);
    }

    /**
     * 回调监听
     */
    private CallServer callServer;


    /**
     * 是否加载完成，true无新数据
     */
    private boolean isLoadOver = false;

    /**
     * 获取对应的适配器
     * @return
     */
    public PageAdapter getAdapter() {
        return adapter;
    }

    /**
     * 初始化pull2RefreshListView
     * @param baseActivity 主界面
     * @param listview 绑定的listview
     * @param pageAdapter 适配器
     * @param callServer 有数据回掉
     */
    public void createPageManager(BaseActivity baseActivity, PullToRefreshSwipeMenuListView listview, PageAdapter pageAdapter, CallServer callServer) {
        this.baseActivity = baseActivity;
        this.listview = listview;
        this.adapter = pageAdapter;
        this.listview.setPullLoadEnable(true);
        this.listview.setPullRefreshEnable(true);
        this.listview.setXListViewListener(hotbklistener);
        this.listview.setAdapter(adapter);
        // One Callback is created per setup and reused for every page request, so each reply acts
        // on this manager's current pageIndex and flags.
        this.callback = new Callback();
        this.callServer = callServer;
    }


    /**
     * 每一次更新请求
     */
    public void loadData() {
        // Nothing is requested until createPageManager has set callServer.
        if (callServer != null) {
            callServer.getDatas(pageIndex, callback);
        }
    }

    /**
     * 从第一页重新加载
     */
    public void refresh() {
        // Unlike the pull-to-refresh listener, this leaves isRefresh and isLoadOver unchanged.
        // After a load-more gesture, a failing refresh therefore stops the footer instead of the
        // header; a successful page-1 reply recomputes isLoadOver anyway.
        pageIndex = 1;
        loadData();
    }

    private PullToRefreshSwipeMenuListView.IXListViewListener hotbklistener=new PullToRefreshSwipeMenuListView.IXListViewListener() {
        @Override
        public void onRefresh() {
            // Clearing isLoadOver lets load-more work again after the list had reached its last
            // page.
            isRefresh = true;
            isLoadOver = false;
            pageIndex = 1;
            loadData();
        }

        @Override
        public void onLoadMore() {
            // Once the last page has arrived, load-more only closes the footer and sends no
            // request.
            if (isLoadOver) {
                listview.stopLoadMore();
            } else {
                isRefresh = false;
                // pageIndex is advanced before the request is sent, and put back if it fails.
                pageIndex = pageIndex + 1;
                loadData();
            }
        }
    };

    /**
     * 处理服务器请求信息
     */
    private class Callback extends HttpCallBack<BasePage<T>> {

        @Override
        public void onSuccess(BasePage<T> data) {
            // The activity's loading view is hidden once, on the first reply, whether it succeeds
            // or fails.
            if (isFirst) {
                baseActivity.hindLoadingView();
                isFirst = false;
            }
            if (data != null) {
                //首次开始或是进行刷新的时候都会重新开始加载
                if (data.getCurrent_page() == 1) {
                    listview.stopRefresh();
                    // Example: total 25 with per_page 10 leaves more pages. Total 10 with per_page
                    // 10 marks the list complete and shows the no-more footer.
                    if (data.getTotal() > data.getPer_page()) {//还有分页
                        isLoadOver = false;
                    } else {
                        isLoadOver = true;
                        listview.getmFooterView().setState(PullToRefreshSwipeMenuListView.FooterView.STATE_NOMORE);
                    }
                    adapter.refresh(data.getData());
                } else {//更多
                    listview.stopLoadMore();
                    // The list from getDatas is extended with the new rows and passed back to
                    // refresh, so rows already shown keep their order and the new page follows
                    // them.
                    List<T> curriculumVOList = (List<T>) adapter.getDatas();
                    curriculumVOList.addAll(data.getData());
                    adapter.refresh(curriculumVOList);
                    // Example: current_page 2 of last_page 3 keeps load-more open; page 3 of 3
                    // ends it.
                    if (data.getCurrent_page() < data.getLast_page()) {
                        isLoadOver = false;
                    } else {
                        isLoadOver = true;
                        listview.getmFooterView().setState(PullToRefreshSwipeMenuListView.FooterView.STATE_NOMORE);
                    }
                }
            }
        }

        @Override
        public void onFail(String msg) {
            if (isFirst) {
                baseActivity.hindLoadingView();
                isFirst = false;
            }
            // isRefresh was set by the last gesture, so it chooses whether the header or the
            // footer animation is stopped.
            if (isRefresh) {
                listview.stopRefresh();
            } else {
                listview.stopLoadMore();
                // 加载更多失败,页码退回,下次重新请求这一页
                if (pageIndex > 1) {
                    pageIndex = pageIndex - 1;
                }
            }
        }
    }
}
