/*
 * Drives the home tab: an auto-advancing ad banner, a category strip, a horizontal brand row and a
 * paged course list with load-more. initUI lays out the views and requests ads. loadAllDatas,
 * which a swipe refresh also runs, fetches categories; its success calls loadBaseInfo for brands,
 * whose success in turn calls loadcourses for the first course page. current_page and islaostpage
 * are the paging state shared by loadBaseInfo, loadcourses, loadCurriculumData and the swipe
 * listener. A background timer thread posts to handler to rotate the banner, and clearing isRun in
 * onStop ends it.
 */
package com.belravia.user.pages.home;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belravia.baselibs.https.HttpCallBack;
import com.belravia.baselibs.utils.DensityUtil;
import com.belravia.baselibs.views.refreshview.pulltorefreshswipemenulistviewsample.PullToRefreshSwipeMenuListView;
import com.belravia.user.adapters.TypeViewPagerAdapter;
import com.belravia.user.libs.utils.DownLoadUtils;
import com.belravia.user.pages.bases.fragment.BaseAllInfoFragment;
import com.belravia.user.pages.home.brands.BrandDetailActivity;
import com.belravia.user.pages.home.curriculum.AllCurriculumTypeActivity;
import com.belravia.user.pages.home.curriculum.CurriculumDetailActivity;
import com.belravia.user.servers.AllInterfaceServer;
import com.belravia.user.storage.vo.ADVo;
import com.belravia.user.storage.vo.BrandVO;
import com.belravia.user.storage.vo.CurriculumVO;
import com.belravia.user.storage.vo.TypeVO;
import com.dradeno.user.R;

import java.util.ArrayList;
import java.util.List;

public class FirstPageFragment extends BaseAllInfoFragment {
    /**
     * Next course page to request; it starts at 1 and loadCurriculumData advances it after each
     * appended page.
     */
    private int current_page = 1;
    /**
     * Set once the server reports the current page as the last; while it is true, loadcourses
     * sends no request.
     */
    private boolean islaostpage = false;

    private ViewPager viewPager;//轮播图
    /**
     * Keeps the banner timer loop going; the timer thread reads it, onStop clears it and onStart
     * sets it again.
     */
    private boolean isRun = true;
    /**
     * Runs on the thread that created it, so the timer thread's messages move the pager on that
     * thread. What 1000 advances one page and wraps, using the page count in the message's "size"
     * extra: with size 3, page 2 goes to 0 and page 0 goes to 1.
     */
    private Handler handler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            if (msg.what == 1000) {
                int mPageSize = msg.getData().getInt("size");
                int index = viewPager.getCurrentItem();
                if (index < mPageSize - 1) {
                    index += 1;
                } else {
                    index = 0;
                }
                viewPager.setCurrentItem(index);
            }
        }
    };
    /**
     * Current banner timer thread, or null after onStop; createADView interrupts any previous one
     * before it starts another.
     */
    private Thread banner;
    /**
     * Fallback banner images that createADView uses when the ad request returns nothing.
     */
    private String url1 = "https://files.example/ad_201710.jpg";
    private String url2 = "https://files.example/ad_201720.jpg";
    private String url3 = "https://files.example/ad_201730.jpg";

    @Override
    protected void initUI() {
        super.initUI();
        // 首页没有标题栏,顶部搜索栏自己让出状态栏的高度
        find(R.id.search_bar_view, null).setPadding(0, context.getTintManager().getConfig().getStatusBarHeight(), 0, 0);
        // The loading view stays up until a course page arrives or one of the chained requests
        // fails.
        context.showLoadingView();
        mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A swipe refresh clears paging and the visible courses, then reloads the ads and
                // the whole category, brand and course chain.
                islaostpage = false;
                current_page = 1;
                curriculumAdapter.getCurriculumVOs().clear();
                curriculumAdapter.refresh();
                loadADInfo();
                loadAllDatas();
            }
        });

        // The list only loads more from its footer; refresh is left to the surrounding
        // SwipeRefreshLayout.
        bkListView.setPullLoadEnable(true);
        bkListView.setPullRefreshEnable(false);
        bkListView.setXListViewListener(listViewListener);//加载更多和刷新的监听

        curriculumAdapter.setShowTopDurLineView(false);//不显示上面的短线
        curriculumAdapter.setShowDurLineView(true);//显示下面的短线

        Rect rectangle = new Rect();
        context.getWindow().getDecorView().getWindowVisibleDisplayFrame(rectangle);
        // Fixes the list height to the visible window height minus 175dp, so the list scrolls
        // inside the page instead of growing with its items.
        bkListView.getLayoutParams().height = rectangle.height() - DensityUtil.dip2px(context, 175);
        //轮播图
        viewPager = (ViewPager) find(R.id.gg_page_view, null);
        loadADInfo();
    }

    private void loadADInfo() {
        AllInterfaceServer allInterfaceServer = new AllInterfaceServer();
        // On failure nothing is shown or retried, and the banner keeps whatever it showed before.
        allInterfaceServer.getADInfo(new HttpCallBack<List<ADVo>>() {
            @Override
            public void onSuccess(List<ADVo> data) {
                createADView(data);
            }

            @Override
            public void onFail(String msg) {
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // 轮播在页面停止时结束，回来后重新加载广告并启动
        if (!isRun) {
            isRun = true;
            loadADInfo();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Clearing isRun ends the loop at its next check, and the interrupt wakes a sleeping timer
        // at once through InterruptedException.
        isRun = false;
        if (banner != null) {
            banner.interrupt();
            banner = null;
        }
    }

    @Override
    protected void topScroll(boolean isTop) {
        // Hands the top-of-content flag to the swipe layout's intercept setting.
        mSwipeLayout.setInterceptFlag(isTop);
    }

    public void createADView(List<ADVo> listDatas) {
        // A null or empty reply falls back to the three default images, so the banner always has
        // at least one page.
        if (listDatas == null || (listDatas != null && listDatas.size() == 0)) {
            //默认
            listDatas = new ArrayList<ADVo>();
            listDatas.add(new ADVo(url1));
            listDatas.add(new ADVo(url2));
            listDatas.add(new ADVo(url3));
        }
        final int mPageSize = listDatas.size();
        List<View> viewPagerList = new ArrayList<View>();
        for (int i = 0; i < mPageSize; i++) {
            ImageView imageView = new ImageView(context);
            ADVo adVo = listDatas.get(i);
            // A null entry gets the default drawable as its background instead of a downloaded
            // image; for the other entries, a white color resource is passed to loadImage.
            if (adVo != null) {
                String url = adVo.getAddress();
                DownLoadUtils.getNewInstance().loadImage(url, imageView, R.color.white);
            } else {
                imageView.setBackground(context.getSysDrawable(R.mipmap.default_ggt));
            }
            imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            viewPagerList.add(imageView);
        }
        TypeViewPagerAdapter mPagerAdapter = new TypeViewPagerAdapter(viewPagerList);
        viewPager.setAdapter(mPagerAdapter);

        // Stops the timer left from an earlier call, so only one timer advances the pager after
        // reloads.
        if (banner != null) {
            banner.interrupt();
            banner = null;
        }

        // Sends one advance message every six seconds while isRun is true (onStop clears it and
        // ends the timer). mPageSize is captured, so each timer wraps at the size of the banner it
        // was started for.
        banner = new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    while (isRun) {
                        Thread.sleep(6000);//休眠六秒播放下一个
                        Message message = new Message();
                        message.what = 1000;
                        Bundle bundle = new Bundle();
                        bundle.putInt("size", mPageSize);
                        message.setData(bundle);
                        handler.sendMessage(message);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        };
        banner.start();
        //store page points in the group
        LinearLayout group = (LinearLayout) find(R.id.ad_points, null);
        // Dots are built only for two or more pages; with a single page the dot row is hidden.
        if (mPageSize > 1) {
            group.setVisibility(View.VISIBLE);
            group.removeAllViews();
            final ImageView[] ivPoints = new ImageView[mPageSize];
            for (int i = 0; i < mPageSize; i++) {
                ivPoints[i] = new ImageView(context);
                // The first dot starts selected, to match page 0 of the fresh adapter.
                if (i == 0) {
                    ivPoints[i].setImageResource(R.mipmap.img_d_s);
                } else {
                    ivPoints[i].setImageResource(R.mipmap.img_d);
                }
                ivPoints[i].setPadding(8, 4, 8, 4);
                group.addView(ivPoints[i]);
            }

            // Clearing first drops the listener from an earlier call, which holds the old dot
            // array and page count.
            viewPager.clearOnPageChangeListeners();
            viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    // Only the dot at the selected position shows the selected image.
                    for (int i = 0; i < mPageSize; i++) {
                        if (i == position) {
                            ivPoints[i].setImageResource(R.mipmap.img_d_s);
                        } else {
                            ivPoints[i].setImageResource(R.mipmap.img_d);

                        }
                    }
                }
            });
        } else {
            group.setVisibility(View.GONE);
        }
    }

    @Override
    protected void loadAllDatas() {
        // On success a "全部分类" entry with code -100 is appended, reusing the first category's icon;
        // brands and then courses load afterwards. With null or empty data the category area is
        // hidden and brands and courses still load.
        new AllInterfaceServer().getSeries(new HttpCallBack<List<TypeVO>>() {
            @Override
            public void onSuccess(List<TypeVO> data) {
                // The swipe spinner stops as soon as categories answer, before brands and courses
                // finish.
                stopRefresh();
                if (data == null || data.size() <= 0) {
                    createSeries(null);
                    loadBaseInfo();
                } else {
                    TypeVO firsttvo = data.get(0);
                    TypeVO typeVO = new TypeVO();
                    typeVO.setCode(-100);
                    typeVO.setName("全部分类");
                    typeVO.setIco_url(firsttvo.getIco_url());
                    data.add(typeVO);
                    createSeries(data);
                    loadBaseInfo();
                }
            }

            @Override
            public void onFail(String msg) {
                // A category failure stops the chain here, and brands and courses are not
                // requested.
                stopRefresh();
                context.hindLoadingView();
            }
        });
    }

    @Override
    protected void loadBaseInfo() {
        // Paging and the course list restart before the first course page is requested.
        current_page = 1;
        islaostpage = false;
        curriculumAdapter.reset(null);
        new AllInterfaceServer().getBrands(new HttpCallBack<List<BrandVO>>() {
            @Override
            public void onSuccess(List<BrandVO> data) {
                // The brand row is hidden when empty; loadBrand still runs and sizes the grid for
                // zero items.
                if (data == null || data.size() <= 0) {
                    brandListView.setVisibility(View.GONE);
                } else {
                    brandListView.setVisibility(View.VISIBLE);
                }
                loadBrand(data);
                // Requests page 1 in append mode into the list that was just reset, so
                // current_page becomes 2 on success.
                loadcourses(true);
            }

            @Override
            public void onFail(String msg) {
                // A brand failure ends the chain and leaves courses unloaded.
                context.hindLoadingView();
            }
        });
    }

    private void loadcourses(final boolean isnext) {
        // Once the last page has been reached, load-more calls do nothing and the footer state is
        // not changed.
        if (!islaostpage) {
            AllInterfaceServer allInterfaceServer = new AllInterfaceServer();
            allInterfaceServer.getCourses(current_page, new HttpCallBack<CurriculumVO.CoursesInfo>() {
                @Override
                public void onSuccess(CurriculumVO.CoursesInfo data) {
                    bkListView.stopLoadMore();
                    bkListView.getmFooterView().setState(PullToRefreshSwipeMenuListView.FooterView.STATE_NORMAL);
                    boolean isnextn = isnext;
                    // When the reply's last page is at or below the requested page, no more pages
                    // follow. A last_page of 0 means there are no pages: the list is reset to this
                    // reply's data instead of appended, and islaostpage stays false. Otherwise,
                    // e.g. with last_page 3 and current_page 3, the page is appended, islaostpage
                    // is set and current_page moves to 4.
                    if (data.getLast_page() <= current_page) {
                        if (data.getLast_page() == 0) {
                            isnextn = false;
                            bkListView.getmFooterView().setState(PullToRefreshSwipeMenuListView.FooterView.STATE_NOMORE);
                        } else {
                            islaostpage = true;
                            bkListView.getmFooterView().setState(PullToRefreshSwipeMenuListView.FooterView.STATE_NOMORE);
                        }
                    }
                    loadCurriculumData(isnextn, data);
                    // baseContent becomes visible only here, on a successful course reply.
                    baseContent.setVisibility(View.VISIBLE);
                    context.hindLoadingView();
                }

                @Override
                public void onFail(String msg) {
                    // On failure the footer returns to normal and current_page is unchanged, so
                    // the next load-more retries the same page.
                    bkListView.stopLoadMore();
                    bkListView.getmFooterView().setState(PullToRefreshSwipeMenuListView.FooterView.STATE_NORMAL);
                    context.hindLoadingView();
                }
            });
        }
    }

    private void stopRefresh() {
        // Turns the spinner off only if it is running, so calls outside a swipe refresh have no
        // effect.
        if (mSwipeLayout.isRefreshing()) {
            mSwipeLayout.setRefreshing(false);
        }
    }

    /**
     * 展示课程数据
     */
    protected void loadCurriculumData(boolean nextpage, CurriculumVO.CoursesInfo coursesInfo) {
        List<CurriculumVO> curriculumVOs = coursesInfo.getData();
        // Append mode adds the page to the adapter's list and advances current_page; the other
        // mode replaces the adapter's data and restarts paging at 1.
        if (nextpage) {//加载下一页数据
            curriculumAdapter.getCurriculumVOs().addAll(curriculumVOs);
            curriculumAdapter.refresh();
            current_page++;
        } else {//加载当前页数据
            current_page = 1;
            islaostpage = false;
            curriculumAdapter.reset(curriculumVOs);
        }
        //课程点击监听
        bkListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CurriculumVO curriculumVO = (CurriculumVO) parent.getItemAtPosition(position);
                if (curriculumVO != null) {
                    CurriculumDetailActivity.toCurriculumDetailActivity(context, curriculumVO);
                }
            }
        });
    }

    /**
     * 展示所有知名品牌
     */
    protected void loadBrand(List<BrandVO> listDatas) {
        if (listDatas == null)
            listDatas = new ArrayList<>();

        tjbrand.refresh(listDatas);
        // Sizes the grid as one row wide enough for every brand, with each item 100dp plus 4dp of
        // spacing. If dip2px gives 200 and 8, five brands make 5 × 208 = 1040 px. The 100dp height
        // from these params is then overridden to 107dp.
        int itemWidth = DensityUtil.dip2px(context, 100);
        int allWidth = listDatas.size() * (itemWidth + DensityUtil.dip2px(context, 4));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(allWidth, itemWidth);
        brandListView.setLayoutParams(params);
        brandListView.setColumnWidth(itemWidth);
        brandListView.setStretchMode(GridView.NO_STRETCH);
        brandListView.getLayoutParams().height = DensityUtil.dip2px(context, 107);
        // One column per brand keeps all the brands in a single horizontal row.
        brandListView.setNumColumns(listDatas.size());

        brandListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                BrandVO brandVO = (BrandVO) parent.getItemAtPosition(position);
                if (brandVO != null) {
                    BrandDetailActivity.toBrandDetailActivity(context, brandVO);
                }
            }
        });
    }

    @Override
    protected void clickSeriesAction(TypeVO typeVO) {
        // Categories with an alias open the second-level home page with the category attached; the
        // others open the full category list.
        if (typeVO.getAlias() != null) {
            Intent intent = new Intent(context, SecondHomeActivity.class);
            intent.putExtra("typeVO", typeVO);
            startActivity(intent);
        } else {
            Intent intent = new Intent(context, AllCurriculumTypeActivity.class);
            startActivity(intent);
        }
    }

    //课程列表加载更多的监听
    private PullToRefreshSwipeMenuListView.IXListViewListener listViewListener = new PullToRefreshSwipeMenuListView.IXListViewListener() {
        @Override
        public void onRefresh() {
            // Pull refresh is disabled on this list, so a refresh callback only ends its own
            // state.
            bkListView.stopRefresh();
        }

        @Override
        public void onLoadMore() {
            // Each load-more requests current_page in append mode.
            loadcourses(true);
        }
    };
}
