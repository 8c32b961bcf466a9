/*
 * Shows search results for one keyword on two swipeable pages: courses at position 0 and brands at
 * position 1. Each page is a pull-to-refresh list that fetches numbered pages from the server. The
 * keyword comes from the SearchKey intent extra, or from the search box when callBack runs; it is
 * stored in the shared searchKey, and both lists reload from page 1. Each list's success handler
 * stores its total in curriculumNum or brandNum. If that list's page is the selected one (index),
 * it also calls setSelectedStyle, which recolors the tabs and rewrites the notice line with the
 * keyword highlighted.
 */
package com.belravia.user.pages.home;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.belravia.baselibs.https.HttpCallBack;
import com.belravia.baselibs.views.refreshview.pulltorefreshswipemenulistviewsample.PullToRefreshSwipeMenuListView;
import com.belravia.user.adapters.BrandAdapter;
import com.belravia.user.adapters.CurriculumAdapter;
import com.belravia.user.adapters.PageViewAdapter;
import com.belravia.user.pages.bases.SearchHeaderActivity;
import com.belravia.user.pages.home.brands.BrandDetailActivity;
import com.belravia.user.pages.home.curriculum.CurriculumDetailActivity;
import com.belravia.user.servers.AllInterfaceServer;
import com.belravia.user.storage.database.model.SearchKey;
import com.belravia.user.storage.vo.BrandVO;
import com.belravia.user.storage.vo.CurriculumVO;
import com.belravia.user.views.MyPullToRefreshSwipeMenuListView;
import com.dradeno.user.R;

import java.util.ArrayList;
import java.util.List;

public class SearchInfoActivity extends SearchHeaderActivity {
    /**
     * Totals from the most recent course and brand responses, shown in the notice by
     * setSelectedStyle; they stay 0, so the notice reads "(0个)", until a load succeeds.
     */
    private int curriculumNum = 0;
    private int brandNum = 0;
    /**
     * Selected tab, 0 for courses and 1 for brands; each list's load callback compares it with its
     * own position to decide whether its new total may rewrite the notice.
     */
    private int index = 0;
    private TextView noticesView;

    private TextView bkTitleView;
    private View bkLineView;
    private TextView ppTitleView;
    private View ppLineView;
    private ViewPager viewpager;
    /**
     * Holds the search keyword and type; both lists' loadData read its name on every request, so
     * changing the name changes what the next refresh or load-more fetches.
     */
    private SearchKey searchKey;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The extra is read before super.onCreate, so searchKey is already set while the base
        // class's onCreate runs.
        searchKey = (SearchKey) getIntent().getSerializableExtra("searchKey");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_info);
        initUI();
        // With no extra, no search starts and no tab is styled, so both lists stay empty until
        // callBack runs.
        if(searchKey!=null){
            initSearch(searchKey.getName());
            // Type 1 opens the course page and type 2 the brand page; any other value styles the
            // course tab without moving the pager, which already starts at position 0.
            int style = searchKey.getType();
            if(style==1){
                setSelectedStyle(0);
                viewpager.setCurrentItem(0);
            }else if(style==2){
                setSelectedStyle(1);
                viewpager.setCurrentItem(1);
            }else{
                setSelectedStyle(0);
            }

        }
    }

    @Override
    protected String titleMessage() {
        return super.titleMessage();
    }

    @Override
    protected Drawable getPageBackgroudDrawable() {
        return getSysDrawable(R.color.default_line_color);
    }

    private void initUI(){
        bkTitleView = (TextView) findViewById(R.id.bk_title_view);
        bkLineView = findViewById(R.id.bk_line_view);
        ppTitleView = (TextView) findViewById(R.id.pp_title_view);
        ppLineView = findViewById(R.id.pp_line_view);
        noticesView = (TextView) findViewById(R.id.notices_view);
        viewpager = (ViewPager) findViewById(R.id.viewpager);
        bkTitleView.setOnClickListener(onClickListener);
        ppTitleView.setOnClickListener(onClickListener);

        // The order added fixes the pager positions, 0 for courses and 1 for brands, which must
        // match the 0/1 values used by setSelectedStyle, the tab clicks and the index checks in
        // both load callbacks.
        myPullToRefreshSwipeMenuListViews.add(new MyClassPullToRefreshSwipeMenuListView(this));
        myPullToRefreshSwipeMenuListViews.add(new MyBrandPullToRefreshSwipeMenuListView(this));

        PageViewAdapter brandViewPagerAdapter = new PageViewAdapter(myPullToRefreshSwipeMenuListViews);
        viewpager.setAdapter(brandViewPagerAdapter);
        // Swiping between pages routes through setSelectedStyle, so index, the tab colors and the
        // notice follow the visible page.
        viewpager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener(){
            @Override
            public void onPageSelected(int position) {
                setSelectedStyle(position);
            }
        });
    }

    /**
     * Declared below initUI but filled by its field initializer when the activity object is
     * constructed, so it is already non-null when initUI adds the two lists during onCreate.
     */
    private List<MyPullToRefreshSwipeMenuListView> myPullToRefreshSwipeMenuListViews = new ArrayList<>();

    /**
     * Reads the keyword from the search box rather than from searchKey; type 0 gives course
     * wording and any other value gives brand wording. For example, keyword "abc", size 5 and type
     * 0 give "跟 abc 相关的班课(5个)".
     */
    private void setNoticesViewDes(int size,int type){
        String keywords = searchView.getEditText().getText().toString();
        String destag ;
        if(type==0){
            destag = "跟 " + keywords + " 相关的班课"+"(" + size +"个" + ")";
        }else{
            destag = "跟 " + keywords + " 相关的品牌"+"(" + size +"个" + ")";
        }
        noticesView.setText(destag);
        // Start 2 skips the two leading characters "跟 ", so the span covers exactly the keyword;
        // with "abc" it colors characters 2 to 5.
        setDurColor(noticesView,2,keywords.length());
    }

    /**
     * Rebuilds the text from its plain string, dropping earlier spans; start+length must fit the
     * text, or setSpan throws IndexOutOfBoundsException.
     */
    private void setDurColor(TextView textView,int start,int length){
        SpannableStringBuilder builder = new SpannableStringBuilder(textView.getText().toString());
        ForegroundColorSpan redSpan = new ForegroundColorSpan(getResources().getColor(R.color.theme_main_background_color));
        builder.setSpan(redSpan, start,start+length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(builder);
    }
    /**
     * 切换选中类型的样式并更新提示文字
     * @param type
     */
    private void setSelectedStyle(int type){
        // Index is stored even for values other than 0 or 1; such a value leaves the colors
        // unchanged, passes an amount of 0 and still writes the brand wording.
        index = type;
        int amount = 0;
        if(type==0){//班课
            bkTitleView.setTextColor(getSysColor(R.color.theme_main_background_color));
            bkLineView.setBackground(getSysDrawable(R.color.theme_main_background_color));
            ppTitleView.setTextColor(getSysColor(com.belravia.baselibs.R.color.theme_first_text_color));
            ppLineView.setBackground(getSysDrawable(R.color.white));
            amount = curriculumNum;
        }else if(type==1){
            bkTitleView.setTextColor(getSysColor(com.belravia.baselibs.R.color.theme_first_text_color));
            bkLineView.setBackground(getSysDrawable(R.color.white));
            ppTitleView.setTextColor(getSysColor(R.color.theme_main_background_color));
            ppLineView.setBackground(getSysDrawable(R.color.theme_main_background_color));
            amount = brandNum;
        }
        setNoticesViewDes(amount,type);
    }

    @Override
    public void callBack(String key) {
        super.callBack(key);

        if(searchKey==null){
            searchKey = new SearchKey();
        }
        searchKey.setName(searchView.getEditText().getText().toString());

        for(MyPullToRefreshSwipeMenuListView myPullToRefreshSwipeMenuListView:myPullToRefreshSwipeMenuListViews) {
            myPullToRefreshSwipeMenuListView.firstLoad();
        }
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A click sets the style and then moves the pager; if the page actually changes,
            // onPageSelected calls setSelectedStyle again with the same position.
            if (v.getId() == R.id.bk_title_view) {//班课
                setSelectedStyle(0);
                viewpager.setCurrentItem(0);
            } else if (v.getId() == R.id.pp_title_view) {//品牌
                setSelectedStyle(1);
                viewpager.setCurrentItem(1);
            }
        }
    };

    /**
     * Course result list with its own paging state. refreshFlag tells the callback whether a
     * response replaces the rows or appends to them. current_page is the page being requested.
     * isLoadOver stops further load-more requests once the last page has arrived.
     */
    public class MyClassPullToRefreshSwipeMenuListView extends MyPullToRefreshSwipeMenuListView {
        private CurriculumAdapter curriculumAdapter;
        private boolean refreshFlag;
        private boolean isLoadOver = false;
        private int current_page = 1;
        private PullToRefreshSwipeMenuListView.IXListViewListener ixListViewListener = new PullToRefreshSwipeMenuListView.IXListViewListener() {

            @Override
            public void onRefresh() {
                // Pull-down restarts paging at page 1 and clears isLoadOver, so load-more works
                // again after an earlier end of list.
                refreshFlag = true;
                current_page = 1;
                isLoadOver = false;
                loadData();
            }

            @Override
            public void onLoadMore() {
                // After the last page only the footer is closed and no request is sent; otherwise
                // the page number is raised before the request, and the failure paths lower it
                // again.
                if(isLoadOver){
                    stopLoadMore();
                }else {
                    refreshFlag = false;
                    current_page++;
                    loadData();
                }
            }
        };

        public MyClassPullToRefreshSwipeMenuListView(final Context context) {
            super(context);
            setDivider(null);
            // Footer state STATE_NOMORE is the value every last-page branch below sets.
            getmFooterView().setState(FooterView.STATE_EMPTY);
            setPullRefreshEnable(true);
            setPullLoadEnable(true);
            setXListViewListener(ixListViewListener);

            // Starts with no data; firstLoad later clears it again with refresh(null) before
            // fetching.
            curriculumAdapter = new CurriculumAdapter(context,null);
            curriculumAdapter.setShowTopDurLineView(true);
            curriculumAdapter.setShowDurLineView(false);
            setAdapter(curriculumAdapter);

            setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    CurriculumVO curriculumVO = (CurriculumVO)parent.getItemAtPosition(position);
                    // Rows whose item is null, as getItemAtPosition returns, open nothing.
                    if(curriculumVO!=null) {
                        CurriculumDetailActivity.toCurriculumDetailActivity(context,curriculumVO);
                    }
                }
            });
        }

        public int getSize(){
            return curriculumAdapter==null?0:curriculumAdapter.getCount();
        }

        @Override
        public void firstLoad() {
            refreshFlag = true;
            isLoadOver = false;
            current_page = 1;
            curriculumAdapter.refresh(null);
            loadData();
        }

        public void loadData(){
            String word = "";
            if(searchKey!=null){
                word = searchKey.getName();
            }
            // The keyword is passed as the second argument here, but as the first in the brand
            // list's request.
            new AllInterfaceServer().getSearchCourses("",word,"","",current_page,new HttpCallBack<CurriculumVO.CoursesInfo>() {
                @Override
                public void onSuccess(CurriculumVO.CoursesInfo courses) {
                    if (courses != null) {
                        // A refresh replaces the rows. The footer shows no-more when this is the
                        // last page, or when per_page exceeds count; for example, per_page 10 and
                        // count 4 gives no-more.
                        if (refreshFlag) {
                            curriculumAdapter.refresh(courses.getData());
                            stopRefresh();
                            if (courses.getLast_page() == courses.getCurrent_page() || courses.getPer_page() > courses.getCount()) {
                                getmFooterView().setState(FooterView.STATE_NOMORE);
                            }
                        } else {
                            stopLoadMore();
                            // Load-more appends while last_page is above the requested page, so
                            // last_page 3 with current_page 2 appends and leaves more to load.
                            // When the response's current_page equals last_page, it appends and
                            // marks the end. In any other case nothing is appended and the list is
                            // marked finished.
                            if (courses.getLast_page() > current_page) {
                                List<CurriculumVO> curriculumVOs = curriculumAdapter.getCurriculumVOs();
                                curriculumVOs.addAll(courses.getData());
                                curriculumAdapter.refresh(curriculumVOs);
                            } else if (courses.getLast_page() == courses.getCurrent_page()) {
                                List<CurriculumVO> curriculumVOs = curriculumAdapter.getCurriculumVOs();
                                curriculumVOs.addAll(courses.getData());
                                curriculumAdapter.refresh(curriculumVOs);
                                getmFooterView().setState(FooterView.STATE_NOMORE);
                                isLoadOver = true;
                            } else {
                                getmFooterView().setState(FooterView.STATE_NOMORE);
                                isLoadOver = true;
                            }
                        }
                        // The total is stored on every success, but it rewrites the notice only
                        // while the course tab is selected, so a load on the hidden page cannot
                        // replace the visible notice.
                        curriculumNum = courses.getTotal();
                        if(index==0){
                            setSelectedStyle(0);
                        }

                        // This check follows both the refresh and the load-more branches, so any
                        // response reporting its last page leaves the footer at no-more.
                        if (courses.getCurrent_page() == courses.getLast_page()) {
                            getmFooterView().setState(FooterView.STATE_NOMORE);
                        }
                    } else {
                        // An empty body or a failure stops the spinner; a failed load-more also
                        // steps the page number back, so the next pull-up asks for the same page.
                        // The rows and the totals are left as they were.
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
                    // Same recovery as a null body: stop the spinner and, for a load-more, step
                    // the page number back so a retry asks for the same page.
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

    /**
     * Brand result list, built the same way as the course list but with BrandAdapter,
     * getSearchBrands and brandNum; it updates the notice only while index is 1.
     */
    public class MyBrandPullToRefreshSwipeMenuListView extends MyPullToRefreshSwipeMenuListView {
        private BrandAdapter brandadapter;
        private boolean refreshFlag;
        private boolean isLoadOver = false;
        private int current_page = 1;
        private PullToRefreshSwipeMenuListView.IXListViewListener ixListViewListener = new PullToRefreshSwipeMenuListView.IXListViewListener() {

            @Override
            public void onRefresh() {
                refreshFlag = true;
                current_page = 1;
                isLoadOver = false;
                loadData();
            }

            @Override
            public void onLoadMore() {
                if(isLoadOver){
                    stopLoadMore();
                }else {
                    refreshFlag = false;
                    current_page++;
                    loadData();
                }
            }
        };

        public MyBrandPullToRefreshSwipeMenuListView(final Context context) {
            super(context);
            setDivider(null);
            getmFooterView().setState(FooterView.STATE_EMPTY);
            setPullRefreshEnable(true);
            setPullLoadEnable(true);
            setXListViewListener(ixListViewListener);

            brandadapter = new BrandAdapter(context,null);
            brandadapter.setShowTopDurLineView(true);
            brandadapter.setShowDurLineView(false);
            setAdapter(brandadapter);

            setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    BrandVO brandVO = (BrandVO)parent.getItemAtPosition(position);
                    if(brandVO!=null) {
                        BrandDetailActivity.toBrandDetailActivity(context,brandVO);
                    }
                }
            });
        }

        public int getSize(){
            return brandadapter==null?0:brandadapter.getCount();
        }

        @Override
        public void firstLoad() {
            refreshFlag = true;
            isLoadOver = false;
            current_page = 1;
            brandadapter.refresh(null);
            loadData();
        }

        public void loadData(){
            String word = "";
            if(searchKey!=null){
                word = searchKey.getName();
            }
            // Unlike the course request, the keyword is the first argument here.
            new AllInterfaceServer().getSearchBrands(word,"","","",current_page,new HttpCallBack<BrandVO.BrandVOInfo>() {
                @Override
                public void onSuccess(BrandVO.BrandVOInfo brands) {
                    if (brands != null) {
                        if (refreshFlag) {
                            brandadapter.refresh(brands.getData());
                            stopRefresh();
                            if (brands.getLast_page() == brands.getCurrent_page() || brands.getPer_page() > brands.getCount()) {
                                getmFooterView().setState(FooterView.STATE_NOMORE);
                            }
                        } else {
                            stopLoadMore();
                            // As in the course list, appends while last_page is above the
                            // requested page, appends and finishes when the response reports its
                            // last page, and otherwise only marks the end.
                            if (brands.getLast_page() > current_page) {
                                List<BrandVO> brandVOs = brandadapter.getBrandVOs();
                                brandVOs.addAll(brands.getData());
                                brandadapter.refresh(brandVOs);
                            } else if (brands.getLast_page() == brands.getCurrent_page()) {
                                List<BrandVO> brandVOs = brandadapter.getBrandVOs();
                                brandVOs.addAll(brands.getData());
                                brandadapter.refresh(brandVOs);
                                getmFooterView().setState(FooterView.STATE_NOMORE);
                                isLoadOver = true;
                            } else {
                                getmFooterView().setState(FooterView.STATE_NOMORE);
                                isLoadOver = true;
                            }
                        }
                        // Stored on every success, but shown only while the brand tab is selected.
                        brandNum = brands.getTotal();
                        if(index==1){
                            setSelectedStyle(1);
                        }
                        if (brands.getCurrent_page() == brands.getLast_page()) {
                            getmFooterView().setState(FooterView.STATE_NOMORE);
                        }
                    } else {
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
