/*
 * Shows an order's coupons in two swipeable tabs, usable and unusable, and returns the coupon the
 * user picks from the usable tab. The caller passes an OrderSelectedCouponVO with both lists and
 * their counts, plus an optional earlier pick that is pre-marked in the usable list. resetUI
 * builds one ListView per tab into listViews, and PageViewAdapter pages those same instances,
 * while the title grid and the pager keep each other's selection in step. Saving reads the
 * selection from the first list and finishes with RESULT_OK and a "couponVO" extra.
 */
package com.belravia.user.pages.home.me.coupon;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.belravia.user.adapters.CouponAdapter;
import com.belravia.user.adapters.TitleAdapter;
import com.belravia.user.pages.bases.UserBaseActivity;
import com.belravia.user.storage.vo.TypeVO;
import com.belravia.user.storage.vo.coupon.CouponVO;
import com.belravia.user.storage.vo.coupon.OrderSelectedCouponVO;
import com.dradeno.user.R;

import java.util.ArrayList;
import java.util.List;

public class SelectedCouponsActivity extends UserBaseActivity {

    private GridView titleView ;
    private ViewPager viewpager ;
    private TextView titleview ;
    private View buttomview ;
    private OrderSelectedCouponVO orderSelectedCouponVO ;
    private CouponVO selectedCouponVO ;
    /**
     * Index 0 holds the usable list and index 1 the unusable one, matching the tab order in
     * resetUI. The save button relies on index 0.
     */
    private List<ListView> listViews = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Both extras are read before super.onCreate. Either may be null; a null order skips
        // resetUI, so no tabs or lists are built.
        orderSelectedCouponVO  = (OrderSelectedCouponVO) getIntent().getSerializableExtra("orderSelectedCouponVO") ;
        selectedCouponVO  = (CouponVO) getIntent().getSerializableExtra("selectedCouponVO") ;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selected_coupons);
        initUI();
    }

    private void initUI(){
        titleview = (TextView) findViewById(R.id.title_notice_view);
        buttomview = findViewById(R.id.selected_button_view) ;
        // Starts in the state for tab 0: save bar shown, notice hidden.
        showOtherView(0);
        titleView = (GridView) findViewById(R.id.title_grideview) ;
        viewpager = (ViewPager) findViewById(R.id.viewpager);
        // Stays hidden until resetUI has tab data to show.
        titleView.setVisibility(View.GONE);
        titleView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TitleAdapter titleAdapter = (TitleAdapter) titleView.getAdapter() ;
                if (titleAdapter!=null){
                    titleAdapter.setSelectedItem(position);
                    titleAdapter.notifyDataSetChanged();
                }
                // When the page actually changes, the pager fires onPageSelected, which repeats
                // the tab highlight and updates the save bar.
                viewpager.setCurrentItem(position);
            }
        });

        viewpager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener(){
            @Override
            public void onPageSelected(int position) {
                TitleAdapter titleAdapter = (TitleAdapter) titleView.getAdapter() ;
                if (titleAdapter!=null){
                    titleAdapter.setSelectedItem(position);
                    titleAdapter.notifyDataSetChanged();
                }
                // Swiping must update the tab highlight as well, because the grid and the pager
                // hold separate selection state.
                showOtherView(position);
            }
        });

        find(R.id.save_selected_view, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 没有带入可选券时没有列表，按未选处理
                CouponVO couponVO = listViews.isEmpty() ? null : ((CouponAdapter) listViews.get(0).getAdapter()).getSelectedCouponVO() ;
                if (couponVO!=null){
                        Intent intent=new Intent();
                        intent.putExtra("couponVO",  couponVO) ;
                        setResult(RESULT_OK,intent);
                        finish();
                }else{
                    // With no selection the screen stays open and shows a toast instead of
                    // returning.
                    toastMessage("请选择优惠券!");
                }
            }
        });
        if (orderSelectedCouponVO!=null) resetUI(orderSelectedCouponVO) ;
    }

    private void showOtherView(int index){
        // Any index other than 0 or 1 leaves both views as they are.
        if (index== 0){
            titleview.setVisibility(View.GONE);
            buttomview.setVisibility(View.VISIBLE);

        }else if (index == 1){
            titleview.setVisibility(View.VISIBLE);
            buttomview.setVisibility(View.GONE);
        }
    }

    private void resetUI(OrderSelectedCouponVO orderSelectedCouponVO){
        List<TypeVO> data = new ArrayList<>();
        // Type codes 4 and 5 match the CouponAdapter of the corresponding list below. The counts
        // come from the order, not from the list sizes.
        data.add(new TypeVO("可用优惠券" ,  4,orderSelectedCouponVO.getUse_count() ));
        data.add(new TypeVO("不可用优惠券" ,  5,orderSelectedCouponVO.getReceive_count() ));

        titleView.setVisibility(View.VISIBLE);
        // Two entries give two columns, so both tab titles sit on one row.
        titleView.setNumColumns(data.size());
        TitleAdapter titleAdapter = new TitleAdapter(this,data) ;
        titleView.setAdapter(titleAdapter);

        ListView use = new ListView(this) ;
        use.setDivider(null);
        CouponAdapter useadapter = new CouponAdapter(this, 4);
        useadapter.setShowButtom(true);
        // Only the usable list gets the earlier pick pre-marked.
        useadapter.setDatas(resetSelected(orderSelectedCouponVO.getUseList()));
        use.setAdapter(useadapter);
        listViews.add(use) ;

        ListView unuser = new ListView(this) ;
        unuser.setDivider(null);
        CouponAdapter unusedadapter = new CouponAdapter(this, 5);
            unusedadapter.setShowButtom(true);
        unusedadapter.setDatas(orderSelectedCouponVO.getReceiveList());
        unuser.setAdapter(unusedadapter);
        listViews.add(unuser) ;

        PageViewAdapter brandViewPagerAdapter = new PageViewAdapter(listViews) ;
        // Set after both lists are added, so the adapter sees two pages from the start.
        viewpager.setAdapter(brandViewPagerAdapter);
    }

    private List<CouponVO> resetSelected(List<CouponVO> couponVOs){
        // With no earlier pick the list is returned untouched. Otherwise each coupon whose log id
        // equals the pick's is flagged, which changes the passed objects in place.
        if (selectedCouponVO!=null){
            for (CouponVO couponVO : couponVOs){
                if (couponVO.getLog_id().equals(selectedCouponVO.getLog_id())){
                    couponVO.setSelectedFlag(true);
                }
            }
        }
        return couponVOs ;
    }

    @Override
    protected Drawable getPageBackgroudDrawable() {
        return getSysDrawable(R.color.default_line_color);
    }

    @Override
    protected String titleMessage() {
        return getResString(R.string.activity_order_use_coupon);
    }

    public class PageViewAdapter extends PagerAdapter {

        private List<ListView> viewList;

        public PageViewAdapter(List<ListView> viewList) {
            // A null list becomes empty, so getCount returns 0.
            this.viewList = viewList == null ? new ArrayList<ListView>() : viewList;

        }

        @Override
        public int getCount() {
            return viewList != null ? viewList.size() : 0;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // Each page is keyed by its ListView, because instantiateItem returns the view itself
            // as the key.
            return arg0 == arg1;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ListView listView = viewList.get(position);
            listView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
            // The same ListView instances are added back whenever a page is recreated, so their
            // adapters and selections survive paging; destroyItem only detaches them.
            container.addView(listView);
            return viewList.get(position);
        }

        @Override
        public void destroyItem( ViewGroup container, int position, Object object) {
            container.removeView((View)object);
        }
    }
}
