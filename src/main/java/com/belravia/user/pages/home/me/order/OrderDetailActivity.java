/*
 * Shows one agency order's details, fetched from the server by order id. The id comes from an
 * SCOrgInfo passed in by the caller, or else from a plain "orderid" extra. After loading, resetUI
 * fills the header, the course list and the price summary, and sets up two action buttons whose
 * labels and actions depend on the order status. For an unpaid order (status 0), a Timer ticks
 * every second and posts to a main-thread Handler, which redraws the remaining payment time from
 * newOrdervo. Cancelling an unpaid order goes through a bottom sheet built by getButtomView.
 */
package com.belravia.user.pages.home.me.order;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.belravia.baselibs.adapter.ReasonAdapter;
import com.belravia.baselibs.app.BaseApplication;
import com.belravia.baselibs.https.HttpCallBack;
import com.belravia.baselibs.utils.DateUtil;
import com.belravia.baselibs.utils.DensityUtil;
import com.belravia.baselibs.utils.TextUtils;
import com.belravia.baselibs.views.ButtomFromView;
import com.belravia.baselibs.vo.ReasonVO;
import com.belravia.user.adapters.BuyCurriculumAdapter;
import com.belravia.user.pages.HomeActivity;
import com.belravia.user.pages.bases.UserBaseActivity;
import com.belravia.user.pages.home.me.refundmanager.ApplyRefundActivity;
import com.belravia.user.pages.home.me.refundmanager.RefundMainActivity;
import com.belravia.user.servers.BuyServer;
import com.belravia.user.storage.vo.order.OrderVO;
import com.belravia.user.storage.vo.shoppingcart.SCOrgInfo;
import com.dradeno.user.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class OrderDetailActivity extends UserBaseActivity{

    private ScrollView baseview;
    private SCOrgInfo scOrgInfo;
    private ImageView stateimageview;
    private TextView statenameview;
    private TextView ordertimeview;
    private TextView studentnameview;
    private TextView phoneview;
    private ImageView realnameview;
    private TextView orgnameview;
    private ListView listView;
    private TextView orderdesview;
    private TextView numview;
    private TextView timeview;
    private TextView typeview;
    private TextView contentview;
    private TextView ttview;
    private TextView sbmview;
    private TextView desview;
    private TextView pricesview;

    private TextView item1View;
    private TextView item2View;
    private TextView paytitleview;

    private TextView classnumview;
    private TextView classpricesview;
    private TextView cxpricesview;
    private TextView couponpricesview;

    @Override
    protected Drawable getPageBackgroudDrawable() {
        return getSysDrawable(R.color.default_line_color);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read before any views exist so that initUI can decide which id to load with and resetUI
        // can check the refund type and course count. It stays null when the page was opened with
        // only an order id.
        scOrgInfo = (SCOrgInfo) getIntent().getSerializableExtra("scOrgInfo");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail);
        initUI();
    }

    private void initUI(){
        baseview = (ScrollView) findViewById(R.id.activity_order_detail);
        // The whole page is hidden until the detail request succeeds. If the request fails, it
        // stays hidden and only the loading view is dismissed.
        baseview.setVisibility(View.GONE);
        stateimageview = (ImageView) findViewById(R.id.order_state_image_view);
        statenameview = (TextView) findViewById(R.id.order_state_view);
        ordertimeview = (TextView) findViewById(R.id.order_date_view);
        studentnameview = (TextView) findViewById(R.id.name_view);
        phoneview = (TextView) findViewById(R.id.phone_view);
        realnameview = (ImageView) findViewById(R.id.realname_image);
        orgnameview = (TextView) findViewById(R.id.org_name_view);
        listView = (ListView) findViewById(R.id.list_view);
        numview = (TextView) findViewById(R.id.order_num_view);
        timeview = (TextView) findViewById(R.id.order_time_view);
        typeview = (TextView) findViewById(R.id.order_type_view);
        contentview = (TextView) findViewById(R.id.order_content_view);
        ttview = (TextView) findViewById(R.id.order_tt_view);
        sbmview = (TextView) findViewById(R.id.order_sbm_view);
        orderdesview = (TextView) findViewById(R.id.order_des_view);
        desview = (TextView) findViewById(R.id.item_des_view);
        pricesview = (TextView) findViewById(R.id.prices_view);

        item1View = (TextView) findViewById(R.id.managet_item1_view);
        item2View = (TextView) findViewById(R.id.managet_item2_view);
        paytitleview = (TextView) findViewById(R.id.pay_title_view);
        classnumview = (TextView) findViewById(R.id.class_num_vew);
        classpricesview = (TextView) findViewById(R.id.class_all_prices_vew);
        cxpricesview = (TextView) findViewById(R.id.class_cx_prices_vew);
        couponpricesview = (TextView) findViewById(R.id.class_coupon_prices_vew);

        // An SCOrgInfo passed in takes priority over the "orderid" extra. Both lead to the same
        // detail request.
        if (scOrgInfo != null){
            loadData(scOrgInfo.getAgencyorder_id());
        }else {
            loadDetail();
        }

    }

    private void loadDetail(){
        loadData(getIntent().getStringExtra("orderid"));
    }

    /**
     * Each call starts a new request behind the loading view. A successful result is rendered
     * before the page is made visible, so the user never sees empty fields.
     */
    private void loadData(String agencyorderid){
        showLoadingView();
        BuyServer buyServer = new BuyServer();
        buyServer.findAgencyOrderDetail(agencyorderid, new HttpCallBack<OrderVO>() {
            @Override
            public void onSuccess(OrderVO data) {
                hindLoadingView();
                resetUI(data);
                baseview.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFail(String msg) {
                hindLoadingView();
            }
        });
    }

    /**
     * Set by resetUI and read by the Handler on each timer tick. Until an order has loaded, ticks
     * change nothing.
     */
    private OrderVO newOrdervo;
    /**
     * Created during construction on the main thread, so it is bound to that thread's looper.
     * Timer ticks run on the Timer's own thread and reach the views only through this Handler.
     */
    private Handler handler =  new Handler(){

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1){
                if (newOrdervo != null){
                    ordertimeview.setText(getDurTime());
                }
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Counts down to a deadline 24 hours after create_time. For example, 3,723,000 ms left gives
     * hour = 1, then 123,000 ms of remainder gives min = 2 and second = 3, shown as "( 剩余: 1小时 2分钟
     * 3秒 )". Zero or less shows "已经超时" (timed out). The create time must match "yyyy-MM-dd
     * HH:mm:ss".
     */
    public String getDurTime(){
        Long t1 = DateUtil.getMillis( DateUtil.stringToDate(newOrdervo.getCreate_time(),"yyyy-MM-dd HH:mm:ss") ) + 24*60*60*1000;
        Long t2 = DateUtil.getMillis(new Date());

        Long dur = t1 - t2;

        String durstr = "";
        if (dur > 0){
            Long hour  = dur/(60*60*1000);
            Long min = dur%(60*60*1000)/(60*1000);
            Long second = dur%(60*60*1000)%(60*1000)/1000;
            durstr = "( 剩余: "+hour+"小时 "+min+"分钟 "+second+"秒 )";
        }else{
            durstr = "已经超时";
        }
        return durstr;
    }

    /**
     * One Timer and one TimerTask per page. The task only posts what = 1, and the Handler turns
     * that into a redraw of the remaining time.
     */
    private Timer timer = new Timer();
    private TimerTask task = new TimerTask() {
        @Override
        public void run() {
            Message message = new Message();
            message.what = 1;
            handler.sendMessage(message);
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops further ticks once the page is gone. A Timer cancelled this way cannot be
        // scheduled again, which is why resetUI checks isDestroyed first.
        timer.cancel();
    }

    private void resetUI(OrderVO data){
        if (data != null){
            newOrdervo = data;
            // Status codes handled here: 0 unpaid, 1 paid, 2 completed, 3 cancelled, 5 another
            // completed-style state. Any other value keeps the complete icon, the state_1 text and
            // whatever buttons the layout already shows.
            final int state = data.getOrder_status();

            if (state == 0){
                // 页面已销毁时计时器已取消，不能再安排
                if (!isDestroyed()) timer.schedule(task,1000L,1000L);
            }else{
                ordertimeview.setText(TextUtils.getText(data.getUpdate_time()));
            }
            studentnameview.setText(data.getStudent_name());
            phoneview.setText(data.getPhone());

            // Defaults to "paid". Only the unpaid branch below changes it to "to pay".
            paytitleview.setText("已支付");

            //icon
            int resid = R.mipmap.order_icon_complete;
            String statedes = getResString(R.string.activity_me_order_detail_state_1);

            if (state == 2){
                resid = R.mipmap.order_icon_complete;
                statedes = getResString(R.string.activity_me_order_detail_state_1);

                item1View.setVisibility(View.VISIBLE);
                item2View.setVisibility(View.GONE);
                item1View.setText("查看评价");
            }else if (state == 0){
                resid = R.mipmap.order_icon_wait;
                statedes = getResString(R.string.activity_me_order_detail_state_2);

                item1View.setVisibility(View.VISIBLE);
                item2View.setVisibility(View.VISIBLE);
                item1View.setText("取消订单");
                item2View.setText("去支付");

                paytitleview.setText("需支付");
            }else if (state == 1){
                resid = R.mipmap.order_icon_doing;
                statedes = getResString(R.string.activity_me_order_detail_state_3);

                item1View.setVisibility(View.VISIBLE);
                item2View.setVisibility(View.VISIBLE);
                item1View.setText("申请退款");
                item2View.setText("我要评价");
            }else if (state == 3){
                resid = R.mipmap.order_icon_cancel;
                statedes = getResString(R.string.activity_me_order_detail_state_4);

                item1View.setVisibility(View.VISIBLE);
                item2View.setVisibility(View.GONE);
                item1View.setText("删除");

            }else if (state == 5){
                resid = R.mipmap.order_icon_complete;
                statedes = getResString(R.string.activity_me_order_detail_state_5);
                item1View.setVisibility(View.VISIBLE);
                item2View.setVisibility(View.GONE);
                item1View.setText("查看评价");
            }
            stateimageview.setImageDrawable(getSysDrawable(resid));
            statenameview.setText(statedes);
            orgnameview.setText(data.getAgency_name());

            //课程list

            BuyCurriculumAdapter shoopingCartAdapter = new BuyCurriculumAdapter(this,data.getShoppingCartVO(),false);
            ViewGroup.LayoutParams lp = listView.getLayoutParams();
            // The ListView sits inside a ScrollView, so it is given a fixed height of 113 dp per
            // schedule entry to show every row. For example, 3 entries give 339 dp, converted to
            // pixels.
            lp.height = DensityUtil.dip2px(this,113)*shoopingCartAdapter.getScheduleVOs().size();
            listView.setAdapter(shoopingCartAdapter);


            orderdesview.setText(data.getOrder_desc());
            numview.setText("订单编号: "+data.getAgencyorder_id());

            timeview.setText("下单时间: "+data.getCreate_time());

            // The summary text is filled from the shared format string with the item count and
            // agency_money. The big price line shows coupon_money, the amount after the coupon.
            String itemdes = String.format(getResString(R.string.activity_me_order_be_sure_item_des),data.getcount(),data.getAgency_money());

            pricesview.setText(" ¥ "+data.getCoupon_money());
            desview.setText(itemdes);


            // Runs after the status branches and shows the first button for every status. For a
            // paid order opened from the list with refund_type 0, that button is then hidden
            // again.
            item1View.setVisibility(View.VISIBLE);
            if (scOrgInfo != null && scOrgInfo.getRefund_type() == 0 && state == 1){
                item1View.setVisibility(View.GONE);
            }

            // Counts the courses and adds up their listed prices. A null cart list leaves the
            // count at 0 and the total at 0.0. A course price that is not numeric makes
            // Double.valueOf throw.
            int classnum = 0;
            double classprices =0.0d ;
            double cxprices =0.0d ;

            List<SCOrgInfo.ShoppingCartVO> scvos = data.getShoppingCartVO();
            if (scvos != null){
                classnum = classnum+scvos.size();
                for (SCOrgInfo.ShoppingCartVO vo: scvos){
                    classprices = classprices+Double.valueOf(vo.getCourse_price());
                }
            }

            classnumview.setText(String.valueOf(classnum));
            classpricesview.setText("¥"+ TextUtils.changeString2(classprices));
            cxpricesview.setText("-¥"+ TextUtils.changeString2(cxprices));
            // The coupon line is agency_money minus coupon_money. For example, 300 and 260 show
            // "-¥" followed by 40 formatted by changeString2.
            couponpricesview.setText("-¥"+ TextUtils.changeString2(Double.valueOf(data.getAgency_money()) - Double.valueOf(data.getCoupon_money())));


            //功能点点击
            item1View.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The action is chosen by the status captured when the page was rendered, not
                    // by a fresh request. For an unpaid order, this opens the cancel-reason sheet.
                    if (state == 0){
                        ButtomFromView.newInstance(getButtomView(data),OrderDetailActivity.this).showView();
                    }else if (state == 1){
                        // A single-course order from the list goes straight to the refund form for
                        // that course. Other orders, and a page opened with only the order id (the
                        // loaded order has no refund amounts per course), open the refund list.
                        if (scOrgInfo != null && scOrgInfo.getcount() == 1){
                            Intent intent = new Intent(OrderDetailActivity.this, ApplyRefundActivity.class);
                            intent.putExtra("agencyname",scOrgInfo.getAgency_name());
                            intent.putExtra("agencyorder_id",scOrgInfo.getAgencyorder_id());
                            intent.putExtra("scheduleVO",scOrgInfo.getCourseList().get(0));
                            startActivity(intent);
                        }else{
                            Intent intent = new Intent(OrderDetailActivity.this, RefundMainActivity.class);
                            intent.putExtra("aoid",data.getAgencyorder_id());
                            startActivity(intent);
                        }
                    }else if (state == 2){

                    }else if (state == 3){
                        // After confirmation, the order is sent to status 4, which no branch above
                        // renders. On success the page returns RESULT_OK and closes. On failure
                        // the page stays open and shows the server message.
                        showDeleteDialog(OrderDetailActivity.this, new DeleteCallBackInterface() {
                            @Override
                            public void delete() {
                                showLoadingView();
                                BuyServer server = new BuyServer();
                                server.updateAgencyOrderStatus(data.getAgencyorder_id(), null, 4, new HttpCallBack<Object>() {
                                    @Override
                                    public void onSuccess(Object data) {
                                        hindLoadingView();
                                        setResult(RESULT_OK,new Intent());
                                        finish();
                                    }

                                    @Override
                                    public void onFail(String msg) {
                                        hindLoadingView();
                                        toastMessage(msg);
                                    }
                                });
                            }
                        });
                    }
                }
            });


            item2View.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens payment for the amount after the coupon, formatted by changeString2.
                    // Both order_id and agencyorder_id are passed, with target flag 1 and pay flag
                    // 2.
                    if (state == 0){
                        Intent intent = new Intent(OrderDetailActivity.this, PayOrderActivity.class);
                        intent.putExtra("toTargetFlag",1);
                        intent.putExtra("payFlag",2);
                        intent.putExtra("payMoney",TextUtils.changeString2(Double.valueOf(data.getCoupon_money())));
                        intent.putExtra("orderid",data.getOrder_id());
                        intent.putExtra("agencyorderId",data.getAgencyorder_id());


                        startActivity(intent);
                    }else if (state == 1){
                        //跳转评论页面未做

                    }else if (state == 2){

                    }else if (state == 3){

                    }
                }
            });
        }
    }

    /**
     * Builds the content of the cancel sheet. The first of the five reasons is preselected, so a
     * reason is normally present when the user submits.
     */
    private View getButtomView(final OrderVO order){
        final View view = LayoutInflater.from(this).inflate(R.layout.view_unpass_reson_buttom,null);

        final List<ReasonVO> reasonVOs = new ArrayList<>();
        reasonVOs.add(new ReasonVO("不想买了",true,0));
        reasonVOs.add(new ReasonVO("已与机构沟通好线下现金支付",false,0));
        reasonVOs.add(new ReasonVO("更换其他班课",false,0));
        reasonVOs.add(new ReasonVO("操作有误，学员信息不正确",false,0));
        reasonVOs.add(new ReasonVO("其它原因",false,0));

        TextView titleview = (TextView) view.findViewById(R.id.title_view);
        TextView desview = (TextView) view.findViewById(R.id.des_view);
        titleview.setText("取消订单");
        desview.setText("请选择取消订单原因，订单一旦取消不可恢复！");

        ListView listView = (ListView) view.findViewById(R.id.selected_item_listview);
        final ReasonAdapter reasonAdapter = new ReasonAdapter(this,reasonVOs,listView);
        listView.setAdapter(reasonAdapter);

        view.findViewById(R.id.close_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The sheet instance is read from the inflated view's tag. It has to be stored
                // there before close or submit is pressed, or the cast yields null and hideView
                // fails.
                ButtomFromView buttomFromView = (ButtomFromView) view.getTag();
                buttomFromView.hideView();
            }
        });

        view.findViewById(R.id.submmit_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String reaon = reasonAdapter.getReason();
                // An empty or null reason sends nothing. Otherwise the order is moved to status 3,
                // the value resetUI shows as cancelled.
                if (!TextUtils.isNull(reaon)){
                    showLoadingView();
                    BuyServer server = new BuyServer();
                    server.updateAgencyOrderStatus(order.getAgencyorder_id(), reaon, 3, new HttpCallBack<Object>() {
                        @Override
                        public void onSuccess(Object data) {
                            hindLoadingView();
                            ButtomFromView buttomFromView = (ButtomFromView) view.getTag();
                            buttomFromView.hideView();
                            setResult(RESULT_OK,new Intent());

                            // On success, every activity except HomeActivity is closed and home
                            // switches to its item_yy tab. Then, after 500 ms, home opens the
                            // order list on state 3, the cancelled orders. If home is not found,
                            // only the clearing happens.
                            BaseApplication.application.clearActivityExcepted(HomeActivity.class);
                            final HomeActivity homeActivity = BaseApplication.application.getActivity(HomeActivity.class);
                            if (homeActivity != null){
                                homeActivity.changeContentViewAction(R.id.item_yy);
                            }

                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (homeActivity == null){
                                        return;
                                    }
                                    Intent intent = new Intent(homeActivity,OrderListActivity.class);
                                    intent.putExtra("state",3);
                                    homeActivity.startActivity(intent);
                                }
                            },500);
                        }

                        @Override
                        public void onFail(String msg) {
                            hindLoadingView();
                            // On failure the sheet stays open, so the user can resubmit or close
                            // it.
                            toastMessage(msg);
                        }
                    });
                }
            }
        });
        return view;

    }

    @Override
    protected String titleMessage() {
        // The page title comes from the order-details string resource.
        return getResString(R.string.activity_me_order_details_title);
    }
}
