/*
 * Loads the series list, then shows one tab per series in a horizontally scrolling strip and one
 * brand list per series in a ViewPager. Tabs and pages are built in the same order, so a tab's
 * position is its page index. Tab taps and page swipes both update the TitleAdapter selection and
 * call scrollTo, keeping strip and pager in step. Each page fetches brands for its series alias
 * one page at a time: pull-down reloads from page 1, and pull-up appends the next page until the
 * server reports the last one. Tapping a brand opens its detail screen.
 */
package com.belravia.user.pages.home;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belravia.baselibs.https.HttpCallBack;
import com.belravia.baselibs.pages.BaseActivity;
import com.belravia.baselibs.pages.RootFragment;
import com.belravia.baselibs.utils.DensityUtil;
import com.belravia.baselibs.views.refreshview.pulltorefreshswipemenulistviewsample.PullToRefreshSwipeMenuListView;
import com.belravia.user.adapters.BrandAdapter;
import com.belravia.user.adapters.PageViewAdapter;
import com.belravia.user.pages.home.brands.BrandDetailActivity;
import com.belravia.user.servers.AllInterfaceServer;
import com.belravia.user.storage.vo.BrandVO;
import com.belravia.user.storage.vo.TypeVO;
import com.belravia.user.views.MyPullToRefreshSwipeMenuListView;
import com.dradeno.user.R;

import java.util.ArrayList;
import java.util.List;

public class BrandListFragment extends RootFragment {

    private BaseActivity context;
    private GridView titleView;
    /**
     * Scrollable container around the tab grid; scrollTo moves this view, not the grid.
     */
    private View titleContextView;
    private ViewPager viewpager;


    @Override
    protected int getContentViewResource() {
        return R.layout.fragment_home_brandlist;
    }

    @Override
    protected void initUI() {
        context = (BaseActivity) getActivity();
        titleContextView = find(R.id.brand_list_view, null);
        titleView = (GridView) find(R.id.title_grideview, null);
        viewpager = (ViewPager) find(R.id.viewpager, null);

        // setCurrentItem also fires the page listener below whenever the page changes, so both
        // handlers end with the same selected tab and strip offset.
        titleView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TitleAdapter titleAdapter = (TitleAdapter) titleView.getAdapter();
                if (titleAdapter != null) {
                    titleAdapter.setSelectedItem(position);
                    titleAdapter.notifyDataSetChanged();
                }
                viewpager.setCurrentItem(position);
                scrollTo(position);
            }
        });
        viewpager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                TitleAdapter titleAdapter = (TitleAdapter) titleView.getAdapter();
                if (titleAdapter != null) {
                    titleAdapter.setSelectedItem(position);
                    titleAdapter.notifyDataSetChanged();
                    scrollTo(position);
                }
            }
        });


        loadTypes();
    }

    /**
     * Scrolls the tab strip so the tab before the selected one sits at the left edge. The step is
     * one tab, 95dp.
     */
    private void scrollTo(int postion) {
        if (postion == 0) {
            titleContextView.scrollTo(0, 0);
        } else {
            int dur = DensityUtil.dip2px(context, 95);
            int sjwidth = (postion - 1) * dur;
            WindowManager wm = context.getWindowManager();
            int screenWidth = wm.getDefaultDisplay().getWidth();
            // This width was set explicitly by resetUI to the tab count times 95dp.
            int width = titleView.getLayoutParams().width;
            // If that offset would run past the strip end, the strip is clamped so its right edge
            // meets the screen edge. At density 3 with 10 tabs (2850px) on a 1080px screen,
            // position 3 scrolls to 570. Position 8 fails the check (1995 + 1080 + 285 > 2850) and
            // scrolls to 1770.
            if (width > sjwidth + screenWidth + dur) {
                titleContextView.scrollTo(sjwidth, 0);
            } else {
                titleContextView.scrollTo(width - screenWidth, 0);
            }
        }
    }

    @Override
    protected void onViewDidLoad() {

    }

    /**
     * The loading view is hidden on success and on failure alike. A null or empty list leaves the
     * screen unchanged, since only resetUI makes the strip visible.
     */
    private void loadTypes() {
        context.showLoadingView();
        new AllInterfaceServer().getSeries(new HttpCallBack<List<TypeVO>>() {
            @Override
            public void onSuccess(List<TypeVO> data) {
                context.hindLoadingView();
                if (data != null && data.size() > 0) {
                    resetUI(data);
                }
            }

            @Override
            public void onFail(String msg) {

                context.hindLoadingView();
            }
        });
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Sizes the tab grid to exactly one row. Width is count × 95dp, so 6 series at density 3 give
     * 6 × 285 = 1710px. NO_STRETCH with one column per series keeps columns from being widened or
     * wrapped.
     */
    private void resetUI(List<TypeVO> data) {
        titleContextView.setVisibility(View.VISIBLE);
        int itemWidth = DensityUtil.dip2px(context, 95);
        int allWidth = data.size() * itemWidth;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(allWidth, DensityUtil.dip2px(context, 47));
        titleView.setLayoutParams(params);
        titleView.setColumnWidth(itemWidth);
        titleView.setStretchMode(GridView.NO_STRETCH);
        titleView.setNumColumns(data.size());
        TitleAdapter titleAdapter = new TitleAdapter(context, data);
        titleView.setAdapter(titleAdapter);


        // One list page per series, built in the same order as the tabs; each page fetches its own
        // brands through its TypeVO.
        List<MyPullToRefreshSwipeMenuListView> myPullToRefreshSwipeMenuListViews = new ArrayList<MyPullToRefreshSwipeMenuListView>();
        for (TypeVO typeVO : data) {
            MyBrandPullToRefreshSwipeMenuListView myPullToRefreshSwipeMenuListView = new MyBrandPullToRefreshSwipeMenuListView(context, typeVO);
            myPullToRefreshSwipeMenuListViews.add(myPullToRefreshSwipeMenuListView);
            myPullToRefreshSwipeMenuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The item is cast to BrandVO; a null item opens nothing.
                    BrandVO brandVO = (BrandVO) parent.getItemAtPosition(position);
                    if (brandVO != null) {
                        BrandDetailActivity.toBrandDetailActivity(context, brandVO);
                    }
                }
            });
        }

        PageViewAdapter brandViewPagerAdapter = new PageViewAdapter(myPullToRefreshSwipeMenuListViews);
        viewpager.setAdapter(brandViewPagerAdapter);

    }

    /**
     * Tab adapter that styles only the item at selectedIndex as selected; callers set the index
     * and call notifyDataSetChanged to repaint.
     */
    public class TitleAdapter extends BaseAdapter {

        private LayoutInflater layoutInflater;
        private List<TypeVO> data;

        /**
         * Starts at 0 to match the pager's first page.
         */
        private int selectedIndex = 0;

        public TitleAdapter(Context context, List<TypeVO> data) {
            layoutInflater = LayoutInflater.from(context);
            this.data = data == null ? new ArrayList<TypeVO>() : data;
        }

        public void setSelectedItem(int postion) {
            selectedIndex = postion;
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled through the ViewHolder stored in the tag, so both the selected and
            // the unselected styling must be applied on every call.
            ViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = layoutInflater.inflate(R.layout.view_brand_list_title, null);
                viewHolder.nameView = (TextView) convertView.findViewById(R.id.name_view);
                viewHolder.buttomLine = convertView.findViewById(R.id.b_line_view);
                viewHolder.sLine = convertView.findViewById(R.id.h_line_view);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();

            }

            TypeVO typeVO = data.get(position);
            viewHolder.nameView.setText(typeVO.getName());

            if (selectedIndex == position) {
                viewHolder.nameView.setBackground(context.getSysDrawable(R.drawable.corner_brand_item_selected_view_bg));
                viewHolder.nameView.setTextColor(Color.WHITE);
            } else {
                viewHolder.nameView.setBackground(context.getSysDrawable(R.drawable.corner_brand_item_unselected_view_bg));
                viewHolder.nameView.setTextColor(getResources().getColor(com.belravia.baselibs.R.color.default_second_text_color));
            }

            return convertView;
        }


        class ViewHolder {
            TextView nameView;
            View buttomLine;
            View sLine;
        }
    }

    /**
     * A brand list bound to one series. refreshFlag records whether the pending request is a
     * refresh or a load-more. isLoadOver stops further pull-ups after the last page. current_page
     * is the 1-based page being requested.
     */
    public class MyBrandPullToRefreshSwipeMenuListView extends MyPullToRefreshSwipeMenuListView {
        private boolean refreshFlag;
        private boolean isLoadOver = false;
        private int current_page = 1;

        public MyBrandPullToRefreshSwipeMenuListView(Context context, TypeVO typeVO) {
            super(context);

            setDivider(null);


            // The footer starts empty and switches to normal or no-more once a refresh response
            // arrives.
            getmFooterView().setState(FooterView.STATE_EMPTY);
            setPullRefreshEnable(true);
            setPullLoadEnable(true);
            setXListViewListener(ixListViewListener);
            brandadapter = new BrandAdapter(context,null);
            brandadapter.setShowTopDurLineView(true);
            setAdapter(brandadapter);

            this.typeVO = typeVO;
        }


        /**
         * Resets paging and clears the shown brands before requesting page 1, so items from an
         * earlier load do not linger.
         */
        @Override
        public void firstLoad() {
            refreshFlag = true;
            isLoadOver = false;
            current_page = 1;
            brandadapter.refresh(null);
            loadData();
        }

        /**
         * Pull-down restarts paging at page 1 without clearing the list; the old items stay until
         * the response replaces them.
         */
        private IXListViewListener ixListViewListener = new PullToRefreshSwipeMenuListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                refreshFlag = true;
                current_page = 1;
                isLoadOver = false;
                loadData();
            }

            @Override
            public void onLoadMore() {
                // Nothing more to fetch once the last page has been appended
                if (isLoadOver) {
                    stopLoadMore();
                    return;
                }
                refreshFlag = false;
                // Advanced before the request (and stepped back if it fails); the response is
                // compared against this value.
                current_page++;
                loadData();
            }
        };

        private BrandAdapter brandadapter;
        private TypeVO typeVO;


        /**
         * Requests current_page for this series' alias, or an empty alias when no series was
         * given. All state changes happen in the callback, which reads refreshFlag to know which
         * indicator to stop.
         */
        public void loadData() {
            String alias = "";
            if (typeVO != null) {
                alias = typeVO.getAlias();
            }


            new AllInterfaceServer().getSearchJDFLBrands(alias,current_page, new HttpCallBack<BrandVO.BrandVOInfo>() {
                @Override
                public void onSuccess(BrandVO.BrandVOInfo brands) {

                    if (brands != null) {
                        // A refresh replaces the list and scrolls to the top; the footer shows
                        // no-more when page 1 is already the last page.
                        if (refreshFlag) {
                            stopRefresh();
                            brandadapter.refresh(brands.getData());
                            stopLoadMore();
                            getmFooterView().setState(FooterView.STATE_NORMAL);
                            if (brands.getLast_page() == brands.getCurrent_page()) {
                                getmFooterView().setState(FooterView.STATE_NOMORE);
                            }
                            setSelection(0);
                        } else {
                            stopLoadMore();
                            // A load-more has three outcomes. With last_page 3, page 2 is
                            // appended, and page 3 is appended and ends paging with the no-more
                            // footer. Any other combination only ends paging and adds nothing.
                            if (brands.getLast_page() > current_page) {

                                List<BrandVO> brandVOs = brandadapter.getBrandVOs();
                                brandVOs.addAll(brands.getData());
                                brandadapter.refresh(brandVOs);

                            } else if (brands.getLast_page() == brands.getCurrent_page()) {
                                List<BrandVO> brandVOs = brandadapter.getBrandVOs();
                                brandVOs.addAll(brands.getData());
                                brandadapter.refresh(brandVOs);

                                isLoadOver = true;
                                getmFooterView().setState(FooterView.STATE_NOMORE);
                            } else {
                                isLoadOver = true;
                            }
                        }
                    } else {
                        // A null response only stops whichever indicator was running; a failed
                        // load-more steps the page back so the next pull-up asks for it again.
                        if (refreshFlag) {
                            stopRefresh();
                        } else {
                            stopLoadMore();
                            current_page--;
                        }
                    }
                }

                @Override
                public void onFail(String msg) {
                    // Same recovery as a null response: stop the running indicator and, for a
                    // load-more, step the page back.
                    if (refreshFlag) {
                        stopRefresh();
                    } else {
                        stopLoadMore();
                        current_page--;
                    }
                }
            });
        }

    }
}
