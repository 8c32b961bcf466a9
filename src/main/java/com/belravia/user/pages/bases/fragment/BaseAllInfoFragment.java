/*
 * Builds a home-style page where an outer scroll view holds a search bar, a paged grid of series
 * and a brand grid above an inner list. initUI wires views and adapters, then calls loadAllDatas.
 * That hook, like loadBaseInfo, topScroll and clickSeriesAction, is empty here for subclasses to
 * fill. onScroll fades in the search bar, and once the offset reaches titleViewTop it pins the
 * outer view and clears its intercept flag. The inner list sets the flag again when it comes to
 * rest at its first row. The address label follows the app-wide location or a city picked through
 * toCityAction.
 */
package com.belravia.user.pages.bases.fragment;

import android.content.Intent;
import android.graphics.Rect;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.belravia.baselibs.https.HttpCallBack;
import com.belravia.baselibs.libs.sortlistview.SortModel;
import com.belravia.baselibs.pages.RootFragment;
import com.belravia.baselibs.utils.DensityUtil;
import com.belravia.baselibs.views.refreshview.pulltorefreshswipemenulistviewsample.PullToRefreshSwipeMenuListView;
import com.belravia.baselibs.vo.AreaCode;
import com.belravia.baselibs.vo.SortVO;
import com.belravia.user.adapters.CurriculumAdapter;
import com.belravia.user.adapters.TJBrandAdapter;
import com.belravia.user.adapters.TypeGridAdapter;
import com.belravia.user.adapters.TypeViewPagerAdapter;
import com.belravia.user.app.UserApplication;
import com.belravia.user.pages.bases.UserBaseActivity;
import com.belravia.user.pages.home.search.CitysActivity;
import com.belravia.user.pages.home.search.SearchMainActivity;
import com.belravia.user.servers.AllInterfaceServer;
import com.belravia.user.storage.vo.CityVO;
import com.belravia.user.storage.vo.TypeVO;
import com.belravia.user.views.ContentScrollview;
import com.belravia.user.views.MyFloatScrollView;
import com.belravia.user.views.MySwipeRefreshLayout;
import com.dradeno.user.R;

import java.util.ArrayList;
import java.util.List;

public class BaseAllInfoFragment extends RootFragment implements MyFloatScrollView.OnScrollListener {

    protected UserBaseActivity context;

    protected View baseContent;
    protected MySwipeRefreshLayout mSwipeLayout;
    private ContentScrollview myScrollview;
    protected LinearLayout search01;
    private LinearLayout rlayout;
    private TextView addressView;
    protected GridView brandListView;
    private ViewPager viewPager;

    protected PullToRefreshSwipeMenuListView bkListView;

    protected TJBrandAdapter tjbrand;
    private LinearLayout pageContentView;
    protected CurriculumAdapter curriculumAdapter;
    /**
     * Set at the end of initUI, so refreshFragment does nothing until the view lookups have run
     * and addressView exists.
     */
    private boolean isLoadFlag = false;

    /**
     * Subclasses can set this to false to keep onScroll from changing the search bar's background
     * and alpha.
     */
    protected boolean isChangeSearchView = true;


    @Override
    protected int getContentViewResource() {
        return R.layout.fragment_home_firstpage;
    }

    /**
     * Shared by the search box and the address label: the search box opens SearchMainActivity and
     * the address label starts the city lookup.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.search_content_view) {
                Intent intent = new Intent(context, SearchMainActivity.class);
                startActivity(intent);
            } else if (v.getId() == R.id.address_view) {
                toCityAction(v);
            }
        }
    };

    @Override
    protected void initUI() {
        context = (UserBaseActivity) getActivity();

        baseContent = find(com.belravia.baselibs.R.id.container, null);
        
        // This lookup only attaches the click listener; the same view is looked up again below to
        // keep a typed reference.
        find(R.id.address_view, onClickListener);

        pageContentView = (LinearLayout) find(R.id.viewpager_content_view, null);
        viewPager = (ViewPager) find(R.id.viewpager, null);
        brandListView = (GridView) find(R.id.brand_grid_view, null);
        bkListView = (PullToRefreshSwipeMenuListView) find(R.id.bk_listview, null);
        mSwipeLayout = (MySwipeRefreshLayout) find(R.id.swipe_refresh, null);
        mSwipeLayout.setColorSchemeResources(R.color.theme_main_background_color, com.belravia.baselibs.R.color.theme_unauto_background_color);
        addressView = (TextView) find(R.id.address_view, null);
        // Shows the address known at creation time; refreshFragment later updates it when the
        // location's address changes.
        addressView.setText(UserApplication.getaMapLocation().getAddress());
        find(R.id.search_content_view, onClickListener);
        myScrollview = (ContentScrollview) find(R.id.myscrollview, null);
        search01 = (LinearLayout) find(R.id.search01, null);
        rlayout = (LinearLayout) find(R.id.rlayout, null);

        myScrollview.setOnScrollListener(this);


        find(R.id.search001, new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // The visible display frame is the window area left after the system bars; its height
        // sizes the inner list below.
        final Rect rectangle = new Rect();
        context.getWindow().getDecorView().getWindowVisibleDisplayFrame(rectangle);

        curriculumAdapter = new CurriculumAdapter(context, new ArrayList<>());
        curriculumAdapter.setShowDurLineView(true);
        bkListView.setAdapter(curriculumAdapter);


        tjbrand = new TJBrandAdapter(context, null);
        brandListView.setAdapter(tjbrand);


        // Kept non-focusable so that these children do not take focus and pull the enclosing
        // scroll view toward themselves.
        viewPager.setFocusable(false);
        brandListView.setFocusable(false);
        bkListView.setFocusable(false);

        // The inner list gets the visible height minus 124dp. For example, a 1920px frame at
        // density 3 gives 1920 - 372 = 1548px.
        bkListView.getLayoutParams().height = rectangle.height() - DensityUtil.dip2px(context, 124);
        bkListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        if (view.getLastVisiblePosition() == view.getCount() - 1) {

                        }
                        // When the list comes to rest at its first row, the outer view's intercept
                        // flag is set again and the list is snapped back to the top.
                        if (view.getFirstVisiblePosition() == 0) {
                            myScrollview.setInterceptFlag(true);
                            bkListView.scrollTo(0, 0);
                            bkListView.setSelection(0);
                        }
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        // Marks the UI as ready for refreshFragment, then hands off to the subclass loading hook.
        isLoadFlag = true;
        loadAllDatas();

    }

    protected void loadAllDatas() {

    }

    @Override
    protected void onViewDidLoad() {

    }


    @Override
    public void onClick(View v) {

    }

    protected void loadBaseInfo() {

    }


    public void onWindowFocusChanged(boolean hasFocus) {

    }

    /**
     * Outer scroll offset at which the outer view is pinned. setDur computes it lazily because
     * rlayout has no meaningful top until it has been laid out.
     */
    private int titleViewTop = 0;

    /**
     * Computes titleViewTop while it is not yet positive: rlayout's top minus defaultDurHeight.
     * For example, a top of 900px at density 3 gives 900 - 375 = 525. A result of zero or less is
     * computed again on the next scroll.
     */
    private void setDur() {

        if (titleViewTop <= 0) {
            titleViewTop = (rlayout.getTop() - defaultDurHeight());
        }
    }

    /**
     * Amount subtracted from rlayout's top to get the pin offset; 125dp by default and overridable
     * by subclasses.
     */
    protected int defaultDurHeight() {
        return DensityUtil.dip2px(context, 125);
    }


    protected void topScroll(boolean isTop) {

    }

    /**
     * Receives the outer scroll offset in pixels; topScroll is told whether the view is at its
     * very top.
     */
    @Override
    public void onScroll(int scrollY) {
        topScroll(scrollY <= 0);


        if (isChangeSearchView) {
            if (scrollY > 10) {//渐变颜色，如果首图高度改了，这里更改
                // Alpha rises linearly over the first 100dp of scroll. At density 3, a scrollY of
                // 150 gives 150 / 300 = 0.5, and 300 gives 1.0.
                float alpha = (float) (scrollY * 1.0 / (DensityUtil.dip2px(context, 100)));
                search01.setBackgroundColor(context.getSysColor(R.color.theme_main_background_color));
                search01.setAlpha(alpha);
            } else if (scrollY <= 10) {//首图高度改了，这里更改
                // At 10px or less the bar goes back to a transparent background.
                search01.setBackground(context.getSysDrawable(R.color.theme_transparent_style));
            }
        }


        setDur();

        // The two checks below are exclusive, so each scroll event either pins the outer view or
        // resets the inner list to its first row.
        if (scrollY >= titleViewTop) {
            myScrollview.scrollTo(0, titleViewTop);
            myScrollview.setInterceptFlag(false);

        }


        if ((scrollY < titleViewTop)) {
            myScrollview.setInterceptFlag(true);
            bkListView.setSelection(0);
            bkListView.scrollTo(0, 0);
        }
    }

    /**
     * Re-reads the app-wide location. The label is updated and loadBaseInfo called only when the
     * address text differs, so repeated refreshes with the same location do nothing.
     */
    @Override
    public void refreshFragment() {
        super.refreshFragment();

        AMapLocation aMapLocation = UserApplication.getaMapLocation();
        if (aMapLocation != null && isLoadFlag) {
            String address = addressView.getText().toString();
            if (!address.equals(aMapLocation.getAddress())) {
                addressView.setText(aMapLocation.getAddress());

                loadBaseInfo();
            }
        }

    }


    /**
     * Disables the tapped view and shows the loading view until getCities answers, so repeated
     * taps cannot start overlapping requests; both callbacks undo this.
     */
    public void toCityAction(final View view) {
        context.showLoadingView();
        view.setEnabled(false);
        new AllInterfaceServer().getCities(new HttpCallBack<List<CityVO>>() {
            @Override
            public void onSuccess(List<CityVO> datas) {
                view.setEnabled(true);
                context.hindLoadingView();
                // A null list only clears the loading state. Otherwise each CityVO is copied into
                // an AreaCode with name and adcode, and the list opens CitysActivity inside a
                // SortVO under the extra datas, with actionname naming the home activity class.
                if (datas != null) {
                    List<AreaCode> areaCodes = new ArrayList<AreaCode>();

                    for (CityVO cityVO : datas) {
                        AreaCode areaCode = new AreaCode();
                        areaCode.setName(cityVO.getName());
                        areaCode.setAdcode(cityVO.getAdcode());
                        areaCodes.add(areaCode);
                    }
                    Intent intent = new Intent(context, CitysActivity.class);
                    intent.putExtra("actionname", "com.belravia.user.pages.home.HomeActivity");
                    SortVO sortVO = new SortVO();
                    sortVO.setAreaCodes(areaCodes);
                    sortVO.setTitleName("选择地区");
                    intent.putExtra("datas", sortVO);
                    startActivity(intent);
                }
            }

            @Override
            public void onFail(String msg) {
                context.hindLoadingView();
                view.setEnabled(true);
            }
        });

    }

    /**
     * Takes the picked city: it updates the label, stores the city app-wide and calls
     * loadBaseInfo. A null model changes nothing.
     */
    public void refreshFragmentWithAddressName(SortModel sortModel) {
        if (sortModel != null) {
            addressView.setText(sortModel.getName());
            UserApplication.setaAddressInfo(sortModel);

            loadBaseInfo();
        }
    }


    protected void clickSeriesAction(TypeVO typeVO) {

    }

    /**
     * Splits the series into pages of 10 for the ViewPager, each page a 5-column grid; for
     * example, 23 items give ceil(2.3) = 3 pages. A null list hides the series section and yields
     * zero pages. Every grid gets the whole list along with its page index and page size.
     */
    protected void createSeries(List<TypeVO> listDatas) {
        if (listDatas == null) {
            listDatas = new ArrayList<TypeVO>();
            pageContentView.setVisibility(View.GONE);
        } else {
            pageContentView.setVisibility(View.VISIBLE);
        }

        int mPageSize = 10;
        int totalPage = (int) Math.ceil(listDatas.size() * 1.0 / mPageSize);//总页数
        List<View> viewPagerList = new ArrayList<View>();
        for (int i = 0; i < totalPage; i++) {
            final GridView gridView = new GridView(context);
            gridView.setAdapter(new TypeGridAdapter(context, listDatas, i, mPageSize));
            gridView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            gridView.setNumColumns(5);
            gridView
                    .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> arg0, View arg1,
                                                int position, long arg3) {
                            // The tapped item is looked up through the grid's adapter and passed
                            // to the subclass hook only if it is a TypeVO.
                            Object obj = gridView.getItemAtPosition(position);
                            if (obj != null && obj instanceof TypeVO) {
                                TypeVO typeVO = (TypeVO) obj;
                                clickSeriesAction(typeVO);

                            }
                        }
                    });

            viewPagerList.add(gridView);
        }

        viewPager.setAdapter(new TypeViewPagerAdapter(viewPagerList));
        // Up to 5 items fit one row of the 5-column grid, so the pager gets 95dp; more items get
        // 190dp for two rows, which is the most a 10-item page needs.
        if (listDatas.size() <= 5) {
            viewPager.getLayoutParams().height = DensityUtil.dip2px(context, 95f);
        } else {
            viewPager.getLayoutParams().height = DensityUtil.dip2px(context, 190f);
        }

        // Dots are rebuilt on each call; clearing the group first keeps a second call from
        // stacking extra dots.
        final LinearLayout group = (LinearLayout) find(R.id.points, null);
        if (totalPage > 1) {
            group.setVisibility(View.VISIBLE);
            group.removeAllViews();
            final ImageView[] ivPoints = new ImageView[totalPage];// 定义小圆点数组
            for (int i = 0; i < totalPage; i++) {
                ivPoints[i] = new ImageView(context);
                if (i == 0) {
                    ivPoints[i].setImageResource(R.mipmap.img_d_s);// 默认第一个选中
                } else {
                    ivPoints[i].setImageResource(R.mipmap.img_d);
                }
                ivPoints[i].setPadding(15, 8, 15, 8);// 设置每个小圆点距离左边的间距
                group.addView(ivPoints[i]);// 往LinearLayout里面加入小圆点
            }
            // The listener captures this call's dot array, so selecting page 2 of 3 shows the
            // selected image on the second dot only.
            viewPager
                    .setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                        @Override
                        public void onPageSelected(int position) {
                            for (int i = 0; i < totalPage; i++) {
                                if (i == position) {
                                    ivPoints[i]
                                            .setImageResource(R.mipmap.img_d_s);// 把选中的ImageView设置成选中状态资源
                                } else {
                                    ivPoints[i]
                                            .setImageResource(R.mipmap.img_d);// 其他的设置未选中状态资源
                                }
                            }
                        }
                    });
        } else {
            // A single page, or none, needs no indicator.
            group.setVisibility(View.GONE);
        }
    }


}
