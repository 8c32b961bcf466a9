/*
 * Pager adapter for a fixed list of ready-made views. It adds a view to the pager when its page is
 * created and removes it when the page is destroyed. A null list gives zero pages.
 */
package com.belravia.user.adapters;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 普通View的ViewPager适配器（分类页、广告图）
 */
public class TypeViewPagerAdapter extends PagerAdapter {

    private List<View> viewList;

    public TypeViewPagerAdapter(List<View> viewList) {
        this.viewList = viewList == null ? new ArrayList<View>() : viewList;
    }

    @Override
    public int getCount() {
        return viewList.size();
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        // Pages are keyed by the view object, which instantiateItem returns unchanged.
        return arg0 == arg1;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = viewList.get(position);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
