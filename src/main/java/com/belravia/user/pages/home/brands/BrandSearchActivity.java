/*
 * Searches brands by keyword, area, category and sort order, and shows the results in a paged
 * pull-to-refresh list. Intent extras give the starting keyword, area code and category, plus an
 * optional count banner. Three filter tabs open menus through SelectedManager; each choice updates
 * one filter and reloads from page 1. loadBrandsData is the single request path for the first
 * load, filter changes, pull refresh and load more: refreshFlag chooses between replacing and
 * appending, and isLoadOver blocks further load-more once the last page is reached. Brand types
 * are fetched once alongside the first search and turned into a nested MenuVO tree for the type
 * menu.
 */
package com.belravia.user.pages.home.brands;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.belravia.baselibs.https.HttpCallBack;
import com.belravia.baselibs.views.refreshview.pulltorefreshswipemenulistviewsample.PullToRefreshSwipeMenuListView;
import com.belravia.user.adapters.BrandAdapter;
import com.belravia.user.pages.bases.SelectedManager;
import com.belravia.user.pages.bases.UserBaseActivity;
import com.belravia.user.servers.AllInterfaceServer;
import com.belravia.user.storage.vo.BrandVO;
import com.belravia.user.storage.vo.CurriculumTypeVO;
import com.belravia.user.storage.vo.MenuVO;
import com.belravia.user.views.ExtendMenuView;
import com.dradeno.user.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 品牌搜索页面
 */
public class BrandSearchActivity extends UserBaseActivity {

    private BrandAdapter brandAdapter;
    private TextView numDesView;
    /**
     * Optional banner text from the intent; null hides the banner and skips all count updates.
     */
    private String numDes;
    /**
     * Number of banner characters, starting at index 2, that are drawn in the theme color.
     */
    private int num;
    private SelectedManager selectedManager;
    private PullToRefreshSwipeMenuListView pullToRefreshSwipeMenuListView;
    /**
     * Shows the loading overlay only for the first request; whichever callback answers it first
     * hides the overlay.
     */
    private boolean isFirst=true;
    /**
     * Pages start at 1. The count resets to 1 on refresh or filter change, is advanced before
     * each load-more and stepped back when that load-more fails.
     */
    private int current_page=1;
    private String sortby="dist";
    /**
     * Set once a load-more reaches or passes the last page, so later load-more gestures make no
     * request.
     */
    private boolean isLoadOver=false;
    /**
     * True means the next response replaces the list; false means it is appended as a further
     * page.
     */
    private boolean refreshFlag=true;
    /**
     * Area code sent as the city argument of the search.
     */
    private String adcode;
    /**
     * Stays empty until the brand types arrive; until then the type tab opens no menu.
     */
    private List<MenuVO> curriculumTypeVOs=new ArrayList<>();
    /**
     * Selected category; its code is sent as the category argument, or null when none is set.
     */
    private MenuVO myMenuVO;
    private String word;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Extras are read before super.onCreate so they are set before the layout and the first
        // load.
        numDes=getIntent().getStringExtra("num_des");
        num=getIntent().getIntExtra("num",0);
        myMenuVO=(MenuVO)getIntent().getSerializableExtra("menuVO");
        word=getIntent().getStringExtra("word");
        adcode=getIntent().getStringExtra("adCode");
        isFirst=true;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_brand_search);
        initUI();
        loadData();
    }

    /**
     * Hides all three tab indicators, then shows the one for index 1 to 3; any other value, such
     * as -1, leaves all hidden.
     */
    private void selectedIndex(int index) {
        find(R.id.area_selected_view,null).setVisibility(View.GONE);
        find(R.id.type_selected_view,null).setVisibility(View.GONE);
        find(R.id.sort_selected_view,null).setVisibility(View.GONE);
        if (index==1) find(R.id.area_selected_view,null).setVisibility(View.VISIBLE);
        else if (index==2) find(R.id.type_selected_view,null).setVisibility(View.VISIBLE);
        else if (index==3) find(R.id.sort_selected_view,null).setVisibility(View.VISIBLE);
    }

    @Override
    protected String titleMessage() {
        return getResString(R.string.activity_home_brand_search_title);
    }

    @Override
    protected Drawable getPageBackgroudDrawable() {
        return getSysDrawable(R.color.default_line_color);
    }

    private View.OnClickListener onClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId()==R.id.area_view){
                selectedManager.selectedArea(callInterface,1);
                selectedIndex(1);
            }else if (v.getId()==R.id.type_view){
                if (curriculumTypeVOs.size()>0)
                    selectedManager.selectedTypes(callInterface, 2, curriculumTypeVOs);
                selectedIndex(2);
            }else if (v.getId()==R.id.sort_view){
                List<MenuVO> typeVOs=new ArrayList<>();
                // Picking either entry replaces the default "dist" sortby with that entry's code;
                // 好评度 has no order code of its own and sends an empty one.
                typeVOs.add(new MenuVO("好评度",""));
                typeVOs.add(new MenuVO("关注度", "hit"));
                selectedManager.selectedSorts(callInterface,3,typeVOs);
                selectedIndex(3);
            }
        }
    };

    private SelectedManager.CallInterface callInterface =new SelectedManager.CallInterface() {
        @Override
        public void selectedItem(MenuVO menuVO, int index) {
            // The index is the one each tab passed when opening its menu: 1 for area, 2 for type,
            // 3 for sort.
            if (index==1){
                ((TextView)find(R.id.area_view_des,null)).setText(menuVO.getName());
                adcode = menuVO.getCode();
            }else if (index==2){
                ((TextView)find(R.id.type_view_des,null)).setText(menuVO.getName());
                myMenuVO = menuVO;
            }else if(index==3){
                ((TextView)find(R.id.sort_view_des,null)).setText(menuVO.getName());
                sortby=menuVO.getCode();
            }
            // Any choice clears the indicators and restarts from page 1 in replace mode with the
            // updated filters.
            selectedIndex(-1);
            isLoadOver = false;
            refreshFlag = true;
            current_page = 1;
            loadBrandsData(word,adcode,sortby);
        }
    };

    private void initUI(){
        pullToRefreshSwipeMenuListView=(PullToRefreshSwipeMenuListView)findViewById(R.id.brand_listview);
        brandAdapter=new BrandAdapter(this, null);
        brandAdapter.setShowTopDurLineView(false);
        pullToRefreshSwipeMenuListView.setPullRefreshEnable(true);
        pullToRefreshSwipeMenuListView.setPullLoadEnable(true);
        pullToRefreshSwipeMenuListView.setXListViewListener(ixListViewListener);
        pullToRefreshSwipeMenuListView.setAdapter(brandAdapter);
        pullToRefreshSwipeMenuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                BrandVO brandVO = (BrandVO) parent.getItemAtPosition(position);
                if (brandVO != null) {
                    BrandDetailActivity.toBrandDetailActivity(BrandSearchActivity.this, brandVO);
                }
            }
        });
        // Supplies the layout's own menu view to SelectedManager.
        selectedManager=new SelectedManager() {
            @Override
            protected ExtendMenuView createExtendMenuView() {
                return find(R.id.selected_view,null);
            }
        };
        selectedManager.initLoadView(this);
        find(R.id.area_view,onClickListener);
        find(R.id.type_view,onClickListener);
        find(R.id.sort_view,onClickListener);
        numDesView=(TextView)findViewById(R.id.num_des_view);
        if (numDes!=null){
            numDesView.setVisibility(View.VISIBLE);
            numDesView.setText(numDes);
            // Colors num characters starting after the first two, using the text the banner was
            // just set to.
            setDurColor(numDesView, 2, num);
        }
    }
    private void setDurColor(TextView textView,int start,int length){
        // Precondition: start + length must not exceed the text length, or setSpan throws; e.g.
        // start 2 and length 3 color characters 2 to 4.
        SpannableStringBuilder span =  new SpannableStringBuilder( textView.getText().toString());
        ForegroundColorSpan redSpan = new ForegroundColorSpan(getResources().getColor(R.color.theme_main_background_color));
        span.setSpan(redSpan, start, start+length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(span);
    }
    private void loadData() {
        // The first brand search and the type request run at the same time; a type failure is
        // ignored and the type menu stays unavailable.
        loadBrandsData(word,adcode,sortby);
        new AllInterfaceServer().getBrandTypeVOs(new HttpCallBack<List<CurriculumTypeVO>>() {
            @Override
            public void onSuccess(List<CurriculumTypeVO> datas) {
                if (datas != null) curriculumTypeVOs = changeCurriculumTypeVOToMenuVO(datas);
            }

            @Override
            public void onFail(String msg) {

            }
        });
    }

    /**
     * 转化
     */
    private List<MenuVO> changeCurriculumTypeVOToMenuVO(List<CurriculumTypeVO> data) {
        // Copies name and code at each level and recurses into sons; a node with null or empty
        // sons gets no children set.
        List<MenuVO> menuVOList=new ArrayList<>();
        for (CurriculumTypeVO curriculumTypeVO:data){
            MenuVO menuVO=new MenuVO();
            menuVO.setName(curriculumTypeVO.getName());
            menuVO.setCode(curriculumTypeVO.getCode());
            List<CurriculumTypeVO> childs=curriculumTypeVO.getSons();
            if (childs!=null&&childs.size()>0){
                menuVO.setChilds(changeCurriculumTypeVOToMenuVO(childs));
            }
            menuVOList.add(menuVO);
        }
        return menuVOList;
    }

    private void loadBrandsData(String word,String city,String sortby) {
        if (isFirst) showLoadingView();
        String cate=null;
        if (myMenuVO!=null) cate=myMenuVO.getCode();
        // current_page is read when the request starts, so callers set it before calling.
        new AllInterfaceServer().getSearchBrands(word, city, cate, sortby, current_page, new HttpCallBack<BrandVO.BrandVOInfo>() {
            @Override
            public void onSuccess(BrandVO.BrandVOInfo data) {
                if (numDes!=null && data!=null){
                    String space=" ";
                    StringBuffer numdes=new StringBuffer("");
                    // Rewrites the count in place: the banner must split on single spaces into
                    // exactly 5 parts, and the fourth becomes the total; e.g. "A B C 0 D" with
                    // total 37 becomes "A B C 37 D".
                    String[] numdess=numDesView.getText().toString().split(space);
                    if (numdess.length==5){
                        numdes.append(numdess[0]+space+numdess[1]+space+numdess[2]+space+data.getTotal()+space+numdess[4]);
                        numDesView.setText(numdes.toString());
                        // Calling setText with a plain string drops the old span, so the highlight
                        // is applied again.
                        setDurColor(numDesView, 2, num);
                    }
                }
                // Cleared on every answer and set again below only when a load-more reaches or
                // passes the last page.
                isLoadOver=false;
                if (isFirst) {
                    hindLoadingView();
                    isFirst=false;
                }
                if (data!=null){
                    if (refreshFlag){
                        brandAdapter.refresh(data.getData());
                        pullToRefreshSwipeMenuListView.stopRefresh();
                        // When the first page is also the last, the footer is set to STATE_NOMORE.
                        if (data.getLast_page()==data.getCurrent_page())
                            pullToRefreshSwipeMenuListView.getmFooterView().setState(PullToRefreshSwipeMenuListView.FooterView.STATE_NOMORE);
                    }else {
                        pullToRefreshSwipeMenuListView.stopLoadMore();
                        // With last_page 5 and current_page 3 the page is appended and paging
                        // continues; when the response's current page equals last_page it is
                        // appended and paging stops; otherwise nothing is appended and paging
                        // stops.
                        if (data.getLast_page()>current_page){
                            // Appends to the adapter's own list in place, then refreshes the
                            // adapter with it.
                            List<BrandVO> brandVOs=brandAdapter.getBrandVOs();
                            brandVOs.addAll(data.getData());
                            brandAdapter.refresh(brandVOs);
                        }else if (data.getLast_page()==data.getCurrent_page()){
                            List<BrandVO> brandVOs=brandAdapter.getBrandVOs();
                            brandVOs.addAll(data.getData());
                            brandAdapter.refresh(brandVOs);
                            pullToRefreshSwipeMenuListView.getmFooterView().setState(PullToRefreshSwipeMenuListView.FooterView.STATE_NOMORE);
                            isLoadOver=true;
                        }else{
                            isLoadOver=true;
                        }
                    }
                }else{
                    // A null response is handled like a failure: a load-more steps back its page
                    // so the same page is requested again next time.
                    if (refreshFlag) {
                        pullToRefreshSwipeMenuListView.stopRefresh();
                    } else {
                        pullToRefreshSwipeMenuListView.stopLoadMore();
                        current_page--;
                    }
                }
            }

            @Override
            public void onFail(String msg) {
                if (isFirst) {
                    hindLoadingView();
                    isFirst=false;
                }
                if (refreshFlag) {
                    pullToRefreshSwipeMenuListView.stopRefresh();
                } else {
                    pullToRefreshSwipeMenuListView.stopLoadMore();
                    current_page--;
                }
            }
        });
    }

    private PullToRefreshSwipeMenuListView.IXListViewListener ixListViewListener=new PullToRefreshSwipeMenuListView.IXListViewListener() {

        @Override
        public void onRefresh() {
            refreshFlag=true;
            current_page=1;
            isLoadOver=false;
            loadBrandsData(word,adcode,sortby);
        }

        @Override
        public void onLoadMore() {
            // Once paging is over, the load-more indicator is just stopped and no request is made.
            if (isLoadOver){
                pullToRefreshSwipeMenuListView.stopLoadMore();
            }else{
                refreshFlag=false;
                current_page++;
                loadBrandsData(word,adcode,sortby);
            }
        }
    };
}
