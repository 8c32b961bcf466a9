package com.belravia.user.pages.home.me.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.belravia.stub.server.BackendServer;
import com.belravia.user.AppTestBase;
import com.belravia.user.pages.HomeActivity;
import com.belravia.user.pages.bases.BaseInputActivity;
import com.belravia.user.pages.home.MeFragment;
import com.belravia.user.pages.home.me.coupon.SelectedCouponsActivity;
import com.belravia.user.pages.home.me.refundmanager.ApplyRefundActivity;
import com.belravia.user.pages.home.me.refundmanager.RefundMainActivity;
import com.belravia.user.storage.vo.coupon.CouponVO;
import com.belravia.user.storage.vo.coupon.OrderSelectedCouponVO;
import com.belravia.user.storage.vo.shoppingcart.SCOrgInfo;
import com.dradeno.user.R;
import com.tencent.mm.WXPayStandIn;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/**
 * 确认订单(J30)、支付(J31,含 issue 9 的微信/支付宝结果)、我的订单(J32)、订单详情(J33)
 */
public class OrdersAndPaymentTest extends AppTestBase {

    /**
     * Set by loginAndHome; orderList, payIntent and byId use it as the Intent context, so every
     * test calls loginAndHome first.
     */
    private HomeActivity home;

    @After
    public void resetPayStandIns() {
        PayTask.resultStatus = "6001";
        WXPayStandIn.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
    }

    /**
     * passTime(300) gives HomeActivity time to run its first load before tests read or click its
     * views.
     */
    private void loginAndHome() {
        login();
        home = launch(HomeActivity.class, null);
        passTime(300);
    }

    /**
     * Returns null when the id is not stored yet; waitFor(() -> order(6008) != null) polls on
     * exactly that.
     */
    private BackendServer.Order order(int id) {
        synchronized (server) {
            return server.orders.get(id);
        }
    }

    private int status(int id) {
        synchronized (server) {
            return server.orders.get(id).order_status;
        }
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** 订单列表里的订单行 */
    private static List<View> orderRows(Activity a) {
        // Keeps only rows that contain the managet_item1_view action button, so rows without it
        // are not counted in the row-count assertions.
        List<View> out = new ArrayList<>();
        for (View r : rowViews(list(a))) {
            if (r.findViewById(R.id.managet_item1_view) != null) {
                out.add(r);
            }
        }
        return out;
    }

    /**
     * The state extra selects the list, as the "我的" tab shows: 0 unpaid, 1 in progress, 3
     * cancelled, -1 all. passTime and settle let the list's load finish before rows are read.
     */
    private OrderListActivity orderList(int state) {
        Intent intent = new Intent(home, OrderListActivity.class);
        intent.putExtra("state", state);
        OrderListActivity list = launch(OrderListActivity.class, intent);
        passTime(200);
        settle();
        return list;
    }

    /** 从购物车页签选中第 org 个机构的全部课程去结算,打开确认订单页 */
    private BeSureOrderActivity buyFromCart(int org) {
        // Switches to the cart tab and waits for it to load. Clicking choice_image on cart row
        // `org` selects that agency's courses, and to_buy_view starts BeSureOrderActivity, which
        // is then launched from the captured intent.
        home.changeContentViewAction(home.findViewById(R.id.item_gwc));
        passTime(600);
        settle();
        ListView carts = home.findViewById(R.id.sc_content_view).findViewById(R.id.shopping_cart_list_view);
        rowViews(carts).get(org).findViewById(R.id.choice_image).performClick();
        home.findViewById(R.id.to_buy_view).performClick();
        return launch(BeSureOrderActivity.class, shadowOf(home).getNextStartedActivity());
    }

    /**
     * Builds the same extras the order list sends for "去支付": payFlag 2 plus both order ids.
     * payFailureToastAndUnpaidListLink overrides payFlag to 1 and passes an empty agency id for
     * the multi-agency case.
     */
    private Intent payIntent(String payMoney, String orderId, String agencyOrderId) {
        Intent intent = new Intent(home, PayOrderActivity.class);
        intent.putExtra("toTargetFlag", 1);
        intent.putExtra("payFlag", 2);
        intent.putExtra("payMoney", payMoney);
        intent.putExtra("orderid", orderId);
        intent.putExtra("agencyorderId", agencyOrderId);
        return intent;
    }

    // ---------- J30 确认订单 ----------

    @Test
    public void confirmOrderFromCartCreatesOrderAndOpensPay() {
        // The stub starts with 7 orders (submitWithoutStudentShowsToast asserts this), so the new
        // order is the 8th and gets agency order id 6008.
        loginAndHome();
        // 在购物车选中星光音乐(钢琴启蒙班 1200 元)去结算
        BeSureOrderActivity sure = buyFromCart(0);

        assertTrue(shows(sure, "小明"));
        assertTrue(shows(sure, "13900000001"));
        List<View> items = rowViews((ListView) sure.findViewById(R.id.be_sure_list_view));
        assertEquals("1张可用", text(sure, R.id.selected_coupon_count_view));
        assertEquals("1", text(sure, R.id.class_num_vew));
        assertEquals("¥1200.00", text(sure, R.id.class_all_prices_vew));
        assertEquals("共1个班课 合计：¥1200.00", text(sure, R.id.price_detail_info_view));
        // The agency row is the second row of the confirm list; its invoice and remark controls
        // are clicked below.
        View org = items.get(1);
        assertTrue(texts(org).containsAll(List.of("星光音乐", "钢琴启蒙班")));

        // 开发票,写备注
        org.findViewById(R.id.open_kfp_view).performClick();
        org.findViewById(R.id.bzly_item_view).performClick();
        BaseInputActivity input = launch(BaseInputActivity.class, shadowOf(sure).getNextStartedActivity());
        ((EditText) input.findViewById(R.id.input_editText)).setText("周末上课");
        click(input, "保存");
        assertTrue(input.isFinishing());

        click(sure, "提交订单");
        // Submission is asynchronous, so the test polls the stub's order count rather than the UI.
        waitFor(() -> {
            synchronized (server) {
                return server.orders.size() == 8;
            }
        });
        settle();
        // With no coupon chosen, coupon_money equals the full total of 1200.00. The cart entry
        // 1001 must also be removed once it has been ordered.
        BackendServer.Order o = order(6008);
        assertEquals(301, o.student_id);
        assertEquals(1, o.invoice);
        assertEquals("周末上课", o.order_desc);
        assertEquals("1200.00", o.coupon_money);
        assertEquals(101, o.lines.get(0).course_id);
        synchronized (server) {
            assertFalse(server.carts.containsKey(1001));
        }
        // After a successful submit the confirm page starts PayOrderActivity with payFlag 1 and
        // the new ids, then finishes.
        Intent pay = shadowOf(sure).getNextStartedActivity();
        assertEquals(PayOrderActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals(1, pay.getIntExtra("payFlag", 0));
        assertEquals("1200.00", pay.getStringExtra("payMoney"));
        assertEquals(String.valueOf(o.order_id), pay.getStringExtra("orderid"));
        assertEquals("6008", pay.getStringExtra("agencyorderId"));
        assertTrue(sure.isFinishing());
        // 购物车重新载入,只剩童画美术
        settle();
        assertTrue(shows(home, "童画美术"));
        assertFalse(shows(home, "钢琴启蒙班"));
    }

    @Test
    public void orderTotalsWithAgencyOrCourseCoupon() {
        // The second course raises the agency total to ¥3000.00. Holding 9004 gives the user a
        // second coupon (id 202), so "2张可用" is shown.
        addSecondCourseOfAgency1();
        synchronized (server) {
            BackendServer.Holding h = new BackendServer.Holding();
            h.log_id = 9004;
            h.user_id = 1;
            h.coupon_id = 202;
            server.holdings.put(h.log_id, h);
        }
        loginAndHome();
        BeSureOrderActivity sure = buyFromCart(0);
        rowViews((ListView) sure.findViewById(R.id.be_sure_list_view));
        assertEquals("2张可用", text(sure, R.id.selected_coupon_count_view));
        assertEquals("¥3000.00", text(sure, R.id.class_all_prices_vew));

        // 选券页带着可用券列表打开;按它的做法返回选中的券
        sure.findViewById(R.id.to_selected_coupon_view).performClick();
        Intent pick = shadowOf(sure).getNextStartedActivity();
        assertEquals(SelectedCouponsActivity.class.getName(), pick.getComponent().getClassName());
        OrderSelectedCouponVO usable = (OrderSelectedCouponVO) pick.getSerializableExtra("orderSelectedCouponVO");
        CouponVO agencyCoupon = null;
        CouponVO courseCoupon = null;
        // Type 1 is the agency coupon; any other type is treated here as the course coupon.
        for (CouponVO c : usable.getUseList()) {
            if (c.getType() == 1) {
                agencyCoupon = c;
            } else {
                courseCoupon = c;
            }
        }
        // 课程券:钢琴启蒙班 8.5 折,减 180
        shadowOf(sure).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("couponVO", courseCoupon));
        assertEquals("-¥180.00", text(sure, R.id.class_coupon_prices_vew));
        assertEquals("共2个班课 合计：¥2820.00", text(sure, R.id.price_detail_info_view));
        // 机构券:满 1000 减 100
        shadowOf(sure).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("couponVO", agencyCoupon));
        assertEquals("已选择1张", text(sure, R.id.selected_coupon_count_view));
        assertEquals("-¥100.00", text(sure, R.id.class_coupon_prices_vew));
        assertEquals("共2个班课 合计：¥2900.00", text(sure, R.id.price_detail_info_view));

        click(sure, "提交订单");
        waitFor(() -> order(6008) != null);
        settle();
        assertEquals("2900.00", order(6008).coupon_money);
        // The agency coupon's holding 9001 is linked to the order and moved to state 2 when the
        // order is submitted.
        assertEquals(Integer.valueOf(9001), order(6008).log_id);
        synchronized (server) {
            assertEquals(2, server.holdings.get(9001).state);
        }
        assertEquals("2900.00", shadowOf(sure).getNextStartedActivity().getStringExtra("payMoney"));
    }

    @Test
    public void submitWithoutStudentShowsToast() {
        synchronized (server) {
            // Clearing every student's default flag leaves the confirm page without a student.
            // Submitting must then only show the toast: the stub still holds 7 orders and no page
            // is started.
            server.students.values().forEach(s -> s.defaults = 0);
        }
        loginAndHome();
        BeSureOrderActivity sure = buyFromCart(1);
        assertTrue(shows(sure, "请选择学员"));
        click(sure, "提交订单");
        settle();
        assertEquals("请选择学员", toast());
        synchronized (server) {
            assertEquals(7, server.orders.size());
        }
        assertNull(shadowOf(sure).getNextStartedActivity());
    }

    // ---------- J31 支付 ----------

    @Test
    public void payWithWeChatUnpaidThenPaidAndOpenDetail() {
        // errCode is still the cancel value, so the first attempt ends on the failure page. There
        // re_pay_view is visible, the main layout is hidden, and the recommendation list has more
        // than two entries.
        loginAndHome();
        PayOrderActivity pay = launch(PayOrderActivity.class, payIntent("2400.00", "5004", "6004"));
        assertEquals("¥ 2400.00", text(pay, R.id.pay_money_view));
        click(pay, "确认支付");
        waitFor(() -> shows(pay, "订单支付失败"));
        settle();
        assertTrue(shows(pay, "微信支付"));
        assertEquals(View.VISIBLE, pay.findViewById(R.id.re_pay_view).getVisibility());
        assertEquals(View.GONE, pay.findViewById(R.id.activity_pay_order).getVisibility());
        assertTrue(((ListView) pay.findViewById(R.id.tjbk_list_view)).getAdapter().getCount() > 2);
        synchronized (server) {
            // payFlag 2 with agency id 6004 makes the payment target the agency order
            // ("agencyorder:6004"), not order 5004.
            assertEquals("wxpay", server.payments.get(0).channel);
            assertEquals("agencyorder:6004", server.payments.get(0).target);
            assertEquals("2400.00", server.payments.get(0).amount);
        }

        WXPayStandIn.errCode = BaseResp.ErrCode.ERR_OK;
        pay.findViewById(R.id.re_pay_view).performClick();
        waitFor(() -> shows(pay, "订单支付成功"));
        assertEquals(View.GONE, pay.findViewById(R.id.re_pay_view).getVisibility());

        // 查看订单 → 订单详情(只带订单 id);详情的“去支付”须带订单的应付金额
        click(pay, "查看订单");
        Intent detailIntent = shadowOf(pay).getNextStartedActivity();
        assertEquals(OrderDetailActivity.class.getName(), detailIntent.getComponent().getClassName());
        assertEquals("6004", detailIntent.getStringExtra("orderid"));
        // The detail page gets only the order id, so the 2400.00 sent by its pay button must come
        // from the order it loads itself.
        OrderDetailActivity detail = launch(OrderDetailActivity.class, detailIntent);
        assertTrue(shows(detail, "少儿英语启蒙"));
        detail.findViewById(R.id.managet_item2_view).performClick();
        assertEquals("2400.00", shadowOf(detail).getNextStartedActivity().getStringExtra("payMoney"));
    }

    @Test
    public void payWithAlipayUnpaidThenPaidAndBackOpensOrders() {
        loginAndHome();
        PayOrderActivity pay = launch(PayOrderActivity.class, payIntent("2400.00", "5004", "6004"));
        // Selecting the Alipay option switches the payment channel recorded by the stub to
        // "alipay".
        click(pay.findViewById(R.id.zfb_check_view));
        click(pay, "确认支付");
        waitFor(() -> shows(pay, "订单支付失败"));
        assertTrue(shows(pay, "支付宝支付"));
        synchronized (server) {
            assertEquals("alipay", server.payments.get(0).channel);
        }

        PayTask.resultStatus = "9000";
        pay.findViewById(R.id.re_pay_view).performClick();
        waitFor(() -> shows(pay, "订单支付成功"));
        settle();
        assertTrue(shows(pay, "支付宝支付"));

        // 支付成功后返回:回到首页“我的”并打开进行中订单
        pay.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        passTime(300);
        Intent next = shadowOf(pay).getNextStartedActivity();
        assertEquals(OrderListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("state", -9));
        assertTrue(home.getFragmentManager().findFragmentById(R.id.home_activity_content) instanceof MeFragment);
    }

    @Test
    public void payFailureToastAndUnpaidListLink() {
        loginAndHome();
        // 已支付的订单:后台拒绝生成支付参数
        PayOrderActivity paid = launch(PayOrderActivity.class, payIntent("1800.00", "5001", "6001"));
        click(paid, "确认支付");
        settle();
        assertEquals("支付失败", toast());
        assertTrue(shows(paid, "确认支付"));

        // 多机构下单(无机构订单 id):失败后“查看订单”打开待付款列表
        Intent intent = payIntent("2400.00", "5004", "");
        intent.putExtra("payFlag", 1);
        PayOrderActivity pay = launch(PayOrderActivity.class, intent);
        click(pay, "确认支付");
        waitFor(() -> shows(pay, "订单支付失败"));
        click(pay, "查看订单");
        Intent next = shadowOf(pay).getNextStartedActivity();
        assertEquals(OrderListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(0, next.getIntExtra("state", -9));
    }

    // ---------- J32 我的订单 ----------

    @Test
    public void meTabOpensOrderListsByState() {
        loginAndHome();
        home.changeContentViewAction(home.findViewById(R.id.item_yy));
        settle();
        // ids and states line up by index: each "我的" button must start OrderListActivity with the
        // matching state.
        int[] ids = {R.id.pay_order_view, R.id.doing_order_view, R.id.cannel_order_view, R.id.all_order_view};
        int[] states = {0, 1, 3, -1};
        for (int i = 0; i < ids.length; i++) {
            home.findViewById(ids[i]).performClick();
            Intent next = shadowOf(home).getNextStartedActivity();
            assertEquals(OrderListActivity.class.getName(), next.getComponent().getClassName());
            assertEquals(states[i], next.getIntExtra("state", -9));
        }
        OrderListActivity list = orderList(1);
        assertTrue(shows(list, "进行中订单"));
        List<View> rows = orderRows(list);
        assertEquals(3, rows.size());
        // Rows are expected newest first: 6006 (雅思冲刺班, ¥4800.00) is the first of the three
        // in-progress orders.
        assertTrue(texts(rows.get(0)).containsAll(List.of("博雅英语", "进行中", "雅思冲刺班", "申请退款", "共1个班课 合计：¥4800.00")));
    }

    @Test
    public void unpaidListCancelWithReasonAndPay() {
        loginAndHome();
        OrderListActivity list = orderList(0);
        assertTrue(shows(list, "待付款订单"));
        List<View> rows = orderRows(list);
        assertEquals(1, rows.size());
        // Order 6004 is the only unpaid order. On its row, managet_item2_view is "去支付" and
        // managet_item1_view is "取消订单".
        assertTrue(texts(rows.get(0)).containsAll(List.of("博雅英语", "等待付款", "少儿英语启蒙", "取消订单", "去支付")));

        rows.get(0).findViewById(R.id.managet_item2_view).performClick();
        Intent pay = shadowOf(list).getNextStartedActivity();
        assertEquals(PayOrderActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals(2, pay.getIntExtra("payFlag", 0));
        assertEquals("2400.00", pay.getStringExtra("payMoney"));
        assertEquals("5004", pay.getStringExtra("orderid"));
        assertEquals("6004", pay.getStringExtra("agencyorderId"));

        rows.get(0).findViewById(R.id.managet_item1_view).performClick();
        assertTrue(shows(list, "请选择取消订单原因，订单一旦取消不可恢复！"));
        // Submitting the cancel dialog without picking a reason sends its default reason "不想买了".
        // The order moves to status 3 and disappears from the unpaid list.
        list.findViewById(R.id.submmit_view).performClick();
        waitFor(() -> status(6004) == 3);
        settle();
        assertEquals("不想买了", order(6004).cancle_reason);
        assertEquals(0, orderRows(list).size());
    }

    @Test
    public void cancelledListDeleteAndAllListSearch() {
        synchronized (server) {
            // Cancelling 6004 beforehand gives the cancelled list exactly one row. Deleting it
            // sets status 4, and after that the "all" list holds 5 rows.
            server.orders.get(6004).order_status = 3;
        }
        loginAndHome();
        OrderListActivity cancelled = orderList(3);
        List<View> rows = orderRows(cancelled);
        assertEquals(1, rows.size());
        assertTrue(texts(rows.get(0)).containsAll(List.of("已取消", "删除")));
        rows.get(0).findViewById(R.id.managet_item1_view).performClick();
        confirmDialog();
        waitFor(() -> status(6004) == 4);
        settle();
        assertEquals(0, orderRows(cancelled).size());

        OrderListActivity all = orderList(-1);
        assertTrue(shows(all, "全部订单"));
        assertEquals(5, orderRows(all).size());
        EditText search = all.findViewById(R.id.search_value_view);
        search.setText("雅思");
        // The search runs on the keyboard's done action, not on each text change; only the 雅思冲刺班
        // order matches.
        search.onEditorAction(EditorInfo.IME_ACTION_DONE);
        settle();
        rows = orderRows(all);
        assertEquals(1, rows.size());
        assertTrue(texts(rows.get(0)).contains("雅思冲刺班"));
    }

    @Test
    public void refundButtonOpensRefundFormUnlessRefundTypeZero() {
        synchronized (server) {
            // With refund_type 0 the refund button of order 6001 is hidden. In this list 6001 is
            // the third row.
            server.orders.get(6001).refund_type = 0;
        }
        loginAndHome();
        OrderListActivity list = orderList(1);
        List<View> rows = orderRows(list);
        // 6006, 6005, 6001:6001 不能退款
        assertEquals(View.GONE, rows.get(2).findViewById(R.id.managet_item1_view).getVisibility());
        rows.get(0).findViewById(R.id.managet_item1_view).performClick();
        Intent refund = shadowOf(list).getNextStartedActivity();
        assertEquals(ApplyRefundActivity.class.getName(), refund.getComponent().getClassName());
        assertEquals("博雅英语", refund.getStringExtra("agencyname"));
        assertEquals("6006", refund.getStringExtra("agencyorder_id"));
        SCOrgInfo.ShoppingCartVO course = (SCOrgInfo.ShoppingCartVO) refund.getSerializableExtra("scheduleVO");
        // The refund form receives the first course of order 6006: order-course 7006, paid
        // 4800.00.
        assertEquals("7006", course.getOrdercouse_id());
        assertEquals("4800.00", course.getPay_price());

        // 没有课程列表的订单:打开该订单的退款总览
        ((SCOrgInfo) list(list).getAdapter().getItem(list(list).getHeaderViewsCount())).setCourseList(null);
        rowView(list(list), 0).findViewById(R.id.managet_item1_view).performClick();
        Intent overview = shadowOf(list).getNextStartedActivity();
        assertEquals(RefundMainActivity.class.getName(), overview.getComponent().getClassName());
        assertEquals("6006", overview.getStringExtra("aoid"));
    }

    // ---------- J33 订单详情 ----------

    @Test
    public void unpaidDetailCountdownAndCancel() {
        loginAndHome();
        home.findViewById(R.id.item_yy).performClick();
        settle();
        OrderListActivity list = orderList(0);
        orderRows(list).get(0).performClick();
        Intent intent = shadowOf(list).getNextStartedActivity();
        // Opening from a list row passes the whole order as scOrgInfo, so the detail page can
        // render without loading it again.
        assertNotNull(intent.getSerializableExtra("scOrgInfo"));
        OrderDetailActivity detail = launch(OrderDetailActivity.class, intent);
        for (String s : List.of("等待付款", "小红", "13900000002", "博雅英语", "少儿英语启蒙", "订单编号: 6004", " ¥ 2400.00", "需支付",
                "取消订单", "去支付")) {
            assertTrue(s, shows(detail, s));
        }
        assertEquals("¥2400.00", text(detail, R.id.class_all_prices_vew));
        assertEquals("-¥0.00", text(detail, R.id.class_coupon_prices_vew));
        // 倒计时:下单时间 + 24 小时
        waitFor(() -> text(detail, R.id.order_date_view).startsWith("( 剩余: 23小时 59分钟"));

        // Cancelling from the detail page finishes it and makes home show MeFragment. After 600
        // ms, home opens the cancelled list (state 3).
        detail.findViewById(R.id.managet_item1_view).performClick();
        detail.findViewById(R.id.submmit_view).performClick();
        waitFor(() -> status(6004) == 3);
        settle();
        assertTrue(detail.isFinishing());
        Fragment me = home.getFragmentManager().findFragmentById(R.id.home_activity_content);
        assertTrue(me instanceof MeFragment);
        // "我的"页签已显示:强制切换后容器里仍是它的界面
        assertSame(home.findViewById(R.id.home_activity_content), me.getView().getParent());
        passTime(600);
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(OrderListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(3, next.getIntExtra("state", -9));
    }

    /** 只带订单 id 打开详情:按钮用载入的订单;加载中离开页面不出错 */
    @Test
    public void detailOpenedWithOrderIdOnly() {
        loginAndHome();
        // While the test holds the stub's monitor, the page is created, paused, stopped and
        // destroyed. Its load response can therefore only be handled after destroy, and settle()
        // delivers it; the test checks that this does not fail.
        synchronized (server) {   // 加载的应答在页面销毁后才到
            Robolectric.buildActivity(OrderDetailActivity.class, byId("6004")).setup().pause().stop().destroy();
        }
        settle();

        // Opened by id only, the in-progress order's button opens the refund overview
        // (RefundMainActivity) for 6006.
        OrderDetailActivity doing = launch(OrderDetailActivity.class, byId("6006"));
        doing.findViewById(R.id.managet_item1_view).performClick();
        Intent refund = shadowOf(doing).getNextStartedActivity();
        assertEquals(RefundMainActivity.class.getName(), refund.getComponent().getClassName());
        assertEquals("6006", refund.getStringExtra("aoid"));

        OrderDetailActivity unpaid = launch(OrderDetailActivity.class, byId("6004"));
        unpaid.findViewById(R.id.managet_item1_view).performClick();
        unpaid.findViewById(R.id.submmit_view).performClick();
        waitFor(() -> status(6004) == 3);
    }

    private Intent byId(String id) {
        return new Intent(home, OrderDetailActivity.class).putExtra("orderid", id);
    }

    @Test
    public void paidDetailWithCouponAndCancelledDetailDelete() {
        loginAndHome();
        // 用了课程券的进行中订单 6005:钢琴启蒙班 1200,券减 180
        OrderListActivity doing = orderList(1);
        orderRows(doing).get(1).performClick();
        // Order 6005 used the course coupon: 1200 − 180 = 1020 paid.
        OrderDetailActivity paid = launch(OrderDetailActivity.class, shadowOf(doing).getNextStartedActivity());
        assertTrue(shows(paid, "进行中"));
        assertTrue(shows(paid, "已支付"));
        assertEquals("-¥180.00", text(paid, R.id.class_coupon_prices_vew));
        assertEquals(" ¥ 1020.00", text(paid, R.id.prices_view));

        synchronized (server) {
            server.orders.get(6004).order_status = 3;
        }
        OrderListActivity cancelled = orderList(3);
        orderRows(cancelled).get(0).performClick();
        OrderDetailActivity detail = launch(OrderDetailActivity.class, shadowOf(cancelled).getNextStartedActivity());
        assertTrue(shows(detail, "已取消"));
        detail.findViewById(R.id.managet_item1_view).performClick();
        confirmDialog();
        // Deleting from the detail page sets status 4. The page then finishes with RESULT_OK so
        // the screen that opened it can refresh.
        waitFor(() -> status(6004) == 4);
        settle();
        assertTrue(detail.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
    }
}
