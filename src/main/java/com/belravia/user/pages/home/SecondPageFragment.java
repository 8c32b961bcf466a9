/*
 * Shows the second-level category page for the category held in typeVO, loaded through three
 * chained requests keyed by its alias. Loading starts with the series list: on success it is
 * passed to createSeries, then brands are fetched, and brand success in turn fetches courses.
 * Courses fill the inherited list adapter, and brands fill a single-row grid sized to fit every
 * item. A failure at any step hides the loading view and ends the chain. Tapping a series opens
 * CurriculumSearchActivity with a MenuVO built from it.
 */
package com.belravia.user.pages.home;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.belravia.baselibs.https.HttpCallBack;
import com.belravia.baselibs.utils.DensityUtil;
import com.belravia.baselibs.views.refreshview.pulltorefreshswipemenulistviewsample.PullToRefreshSwipeMenuListView;
import com.belravia.user.pages.bases.fragment.BaseAllInfoFragment;
import com.belravia.user.pages.home.brands.BrandDetailActivity;
import com.belravia.user.pages.home.curriculum.CurriculumDetailActivity;
import com.belravia.user.pages.home.curriculum.CurriculumSearchActivity;
import com.belravia.user.servers.AllInterfaceServer;
import com.belravia.user.storage.vo.BrandVO;
import com.belravia.user.storage.vo.CurriculumVO;
import com.belravia.user.storage.vo.MenuVO;
import com.belravia.user.storage.vo.TypeVO;
import com.dradeno.user.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 二级分类页面
 */
public class SecondPageFragment extends BaseAllInfoFragment  {

    /**
     * Category whose alias keys all three requests; it is read without a null check, so it must be
     * set before loading starts.
     */
    private TypeVO typeVO;

    public void setTypeVO(TypeVO typeVO) {
        this.typeVO = typeVO;
    }

    @Override
    protected void initUI() {
        super.initUI();
        // Stays visible until the last request in the chain finishes, or until any of them fails.
        context.showLoadingView();
        isChangeSearchView = false;
        // Both pull gestures are off, so the content loads only once, through loadAllDatas.
        bkListView.setPullLoadEnable(false);
        bkListView.setPullRefreshEnable(false);
        curriculumAdapter.setShowTopDurLineView(false);
        curriculumAdapter.setShowDurLineView(true);
        find(R.id.search_bar_view, null).setVisibility(View.GONE);
        find(R.id.gg_content_view, null).setVisibility(View.GONE);
        mSwipeLayout.setInterceptFlag(false);
    }

    @Override
    protected int defaultDurHeight() {
        return DensityUtil.dip2px(context, 55);
    }

    @Override
    protected void loadAllDatas() {
        // Fixed order: series, then brands, then courses; each later request is started only from
        // the earlier one's success callback.
        new AllInterfaceServer().getSecondSeries(typeVO.getAlias(), new HttpCallBack<List<TypeVO>>() {
            @Override
            public void onSuccess(List<TypeVO> data) {
                createSeries(data);
                // Brands are requested only after the series succeed; a series failure leaves
                // brands and courses unloaded.
                loadBaseInfo();
            }

            @Override
            public void onFail(String msg) {
                context.hindLoadingView();
            }
        });
    }


    @Override
    protected void loadBaseInfo() {
        new AllInterfaceServer().getSecondBrands(typeVO.getAlias(), new HttpCallBack<List<BrandVO>>() {
            @Override
            public void onSuccess(List<BrandVO> data) {
                // Courses are requested whatever the brand count; in the non-empty branch the
                // loading view stays until the course callback hides it.
                loadcourses();
                if (data.size()>0){
                    brandListView.setVisibility(View.VISIBLE);
                    loadBrand(data);
                }else{
                    // With no brands the grid is collapsed and the content is shown at once,
                    // without waiting for courses.
                    brandListView.setVisibility(View.GONE);
                    baseContent.setVisibility(View.VISIBLE);
                    context.hindLoadingView();
                }
            }

            @Override
            public void onFail(String msg) {
                context.hindLoadingView();
            }
        });
    }

    private void loadcourses() {
        // Requests courses for this category's alias, with null as the second argument.
        new AllInterfaceServer().getSecondCourses(typeVO.getAlias(), null, new HttpCallBack<CurriculumVO.CoursesInfo>() {
            @Override
            public void onSuccess(CurriculumVO.CoursesInfo data) {
                loadCurriculumData(data);
                // Paging is off on this page. When the first page is also the last, the footer is
                // set to STATE_NOMORE.
                if (data.getLast_page() == data.getCurrent_page())
                    bkListView.getmFooterView().setState(PullToRefreshSwipeMenuListView.FooterView.STATE_NOMORE);
                // Content is revealed here only after the courses have been put into the adapter.
                baseContent.setVisibility(View.VISIBLE);
                context.hindLoadingView();
            }

            @Override
            public void onFail(String msg) {
                context.hindLoadingView();
            }
        });

    }

    /**
     * Replaces the adapter's rows with this response's course list and reinstalls the row click
     * listener on every call.
     */
    protected void loadCurriculumData(CurriculumVO.CoursesInfo coursesInfo) {
        List<CurriculumVO> curriculumVOs = coursesInfo.getData();
        curriculumAdapter.reset(curriculumVOs);
        bkListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CurriculumVO curriculumVO = (CurriculumVO) parent.getItemAtPosition(position);
                // Positions with no course object are ignored instead of opening the detail page.
                if (curriculumVO != null) {
                    CurriculumDetailActivity.toCurriculumDetailActivity(context, curriculumVO);
                }
            }
        });
    }

    protected void loadBrand(List<BrandVO> data) {
        // A null list becomes empty, which gives a zero-width grid with zero columns.
        List<BrandVO> listDatas = null;
        if (data != null) {
            listDatas = data;
        } else {
            listDatas = new ArrayList<>();
        }
        tjbrand.refresh(listDatas);
        int itemWidth = DensityUtil.dip2px(context, 100);
        // Width holds every item plus a 4dp gap; e.g. 3 brands give 3 × (100 + 4) = 312dp
        // converted to pixels, so all items sit on one row.
        int allWidth = listDatas.size() * (DensityUtil.dip2px(context, 4)+itemWidth);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(allWidth,
                itemWidth);
        brandListView.setLayoutParams(params);
        brandListView.setColumnWidth(itemWidth);
        // NO_STRETCH keeps each column at exactly itemWidth rather than widening it to fill the
        // computed width.
        brandListView.setStretchMode(GridView.NO_STRETCH);
        // getLayoutParams returns the params set just above, so this overrides their 100dp height
        // with 107dp.
        brandListView.getLayoutParams().height = DensityUtil.dip2px(context, 107);
        // One column per brand, which makes the grid a single horizontal row.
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
        // Copies the tapped series' id, name and code (turned into a string) into a MenuVO and
        // passes it as the "menuVO" extra, with a fixed list title.
        Intent intent=new Intent(context,CurriculumSearchActivity.class);
        MenuVO menuVO=new MenuVO();
        menuVO.setId(typeVO.getId());
        menuVO.setName(typeVO.getName());
        menuVO.setCode(String.valueOf(typeVO.getCode()));
        intent.putExtra("menuVO", menuVO);
        intent.putExtra("titlechange", "课程列表");
        startActivity(intent);
    }
}
