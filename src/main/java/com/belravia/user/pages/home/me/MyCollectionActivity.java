/*
 * Shows the user's favorited brands and courses in two pull-to-refresh swipe lists on one screen,
 * with a segmented control in the action bar choosing which list is visible. onCreate builds both
 * lists and their adapters and then requests page 1 of each. After that, the brandslistener and
 * bklistener drive refreshes, which go back to page 1 and replace the list, and load-mores, which
 * step the page counter and append. Each list keeps its own page counter, refresh flag and
 * load-over flag, and each response reads those flags when it arrives, so the flag set by the last
 * trigger decides how that response is applied. Tapping a row opens its detail screen, a favorite
 * callback sends a favorite-state request and removes the item on success, and onResume drops
 * items whose followed flag is no longer set.
 */
package com.belravia.user.pages.home.me;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.belravia.baselibs.https.HttpCallBack;
import com.belravia.baselibs.views.refreshview.pulltorefreshswipemenulistviewsample.PullToRefreshSwipeMenuListView;
import com.belravia.user.adapters.BrandAdapter;
import com.belravia.user.adapters.CurriculumAdapter;
import com.belravia.user.pages.bases.UserBaseActivity;
import com.belravia.user.pages.home.brands.BrandDetailActivity;
import com.belravia.user.pages.home.curriculum.CurriculumDetailActivity;
import com.belravia.user.servers.AllInterfaceServer;
import com.belravia.user.storage.vo.BrandVO;
import com.belravia.user.storage.vo.CurriculumVO;
import com.dradeno.user.R;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * <b>功能描述：</b>我的收藏<br>
 */
public class MyCollectionActivity extends UserBaseActivity implements RadioGroup.OnCheckedChangeListener {

    /**
     * The first list holds brands and the bk list holds courses; onCheckedChanged shows one of
     * them and hides the other.
     */
    private PullToRefreshSwipeMenuListView pullToRefreshSwipeMenuListView, bkPullToRefreshSwipeMenuListView;
    /**
     * Appends and removals fetch the adapter's list with getBrandVOs or getCurriculumVOs, change
     * it in place and hand the same list back to refresh.
     */
    private CurriculumAdapter bkAdapter;
    private BrandAdapter brandAdapter;
    /**
     * Passed to showLogin by both favorite callbacks.
     */
    private final String MY_ACTION = "com.belravia.user.pages.home.me.MyCollectionActivity";
    /**
     * pp_First is only used by the brand loader. pp_isLoadOver and bk_isLoadOver stop further
     * load-more requests once the last page has arrived.
     */
    private boolean pp_First = true, pp_isLoadOver, bk_isLoadOver;
    /**
     * True means the next response replaces the list and stops the refresh indicator; false means
     * it is a load-more that appends and stops the load-more indicator. onRefresh sets the flag to
     * true and onLoadMore sets it to false just before requesting.
     */
    private boolean pp_refreshFlag = true, bk_refreshFlag = true;
    /**
     * The page each loader requests next. It starts at 1, is reset to 1 on refresh, rises before a
     * load-more and falls again if that load-more fails, so a failure never skips a page.
     */
    private int pp_current_page = 1, bk_current_page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_my_collection);
        initUI();
        // Both refresh flags start true, so these first responses replace the lists rather than
        // append to them.
        loadData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Filters both lists by their followed flags each time the screen comes back to the
        // foreground.
        refreshBrand();
        refreshCourse();
    }

    /**
     * 刷新品牌
     */
    private void refreshBrand() {
        // Builds a new list holding only the brands whose followed flag is set and gives it to the
        // adapter; if the adapter has no list, nothing changes. For example, five loaded brands of
        // which two are no longer followed leave three rows.
        List<BrandVO> brandVOs = brandAdapter.getBrandVOs();
        if (null != brandVOs) {
            List<BrandVO> brandVOList = new ArrayList<>();
            for (BrandVO brandVO : brandVOs) {
                if (brandVO.isBrand_followed()) {
                    brandVOList.add(brandVO);
                }
            }
            brandAdapter.refresh(brandVOList);
        }
    }

    /**
     * 刷新课程
     */
    private void refreshCourse() {
        // loadCourseDatas marks every fetched course as followed, so this drops only courses whose
        // flag was cleared after loading.
        List<CurriculumVO> curriculumVOs = bkAdapter.getCurriculumVOs();
        if (null != curriculumVOs) {
            List<CurriculumVO> curriculumVOList = new ArrayList<>();
            for (CurriculumVO curriculumVO : curriculumVOs) {
                if (curriculumVO.isCourse_followed()) {
                    curriculumVOList.add(curriculumVO);
                }
            }
            bkAdapter.refresh(curriculumVOList);
        }
    }

    @Override
    protected Drawable getPageBackgroudDrawable() {
        // Uses the line color resource as the page background.
        return getSysDrawable(R.color.default_line_color);
    }

    /**
     * 初始化UI
     */
    private void initUI() {
        //设置自定义标题栏
        actionBar.findViewById(R.id.action_bar_default_title).setVisibility(View.GONE);
        // Hides the default title and puts the segmented control in the action bar's center slot
        // at full width.
        FrameLayout frameLayout = (FrameLayout) actionBar.findViewById(R.id.action_bar_center_view);
        frameLayout.setVisibility(View.VISIBLE);
        View view = LayoutInflater.from(this).inflate(R.layout.view_collection_title, null);
        SegmentedGroup mSegmentedGroup = (SegmentedGroup) view.findViewById(R.id.mSegmentedGroup);
        RadioButton radioButtonOne = (RadioButton) view.findViewById(R.id.radioButtonOne);
        // The check is made before the listener is attached, so onCheckedChanged does not run for
        // it, and the starting visibility of the two lists comes from the layout.
        radioButtonOne.setChecked(true);
        mSegmentedGroup.setTintColor(Color.WHITE);
        mSegmentedGroup.setOnCheckedChangeListener(this);
        frameLayout.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));

        //品牌PullToRefreshListView
        pullToRefreshSwipeMenuListView = find(R.id.fav_brands_list_view, null);
        // isVisable always returns true here, and callBack hands showLogin a DoListener that runs
        // resetBrandState for the brand it receives.
        brandAdapter = new BrandAdapter(this, null, new BrandAdapter.ManagerFavListener<BrandVO>() {
            @Override
            public boolean isVisable() {
                return true;
            }

            @Override
            public void callBack(final BrandVO brandVO) {
                showLogin(new DoListener() {
                    @Override
                    public void doSomething() {
                        resetBrandState(brandVO);
                    }
                }, MY_ACTION);
            }
        });
        brandAdapter.setShowTopDurLineView(true);
        pullToRefreshSwipeMenuListView.setAdapter(brandAdapter);
        pullToRefreshSwipeMenuListView.setPullRefreshEnable(true);
        pullToRefreshSwipeMenuListView.setPullLoadEnable(true);
        pullToRefreshSwipeMenuListView.setXListViewListener(brandslistener);
        pullToRefreshSwipeMenuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // A position where getItemAtPosition yields null opens nothing.
                BrandVO brandVO = (BrandVO) adapterView.getItemAtPosition(position);
                if (null != brandVO) {
                    BrandDetailActivity.toBrandDetailActivity(MyCollectionActivity.this, brandVO);
                }
            }
        });

        //课程PullToRefreshListView
        bkPullToRefreshSwipeMenuListView = find(R.id.fav_bk_list_view, null);
        // The course adapter takes the same BrandAdapter.ManagerFavListener type, typed for
        // CurriculumVO, with the same showLogin wrapping.
        bkAdapter = new CurriculumAdapter(this, null, new BrandAdapter.ManagerFavListener<CurriculumVO>() {
            @Override
            public boolean isVisable() {
                return true;
            }

            @Override
            public void callBack(final CurriculumVO curriculumVO) {
                showLogin(new DoListener() {
                    @Override
                    public void doSomething() {
                        resetCourseState(curriculumVO);
                    }
                }, MY_ACTION);
            }
        });
        bkAdapter.setShowTopDurLineView(true);
        bkAdapter.setShowDurLineView(false);
        bkPullToRefreshSwipeMenuListView.setAdapter(bkAdapter);
        bkPullToRefreshSwipeMenuListView.setPullRefreshEnable(true);
        bkPullToRefreshSwipeMenuListView.setPullLoadEnable(true);
        bkPullToRefreshSwipeMenuListView.setXListViewListener(bklistener);
        bkPullToRefreshSwipeMenuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                CurriculumVO curriculumVO = (CurriculumVO) adapterView.getItemAtPosition(position);
                if (null != curriculumVO) {
                    CurriculumDetailActivity.toCurriculumDetailActivity(MyCollectionActivity.this, curriculumVO);
                }
            }
        });
    }

    /**
     * 取消收藏品牌
     */
    private void resetBrandState(final BrandVO brand) {
        showLoadingView();
        // The agency id is sent as a string. On success the brand is removed from the adapter's
        // own list by equals and that list is refreshed; on failure only the loading view is
        // hidden and the row stays.
        new AllInterfaceServer().setBrandFavState(String.valueOf(brand.getAgency_id()),
                new HttpCallBack<CurriculumVO.Status>() {
                    @Override
                    public void onSuccess(CurriculumVO.Status data) {
                        hindLoadingView();
                        List<BrandVO> brandVOs = brandAdapter.getBrandVOs();
                        brandVOs.remove(brand);
                        brandAdapter.refresh(brandVOs);
                    }

                    @Override
                    public void onFail(String msg) {
                        hindLoadingView();
                    }
                });
    }

    /**
     * 取消收藏课程
     */
    private void resetCourseState(final CurriculumVO curruculum) {
        showLoadingView();
        // Same flow as resetBrandState, keyed by the course id and acting on the course adapter.
        new AllInterfaceServer().setCourseFavState(String.valueOf(curruculum.getCourse_id()),
                new HttpCallBack<CurriculumVO.Status>() {
                    @Override
                    public void onSuccess(CurriculumVO.Status data) {
                        hindLoadingView();
                        List<CurriculumVO> curriculumVOs = bkAdapter.getCurriculumVOs();
                        curriculumVOs.remove(curruculum);
                        bkAdapter.refresh(curriculumVOs);
                    }

                    @Override
                    public void onFail(String msg) {
                        hindLoadingView();
                    }
                });
    }

    /**
     * 切换事件
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // radioButtonOne shows the course list and radioButtonTwo the brand list; any other id
        // changes nothing.
        switch (checkedId) {
            case R.id.radioButtonOne:
                pullToRefreshSwipeMenuListView.setVisibility(View.GONE);
                bkPullToRefreshSwipeMenuListView.setVisibility(View.VISIBLE);
                break;
            case R.id.radioButtonTwo:
                pullToRefreshSwipeMenuListView.setVisibility(View.VISIBLE);
                bkPullToRefreshSwipeMenuListView.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * 加载数据
     */
    private void loadData() {
        // Both requests start together and update separate state, so their responses may arrive in
        // either order.
        loadBrandsDatas();
        loadCourseDatas();
    }

    /**
     * 加载收藏品牌
     */
    private void loadBrandsDatas() {
        if (pp_First) {
            showLoadingView();
        }
        // Only the first brand request shows the loading view, because pp_First is read and
        // cleared nowhere but here. A refresh replaces the brand list and a load-more appends to
        // it. For example, with last_page 3, page 2 is appended, page 3 is appended and ends
        // loading, and a page past 3 only marks loading as over without appending.
        new AllInterfaceServer().getFavBrands(pp_current_page, new HttpCallBack<BrandVO.BrandVOInfo>() {
            @Override
            public void onSuccess(final BrandVO.BrandVOInfo data) {
                if (pp_First) {
                    hindLoadingView();
                    pp_First = false;
                }
                if (data != null) {
                    if (pp_refreshFlag) {
                        brandAdapter.refresh(data.getData());
                        pullToRefreshSwipeMenuListView.stopRefresh();
                        // A refresh shows the no-more footer when the current page is the last
                        // one, as in page 1 of 1, or when last_page is 0.
                        if (data.getLast_page() == data.getCurrent_page()) {
                            pullToRefreshSwipeMenuListView.getmFooterView().setState(PullToRefreshSwipeMenuListView.FooterView.STATE_NOMORE);
                        } else if (data.getLast_page() == 0) {
                            pullToRefreshSwipeMenuListView.getmFooterView().setState(PullToRefreshSwipeMenuListView.FooterView.STATE_NOMORE);
                        }
                    } else {
                        pullToRefreshSwipeMenuListView.stopLoadMore();
                        if (data.getLast_page() > pp_current_page) {
                            List<BrandVO> brandVOs = brandAdapter.getBrandVOs();
                            brandVOs.addAll(data.getData());
                            brandAdapter.refresh(brandVOs);
                        } else if (data.getLast_page() == data.getCurrent_page()) {
                            List<BrandVO> brandVOs = brandAdapter.getBrandVOs();
                            brandVOs.addAll(data.getData());
                            brandAdapter.refresh(brandVOs);
                            pullToRefreshSwipeMenuListView.getmFooterView().setState(PullToRefreshSwipeMenuListView.FooterView.STATE_NOMORE);
                            pp_isLoadOver = true;
                        } else {
                            pp_isLoadOver = true;
                        }
                    }
                } else {
                    // With no data, the indicator for the active mode stops and the footer is set
                    // to no-more, but pp_isLoadOver keeps its value, so a later load-more still
                    // sends a request.
                    if (pp_refreshFlag) {
                        pullToRefreshSwipeMenuListView.stopRefresh();
                    } else {
                        pullToRefreshSwipeMenuListView.stopLoadMore();
                    }
                    pullToRefreshSwipeMenuListView.getmFooterView().setState(PullToRefreshSwipeMenuListView.FooterView.STATE_NOMORE);
                }
            }

            @Override
            public void onFail(String msg) {
                if (pp_First) {
                    hindLoadingView();
                    pp_First = false;
                }
                // On failure the indicator for the current mode is stopped. A failed load-more
                // steps the page counter back so the next load-more asks for the same page.
                if (pp_refreshFlag) {
                    pullToRefreshSwipeMenuListView.stopRefresh();
                } else {
                    pullToRefreshSwipeMenuListView.stopLoadMore();
                    pp_current_page--;
                }
            }
        });
    }

    /**
     * 加载收藏课程
     */
    private void loadCourseDatas() {
        // Unlike the brand loader, this never shows the loading view. Every fetched course is
        // marked as followed before it is used, which refreshCourse relies on to keep it.
        new AllInterfaceServer().getFavCurriculums(bk_current_page, new HttpCallBack<CurriculumVO.CoursesInfo>() {
            @Override
            public void onSuccess(CurriculumVO.CoursesInfo data) {
                if (null != data) {
                    List<CurriculumVO> curriculumVOs = data.getData();
                    if (null != curriculumVOs) {
                        for (CurriculumVO curriculumVO : curriculumVOs) {
                            curriculumVO.setCourse_followed(true);
                        }
                    }
                    if (bk_refreshFlag) {
                        bkAdapter.refresh(data.getData());
                        bkPullToRefreshSwipeMenuListView.stopRefresh();
                        // A refresh shows the no-more footer only when current_page equals
                        // last_page, for example 1 of 1.
                        if (data.getLast_page() == data.getCurrent_page()) {
                            bkPullToRefreshSwipeMenuListView.getmFooterView().setState(PullToRefreshSwipeMenuListView.FooterView.STATE_NOMORE);
                        }
                    } else {
                        bkPullToRefreshSwipeMenuListView.stopLoadMore();
                        // For example, with last_page 4, a load-more of page 3 appends, page 4
                        // appends and sets bk_isLoadOver with the no-more footer, and page 5 only
                        // sets bk_isLoadOver.
                        if (data.getLast_page() > bk_current_page) {
                            List<CurriculumVO> curriculumVOOlds = bkAdapter.getCurriculumVOs();
                            curriculumVOOlds.addAll(data.getData());
                            bkAdapter.refresh(curriculumVOOlds);
                        } else if (data.getLast_page() == data.getCurrent_page()) {
                            List<CurriculumVO> curriculumVOOlds = bkAdapter.getCurriculumVOs();
                            curriculumVOOlds.addAll(data.getData());
                            bkAdapter.refresh(curriculumVOOlds);
                            bkPullToRefreshSwipeMenuListView.getmFooterView().setState(PullToRefreshSwipeMenuListView.FooterView.STATE_NOMORE);
                            bk_isLoadOver = true;
                        } else {
                            bk_isLoadOver = true;
                        }
                    }
                } else {
                    // With no data, only the active indicator stops; the footer and bk_isLoadOver
                    // keep their values.
                    if (bk_refreshFlag) {
                        bkPullToRefreshSwipeMenuListView.stopRefresh();
                    } else {
                        bkPullToRefreshSwipeMenuListView.stopLoadMore();
                    }
                }
            }

            @Override
            public void onFail(String msg) {
                if (bk_refreshFlag) {
                    bkPullToRefreshSwipeMenuListView.stopRefresh();
                } else {
                    bkPullToRefreshSwipeMenuListView.stopLoadMore();
                    // Stepping back leaves the counter on the last page that loaded. For example,
                    // if page 3 fails, the counter returns to 2 and the next load-more asks for
                    // page 3 again.
                    bk_current_page--;
                }
            }
        });
    }

    /**
     * 品牌列表加载监听事件
     */
    private PullToRefreshSwipeMenuListView.IXListViewListener brandslistener = new PullToRefreshSwipeMenuListView.IXListViewListener() {
        @Override
        public void onRefresh() {
            // A refresh restarts from page 1 and clears the load-over flag, so load-more works
            // again after the list had run out.
            pp_refreshFlag = true;
            pp_current_page = 1;
            pp_isLoadOver = false;
            loadBrandsDatas();
        }

        @Override
        public void onLoadMore() {
            // 判断是否已经加载结束
            if (pp_isLoadOver) {
                // Once the last page has arrived, only the load-more indicator is stopped and no
                // request is sent.
                pullToRefreshSwipeMenuListView.stopLoadMore();
            } else {
                // The counter is raised before the call because loadBrandsDatas reads
                // pp_current_page for the request, and the false flag tells its response to
                // append.
                pp_refreshFlag = false;
                pp_current_page++;
                loadBrandsDatas();
            }
        }
    };

    /**
     * 课程列表加载监听事件
     */
    private PullToRefreshSwipeMenuListView.IXListViewListener bklistener = new PullToRefreshSwipeMenuListView.IXListViewListener() {
        @Override
        public void onRefresh() {
            // Same reset as the brand refresh: page 1, replace mode, load-over cleared.
            bk_refreshFlag = true;
            bk_current_page = 1;
            bk_isLoadOver = false;
            loadCourseDatas();
        }

        @Override
        public void onLoadMore() {
            // 判断是否已经加载结束
            if (bk_isLoadOver) {
                // No request once the last course page has arrived.
                bkPullToRefreshSwipeMenuListView.stopLoadMore();
            } else {
                // Append mode is set and the page is raised before loadCourseDatas reads
                // bk_current_page.
                bk_refreshFlag = false;
                bk_current_page++;
                loadCourseDatas();
            }
        }
    };
}
