/*
 * Runs the order confirmation screen. It takes the shopping-cart groups passed in under "datas"
 * and shows one list row per agency, between a student header and a coupon and price footer, then
 * submits the order. onCreate builds the views and fills the adapter, then loads the default
 * student and asks BuyServer for usable coupons, sending a JSON summary of the adapter's data. The
 * adapter's list of SCOrgInfo is the shared state: price totals, coupon discounts, the coupon
 * request and the order payload are all computed from it, and each row writes its invoice and
 * message choices back into it. Submitting needs a student and, on success, opens payment and
 * reloads the cart.
 */
package com.belravia.user.pages.home.me.order;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.belravia.baselibs.app.BaseApplication;
import com.belravia.baselibs.https.HttpCallBack;
import com.belravia.baselibs.pages.BaseActivity;
import com.belravia.baselibs.utils.Arith;
import com.belravia.baselibs.utils.DensityUtil;
import com.belravia.baselibs.utils.TextUtils;
import com.belravia.user.adapters.BuyCurriculumAdapter;
import com.belravia.user.pages.HomeActivity;
import com.belravia.user.pages.bases.UserBaseActivity;
import com.belravia.user.pages.home.ShoppingCartFragment;
import com.belravia.user.pages.home.me.coupon.SelectedCouponsActivity;
import com.belravia.user.pages.home.me.usermanager.SelectedStudentActivity;
import com.belravia.user.servers.BuyServer;
import com.belravia.user.storage.vo.StudentVO;
import com.belravia.user.storage.vo.coupon.CouponVO;
import com.belravia.user.storage.vo.coupon.OrderSelectedCouponVO;
import com.belravia.user.storage.vo.order.OrderVO;
import com.belravia.user.storage.vo.shoppingcart.SCOrgInfo;
import com.belravia.user.views.InputItemView;
import com.dradeno.user.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @describe 确认订单
 */

public class BeSureOrderActivity extends UserBaseActivity {
    /**
     * Cart groups passed in by the caller, one per agency. They are handed to the adapter in
     * loadData and afterwards read only through the adapter.
     */
    private SCOrgInfo.SCOrgInfoList scOrgInfoList;
    private ListView listview;
    private SCOrgListAdapter scOrgListAdapter;
    private TextView nameView;
    private TextView phoneView;
    /**
     * Set by the default-student request or the picker result, and cleared by the delete
     * broadcast. While it is null, subbmitAction refuses to submit.
     */
    private StudentVO studentVO; //用户
    /**
     * Request codes that let onActivityResult tell the student picker's answer from the coupon
     * picker's.
     */
    private final int SELECTED_USER = 1001;
    private final int SELECTED_COUPONS = 1002;
    private TextView priceDetailInfoView; //底部数据明细

    /**
     * Filled by loadCouponData. Until it arrives, tapping the coupon row does nothing.
     */
    private OrderSelectedCouponVO orderSelectedCouponVO; //可用的优惠卷
    /**
     * Returned by the coupon picker. Every discount figure is derived from it through
     * couponprices.
     */
    private CouponVO selectedCouponVO; //选中的优惠卷

    private ImageView tagImageView;
    private View couponContentView;

    private TextView couponcountview;
    private TextView coupondesview;
    private TextView classnumview;
    private TextView classpricesview;
    private TextView cxpricesview;
    private TextView couponpricesview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // This extra is the only input to the screen. When it is missing, loadData skips
        // everything and the list stays empty.
        scOrgInfoList = (SCOrgInfo.SCOrgInfoList) getIntent().getSerializableExtra("datas");

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_be_sure_order);

        // The order matters. initUI creates the adapter and views that the later calls write to,
        // and loadCouponData must follow loadData because its request body is built from the
        // adapter's data.
        initUI();
        loadData();
        regiest();
        loadCouponData();
    }

    //读取时候可用优惠卷
    private void loadCouponData() {
        showLoadingView();
        // The request body is the JSON from getPayInfo, so the coupons offered depend on the
        // courses already in the adapter.
        new BuyServer().getUseCouponList(getPayInfo(), new HttpCallBack<OrderSelectedCouponVO>() {
            @Override
            public void onSuccess(OrderSelectedCouponVO data) {
                hindLoadingView();
                orderSelectedCouponVO = data;
                // The footer is shown on any successful response, even a null one, so the
                // breakdown written by resetTJUI becomes visible.
                couponContentView.setVisibility(View.VISIBLE);
                if (orderSelectedCouponVO != null) {
                    couponcountview.setText(orderSelectedCouponVO.getUse_count() + "张可用");
                }
                resetTJUI();
            }

            @Override
            public void onFail(String msg) {
                hindLoadingView();
            }
        });
    }

    /**
     * Handles the student-deleted action registered in regiest. If the deleted student is the one
     * currently selected, it clears the selection and resets the header to the hint text and the
     * unselected icon, so submission is blocked until another student is picked.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (studentVO != null) {
                StudentVO resStudentVO = (StudentVO) intent.getSerializableExtra("student");
                if (studentVO.getId().equals(resStudentVO.getId())) {
                    studentVO = null;
                    nameView.setText(getResString(R.string.activity_student_selected_hint));
                    phoneView.setText("");
                    tagImageView.setImageDrawable(getSysDrawable(R.mipmap.choice_1));
                }
            }
        }
    };

    //注册广播
    private void regiest() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.belravia.user.pages.home.me.usermanager.delete.selecte.duser.action");
        // Registered in onCreate and unregistered in onDestroy, so the receiver is active for the
        // screen's lifetime.
        registerReceiver(broadcastReceiver, intentFilter);
    }

    private void unRegiest() {
        unregisterReceiver(broadcastReceiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unRegiest();
    }

    private void initUI() {
        listview = (ListView) findViewById(R.id.be_sure_list_view);
        // Starts with an empty list, since null becomes a new ArrayList, until loadData refreshes
        // it.
        scOrgListAdapter = new SCOrgListAdapter(this, null);
        listview.setAdapter(scOrgListAdapter);
        loadHeaderView();
        loadFooterView();
        priceDetailInfoView = (TextView) findViewById(R.id.price_detail_info_view);
    }

    private void loadHeaderView() {
        // The header's views are kept in fields so the student request, the picker result and the
        // broadcast can update them.
        View view = LayoutInflater.from(this).inflate(R.layout.view_order_selected_student_nav, null);
        tagImageView = (ImageView) view.findViewById(R.id.selected_tag_view);
        phoneView = (TextView) view.findViewById(R.id.phone_view);
        nameView = (TextView) view.findViewById(R.id.name_view);
        listview.addHeaderView(view);
    }

    private void loadFooterView() {
        // Hidden until loadCouponData succeeds. Its text views show the coupon count, the chosen
        // discount and the course and price breakdown.
        couponContentView = LayoutInflater.from(this).inflate(R.layout.view_order_selected_coupon_nav, null);
        couponContentView.setVisibility(View.GONE);
        couponcountview = (TextView) couponContentView.findViewById(R.id.selected_coupon_count_view);
        coupondesview = (TextView) couponContentView.findViewById(R.id.des_view);
        classnumview = (TextView) couponContentView.findViewById(R.id.class_num_vew);
        classpricesview = (TextView) couponContentView.findViewById(R.id.class_all_prices_vew);
        cxpricesview = (TextView) couponContentView.findViewById(R.id.class_cx_prices_vew);
        couponpricesview = (TextView) couponContentView.findViewById(R.id.class_coupon_prices_vew);

        couponContentView.findViewById(R.id.to_selected_coupon_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current selection is passed along with the available coupons, so the picker
                // receives both.
                if (orderSelectedCouponVO != null) {
                    Intent intent = new Intent(BeSureOrderActivity.this, SelectedCouponsActivity.class);
                    intent.putExtra("orderSelectedCouponVO", orderSelectedCouponVO);
                    intent.putExtra("selectedCouponVO", selectedCouponVO);
                    startActivityForResult(intent, SELECTED_COUPONS);
                }
            }
        });
        listview.addFooterView(couponContentView);
    }

    /**
     * Recomputes the footer breakdown from the adapter: the number of courses, their summed price
     * and the coupon discount from couponprices. Example: courses priced "100", "50" and "30"
     * across two agencies give 3 courses and ¥180 before discounts.
     */
    private void resetTJUI() {
        int classnum = 0;
        double classprices = 0;
        double cxprices = 0;

        double couponprices = couponprices();

        List<SCOrgInfo> scorginfos = scOrgListAdapter.getScOrgInfos();
        if (scorginfos != null) {
            for (SCOrgInfo scinfo : scorginfos) {
                double money = 0;
                List<SCOrgInfo.ShoppingCartVO> scvos = scinfo.getCourseList();
                if (scvos != null) {
                    classnum = classnum + scvos.size();
                    for (SCOrgInfo.ShoppingCartVO scvo : scvos) {
                        // Course prices are strings, so a value that is not a number makes
                        // Double.valueOf throw.
                        money += Double.valueOf(scvo.getCourse_price());
                    }
                }
                classprices += money;
            }
        }
        classnumview.setText(String.valueOf(classnum));
        classpricesview.setText("¥" + TextUtils.changeString2(classprices));
        cxpricesview.setText("-¥" + TextUtils.changeString2(cxprices));
        couponpricesview.setText("-¥" + TextUtils.changeString2(couponprices));
    }

    /**
     * Returns 0 when no coupon is selected. A type 2 coupon adds getMoney(price) for each course
     * whose id is in its course_ids. A type 1 coupon whose agency matches a group sets the result
     * to getMoney of that group's total. The result is formatted by TextUtils.changeString2 and
     * parsed back, so that output must stay a plain number.
     */
    private double couponprices() {
        double couponprices = 0;
        if (selectedCouponVO != null) {
            List<SCOrgInfo> scorginfos = scOrgListAdapter.getScOrgInfos();
            if (scorginfos != null) {
                for (SCOrgInfo scinfo : scorginfos) {
                    double money = 0;
                    List<SCOrgInfo.ShoppingCartVO> scvos = scinfo.getCourseList();
                    if (scvos != null) {
                        for (SCOrgInfo.ShoppingCartVO scvo : scvos) {
                            money += Double.valueOf(scvo.getCourse_price());
                            //课程
                            if (selectedCouponVO.getType() == 2) {
                                if (selectedCouponVO.getCourse_ids().contains(scvo.getCourse_id())) {
                                    // Example: if courses priced 10 and 20 are listed in
                                    // course_ids and one priced 30 is not, only getMoney(10) and
                                    // getMoney(20) are added.
                                    couponprices += selectedCouponVO.getMoney(Double.valueOf(scvo.getCourse_price()));
                                }
                            }
                        }
                    }
                    //机构
                    if (selectedCouponVO.getType() == 1 && selectedCouponVO.getAgency_id().equals(scinfo.getAgency_id())) {
                        couponprices = selectedCouponVO.getMoney(money);
                    }
                }
            }
        }
        return Double.valueOf(TextUtils.changeString2(couponprices));
    }

    //检查信息
    private String getPayInfo() {
        // Builds the coupon-query body, one map per agency with agency_id, comma-joined course ids
        // and a price. Each course price is cut to an int before it is added. Courses 5 and 7
        // priced "99.5" and "20" give courses_id "5,7" and price 119.
        List<Map<String, Object>> pareams = new ArrayList<>();
        List<SCOrgInfo> scorginfos = scOrgListAdapter.getScOrgInfos();
        if (scorginfos != null) {
            for (SCOrgInfo scOrgInfo : scorginfos) {
                Map<String, Object> paream = new HashMap<>();
                paream.put("agency_id", scOrgInfo.getAgency_id());
                List<SCOrgInfo.ShoppingCartVO> shoppingCartVOs = scOrgInfo.getCourseList();
                StringBuffer courses_id = new StringBuffer("");
                int price = 0;
                if (shoppingCartVOs != null) {
                    for (SCOrgInfo.ShoppingCartVO shoppingCartVO : shoppingCartVOs) {
                        // The first id goes in without a leading comma and later ones are prefixed
                        // with one, giving "a,b,c".
                        if (courses_id.toString().length() <= 0) {
                            courses_id.append(shoppingCartVO.getCourse_id());
                        } else {
                            courses_id.append(",").append(shoppingCartVO.getCourse_id());
                        }
                        price += Double.valueOf(shoppingCartVO.getCourse_price()).intValue();
                    }
                }
                paream.put("courses_id", courses_id);
                paream.put("price", price);
                pareams.add(paream);
            }
        }

        // Gson turns the list of maps into a JSON array of objects, one per agency.
        return new Gson().toJson(pareams);
    }

    /**
     * Does nothing without the intent extra. Otherwise it fills the list, shows the undiscounted
     * pay total and fetches the default student.
     */
    private void loadData() {
        if (scOrgInfoList != null) {
            scOrgListAdapter.refresh(scOrgInfoList.getScOrgInfos());
            setPayMoney(0);
            loadDefaultStudent();
        }
    }

    /**
     * Shows the bottom line with the course count and the summed course price minus jm, which is
     * the coupon discount and 0 at start. The coloured span covers the last price.length()+1
     * characters, so the resource must end with the price and one character before it. For price
     * "150.00", the last 7 characters are coloured.
     */
    private void setPayMoney(double jm) {
        double[] datas = getSelectedPrices();
        String price = TextUtils.changeString2(datas[1] - jm);
        String info = String.format(getResString(R.string.activity_me_order_be_sure_item_des), (int) datas[0], price);
        priceDetailInfoView.setText(info);
        int lenght = price.length() + 1;
        setDurColor(priceDetailInfoView, info.length() - lenght, lenght);
    }

    /**
     * On a null result the header keeps its hint text and studentVO stays null. A failure only
     * hides the loading view.
     */
    private void loadDefaultStudent() {
        showLoadingView();
        new BuyServer().getDefaultStudent(new HttpCallBack<StudentVO>() {
            @Override
            public void onSuccess(StudentVO data) {
                hindLoadingView();
                studentVO = data;
                if (studentVO != null) {
                    nameView.setText(studentVO.getStudent_name());
                    phoneView.setText(studentVO.getPhone());
                    tagImageView.setImageDrawable(getSysDrawable(R.mipmap.choice_2));
                }
            }

            @Override
            public void onFail(String msg) {
                hindLoadingView();
            }
        });
    }

    /**
     * Rebuilds the text from the view's current plain string, so it must run after setText, and
     * any earlier span is dropped. start plus length must stay within the text or setSpan throws.
     */
    private void setDurColor(TextView textView, int start, int length) {
        SpannableStringBuilder builder = new SpannableStringBuilder(textView.getText().toString());
        ForegroundColorSpan redSpan = new ForegroundColorSpan(getSysColor(com.belravia.baselibs.R.color.theme_small_background_color));
        builder.setSpan(redSpan, start, start + length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(builder);
    }

    /**
     * Returns {course count, summed price} as doubles. Courses priced 10, 20 and 30.5 give {3.0,
     * 60.5}, and setPayMoney casts the count back to int.
     */
    private double[] getSelectedPrices() {
        double[] datas = new double[2];
        double count = 0;
        double aprices = 0;
        List<SCOrgInfo> scorgInfos = scOrgListAdapter.getScOrgInfos();
        for (SCOrgInfo sco : scorgInfos) {
            List<SCOrgInfo.ShoppingCartVO> courseList = sco.getCourseList();
            if (courseList != null) {
                for (SCOrgInfo.ShoppingCartVO scvo : courseList) {
                    aprices += Double.valueOf(scvo.getCourse_price());
                    count++;
                }
            }
        }
        datas[0] = count;
        datas[1] = aprices;
        return datas;
    }

    @Override
    protected String titleMessage() {
        return getResString(R.string.activity_me_order_be_sure_title);
    }

    @Override
    protected Drawable getPageBackgroudDrawable() {
        return getSysDrawable(R.color.default_line_color);
    }

    /**
     * Has the View-parameter form used by layout click handlers. It passes the current student,
     * possibly null, to the picker, and the answer returns under SELECTED_USER.
     */
    public void toSelectedAction(View view) {
        Intent intent = new Intent(this, SelectedStudentActivity.class);
        intent.putExtra("student", studentVO);
        startActivityForResult(intent, SELECTED_USER);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker changes nothing. A RESULT_OK result is expected to carry an Intent.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == SELECTED_USER) {
                studentVO = (StudentVO) data.getSerializableExtra("studentVO");
                // The header is redrawn only when a student came back.
                if (studentVO != null) {
                    nameView.setText(studentVO.getStudent_name());
                    phoneView.setText(studentVO.getPhone());
                    tagImageView.setImageDrawable(getSysDrawable(R.mipmap.choice_2));
                }
            } else if (requestCode == SELECTED_COUPONS) {
                selectedCouponVO = (CouponVO) data.getSerializableExtra("couponVO");
                // The discount is recomputed for the new coupon. The same value then drives the
                // footer label, the bottom total and the breakdown.
                double zkprices = couponprices();
                couponcountview.setText("已选择1张");
                coupondesview.setText("- ¥" + zkprices);
                setPayMoney(zkprices);
                resetTJUI();
            }
        }
    }

    /**
     * Binds one row per agency group. Each row writes its invoice switch and message text straight
     * into its SCOrgInfo, which getOrderlist later reads. The constructor and refresh turn null
     * into an empty list, so getCount gets a list from either path.
     */
    class SCOrgListAdapter extends BaseAdapter {
        private BaseActivity baseActivity;
        private LayoutInflater layoutInflater;
        private List<SCOrgInfo> scOrgInfos;//数据

        public SCOrgListAdapter(BaseActivity baseActivity, List<SCOrgInfo> scOrgInfos) {
            this.layoutInflater = LayoutInflater.from(baseActivity);
            this.baseActivity = baseActivity;
            this.scOrgInfos = scOrgInfos == null ? new ArrayList<SCOrgInfo>() : scOrgInfos;
        }

        /**
         * 更新账单数据
         *
         * @param classTimeVOs
         */
        public void refresh(List<SCOrgInfo> classTimeVOs) {
            this.scOrgInfos = classTimeVOs == null ? new ArrayList<SCOrgInfo>() : classTimeVOs;
            notifyDataSetChanged();
        }

        public List<SCOrgInfo> getScOrgInfos() {
            return scOrgInfos;
        }

        public void setScOrgInfos(List<SCOrgInfo> scOrgInfos) {
            this.scOrgInfos = scOrgInfos;
        }

        @Override
        public int getCount() {
            return scOrgInfos.size();
        }

        @Override
        public Object getItem(int position) {
            return scOrgInfos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // A new row's views are looked up once and cached in a ViewHolder on the tag. A
            // recycled row reuses that holder, so every view below is set again for the new
            // position.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = layoutInflater.inflate(R.layout.activity_be_sure_order_list_item, null);
                viewHolder.orgnameview = (TextView) convertView.findViewById(R.id.org_name_view);
                viewHolder.topView = convertView.findViewById(R.id.top_item_view);
                viewHolder.choiceView = (ImageView) convertView.findViewById(R.id.choice_image);
                viewHolder.nameView = (TextView) convertView.findViewById(R.id.name_view);
                viewHolder.scheduleListView = (ListView) convertView.findViewById(R.id.shopping_cart_list_view);
                viewHolder.openKFPView = (ImageView) convertView.findViewById(R.id.open_kfp_view);
                viewHolder.kfpContentView = convertView.findViewById(R.id.open_content_view);
                viewHolder.itemDesView = (TextView) convertView.findViewById(R.id.item_des_view);
                viewHolder.bzlyView = (InputItemView) convertView.findViewById(R.id.bzly_item_view);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            final SCOrgInfo scOrgInfo = scOrgInfos.get(position);
            viewHolder.orgnameview.setText(scOrgInfo.getAgency_name());
            // A fresh inner adapter is created on each bind and attached to the inner list below.
            BuyCurriculumAdapter shoopingCartAdapter = new BuyCurriculumAdapter(baseActivity, null, false);
            if (scOrgInfo.getCourseList() != null && (scOrgInfo.getCourseList() == null || scOrgInfo.getCourseList().size() > 0)) {
                shoopingCartAdapter.setShoppingCartVOs(scOrgInfo.getCourseList());
                viewHolder.scheduleListView.setVisibility(View.VISIBLE);
                // The inner list gets an explicit height of 113dp per course so all of its rows
                // are laid out. For 3 courses that is 339dp converted to pixels.
                viewHolder.scheduleListView.getLayoutParams().height = DensityUtil.dip2px(baseActivity, 113) * shoopingCartAdapter.getScheduleVOs().size();
            } else {
                viewHolder.scheduleListView.setVisibility(View.GONE);
            }
            viewHolder.scheduleListView.setAdapter(shoopingCartAdapter);

            // The same span rule as setPayMoney applies: the last price.length()+1 characters of
            // the row text are coloured.
            String price = TextUtils.changeString2(scOrgInfo.allPrices());
            String itemdes = String.format(getResString(R.string.activity_me_order_be_sure_item_des), scOrgInfo.getcount(), price);
            viewHolder.itemDesView.setText(itemdes);
            int lenght = price.length() + 1;
            setDurColor(viewHolder.itemDesView, itemdes.length() - lenght, lenght);

            final ImageView kfpview = viewHolder.openKFPView;
            // checkFlag is the switch state, and invoice mirrors it as 1 or 0. Setting both on
            // every bind keeps a recycled row from showing another agency's state.
            if (scOrgInfo.isCheckFlag()) {
                kfpview.setImageDrawable(getSysDrawable(R.mipmap.svg_switch_on));
                scOrgInfo.setInvoice(1);
            } else {
                kfpview.setImageDrawable(getSysDrawable(R.mipmap.svg_switch_off));
                scOrgInfo.setInvoice(0);
            }
            //Switch开关
            viewHolder.openKFPView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (scOrgInfo.isCheckFlag()) {
                        kfpview.setImageDrawable(getSysDrawable(R.mipmap.svg_switch_off));
                        scOrgInfo.setInvoice(0);
                    } else {
                        kfpview.setImageDrawable(getSysDrawable(R.mipmap.svg_switch_on));
                        scOrgInfo.setInvoice(1);
                    }
                    // The flag is flipped only after the icon and invoice have been set from its
                    // old value.
                    scOrgInfo.setCheckFlag(scOrgInfo.isCheckFlag() ? false : true);
                }
            });

            //备注留言
            viewHolder.bzlyView.addItemView(baseActivity, InputItemView.INPUTTYPE.SELECTED_ENTER_VIEW, false, getResString(R.string.activity_me_order_be_sure_fzly), null, 500);
            // The message typed for this agency is stored on its SCOrgInfo and later sent as
            // order_desc.
            viewHolder.bzlyView.setResultListener(new InputItemView.ResultListener() {
                @Override
                public void callBack(String message) {
                    scOrgInfo.setOrder_desc(message);
                }
            });

            return convertView;
        }

        class ViewHolder {
            View topView;
            ImageView choiceView;
            TextView nameView;
            TextView orgnameview;
            ListView scheduleListView;
            ImageView openKFPView;
            View kfpContentView;
            TextView itemDesView;
            InputItemView bzlyView;
        }
    }

    //订单数据
    public List getOrderlist() {
        // Builds the addOrder payload and, as a side effect, recomputes the allPrices field from
        // zero, so it must run before allPrices is read.
        allPrices = 0;
        List orderlist = new ArrayList();
        List<SCOrgInfo> scorginfos = scOrgListAdapter.getScOrgInfos();
        if (scorginfos != null) {
            for (SCOrgInfo scinfo : scorginfos) {
                // Each agency map holds cart_ids and course_ids as comma-joined lists,
                // agency_money as the formatted group total, order_desc, invoice and coupon_money.
                Map<String, Object> data = new HashMap<>();

                //IDS
                StringBuffer sb = new StringBuffer("");
                double money = 0;
                StringBuffer classids = new StringBuffer("");

                List<SCOrgInfo.ShoppingCartVO> scvos = scinfo.getCourseList();
                if (scvos != null) {
                    for (SCOrgInfo.ShoppingCartVO scvo : scvos) {
                        if (sb.toString().length() <= 0) {
                            sb.append(scvo.getCart_id());
                        } else {
                            sb.append(",").append(scvo.getCart_id());
                        }
                        allPrices += Double.valueOf(scvo.getCourse_price());
                        money += Double.valueOf(scvo.getCourse_price());
                        if (classids.toString().length() <= 0) {
                            classids.append(scvo.getCourse_id());
                        } else {
                            classids.append(",").append(scvo.getCourse_id());
                        }
                    }
                }
                String cart_ids = sb.toString();
                String agency_money = TextUtils.changeString2(money);
                data.put("cart_ids", cart_ids);
                data.put("agency_id", scinfo.getAgency_id());
                data.put("order_desc", scinfo.getOrder_desc());
                data.put("invoice", scinfo.getInvoice());
                data.put("agency_money", agency_money);
                data.put("course_ids", classids.toString());

                //优惠卷使用
                String coupon_money = agency_money;
                if (selectedCouponVO != null && selectedCouponVO.getAgency_id().equals(scinfo.getAgency_id())) {
                    data.put("coupon_id", selectedCouponVO.getId());
                    data.put("log_id", selectedCouponVO.getLog_id());
                    double yhjg = couponprices();
                    // Example: a group total of 150 with a discount of 20 from couponprices gives
                    // coupon_money from Arith.sub(150, 20) = 130 and lowers allPrices by 20.
                    coupon_money = TextUtils.changeString2(Arith.sub(money, yhjg));
                    allPrices = allPrices - yhjg;
                }
                data.put("coupon_money", coupon_money);
                orderlist.add(data);
            }
        }
        return orderlist;
    }

    /**
     * Grand total from the last getOrderlist call, after the coupon discount. It is sent to
     * addOrder and passed to the payment screen.
     */
    double allPrices = 0;

    /**
     * 提交
     *
     * @param view
     */
    public void subbmitAction(View view) {
        // No order is sent without a student, and the same hint string is used as the toast text.
        if (studentVO == null) {
            toastMessage(getResString(R.string.activity_student_selected_hint));
        } else {
            List orderlist = getOrderlist();
            showLoadingView();

            // getOrderlist, called just above, has refreshed allPrices before it is formatted
            // here.
            new BuyServer().addOrder(studentVO.getId(), studentVO.getStudent_name(), TextUtils.changeString2(allPrices), orderlist, new HttpCallBack<OrderVO>() {
                @Override
                public void onSuccess(OrderVO data) {
                    hindLoadingView();
                    // For a non-null order, the payment screen gets the total and both order ids,
                    // and this screen closes. The cart fragment is then reloaded if a HomeActivity
                    // is still live.
                    if (data != null) {
                        Intent intent = new Intent(BeSureOrderActivity.this, PayOrderActivity.class);
                        intent.putExtra("toTargetFlag", 1);
                        intent.putExtra("payFlag", 1);
                        intent.putExtra("payMoney", TextUtils.changeString2(allPrices));
                        intent.putExtra("orderid", data.getOrder_id());
                        intent.putExtra("agencyorderId", data.getAgencyorder_id());
                        startActivity(intent);
                        BeSureOrderActivity.this.finish();

                        HomeActivity homeactivity = BaseApplication.application.getActivity(HomeActivity.class);
                        if (homeactivity != null) {
                            ShoppingCartFragment shoppingCartFragment = homeactivity.getFragemnt(ShoppingCartFragment.class);
                            if(shoppingCartFragment!= null){
                                shoppingCartFragment.loadData();
                            }
                        }

                    }
                }

                @Override
                public void onFail(String msg) {
                    hindLoadingView();
                }
            });
        }

    }
}
