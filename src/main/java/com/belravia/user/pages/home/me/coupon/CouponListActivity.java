/*
 * Shows a paged list of coupons for one agency and lets the user claim free coupons or buy paid
 * ones. The agencyId comes from the launching Intent, and the coupons come from
 * BuyServer.getCouponList. The base page activity drives paging by calling loadData with a page
 * index and a callback, and it renders rows through the adapter returned by getPageAdapter.
 * Tapping a row opens CouponDetailActivity for a result, and a RESULT_OK return reloads the list
 * through refresh(). Each row's button either claims the coupon for free and drops it from the
 * adapter data, or goes through checkPay before PayCouponActivity is opened.
 */
package com.belravia.user.pages.home.me.coupon;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.belravia.baselibs.https.HttpCallBack;
import com.belravia.baselibs.pages.BaseActivity;
import com.belravia.baselibs.views.refreshview.pulltorefreshswipemenulistviewsample.PullToRefreshSwipeMenuListView;
import com.belravia.baselibs.vo.BasePage;
import com.belravia.user.adapters.PageAdapter;
import com.belravia.user.pages.bases.BaseUserPageActivity;
import com.belravia.user.pages.bases.UserBaseActivity;
import com.belravia.user.servers.BuyServer;
import com.belravia.user.storage.vo.coupon.CouponVO;
import com.dradeno.user.R;

/**
 * 选择*优惠券
 */
public class CouponListActivity extends BaseUserPageActivity<CouponVO> {

    /**
     * Request code used when opening CouponDetailActivity; onActivityResult refreshes the list
     * only when a result comes back under this code.
     */
    public final static int REFRESH_TAG = 1001;
    private String agencyId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate runs, so the field is filled in before any superclass setup;
        // getStringExtra yields null when the Intent has no "agencyId" extra, and that null is
        // then sent to getCouponList.
        agencyId = getIntent().getStringExtra("agencyId");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupon_list);
    }

    @Override
    protected void initUI() {
        super.initUI();
        // The item comes from parent.getItemAtPosition rather than from the adapter's datas list,
        // so the position is resolved by whatever adapter the list view actually holds.
        PullToRefreshSwipeMenuListView listView = (PullToRefreshSwipeMenuListView) this.findViewById(R.id.list_view);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CouponVO couponVO = (CouponVO) parent.getItemAtPosition(position);
                Intent intent = new Intent(CouponListActivity.this, CouponDetailActivity.class);
                // The whole CouponVO travels as an Intent extra, which requires it to be
                // Serializable or Parcelable.
                intent.putExtra("couponDetail", couponVO);
                startActivityForResult(intent, REFRESH_TAG);
            }
        });

    }

    /**
     * Asks the server whether the coupon can be bought before any payment screen opens; the
     * loading view is shown here and hidden in both callbacks.
     */
    private void checkPay(final CouponVO couponVO) {
        showLoadingView();
        new BuyServer().checkCoupons(couponVO.getId(), new HttpCallBack<CouponVO.CouponVOPayState>() {
            @Override
            public void onSuccess(CouponVO.CouponVOPayState data) {
                hindLoadingView();
                // Only status 1 leads to PayCouponActivity, which receives just the coupon id; a
                // null response or any other status (for example 0) shows the "不能购买!" toast
                // instead.
                if (data != null && data.getStatus() == 1) {
                    Intent intent = new Intent(CouponListActivity.this, PayCouponActivity.class);
                    intent.putExtra("couponId", couponVO.getId());
                    startActivity(intent);
                } else {
                    toastMessage("不能购买!");
                }
            }

            @Override
            public void onFail(String msg) {
                // A failed check only hides the loading view, with no message shown to the user.
                hindLoadingView();
            }
        });
    }

    /**
     * The loading view is shown only while the page manager reports its first load, so later pages
     * and pull-to-refresh loads use the list's own indicator.
     */
    @Override
    protected void loadData(int pageIndex, HttpCallBack callback) {
        if (pageManager.isFirst)
            showLoadingView();
        // Results and failures are forwarded to the base callback unchanged; this method does not
        // hide the loading view itself.
        new BuyServer().getCouponList(pageIndex, agencyId, new HttpCallBack<BasePage<CouponVO>>() {
            @Override
            public void onSuccess(BasePage<CouponVO> data) {
                callback.onSuccess(data);
            }

            @Override
            public void onFail(String msg) {
                callback.onFail(msg);
            }
        });
    }

    //程序返回时触发
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both the result code and the request code must match, so a cancelled detail screen
        // leaves the list as it was.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REFRESH_TAG) {
                refresh();
            }
        }
    }

    @Override
    protected PageAdapter getPageAdapter() {
        return new CouponAdapter(this);
    }

    public class CouponAdapter extends PageAdapter<CouponVO> {

        public CouponAdapter(UserBaseActivity context) {
            super(context);
        }

        /**
         * Standard holder pattern: a row view is inflated and its children are looked up only
         * once, and recycled rows reuse the cached ViewHolder from the view's tag.
         */
        public View getView(final int position, View convertView, ViewGroup parent) {

            ViewHolder viewHolder = null;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = layoutInflater.inflate(R.layout.activity_coupon_list_item, null);
                viewHolder.topView = convertView.findViewById(R.id.item_top_view);
                viewHolder.tag1view = (TextView) convertView.findViewById(R.id.tag1_title_view);
                viewHolder.pricesview = (TextView) convertView.findViewById(R.id.coupon_title_view);
                viewHolder.tag2view = (TextView) convertView.findViewById(R.id.tag2_title_view);
                viewHolder.couponnameview = (TextView) convertView.findViewById(R.id.coupon_des_view);
                //使用说明
                viewHolder.couponttypeview = (TextView) convertView.findViewById(R.id.state_name_view);
                //使用按钮
                viewHolder.usecouponview = (TextView) convertView.findViewById(R.id.use_view);
                viewHolder.timeview = (TextView) convertView.findViewById(R.id.time_view);
                viewHolder.stateouponview = (TextView) convertView.findViewById(R.id.state_view);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // Because rows are recycled, every bind below sets each color, background, text,
            // visibility and click listener in both branches, so no state carries over from the
            // coupon the view showed before.
            final CouponVO couponVO = datas.get(position);
            // Type 1 gets the brand palette and background; any other type value falls to the
            // course styling.
            if (couponVO.getType() == 1) {//品牌优惠券
                viewHolder.topView.setBackground(context.getSysDrawable(R.drawable.corner_coupon_state1));
                viewHolder.couponnameview.setTextColor(context.getSysColor(com.belravia.baselibs.R.color.theme_small_background_color));
                viewHolder.stateouponview.setTextColor(context.getSysColor(com.belravia.baselibs.R.color.theme_small_background_color));
                viewHolder.pricesview.setTextColor(context.getSysColor(com.belravia.baselibs.R.color.theme_small_background_color));
                viewHolder.tag1view.setTextColor(context.getSysColor(com.belravia.baselibs.R.color.theme_small_background_color));
                viewHolder.tag2view.setTextColor(context.getSysColor(com.belravia.baselibs.R.color.theme_small_background_color));
                viewHolder.usecouponview.setTextColor(context.getSysColor(com.belravia.baselibs.R.color.theme_small_background_color));
                viewHolder.usecouponview.setBackground(context.getSysDrawable(com.belravia.baselibs.R.drawable.corner_write_warn_view));
            } else {//课程优惠券
                viewHolder.topView.setBackground(context.getSysDrawable(R.drawable.corner_coupon_state2));
                viewHolder.couponnameview.setTextColor(context.getSysColor(com.belravia.baselibs.R.color.theme_unauto_background_color));
                viewHolder.stateouponview.setTextColor(context.getSysColor(com.belravia.baselibs.R.color.theme_unauto_background_color));
                viewHolder.pricesview.setTextColor(context.getSysColor(com.belravia.baselibs.R.color.theme_unauto_background_color));
                viewHolder.tag1view.setTextColor(context.getSysColor(com.belravia.baselibs.R.color.theme_unauto_background_color));
                viewHolder.tag2view.setTextColor(context.getSysColor(com.belravia.baselibs.R.color.theme_unauto_background_color));
                viewHolder.usecouponview.setTextColor(context.getSysColor(com.belravia.baselibs.R.color.theme_unauto_background_color));
                viewHolder.usecouponview.setBackground(context.getSysDrawable(com.belravia.baselibs.R.drawable.corner_write_warn_lower_view));
            }

            // Grant type 3 means a paid coupon handled by checkPay; every other value is offered
            // as a free claim.
            if (couponVO.getGrant_type() != 3) {
                viewHolder.usecouponview.setText("免费领取");
                // A new listener is attached on every bind, so the click always acts on the coupon
                // currently shown in this recycled view.
                viewHolder.usecouponview.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showLoadingView();
                        new BuyServer().buyCouponFree(couponVO.getId(), new HttpCallBack<Object>() {
                            @Override
                            public void onSuccess(Object data) {
                                hindLoadingView();
                                // After a successful claim, the coupon is removed from the local
                                // data (by equals) and the row disappears without reloading from
                                // the server.
                                datas.remove(couponVO);
                                notifyDataSetChanged();
                            }

                            @Override
                            public void onFail(String msg) {
                                hindLoadingView();
                            }
                        });
                    }
                });
            } else {
                viewHolder.usecouponview.setText("立即购买");
                viewHolder.usecouponview.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        checkPay(couponVO);
                    }
                });
            }

            // Coupon type 1 shows the reduce amount and a minimum-order line, e.g. reduce 20 and
            // order_price 100 give "20" and "满100可用"; any other type shows the discount string as
            // the server sent it.
            if (couponVO.getCoupon_type() == 1) {//满减
                String message =String.valueOf(couponVO.getReduce());
                viewHolder.pricesview.setText(message);
                viewHolder.tag1view.setVisibility(View.VISIBLE);
                viewHolder.tag2view.setVisibility(View.GONE);
                viewHolder.couponnameview.setText("满" + couponVO.getOrder_price() + "可用");
            } else {//折扣
                String message = couponVO.getDiscount();
                viewHolder.pricesview.setText(message);
                // INVISIBLE rather than GONE keeps tag1's space in the layout while tag2 is shown.
                viewHolder.tag1view.setVisibility(View.INVISIBLE);
                viewHolder.tag2view.setVisibility(View.VISIBLE);
                viewHolder.couponnameview.setText("优惠");
            }

            // The start and end dates are joined exactly as the server sent them; string
            // concatenation prints a missing value as "null".
            viewHolder.timeview.setText("有效期 " + couponVO.getEffect_start() + " 至 " +
                    couponVO.getEffect_end());

            // Uses the same type test as the styling above, so the labels always agree with the
            // colors.
            if (couponVO.getType() == 1) {
                viewHolder.stateouponview.setText(context.getResString(R.string.activity_me_my_coupon_brand));
                viewHolder.couponttypeview.setText(context.getResString(R.string.activity_me_my_coupon_brand_des));
            } else {
                viewHolder.stateouponview.setText(context.getResString(R.string.activity_me_my_coupon_class));
                viewHolder.couponttypeview.setText(context.getResString(R.string.activity_me_my_coupon_class_des));
            }
            return convertView;
        }

        /**
         * Holds the row's child views so that getView can skip findViewById on recycled rows.
         */
        class ViewHolder {
            View topView;
            TextView tag1view;
            TextView pricesview;
            TextView tag2view;
            TextView couponnameview;
            TextView couponttypeview;
            TextView usecouponview;
            TextView timeview;
            TextView stateouponview;
        }
    }

    @Override
    protected RightResourceInterface rightResource() {
        // Both the title and the icon are null, so the base class receives nothing to show in the
        // right-hand slot.
        return new RightResourceInterface() {
            @Override
            public String viewTitle() {
                return null;
            }

            @Override
            public Drawable viewIcon() {
                return null;
            }
        };
    }

    @Override
    protected Drawable getPageBackgroudDrawable() {
        // Passes a color resource id to getSysDrawable to get the page background.
        return getSysDrawable(R.color.default_line_color);
    }

    @Override
    protected String titleMessage() {
        return getResString(R.string.activity_order_coupon_list);
    }
}
