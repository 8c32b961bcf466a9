/*
 * Lets the user pay an order by WeChat or Alipay, then swaps the payment form for a result header
 * above a list of suggested courses. onCreate reads the payment extras, builds the UI and
 * registers a receiver for the WeChat result broadcast. toWXPay and toAliPay ask BuyServer for
 * payment parameters and pass them to the matching SDK manager. Both outcomes reach
 * StateHeaderView.setInfo, which sets toTargetFlag and loads courses. The back key and the title
 * back button both go through toTargetAction, which uses toTargetFlag to choose between closing
 * this page and opening the order list.
 */
package com.belravia.user.pages.home.me.order;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belravia.baselibs.app.BaseApplication;
import com.belravia.baselibs.https.HttpCallBack;
import com.belravia.baselibs.libs.pays.AlipayManager;
import com.belravia.baselibs.libs.pays.WXPayManager;
import com.belravia.baselibs.utils.TextUtils;
import com.belravia.baselibs.vo.WXPayVO;
import com.belravia.user.adapters.CurriculumAdapter;
import com.belravia.user.pages.HomeActivity;
import com.belravia.user.pages.bases.UserBaseActivity;
import com.belravia.user.servers.AllInterfaceServer;
import com.belravia.user.servers.BuyServer;
import com.belravia.user.storage.vo.CurriculumVO;
import com.belravia.user.storage.vo.shoppingcart.SCOrgInfo;
import com.dradeno.user.R;

/**
 * 订单支付
 */

public class PayOrderActivity extends UserBaseActivity {

    /**
     * Two containers that loadHotClass toggles: stateContentView is shown and payContentView
     * hidden once a payment result arrives.
     */
    private View stateContentView, payContentView;
    private TextView payMoneyView;//支付的费用
    private ImageView wxview, zfbview;
    private ListView listView;
    private StateHeaderView stateHeaderView;

    /**
     * Not read here beyond being passed unchanged to both BuyServer payment calls.
     */
    private int payFlag;//支付标识
    /**
     * Starts as WeChat, so the payment button works before the user taps either option; wxAction
     * and zfbAction change it.
     */
    private int payPlantType = 1;//支付平台  1微信 2支付宝
    /**
     * Parsed with Double.valueOf when a result arrives, so it must hold numeric text by then.
     */
    private String payMoney = "";//支付的金额
    private String orderid = "";//订单id
    private String agencyorderId = "";//机构订单id
    /**
     * Written only by StateHeaderView.setInfo: 1 after a successful payment, 0 after a failed one.
     */
    private int toTargetFlag = 0;//返回时的去向 0 关闭页面 1 回到主页面并打开订单列表
    private CurriculumAdapter curriculumAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A missing string extra makes getStringExtra return null, replacing the empty-string
        // defaults of these fields.
        payFlag = getIntent().getIntExtra("payFlag", 0);
        agencyorderId = getIntent().getStringExtra("agencyorderId");
        orderid = getIntent().getStringExtra("orderid");
        payMoney = getIntent().getStringExtra("payMoney");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_order);
        initUI();
        // Registered after initUI so that stateHeaderView already exists if a broadcast arrives.
        regiestPayResult();
    }

    @Override
    protected boolean callBackFinish() {
        return false;
    }

    @Override
    protected void callBack() {
        super.callBack();
        // The title back button uses the same exit logic as the hardware back key.
        toTargetAction();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event is handled, not auto-repeats; returning true consumes it so
        // the default back handling does not also close the page.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            toTargetAction();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Flag 0 and any unknown value both close the page; flag 1 opens the order list from
     * HomeActivity. If no HomeActivity is found, flag 1 does nothing and this page stays open.
     */
    private void toTargetAction() {
        if (toTargetFlag == 0) {//未支付成功，关闭页面
            finish();
        } else if (toTargetFlag == 1) {//支付成功，回到主页面并打开订单列表
            HomeActivity homeActivity = BaseApplication.application.getActivity(HomeActivity.class);
            if (homeActivity != null) {
                BaseApplication.application.clearActivityExcepted(homeActivity.getClass());
                // 以下代码为跳转代码
                View selectedview = new View(this);
                // This View is never attached to a layout; only its id item_yy is given to
                // changeContentViewAction.
                selectedview.setId(R.id.item_yy);
                homeActivity.changeContentViewAction(selectedview);
                Intent intent = new Intent(homeActivity, OrderListActivity.class);
                // State 1 is used here because toTargetFlag 1 is set only after a successful
                // payment.
                intent.putExtra("state", 1);
                startActivity(intent);
            }
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        unRegiestPayResult();
    }

    private void regiestPayResult() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WXPayManager.PAY_RESULT_ACTION);
        // The overload with an export flag exists from API 33; older versions use the two-argument
        // form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // 仅接收本应用发出的支付结果广播（Context.RECEIVER_NOT_EXPORTED）
            registerReceiver(broadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(broadcastReceiver, intentFilter);
        }
    }

    private void unRegiestPayResult() {
        unregisterReceiver(broadcastReceiver);
    }


    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without the extra counts as a failed payment.
            boolean isPayFlag = intent.getBooleanExtra("isPayFlag", false);
            stateHeaderView.setInfo(isPayFlag, Double.valueOf(payMoney), payPlantType);
        }
    };

    private void initUI() {
        stateContentView = findViewById(R.id.activity_pay_order_state);
        payContentView = findViewById(R.id.activity_pay_order);
        payMoneyView = findViewById(R.id.pay_money_view);
        wxview = findViewById(R.id.wx_check_view);
        zfbview = findViewById(R.id.zfb_check_view);
        listView = findViewById(R.id.tjbk_list_view);
        stateHeaderView = new StateHeaderView(this);
        // The header is added before setAdapter, which older ListView versions require. The
        // adapter starts with no data until loadHotClass fills it.
        listView.addHeaderView(stateHeaderView);
        curriculumAdapter = new CurriculumAdapter(this, null);
        curriculumAdapter.setShowTopDurLineView(false);
        listView.setAdapter(curriculumAdapter);
        payMoneyView.setText("¥ " + payMoney);
    }

    @Override
    protected String titleMessage() {
        return getResString(R.string.activity_me_order_pay_main_title);
    }

    public void wxAction(View view) {
        payPlantType = 1;
        // choice_2 marks the chosen option and choice_1 the other one.
        wxview.setImageDrawable(getSysDrawable(R.mipmap.choice_2));
        zfbview.setImageDrawable(getSysDrawable(R.mipmap.choice_1));
    }

    public void zfbAction(View view) {
        payPlantType = 2;
        wxview.setImageDrawable(getSysDrawable(R.mipmap.choice_1));
        zfbview.setImageDrawable(getSysDrawable(R.mipmap.choice_2));
    }

    public void doCZAction(View view) {
        submmit();
    }

    private void submmit() {
        // Nothing happens when the amount is empty, or when payPlantType is neither 1 nor 2.
        if (!TextUtils.isNull(payMoney)) {
            if (payPlantType == 1) {
                toWXPay();
            } else if (payPlantType == 2) {
                toAliPay();
            }
        }
    }

    /**
     * Inner class, so it reads and writes the activity's fields (toTargetFlag, the content views,
     * the adapter) directly.
     */
    class StateHeaderView extends LinearLayout {
        private ImageView stateView;
        private TextView titleView, moneyview, paytypeview;
        private View repayview;

        public StateHeaderView(Context context) {
            super(context);
            initUI(context);
        }

        public StateHeaderView(Context context, AttributeSet attrs) {
            super(context, attrs);
            initUI(context);
        }

        private void initUI(final Context context) {
            // Inflated without a parent, so it is added below with explicit MATCH_PARENT ×
            // WRAP_CONTENT parameters.
            View view = LayoutInflater.from(context).inflate(R.layout.activity_pay_order_state_header, null);
            stateView = view.findViewById(R.id.pay_state_view);
            titleView = view.findViewById(R.id.pay_info_view);
            moneyview = view.findViewById(R.id.pay_money_view);
            paytypeview = view.findViewById(R.id.pay_type_view);
            repayview = view.findViewById(R.id.re_pay_view);
            repayview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Retry reuses submmit, so it pays again with whichever platform is currently
                    // selected.
                    submmit();
                }
            });

            view.findViewById(R.id.show_detail_view).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With an agency order id, the detail page receives that id twice: as
                    // "orderid" and inside an SCOrgInfo. Otherwise the order list opens on state 0
                    // when the retry button is visible (failure) or on state 1 (success).
                    if (!TextUtils.isNull(agencyorderId)) {
                        Intent intent = new Intent(context, OrderDetailActivity.class);
                        intent.putExtra("orderid", agencyorderId);
                        SCOrgInfo scOrgInfo = new SCOrgInfo();
                        scOrgInfo.setAgencyorder_id(agencyorderId);
                        intent.putExtra("scOrgInfo", scOrgInfo);
                        startActivity(intent);
                    } else {
                        HomeActivity homeActivity = BaseApplication.application.getActivity(HomeActivity.class);
                        if (homeActivity != null) {
                            BaseApplication.application.clearActivityExcepted(homeActivity.getClass());
                            // 以下代码为跳转代码
                            View selectedview = new View(PayOrderActivity.this);
                            selectedview.setId(R.id.item_yy);
                            homeActivity.changeContentViewAction(selectedview);
                            Intent intent = new Intent(homeActivity, OrderListActivity.class);
                            int state = 1;
                            if (repayview.getVisibility() == View.VISIBLE) {
                                state = 0;
                            }
                            intent.putExtra("state", state);
                            startActivity(intent);
                        }

                    }
                }
            });
            LayoutParams parames = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            addView(view, parames);
        }

        /**
         * Example: a successful WeChat payment of 12.5 shows icon_success and "微信支付", hides retry
         * and sets toTargetFlag to 1, so back then opens the order list. Any payType other than 1
         * is labelled Alipay.
         */
        public void setInfo(boolean ispaysuccess, double money, int payType) {
            if (ispaysuccess) {
                stateView.setImageDrawable(getSysDrawable(R.mipmap.icon_success));
                titleView.setText("订单支付成功");
                repayview.setVisibility(View.GONE);
                toTargetFlag = 1;
            } else {
                stateView.setImageDrawable(getSysDrawable(R.mipmap.icon_fail));
                titleView.setText("订单支付失败");
                repayview.setVisibility(View.VISIBLE);
                toTargetFlag = 0;
            }
            if (payType == 1) {
                paytypeview.setText("微信支付");
            } else {
                paytypeview.setText("支付宝支付");
            }
            moneyview.setText(TextUtils.changeString2(money));

            // The course load is what reveals the result view, so the header only appears after
            // that request finishes.
            loadHotClass();
        }

        private void loadHotClass() {
            // Success and failure both hide the loading view and switch to the result view, so a
            // failed course request still shows the payment result; null data leaves the list
            // empty.
            new AllInterfaceServer().getCourses(1, new HttpCallBack<CurriculumVO.CoursesInfo>() {
                @Override
                public void onSuccess(CurriculumVO.CoursesInfo data) {
                    hindLoadingView();
                    stateContentView.setVisibility(View.VISIBLE);
                    payContentView.setVisibility(View.GONE);
                    if (data != null) {
                        curriculumAdapter.refresh(data.getData());
                    }
                }

                @Override
                public void onFail(String msg) {
                    hindLoadingView();
                    stateContentView.setVisibility(View.VISIBLE);
                    payContentView.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * The loading view shown here is not hidden on success; it is hidden when setInfo's course
     * load finishes after the Alipay SDK reports back through payState.
     */
    private void toAliPay() {
        showLoadingView();
        BuyServer buyServer = new BuyServer();
        buyServer.alipay(payFlag, orderid, agencyorderId, payMoney, new HttpCallBack<String>() {
            @Override
            public void onSuccess(String data) {
                AlipayManager alipayManager = new AlipayManager(PayOrderActivity.this);
                alipayManager.payV2(data, new AlipayManager.PayListener() {
                    @Override
                    public void payState(boolean state, String resultInfo) {
                        stateHeaderView.setInfo(state, Double.valueOf(payMoney), payPlantType);
                    }
                });
            }

            @Override
            public void onFail(String msg) {
                hindLoadingView();
                showDefaultToast(getResString(R.string.activity_me_order_pay_main_order_pay_fail), R.drawable.svg_fail);
            }
        });
    }


    /**
     * Loading is hidden once parameters arrive. The WeChat outcome comes later through the
     * PAY_RESULT_ACTION broadcast handled by broadcastReceiver.
     */
    private void toWXPay() {
        showLoadingView();
        BuyServer buyServer = new BuyServer();
        buyServer.wxpay(payFlag, orderid, agencyorderId, payMoney, new HttpCallBack<WXPayVO>() {
            @Override
            public void onSuccess(WXPayVO data) {
                hindLoadingView();
                WXPayManager wxPayManager = new WXPayManager(PayOrderActivity.this);
                wxPayManager.pay(data);
            }

            @Override
            public void onFail(String msg) {
                hindLoadingView();
                showDefaultToast(getResString(R.string.activity_me_order_pay_main_order_pay_fail), R.drawable.svg_fail);
            }
        });
    }
}
