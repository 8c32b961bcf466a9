/*
 * Shows the user's own coupons in three tabs (unused, used, expired), using a GridView as the tab
 * strip above a ViewPager of lists. It starts by fetching the three counts through getCouponCount,
 * and the tabs and one list per status are built only after that call succeeds. Each list owns a
 * PageManager that pages through getMyCoupons for its status code and writes the returned total
 * back into its tab. Tab taps and page swipes keep the selected title and the visible page in
 * step. Returning RESULT_OK from the detail screen refreshes only the list on the current page.
 */
package com.belravia.user.pages.home.me.coupon;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.belravia.baselibs.https.HttpCallBack;
import com.belravia.baselibs.vo.BasePage;
import com.belravia.user.adapters.CouponAdapter;
import com.belravia.user.adapters.PageViewAdapter;
import com.belravia.user.adapters.TitleAdapter;
import com.belravia.user.libs.utils.PageManager;
import com.belravia.user.pages.bases.UserBaseActivity;
import com.belravia.user.servers.BuyServer;
import com.belravia.user.storage.vo.TypeVO;
import com.belravia.user.storage.vo.coupon.CouponVO;
import com.belravia.user.views.MyPullToRefreshSwipeMenuListView;
import com.dradeno.user.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的*优惠券
 */
public class MyCouponActivity extends UserBaseActivity {

    private final int REFRESH_TAG = 1001;
    private GridView titleView;
    private ViewPager viewpager;
    private TitleAdapter titleAdapter;
    /**
     * Filled in the same order as the tab entries, so an index here matches both the ViewPager
     * position and the title position; onActivityResult relies on this.
     */
    private List<MyPullToRefreshSwipeMenuListView> myPullToRefreshSwipeMenuListViews = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_coupon);
        // Called after setContentView so that findViewById can find the grid and the pager.
        initUI();
    }

    private void initUI() {
        titleView = (GridView) findViewById(R.id.title_grideview);
        viewpager = (ViewPager) findViewById(R.id.viewpager);
        // The tab strip stays hidden until the counts arrive and resetUI shows it.
        titleView.setVisibility(View.GONE);

        //标题按钮监听
        titleView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter is read from the view at click time because it does not exist until
                // resetUI has run.
                TitleAdapter titleAdapter = (TitleAdapter) titleView.getAdapter();
                if (titleAdapter != null) {
                    titleAdapter.setSelectedItem(position);
                    titleAdapter.notifyDataSetChanged();
                }
                viewpager.setCurrentItem(position);
            }
        });

        //滑动监听
        viewpager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                TitleAdapter titleAdapter = (TitleAdapter) titleView.getAdapter();
                if (titleAdapter != null) {
                    titleAdapter.setSelectedItem(position);
                    titleAdapter.notifyDataSetChanged();
                }
            }
        });

        loadData();
    }

    //请求网络 获取数量
    private void loadData() {
        showLoadingView();
        new BuyServer().getCouponCount(new HttpCallBack<CouponVO.CouponCount>() {
            @Override
            public void onSuccess(CouponVO.CouponCount data) {
                hindLoadingView();
                // A null response leaves the tabs unbuilt and the strip hidden; a failure toasts
                // the server message and also builds nothing.
                if (data != null)
                    resetUI(data.getNo_use_count(), data.getUse_count(), data.getOverdue_count());
            }

            @Override
            public void onFail(String msg) {
                hindLoadingView();
                toastMessage(msg);
            }
        });
    }

    //数量返回设置列表
    private void resetUI(int unUse, int use, int overTime) {
        List<TypeVO> datas = new ArrayList<>();
        // Each code is both the status sent to getMyCoupons and, minus one, the tab index, e.g.
        // code 2 ("已使用") updates tab 1.
        datas.add(new TypeVO("未使用", 1, unUse));
        datas.add(new TypeVO("已使用", 2, use));
        datas.add(new TypeVO("已过期", 3, overTime));
        titleView.setVisibility(View.VISIBLE);
        // One column per entry, so the three tabs sit in a single row.
        titleView.setNumColumns(datas.size());
        titleAdapter = new TitleAdapter(this, datas);
        titleView.setAdapter(titleAdapter);

        //viewpager加载
        for (final TypeVO typeVO : datas) {
            final MyBrandPullToRefreshSwipeMenuListView myPullToRefreshSwipeMenuListView = new MyBrandPullToRefreshSwipeMenuListView(this, typeVO);
            myPullToRefreshSwipeMenuListViews.add(myPullToRefreshSwipeMenuListView);
            // Only the unused tab opens the detail screen, with isBuyFree set to false; the used
            // and expired lists have no item-click handler.
            if(typeVO.getCode() ==1){
                myPullToRefreshSwipeMenuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        CouponVO couponVO =(CouponVO)parent.getItemAtPosition(position);
                        Intent intent = new Intent(MyCouponActivity.this, CouponDetailActivity.class);
                        intent.putExtra("isBuyFree",false);
                        intent.putExtra("couponDetail", couponVO);
                        startActivityForResult(intent, REFRESH_TAG);
                    }
                });
            }
        }

        //填充ListView区域
        PageViewAdapter brandViewPagerAdapter = new PageViewAdapter(myPullToRefreshSwipeMenuListViews);
        viewpager.setAdapter(brandViewPagerAdapter);
    }

    //程序返回时触发
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REFRESH_TAG) {
                // Only the list at the ViewPager's current position reloads, through its own
                // PageManager.
                int index = viewpager.getCurrentItem();
                MyBrandPullToRefreshSwipeMenuListView myPullToRefreshSwipeMenuListView = (MyBrandPullToRefreshSwipeMenuListView) myPullToRefreshSwipeMenuListViews.get(index);
                if(myPullToRefreshSwipeMenuListView!=null){
                    myPullToRefreshSwipeMenuListView.getPageManager().refresh();
                }
            }
        }
    }

    public class MyBrandPullToRefreshSwipeMenuListView extends MyPullToRefreshSwipeMenuListView {
        /**
         * Each list keeps its own PageManager, so paging state is separate for each status.
         */
        private PageManager pageManager = new PageManager<CouponVO>();

        public PageManager getPageManager() {
            return pageManager;
        }

        public MyBrandPullToRefreshSwipeMenuListView(Context context, final TypeVO typeVO) {
            super(context);
            setDivider(null);
            // The adapter is given the status code so it can render rows for that status.
            final CouponAdapter couponAdapter = new CouponAdapter(MyCouponActivity.this, typeVO.getCode());
            pageManager.createPageManager(MyCouponActivity.this, MyBrandPullToRefreshSwipeMenuListView.this,
                    couponAdapter, new PageManager.CallServer() {
                        @Override
                        public void getDatas(int pageIndex, final HttpCallBack callback) {
                            new BuyServer().getMyCoupons(pageIndex, typeVO.getCode(), new HttpCallBack<BasePage<CouponVO>>() {
                                @Override
                                public void onSuccess(BasePage<CouponVO> data) {
                                    // Every page response overwrites the tab count with the
                                    // server's total before the data goes on to the paging
                                    // callback.
                                    titleAdapter.refresh(typeVO.getCode() - 1, data.getTotal());
                                    callback.onSuccess(data);
                                }

                                @Override
                                public void onFail(String msg) {
                                    callback.onFail(msg);
                                }
                            });
                        }
                    });
            // Long-press delete is set up for codes 1 and 3, so used coupons cannot be deleted.
            if (typeVO.getCode() != 2) {
                setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                    @Override
                    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                        final CouponVO couponvo = (CouponVO) parent.getItemAtPosition(position);
                        showDeleteDialog(MyCouponActivity.this, new DeleteCallBackInterface() {
                            @Override
                            public void delete() {
                                showLoadingView();
                                new BuyServer().deleteCoupon(couponvo.getId(), new HttpCallBack<Object>() {
                                    @Override
                                    public void onSuccess(Object data) {
                                        hindLoadingView();
                                        couponAdapter.getDatas().remove(couponvo);
                                        couponAdapter.notifyDataSetChanged();
                                        // The tab count becomes the TypeVO's stored count minus
                                        // one, e.g. a stored 5 now shows 4.
                                        titleAdapter.refresh(typeVO.getCode() - 1, typeVO.getCount() - 1);
                                    }

                                    @Override
                                    public void onFail(String msg) {
                                        hindLoadingView();
                                    }
                                });
                            }
                        });
                        // Returning true consumes the long press, so an item click does not fire
                        // as well.
                        return true;
                    }
                });
            }
        }

        //第一次加载
        public void firstLoad() {
            // Starts this list's first page load through its PageManager.
            pageManager.loadData();
        }
    }

    //app的背景颜色
    @Override
    protected Drawable getPageBackgroudDrawable() {
        // Passes a color resource id to getSysDrawable for the page background.
        return getSysDrawable(R.color.default_line_color);
    }

    //页面标题
    @Override
    protected String titleMessage() {
        return getResString(R.string.activity_me_my_coupon);
    }
}
