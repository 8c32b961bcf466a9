/*
 * Replaces the action bar's text title with a search box. titleMessage builds a SearchView,
 * registers this page as its load listener, applies the subclass's hint and change-listening flag,
 * and positions the box in the centre slot. It then returns an empty title. Subclasses override
 * getIsListenerChange, setSearchHint and callBack.
 */
package com.belravia.user.pages.bases;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;

import com.belravia.baselibs.utils.DensityUtil;
import com.belravia.baselibs.utils.TextUtils;
import com.belravia.user.views.SearchView;
import com.dradeno.user.R;

/**
 * 内容摘要：标题栏带搜索框的基础页面
 */
public class SearchHeaderActivity extends UserBaseActivity implements SearchView.LoadListener{
    protected SearchView searchView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected String titleMessage() {
        FrameLayout frameLayout=(FrameLayout)actionBar.findViewById(R.id.action_bar_center_view);
        frameLayout.setVisibility(View.VISIBLE);
        Rect rectangle = new Rect();
        Window window = getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
        // Vertical offset that centres the 30dp box below the status bar. For example, a
        // titleHeight of 200, rectangle.top of 60 and 30dp of 90 pixels give (200-60-90)/2 = 25,
        // so the top margin below is 60+25 = 85.
        int top=(titleHeight()-rectangle.top-DensityUtil.dip2px(SearchHeaderActivity.this,30))/2;
        searchView=new SearchView(SearchHeaderActivity.this);
        searchView.setLoadListener(this);
        searchView.setListenerChange(getIsListenerChange());
        String hint=setSearchHint();
        if(TextUtils.isNotNull(hint)){
            searchView.getEditText().setHint(hint);
        }
        FrameLayout.LayoutParams layoutParams =new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(SearchHeaderActivity.this,30));
        layoutParams.setMargins(DensityUtil.dip2px(SearchHeaderActivity.this,27), rectangle.top+top, 0, 0);
        frameLayout.addView(searchView,layoutParams);
        // The empty title leaves the search box as the only thing in the centre.
        return "";
    }

    protected boolean getIsListenerChange(){
        return false;
    }

    protected String setSearchHint(){
        return null;
    }

    protected void initSearch(String search){
        // searchView exists only after titleMessage has run, so an earlier call does nothing.
        if(searchView!=null) {
            searchView.getEditText().setText(search);
            setEditTextSelection(searchView.getEditText());
        }
    }

    /**
     * 回调操作
     * @param key
     */
    @Override
    public void callBack(String key) {

    }
}
