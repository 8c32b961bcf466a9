/*
 * Lets the user pay for one coupon, chosen by the "couponId" extra, through either WXPayManager or
 * AlipayManager, then swaps the payment form for a result panel. doCZAction picks the path from
 * payPlantType, and each path first asks BuyServer for order data for the coupon, then hands that
 * data to the pay manager. The AlipayManager path reports its outcome through a listener. The
 * WXPayManager path reports through a broadcast that this activity listens for between onCreate
 * and onDestroy. Both paths end in StateHeaderView.setInfo, which also sets RESULT_OK on success
 * for the screen that started this one.
 */
package com.belravia.user.pages.home.me.coupon;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belravia.baselibs.https.HttpCallBack;
import com.belravia.baselibs.libs.pays.AlipayManager;
import com.belravia.baselibs.libs.pays.WXPayManager;
import com.belravia.baselibs.utils.TextUtils;
import com.belravia.baselibs.vo.WXPayVO;
import com.belravia.user.pages.bases.UserBaseActivity;
import com.belravia.user.servers.BuyServer;
import com.dradeno.user.R;

public class PayCouponActivity extends UserBaseActivity {

    private LinearLayout payview,payresultview;
    /**
     * Selected payment path: 1 routes to WXPayManager and 2 to AlipayManager, and any other value
     * makes doCZAction do nothing. It starts at 1, so the WX path is used if the user never taps a
     * choice.
     */
    private int payPlantType = 1;
    /**
     * Fixed amount shown on the form and, after Double.valueOf, on the result panel. It is never
     * sent to BuyServer, which only receives couponId.
     */
    private String payMoney = "0.01";
    private StateHeaderView stateHeaderView;
    private ImageView wxview,zfbview;
    private String couponId ;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate. When the extra is missing, doCZAction later returns without
        // paying.
        couponId = getIntent().getStringExtra("couponId") ;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_coupon);
        initUI();
        // Registered here and unregistered in onDestroy, so the two calls must stay paired;
        // unregistering a receiver that was never registered throws.
        regiestPayResult();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unRegiestPayResult();
    }

    private void regiestPayResult(){
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WXPayManager.PAY_RESULT_ACTION);
        // Only WXPayManager.PAY_RESULT_ACTION is accepted, so only the WX path reaches
        // broadcastReceiver.
        registerReceiver(broadcastReceiver, intentFilter);
    }

    private void unRegiestPayResult(){
        unregisterReceiver(broadcastReceiver);
    }

    private void initUI(){
        payview = (LinearLayout) findViewById(R.id.activity_pay_coupon);
        payresultview = (LinearLayout) findViewById(R.id.activity_pay_result_view);
        TextView paymoneyview = (TextView) findViewById(R.id.pay_money_view);
        paymoneyview.setText("¥ "+payMoney);
        // Built once and placed in the result container, which stays hidden until setInfo makes it
        // visible.
        stateHeaderView = new StateHeaderView(this);
        payresultview.addView(stateHeaderView,new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        wxview = (ImageView) findViewById(R.id.wx_check_view);
        zfbview = (ImageView) findViewById(R.id.zfb_check_view);
    }

    @Override
    protected String titleMessage() {
        return getResString(R.string.activity_me_order_pay_main_title);
    }

    @Override
    protected Drawable getPageBackgroudDrawable() {
        return getSysDrawable(com.belravia.baselibs.R.color.default_second_text_color);
    }

    public void wxAction(View view){
        // Records the choice and swaps the two check images so that the chosen path shows
        // choice_2.
        payPlantType = 1 ;
        wxview.setImageDrawable(getSysDrawable(R.mipmap.choice_2));
        zfbview.setImageDrawable(getSysDrawable(R.mipmap.choice_1));
    }

    public void zfbAction(View view){
        payPlantType = 2 ;
        wxview.setImageDrawable(getSysDrawable(R.mipmap.choice_1));
        zfbview.setImageDrawable(getSysDrawable(R.mipmap.choice_2));
    }

    public void doCZAction(View view){
        // Without a coupon id there is nothing to buy, so the tap is ignored with no message.
        if (TextUtils.isNull(couponId)) return;
        if (payPlantType == 1){
            toWXPay();
        }else if (payPlantType == 2){
            toAliPay();
        }
    }

    private void toAliPay(){
        showLoadingView();
        new BuyServer().alipayCoupon(couponId, new HttpCallBack<String>() {
            @Override
            public void onSuccess(String data) {
                hindLoadingView();
                // The server's response string is passed unchanged to payV2 as the order to pay.
                new AlipayManager(PayCouponActivity.this).payV2(data, new AlipayManager.PayListener() {
                    @Override
                    public void payState(boolean state, String resultInfo) {
                        stateHeaderView.setInfo(state,Double.valueOf(payMoney),payPlantType);
                    }
                });
            }

            @Override
            public void onFail(String msg) {
                hindLoadingView();
                // A server failure leaves the payment form visible and only shows a toast, so the
                // user can tap again.
                showDefaultToast(getResString(R.string.activity_me_order_pay_main_order_pay_fail),R.drawable.svg_fail);
            }
        });
    }

    private void toWXPay(){
        showLoadingView();
        new BuyServer().wxpayCoupon(couponId, new HttpCallBack<WXPayVO>() {
            @Override
            public void onSuccess(WXPayVO data) {
                hindLoadingView();
                // The outcome does not come back here; it arrives later as the broadcast handled
                // by broadcastReceiver.
                new WXPayManager(PayCouponActivity.this).pay(data);
            }

            @Override
            public void onFail(String msg) {
                hindLoadingView();
                showDefaultToast(getResString(R.string.activity_me_order_pay_main_order_pay_fail),R.drawable.svg_fail);
            }
        });
    }

    /**
     * 支付结果回调
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing isPayFlag extra defaults to false, so such a broadcast is shown as a
            // failed payment.
            boolean isPayFlag = intent.getBooleanExtra("isPayFlag",false);
            stateHeaderView.setInfo(isPayFlag,Double.valueOf(payMoney),payPlantType);
        }
    };

    /**
     * Non-static inner view, so setInfo can reach the activity's payview, payresultview,
     * getSysDrawable and setResult directly.
     */
    class StateHeaderView extends LinearLayout {
        private ImageView stateView ;
        private TextView titleView,paytypeview,moneyview ;
        private View showCouponview;
        public StateHeaderView(Context context) {
            super(context);
            initUI(context);
        }

        public StateHeaderView(Context context, AttributeSet attrs) {
            super(context, attrs);
            initUI(context);
        }

        private void initUI(Context context){
            // Inflated with no parent, so the layout root's own layout params are dropped; the
            // addView below supplies full width and wrapped height instead.
            View view = LayoutInflater.from(context).inflate(R.layout.activity_pay_coupon_state_header,null);
            stateView = (ImageView) view.findViewById(R.id.pay_state_view);
            titleView = (TextView) view.findViewById(R.id.pay_info_view);
            moneyview = (TextView) view.findViewById(R.id.pay_money_view);
            paytypeview = (TextView) view.findViewById(R.id.pay_type_view);
            showCouponview = view.findViewById(R.id.show_detail_view);
            showCouponview.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the coupon list. This link is visible only after a successful payment.
                    Intent intent = new Intent(PayCouponActivity.this, MyCouponActivity.class);
                    startActivity(intent);
                }
            });
            LinearLayout.LayoutParams parames = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
            addView(view,parames);
        }

        public void setInfo(boolean ispaysuccess,double money,int payType){
            // Every call hides the payment form and shows the result panel, whether the payment
            // succeeded or not.
            payview.setVisibility(View.GONE);
            payresultview.setVisibility(View.VISIBLE);
            if (ispaysuccess){
                stateView.setImageDrawable(getSysDrawable(R.mipmap.icon_success));
                titleView.setText("优惠券支付成功");
                showCouponview.setVisibility(View.VISIBLE);
                // Only success sets RESULT_OK; on failure the activity result is left untouched.
                setResult(RESULT_OK,new Intent());
            }else{
                stateView.setImageDrawable(getSysDrawable(R.mipmap.icon_fail));
                titleView.setText("优惠券支付付失败");
                showCouponview.setVisibility(View.GONE);
            }

            // Any payType other than 1, including 2 and unexpected values, gets the second label.
            if (payType == 1){
                paytypeview.setText("微信支付");
            }else{
                paytypeview.setText("支付宝支付");
            }
            // With payMoney "0.01" this receives 0.01, which TextUtils.changeString2 formats for
            // display.
            moneyview.setText(TextUtils.changeString2(money));
        }
    }

}
