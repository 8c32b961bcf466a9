/*
 * Pager adapter whose pages are the given pull-to-refresh list views themselves. The pager
 * attaches a list when it creates that page and detaches it when it destroys it. The first time
 * each list is attached, its firstLoad is called. loadedViews lives as long as the adapter, so a
 * list is loaded only once.
 */
package com.belravia.user.adapters;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.belravia.user.views.MyPullToRefreshSwipeMenuListView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * ViewPager中的分页列表，第i页即第i个列表；每个列表第一次显示时开始首次加载
 */
public class PageViewAdapter extends PagerAdapter {

    private List<MyPullToRefreshSwipeMenuListView> viewList;
    /**
     * 已开始首次加载的列表，页面被销毁后重建不再重复加载
     */
    private Set<MyPullToRefreshSwipeMenuListView> loadedViews = new HashSet<MyPullToRefreshSwipeMenuListView>();

    public PageViewAdapter(List<MyPullToRefreshSwipeMenuListView> viewList) {
        this.viewList = viewList == null ? new ArrayList<MyPullToRefreshSwipeMenuListView>() : viewList;
    }

    @Override
    public int getCount() {
        return viewList.size();
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        // instantiateItem returns the view itself as the page key, so an identity check is enough.
        return arg0 == arg1;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        MyPullToRefreshSwipeMenuListView listView = viewList.get(position);
        listView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        container.addView(listView);
        // Set.add is true only on first insertion. firstLoad therefore runs once per list, even
        // after the pager destroys and rebuilds that page.
        if (loadedViews.add(listView)) {
            listView.firstLoad();
        }
        return listView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Only detaches the view. The list keeps its data and stays in loadedViews, so showing it
        // again does not reload it.
        container.removeView((View) object);
    }
}
