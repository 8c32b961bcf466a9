/*
 * Base class for list adapters. It keeps the current items in datas, answers count and item
 * queries from that list, and leaves getView to subclasses. refresh swaps in a new list and tells
 * the attached view to redraw.
 */
package com.belravia.user.adapters;

import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import com.belravia.user.pages.bases.UserBaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 分页列表适配器基类，子类只需实现getView
 */
public abstract class PageAdapter<T> extends BaseAdapter {

    protected UserBaseActivity context;
    protected LayoutInflater layoutInflater;
    /**
     * 当前数据，外部可直接增删
     */
    protected List<T> datas = new ArrayList<T>();

    public PageAdapter(UserBaseActivity context) {
        this.context = context;
        this.layoutInflater = LayoutInflater.from(context);
    }

    public List<T> getDatas() {
        return datas;
    }

    public void setDatas(List<T> datas) {
        // A null argument becomes a new empty list, so getCount and getItem never hit null. A
        // non-null list is stored as given, so later changes the caller makes to it show up in the
        // adapter.
        this.datas = datas == null ? new ArrayList<T>() : datas;
    }

    /**
     * 替换数据并刷新，null视为空列表
     */
    public void refresh(List<T> datas) {
        setDatas(datas);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public Object getItem(int i) {
        return datas.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so an item's id changes when items before it are
        // inserted or removed.
        return i;
    }
}
