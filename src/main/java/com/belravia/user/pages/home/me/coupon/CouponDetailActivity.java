/*
 * Shows one coupon passed in through the intent, styles its header by coupon type, and offers a
 * claim or buy button. It also lists the courses the coupon applies to. onCreate reads the intent
 * extras, then initUI builds the header and embeds a paged course list into a LinearLayout. The
 * button runs either buyCouponFree or checkPay; checkPay opens PayCouponActivity, whose result
 * comes back in onActivityResult. Both success paths hide the button and set RESULT_OK for the
 * caller. The inner list view wires a PageManager to CurriculumAdapter and a CallServer that
 * forwards BuyServer.getCourseList results page by page.
 */
package com.belravia.user.pages.home.me.coupon;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belravia.baselibs.https.HttpCallBack;
import com.belravia.baselibs.utils.TextUtils;
import com.belravia.baselibs.vo.BasePage;
import com.belravia.user.adapters.PageAdapter;
import com.belravia.user.app.UserApplication;
import com.belravia.user.libs.utils.PageManager;
import com.belravia.user.pages.bases.UserBaseActivity;
import com.belravia.user.servers.BuyServer;
import com.belravia.user.storage.vo.CurriculumVO;
import com.belravia.user.storage.vo.coupon.CouponVO;
import com.belravia.user.views.MyPullToRefreshSwipeMenuListView;
import com.dradeno.user.R;

/**
 * 我的优惠券详情
 */
public class CouponDetailActivity extends UserBaseActivity {

    /**
     * Taken from the "couponDetail" serializable extra; when it is null, initUI only looks up
     * desview and courselistview and fills nothing.
     */
    private CouponVO couponDetail;
    private TextView desview;
    private LinearLayout courselistview;
    /**
     * Assigned in initUI only when a coupon was passed; later hidden after a successful free claim
     * or payment.
     */
    private TextView usecouponview;
    /**
     * Request code for PayCouponActivity, matched again in onActivityResult.
     */
    private int PAY_SUCCESS = 1002;
    /**
     * Defaults to true when the "isBuyFree" extra is absent; false removes the action button
     * entirely.
     */
    private boolean isbuyfree = true;//是否能够购买

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Both extras are read before setContentView and initUI, which depend on these fields.
        isbuyfree = getIntent().getBooleanExtra("isBuyFree", true);
        couponDetail = (CouponVO) getIntent().getSerializableExtra("couponDetail");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupon_detail);
        initUI();
    }

    /**
     * 初始化UI
     */
    private void initUI() {
        desview = (TextView) findViewById(R.id.coupon_main_des_view);
        courselistview = (LinearLayout) findViewById(R.id.course_content_view);
        if (couponDetail != null) {
            View topView = findViewById(R.id.item_top_view);
            TextView tag1view = (TextView) findViewById(R.id.tag1_title_view);
            TextView pricesview = (TextView) findViewById(R.id.coupon_title_view);
            TextView tag2view = (TextView) findViewById(R.id.tag2_title_view);
            TextView couponnameview = (TextView) findViewById(R.id.coupon_des_view);
            TextView couponttypeview = (TextView) findViewById(R.id.state_name_view);
            usecouponview = (TextView) findViewById(R.id.use_view);
            TextView timeview = (TextView) findViewById(R.id.time_view);
            TextView stateouponview = (TextView) findViewById(R.id.state_view);
            // Type 1 gets the state1 background with the small-background text color; every other
            // type gets the state2 background with the unauto color. The same test later picks
            // brand or class label strings.
            if (couponDetail.getType() == 1) {
                topView.setBackground(getSysDrawable(R.drawable.corner_coupon_state1));
                couponnameview.setTextColor(getSysColor(com.belravia.baselibs.R.color.theme_small_background_color));
                stateouponview.setTextColor(getSysColor(com.belravia.baselibs.R.color.theme_small_background_color));
                pricesview.setTextColor(getSysColor(com.belravia.baselibs.R.color.theme_small_background_color));
                tag1view.setTextColor(getSysColor(com.belravia.baselibs.R.color.theme_small_background_color));
                tag2view.setTextColor(getSysColor(com.belravia.baselibs.R.color.theme_small_background_color));
                usecouponview.setTextColor(getSysColor(com.belravia.baselibs.R.color.theme_small_background_color));
                usecouponview.setBackground(getSysDrawable(com.belravia.baselibs.R.drawable.corner_write_warn_view));
            } else {
                topView.setBackground(getSysDrawable(R.drawable.corner_coupon_state2));
                couponnameview.setTextColor(getSysColor(com.belravia.baselibs.R.color.theme_unauto_background_color));
                stateouponview.setTextColor(getSysColor(com.belravia.baselibs.R.color.theme_unauto_background_color));
                pricesview.setTextColor(getSysColor(com.belravia.baselibs.R.color.theme_unauto_background_color));
                tag1view.setTextColor(getSysColor(com.belravia.baselibs.R.color.theme_unauto_background_color));
                tag2view.setTextColor(getSysColor(com.belravia.baselibs.R.color.theme_unauto_background_color));
                usecouponview.setTextColor(getSysColor(com.belravia.baselibs.R.color.theme_unauto_background_color));
                usecouponview.setBackground(getSysDrawable(com.belravia.baselibs.R.drawable.corner_write_warn_lower_view));
            }

            // Grant type 3 is the purchase path ("立即购买"); any other grant type is labelled as a
            // free claim. The click listener repeats the same test, so the label and the action
            // always match.
            if (isbuyfree) {
                if (couponDetail.getGrant_type() != 3) {
                    usecouponview.setText("免费领取");
                } else {
                    usecouponview.setText("立即购买");
                }
                usecouponview.setVisibility(View.VISIBLE);
                usecouponview.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (couponDetail.getGrant_type() != 3) {
                            buyCouponFree();
                        } else {
                            checkPay(couponDetail);
                        }
                    }
                });
            } else {
                // GONE rather than INVISIBLE, so the button takes no layout space.
                usecouponview.setVisibility(View.GONE);
            }
            //优惠权类型
            if (couponDetail.getCoupon_type() == 1) {
                desview.setText("以下班课可用 满" + couponDetail.getOrder_price() + "减" + couponDetail.getReduce() + "的班课优惠券");
                String message = String.valueOf(couponDetail.getReduce());
                pricesview.setText(message);
                tag1view.setVisibility(View.VISIBLE);
                tag2view.setVisibility(View.GONE);
                couponnameview.setText("满" + couponDetail.getOrder_price() + "可用");
            } else {
                desview.setText("以下班课可用 " + couponDetail.getDiscount() + "折 的班课优惠券");
                String message = couponDetail.getDiscount();
                pricesview.setText(message);
                tag1view.setVisibility(View.INVISIBLE);
                tag2view.setVisibility(View.VISIBLE);
                couponnameview.setText("优惠");
            }
            // Start and end values are concatenated exactly as the coupon holds them.
            timeview.setText("有效期 " + couponDetail.getEffect_start() + " 至 " + couponDetail.getEffect_end());
            if (couponDetail.getType() == 1) {
                stateouponview.setText(getResString(R.string.activity_me_my_coupon_brand));
                couponttypeview.setText(getResString(R.string.activity_me_my_coupon_brand_des));
            } else {
                stateouponview.setText(getResString(R.string.activity_me_my_coupon_class));
                couponttypeview.setText(getResString(R.string.activity_me_my_coupon_class_des));
            }
            //课程列表
            MyCurriculumPullToRefreshSwipeMenuListView myPullToRefreshSwipeMenuListView = new MyCurriculumPullToRefreshSwipeMenuListView(this);
            courselistview.addView(myPullToRefreshSwipeMenuListView);
            //第一次加载
            myPullToRefreshSwipeMenuListView.firstLoad();
        }
    }

    //购买
    private void checkPay(final CouponVO couponVO) {
        // The loading view is hidden again in both callbacks, so a failed request does not leave
        // it showing.
        showLoadingView();
        BuyServer buyServer = new BuyServer();
        buyServer.checkCoupons(couponVO.getId(), new HttpCallBack<CouponVO.CouponVOPayState>() {

            @Override
            public void onSuccess(CouponVO.CouponVOPayState data) {
                hindLoadingView();
                // Only status 1 allows purchase; a null response or any other status just shows
                // the toast. The payment screen reports back under PAY_SUCCESS.
                if (data != null && data.getStatus() == 1) {
                    Intent intent = new Intent(CouponDetailActivity.this, PayCouponActivity.class);
                    intent.putExtra("couponId", couponVO.getId());
                    startActivityForResult(intent, PAY_SUCCESS);
                } else {
                    toastMessage("不能购买!");
                }
            }

            @Override
            public void onFail(String msg) {
                // Failure only hides the loading view; the message is not shown to the user.
                hindLoadingView();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both codes must match; a cancelled payment or another request leaves the button visible
        // and the result unchanged.
        if (resultCode == RESULT_OK && requestCode == PAY_SUCCESS) {
            //成功了
            usecouponview.setVisibility(View.GONE);
            setResult(RESULT_OK);
        }
    }

    //免费领取优惠券
    private void buyCouponFree() {
        // Unlike checkPay, no eligibility check precedes the request; the coupon id is sent
        // directly.
        showLoadingView();
        BuyServer buyServer = new BuyServer();
        buyServer.buyCouponFree(couponDetail.getId(), new HttpCallBack<Object>() {
            @Override
            public void onSuccess(Object data) {
                hindLoadingView();
                // After a successful claim the button is hidden, so it can't be claimed twice from
                // this screen. The list that opened it reloads on return.
                usecouponview.setVisibility(View.GONE);
                setResult(RESULT_OK);
            }

            @Override
            public void onFail(String msg) {
                hindLoadingView();
            }
        });
    }

    //页面的背景设置
    @Override
    protected Drawable getPageBackgroudDrawable() {
        // A color resource is used as the page background drawable.
        return getSysDrawable(R.color.default_line_color);
    }

    @Override
    protected String titleMessage() {
        return getResString(R.string.activity_order_coupon_detail);
    }

    //我的课程列表
    public class MyCurriculumPullToRefreshSwipeMenuListView extends MyPullToRefreshSwipeMenuListView {

        /**
         * Each list view owns its own PageManager, which drives paging for this screen's course
         * list.
         */
        private PageManager pageManager = new PageManager();

        public MyCurriculumPullToRefreshSwipeMenuListView(Context context) {
            super(context);
            // The default divider is removed because each row draws its own separator (durView).
            setDivider(null);
            // PageManager receives the activity, this list, a new adapter and a CallServer; it
            // calls getDatas with a page index and a callback to fill the adapter.
            pageManager.createPageManager(CouponDetailActivity.this, this, new CurriculumAdapter(CouponDetailActivity.this), new PageManager.CallServer() {
                @Override
                public void getDatas(int pageIndex, final HttpCallBack callback) {
                    BuyServer buyServer = new BuyServer();
                    // Courses are queried by the coupon's course ids and agency id. Success and
                    // failure are both forwarded unchanged to PageManager's callback.
                    buyServer.getCourseList(pageIndex, couponDetail.getCourse_ids(), couponDetail.getAgency_id(), new HttpCallBack<BasePage<CurriculumVO.CurriculumInfo>>() {

                        @Override
                        public void onSuccess(BasePage<CurriculumVO.CurriculumInfo> data) {
                            callback.onSuccess(data);
                        }

                        @Override
                        public void onFail(String msg) {
                            callback.onFail(msg);
                        }
                    });
                }
            });
        }

        /**
         * Exposes the manager so outside code can drive paging on this list.
         */
        public PageManager getPageManager() {
            return pageManager;
        }

        @Override
        public void firstLoad() {
            // Delegates the first load to PageManager instead of the base class behaviour.
            pageManager.loadData();
        }
    }

    //课程适配器

    public class CurriculumAdapter extends PageAdapter<CurriculumVO.CurriculumInfo> {

        /**
         * Position of the last row rendered; it decides whether a newly bound row animates.
         */
        private int lastIndex = 0;
        public CurriculumAdapter(UserBaseActivity context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Holder pattern: views are inflated and looked up once, cached in the tag, and reused
            // when a row is recycled.
            ViewHolder viewHolder = null;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = layoutInflater.inflate(R.layout.view_curriculum_item, null);
                viewHolder.imageview = (ImageView) convertView.findViewById(R.id.bk_logo_imageView);
                viewHolder.nameView = (TextView) convertView.findViewById(R.id.xq_name_textview);
                viewHolder.teacherView = (TextView) convertView.findViewById(R.id.teacher_view);
                viewHolder.bknumView = (TextView) convertView.findViewById(R.id.bm_num_view);
                viewHolder.yxrqView = (TextView) convertView.findViewById(R.id.curriculum_time_view);
                viewHolder.pricesView = (TextView) convertView.findViewById(R.id.prices_view);
                viewHolder.oldPricesView = (TextView) convertView.findViewById(R.id.price_old_view);
                viewHolder.distanceView = (TextView) convertView.findViewById(R.id.dis_view);
                viewHolder.brandNameView = (TextView) convertView.findViewById(R.id.brand_name_view);
                viewHolder.xqNameView = (TextView) convertView.findViewById(R.id.brand_campus_view);
                viewHolder.favImageView = (ImageView) convertView.findViewById(R.id.fav_image_view);
                viewHolder.durView = convertView.findViewById(R.id.line_dur_view);
                viewHolder.topView = convertView.findViewById(R.id.line_top_dur_view);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // datas comes from PageAdapter and holds the pages loaded so far.
            final CurriculumVO.CurriculumInfo curriculumVO = datas.get(position);
            // Strike-through is set on every bind because recycled rows may come from any
            // position.
            viewHolder.oldPricesView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            // The crossed-out price and the current price both read getPrice.
            viewHolder.oldPricesView.setText("¥ " + TextUtils.getText(curriculumVO.getPrice()));
            viewHolder.nameView.setText(curriculumVO.getName());
            StringBuffer teachername = new StringBuffer(getResString(R.string.view_adapter_curriculum_item_teacher));
            teachername.append(TextUtils.getText(curriculumVO.getTeacher()));
            viewHolder.teacherView.setText(teachername.toString());
            // The hit count is appended after the localized label.
            StringBuffer bknum = new StringBuffer(getResString(R.string.view_adapter_curriculum_item_person_num));
            bknum.append(curriculumVO.getHits());
            viewHolder.bknumView.setText(bknum.toString());
            viewHolder.pricesView.setText(TextUtils.getText(curriculumVO.getPrice()));
            viewHolder.distanceView.setVisibility(View.GONE);
            StringBuffer startvalue = new StringBuffer(getResString(R.string.view_adapter_curriculum_item_begin_start_time));
            // A missing start date falls back to "暂无" after the label.
            if (TextUtils.isNotNull(curriculumVO.getStart_date())) {
                viewHolder.yxrqView.setText(startvalue.append(curriculumVO.getStart_date()).toString());
            } else {
                viewHolder.yxrqView.setText(startvalue.append("暂无").toString());
            }
            //联系电话
            convertView.findViewById(R.id.mfzx_view).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + curriculumVO.getContact()));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            });
            // The photo path is trimmed before the application's image helper loads it into the
            // row image.
            UserApplication.application.getDisplayImageOptions(curriculumVO.getPhoto().trim(), viewHolder.imageview);
            viewHolder.xqNameView.setText(TextUtils.getText(curriculumVO.getCampus_name()));
            viewHolder.brandNameView.setText(TextUtils.getText(curriculumVO.getCert_name()));
            // The separator shows on every row except the last; with 5 items, positions 0–3 show
            // it and position 4 hides it.
            if (datas.size() > (position + 1)) {
                viewHolder.durView.setVisibility(View.VISIBLE);
            } else {
                viewHolder.durView.setVisibility(View.GONE);
            }
            // Only rows bound at a higher position than the previous bind animate. For example,
            // moving from 3 to 4 animates, while moving from 4 to 2 does not.
            if (lastIndex < position) {
                Animation scaleAnimation = AnimationUtils.loadAnimation(CouponDetailActivity.this, com.belravia.baselibs.R.anim.list_anim);
                convertView.startAnimation(scaleAnimation);
            }
            // Updated after every bind, including binds that do not animate.
            lastIndex = position;
            return convertView;
        }

        /**
         * Cached child views of one row, stored as the row's tag.
         */
        class ViewHolder {
            ImageView imageview;
            TextView nameView;
            TextView teacherView;
            TextView bknumView;
            TextView yxrqView;
            TextView pricesView;
            TextView oldPricesView;
            TextView distanceView;
            TextView brandNameView;
            TextView xqNameView;
            ImageView favImageView;
            View durView;
            View topView;
        }

    }
}
