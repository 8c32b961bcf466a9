/*
 * Base for paged list screens. onCreate schedules createNewUI 100 ms later. createNewUI builds a
 * PageManager wired to the list view from getListPageId and the adapter from getPageAdapter, plus
 * a CallServer that forwards each page request to loadData, then runs initUI and loads the first
 * page. Subclasses override these hooks, and the action bar shows an add icon whose click calls
 * addAction.
 */
package com.belravia.user.pages.bases;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.belravia.baselibs.https.HttpCallBack;
import com.belravia.baselibs.pages.BaseActivity;
import com.belravia.baselibs.utils.BitmapUtils;
import com.belravia.baselibs.utils.DensityUtil;
import com.belravia.baselibs.views.refreshview.pulltorefreshswipemenulistviewsample.PullToRefreshSwipeMenuListView;
import com.belravia.user.adapters.PageAdapter;
import com.belravia.user.libs.utils.PageManager;
import com.dradeno.user.R;

/**
 * 内容摘要：分页基础类
 */
public class BaseUserPageActivity<T> extends UserBaseActivity {
    protected PageManager<T> pageManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Because of the delay, pageManager stays null for about 100 ms after onCreate, and
        // refresh must not be called before createNewUI has run.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                createNewUI();
            }
        }, 100);
    }

    /**
     * 创建事件
     */
    public void createNewUI() {
        pageManager = new PageManager<T>();
        pageManager.createPageManager(this, (PullToRefreshSwipeMenuListView) findViewById(getListPageId()),
                getPageAdapter(),
                new PageManager.CallServer() {
                    @Override
                    public void getDatas(int pageIndex, HttpCallBack httpCallBack) {
                        loadData(pageIndex, httpCallBack);
                    }
                });
        // initUI runs once pageManager exists but before the first request, so subclasses can set
        // up views before data arrives.
        initUI();
        pageManager.loadData();
    }

    protected void refresh() {
        // Setting pageIndex to 1 before loadData makes the reload request the first page again
        // instead of the next one.
        pageManager.pageIndex=1;
        pageManager.loadData();
    }

    /**
     * 子类继承，实现具体内容
     */
    protected void initUI() {
    }

    /**
     * 重写返回列表控件ID
     *
     * @return
     */
    protected int getListPageId() {
        return R.id.list_view;
    }

    /**
     * 子类继承，实现具体内容
     */
    protected void loadData(int pageIndex, HttpCallBack httpCallBack) {
    }

    /**
     * 子类继承，实现具体内容
     *
     * @return
     */
    protected PageAdapter getPageAdapter() {
        // Returns null unless a subclass overrides it; the returned adapter is handed straight to
        // PageManager.
        return null;
    }

    @Override
    protected Drawable getPageBackgroudDrawable() {
        return getSysDrawable(R.color.default_line_color);
    }

    @Override
    protected BaseActivity.RightResourceInterface rightResource() {
        return new BaseActivity.RightResourceInterface() {
            @Override
            public String viewTitle() {
                // With no title, only the icon from viewIcon is shown.
                return null;
            }

            @Override
            public Drawable viewIcon() {
                // Besides returning the icon, this configures the right-hand container: it gets a
                // pressed-state background, 20dp horizontal padding and a click that calls
                // addAction.
                View contentview = actionBar.getCustomView().findViewById(R.id.action_bar_content_default_right);
                contentview.setBackgroundDrawable(getSysDrawable(R.drawable.view_selected_state));
                contentview.setClickable(true);
                View rightview = actionBar.getCustomView().findViewById(R.id.action_bar_default_right);
                rightview.setVisibility(View.VISIBLE);
                int lr = DensityUtil.dip2px(BaseUserPageActivity.this, 20);
                contentview.setPadding(lr, 0, lr, 0);
                contentview.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        addAction();
                    }
                });
                return BitmapUtils.getDrawable(BaseUserPageActivity.this, R.drawable.svg_home_add);
            }
        };
    }

    protected void addAction() {

    }
}
