/*
 * Tests the coupon screens end to end against an in-process backend held in the inherited server
 * field: my coupons, an agency's coupon list, coupon details, paying for a coupon, and choosing a
 * coupon at checkout. Each test logs in where needed, edits or reads the server's coupons,
 * holdings and payments maps under a lock on server, and launches real activities. It drives their
 * views and inspects Intents through Robolectric shadows. Network replies arrive asynchronously,
 * so each step polls with waitFor or calls settle before asserting. The checkout helpers build the
 * order page the way the cart would and hand its coupon Intent to the selection page.
 */
package com.belravia.user.pages.home.me.coupon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.belravia.baselibs.https.HttpCallBack;
import com.belravia.baselibs.views.refreshview.pulltorefreshswipemenulistviewsample.PullToRefreshSwipeMenuListView;
import com.belravia.stub.server.BackendServer;
import com.belravia.user.AppTestBase;
import com.belravia.user.servers.BuyServer;
import com.belravia.user.storage.vo.coupon.CouponVO;
import com.belravia.user.storage.vo.shoppingcart.SCOrgInfo;
import com.belravia.user.pages.home.me.order.BeSureOrderActivity;
import com.dradeno.user.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * 优惠券:我的优惠券(J34)、机构优惠券(J35)、详情(J36)、购买(J37)、下单选券(J38)
 */
public class CouponsTest extends AppTestBase {

    // ---------- 帮助方法 ----------

    /** 列表第 i 行(不含头部)的文字 */
    static List<String> row(ListView lv, int i) {
        // Row index i skips header views, so 0 is always the first data row.
        return texts(rowView(lv, i));
    }

    /** 等网络回调后启动的下一个页面 */
    Intent waitStarted(Activity a) {
        // The one-element array lets the polling lambda keep the Intent it found, since a lambda
        // cannot assign a captured local.
        Intent[] next = new Intent[1];
        // The assignment sits inside the condition because getNextStartedActivity removes the
        // Intent it returns; a later call would not return the same Intent.
        waitFor(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
        return next[0];
    }

    // ---------- J34 我的优惠券 ----------

    @Test
    public void myCouponsTabsDeleteAndDetail() {
        login();
        MyCouponActivity a = launch(MyCouponActivity.class, new Intent());
        GridView tabs = a.findViewById(R.id.title_grideview);
        // The tab labels carry counts loaded from the server, so the first label is waited for and
        // the others are then checked directly.
        waitFor(() -> shows(a, "未使用(1)"));
        assertTrue(shows(a, "已使用(1)"));
        assertTrue(shows(a, "已过期(1)"));
        List<MyCouponActivity.MyBrandPullToRefreshSwipeMenuListView> lists =
                find(root(a), MyCouponActivity.MyBrandPullToRefreshSwipeMenuListView.class);
        ListView unused = lists.get(0);
        waitFor(() -> rowCount(unused) == 1);
        assertTrue(row(unused, 0).contains("满1000可用"));

        // 未使用的券打开详情,不显示领取按钮
        clickRow(unused, 0);
        // The click starts the detail page synchronously, so no wait is needed here, unlike the
        // purchase paths that use waitStarted.
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(CouponDetailActivity.class.getName(), next.getComponent().getClassName());
        // The default true means the assertion passes only if the extra is really set to false.
        assertFalse(next.getBooleanExtra("isBuyFree", true));
        assertEquals("201", ((CouponVO) next.getSerializableExtra("couponDetail")).getId());

        // 已过期:切到第三页,长按删除
        tabs.performItemClick(tabs.getChildAt(2), 2, 2);
        settle();
        ListView expired = find(root(a), MyCouponActivity.MyBrandPullToRefreshSwipeMenuListView.class).get(2);
        waitFor(() -> rowCount(expired) == 1);
        // The long-click position has to include the header count so it lands on the first data
        // row and not on a header.
        int p = expired.getHeaderViewsCount();
        expired.getOnItemLongClickListener().onItemLongClick(expired, null, p, p);
        confirmDialog();
        waitFor(() -> rowCount(expired) == 0);
        assertTrue(shows(a, "已过期(0)"));
        // Both holdings are checked so the delete is shown to remove only the expired coupon
        // (9002) and leave the unused one (9001).
        synchronized (server) {
            assertTrue(server.holdings.get(9002).deleted);
            assertFalse(server.holdings.get(9001).deleted);
        }
    }

    // ---------- J35 机构优惠券 ----------

    @Test
    public void brandCouponsClaimFree() {
        login();
        Intent in = new Intent();
        in.putExtra("agencyId", "4");
        CouponListActivity a = launchPage(CouponListActivity.class, in);
        ListView lv = list(a);
        waitFor(() -> rowCount(lv) == 1);
        // The row must show the amount, the threshold, the free-claim button and the validity
        // range together.
        assertTrue(row(lv, 0).containsAll(List.of("30", "满300可用", "免费领取", "有效期 2024-01-01 至 2030-12-31")));

        // 点行打开详情
        clickRow(lv, 0);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(CouponDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("205", ((CouponVO) next.getSerializableExtra("couponDetail")).getId());

        // 免费领取:行消失,后台把券给了用户
        click(lv.getAdapter().getView(lv.getHeaderViewsCount(), null, lv), "免费领取");
        waitFor(() -> rowCount(lv) == 0);
        synchronized (server) {
            // Claiming must create a holding for user 1 and coupon 205 and also lower that
            // coupon's stock, which is 29 afterward.
            assertTrue(server.holdings.values().stream().anyMatch(h -> h.user_id == 1 && h.coupon_id == 205));
            assertEquals(29, server.coupons.get(205).coupon_count);
        }
    }

    /** 加载更多失败后再加载,取回的仍是第二页 */
    @Test
    public void brandCouponsLoadMoreAgainAfterFailure() {
        // Twenty extra coupons for agency 4 give more rows than fit on one page. The first load
        // shows 10, and one successful load-more brings the total to 20.
        synchronized (server) {
            for (int i = 0; i < 20; i++) {
                BackendServer.Coupon c = new BackendServer.Coupon();
                c.id = 300 + i; c.agency_id = 4; c.name = "券" + i; c.coupon_count = 1;
                c.effect_start = c.receive_start = "2024-01-01";
                c.effect_end = c.receive_end = "2030-12-31";
                server.coupons.put(c.id, c);
            }
        }
        Intent in = new Intent();
        in.putExtra("agencyId", "4");
        PullToRefreshSwipeMenuListView lv = (PullToRefreshSwipeMenuListView) list(launchPage(CouponListActivity.class, in));
        waitFor(() -> rowCount(lv) == 10);
        // The footer click is made while requests fail, so the row count must stay at 10. The
        // retry then has to fetch page two and not skip it.
        whileRequestsFail(() -> lv.getmFooterView().performClick());
        assertEquals(10, rowCount(lv));
        lv.getmFooterView().performClick();
        settle();
        assertEquals(20, rowCount(lv));
    }

    /** 付费券先问后台:能买则去支付页,否则提示"不能购买!" */
    @Test
    public void paidCouponCheckedBeforeBuying() {
        login();
        Intent in = new Intent();
        in.putExtra("agencyId", "3");
        CouponListActivity a = launchPage(CouponListActivity.class, in);
        ListView lv = list(a);
        waitFor(() -> rowCount(lv) == 1);
        // The same row view is clicked twice: first while the coupon can be bought, then after its
        // stock is set to zero.
        View row = lv.getAdapter().getView(lv.getHeaderViewsCount(), null, lv);
        click(row, "立即购买");
        Intent next = waitStarted(a);
        assertEquals(PayCouponActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("203", next.getStringExtra("couponId"));

        synchronized (server) {
            // A zero count makes the server's purchase check refuse. The second click must then
            // only show a toast and start nothing.
            server.coupons.get(203).coupon_count = 0;
        }
        click(row, "立即购买");
        waitFor(() -> "不能购买!".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(a).getNextStartedActivity());
        synchronized (server) {
            // No holding for 203 exists after either click, because reaching the pay page does not
            // grant the coupon.
            assertFalse(server.holdings.values().stream().anyMatch(h -> h.coupon_id == 203));
        }
    }

    // ---------- J36 优惠券详情 ----------

    @Test
    public void couponDetailShowsRulesCoursesAndBuys() {
        login();
        Intent in = new Intent();
        in.putExtra("agencyId", "3");
        CouponListActivity list = launchPage(CouponListActivity.class, in);
        ListView lv = list(list);
        waitFor(() -> rowCount(lv) == 1);
        clickRow(lv, 0);
        Intent toDetail = shadowOf(list).getNextStartedActivity();
        // The detail page is launched with the exact Intent the list built, so its extras match a
        // real navigation.
        CouponDetailActivity a = launch(CouponDetailActivity.class, toDetail);
        assertTrue(shows(a, "以下班课可用 满2000减200的班课优惠券"));
        assertTrue(shows(a, "满2000可用"));
        assertTrue(shows(a, "有效期 2024-01-01 至 2030-12-31"));
        // 适用课程:该机构的课程
        ListView courses = find(root(a), CouponDetailActivity.MyCurriculumPullToRefreshSwipeMenuListView.class).get(0);
        // The agency has two courses, and their order is not fixed, so the course name may be in
        // either row.
        waitFor(() -> rowCount(courses) == 2);
        assertTrue(row(courses, 0).contains("少儿英语启蒙") || row(courses, 1).contains("少儿英语启蒙"));
        View course = courses.getAdapter().getView(courses.getHeaderViewsCount(), null, courses);
        // The course row's consult view starts a dial Intent with a tel: URI, not a call.
        course.findViewById(R.id.mfzx_view).performClick();
        Intent dial = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertTrue(dial.getData().toString().startsWith("tel:"));

        // 购买:去支付页,支付成功返回后按钮隐藏,并让打开它的列表刷新
        TextView buy = a.findViewById(R.id.use_view);
        assertEquals("立即购买", buy.getText().toString());
        buy.performClick();
        Intent pay = waitStarted(a);
        assertEquals(PayCouponActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("203", pay.getStringExtra("couponId"));
        // Feeding RESULT_OK back as the pay page's result must hide the buy button and set the
        // detail page's own result to OK.
        shadowOf(a).receiveResult(pay, Activity.RESULT_OK, new Intent());
        assertEquals(View.GONE, buy.getVisibility());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
    }

    // ---------- J37 购买付费券 ----------

    /** 支付替身默认未支付:显示失败结果,没有查看优惠券的链接 */
    @Test
    public void buyCouponUnpaidShowsFailure() {
        login();
        Intent in = new Intent();
        in.putExtra("couponId", "203");
        PayCouponActivity a = launch(PayCouponActivity.class, in);
        // The pay page shows the coupon's price, 0.01, as loaded for couponId 203.
        assertTrue(shows(a, "0.01"));
        click(root(a), "确认支付");
        // The default payment channel is WeChat Pay, so with no change the result page shows
        // failure and keeps that channel label.
        waitFor(() -> shows(a, "优惠券支付付失败"));
        assertTrue(shows(a, "微信支付"));
        assertFalse(a.findViewById(R.id.show_detail_view).isShown());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
        synchronized (server) {
            // The newest payment record holds the channel, the target coupon:203, and the unpaid
            // status the page reported.
            BackendServer.Payment pm = server.payments.get(server.payments.size() - 1);
            assertEquals("wxpay", pm.channel);
            assertEquals("coupon:203", pm.target);
            assertEquals("unpaid", pm.status);
        }
    }

    /** 测试把支付宝替身设为已支付:显示成功结果和去我的优惠券的链接 */
    @Test
    public void buyCouponPaidShowsSuccessAndLink() {
        login();
        Intent in = new Intent();
        in.putExtra("couponId", "203");
        PayCouponActivity a = launch(PayCouponActivity.class, in);
        // The static PayTask.resultStatus is set to 9000 only for this flow. The finally block
        // puts back 6001 even if the wait throws, so the static value does not carry into later
        // tests.
        com.alipay.sdk.app.PayTask.resultStatus = "9000";
        try {
            click(root(a), "支付宝支付");
            click(root(a), "确认支付");
            waitFor(() -> shows(a, "优惠券支付成功"));
        } finally {
            com.alipay.sdk.app.PayTask.resultStatus = "6001";
        }
        assertTrue(shows(a, "支付宝支付"));
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        synchronized (server) {
            assertEquals("alipay", server.payments.get(server.payments.size() - 1).channel);
        }
        // After success the view-coupons link is shown and opens my coupons.
        click(root(a), "查看优惠券");
        assertEquals(MyCouponActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    // ---------- J38 下单选券 ----------

    /** 像购物车一样,把某机构的购物车课程交给确认订单页 */
    BeSureOrderActivity checkout(String agencyId) {
        // The cart comes from BuyServer through a callback. The done flag marks arrival, because
        // an empty cart would otherwise look the same as an unfinished request.
        final List<SCOrgInfo> cart = new ArrayList<>();
        final boolean[] done = new boolean[1];
        new BuyServer().getSCOrgInfos(new HttpCallBack<List<SCOrgInfo>>() {
            @Override
            public void onSuccess(List<SCOrgInfo> data) {
                cart.addAll(data);
                done[0] = true;
            }

            @Override
            public void onFail(String msg) {
                // A failed cart request becomes an AssertionError rather than an empty cart.
                throw new AssertionError(msg);
            }
        });
        waitFor(() -> done[0]);
        List<SCOrgInfo> selected = new ArrayList<>();
        for (SCOrgInfo s : cart) {
            // Only entries of the requested agency are copied into the order, so only that
            // agency's coupons can count as usable.
            if (s.getAgency_id().equals(agencyId)) {
                selected.add(s.copy(s.getCourseList(), null));
            }
        }
        SCOrgInfo.SCOrgInfoList datas = new SCOrgInfo.SCOrgInfoList();
        datas.setScOrgInfos(selected);
        Intent in = new Intent();
        in.putExtra("datas", datas);
        BeSureOrderActivity a = launch(BeSureOrderActivity.class, in);
        // The helper returns only after the coupon bar reports one usable coupon, which means the
        // order page has finished its coupon query.
        waitFor(() -> texts(couponNav(a)).contains("1张可用"));
        return a;
    }

    /** 确认订单页列表尾部的优惠券栏 */
    static View couponNav(BeSureOrderActivity order) {
        ListView lv = order.findViewById(R.id.be_sure_list_view);
        // The coupon bar is the adapter's last item. Each call builds a new view, so texts read
        // after settle show the current state.
        return lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv);
    }

    /** 打开选券页(确认订单页建的 Intent) */
    SelectedCouponsActivity openCoupons(BeSureOrderActivity order, Intent[] sent) {
        // The click goes through the order page's own button so the Intent under test is the one
        // the page builds; sent keeps it for receiveResult later.
        couponNav(order).findViewById(R.id.to_selected_coupon_view).performClick();
        sent[0] = shadowOf(order).getNextStartedActivity();
        assertEquals(SelectedCouponsActivity.class.getName(), sent[0].getComponent().getClassName());
        return launch(SelectedCouponsActivity.class, sent[0]);
    }

    @Test
    public void chooseCouponAtCheckout() {
        login();
        // Holding 9010 gives the user coupon 205, which belongs to agency 4. An agency-1 order
        // must therefore list it as unusable next to the usable coupon 201.
        synchronized (server) {
            // 另一机构的券:不可用
            BackendServer.Holding h = new BackendServer.Holding();
            h.log_id = 9010; h.user_id = 1; h.coupon_id = 205;
            server.holdings.put(h.log_id, h);
        }
        BeSureOrderActivity order = checkout("1");
        Intent[] sent = new Intent[1];
        SelectedCouponsActivity a = openCoupons(order, sent);
        assertTrue(shows(a, "可用优惠券(1)"));
        assertTrue(shows(a, "不可用优惠券(1)"));
        List<ListView> tabs = find(root(a), ListView.class);
        ListView use = tabs.get(0);
        assertEquals(1, rowCount(use));
        assertTrue(row(use, 0).contains("满1000可用"));

        // 没勾选:提示
        click(root(a), "确定");
        // With nothing ticked, confirm only shows a toast and the page stays open.
        assertEquals("请选择优惠券!", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());

        // 勾选后确定:带回这张券
        View r = use.getAdapter().getView(0, null, use);
        r.findViewById(R.id.selected_imageview).performClick();
        click(root(a), "确定");
        assertTrue(a.isFinishing());
        Intent back = shadowOf(a).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        // The returned coupon is the holding's log id 9001, not the coupon id, so the order can
        // tell which held copy was used.
        assertEquals("9001", ((CouponVO) back.getSerializableExtra("couponVO")).getLog_id());

        // 没带可选券打开:确定只提示
        SelectedCouponsActivity none = launch(SelectedCouponsActivity.class, new Intent());
        click(root(none), "确定");
        assertEquals("请选择优惠券!", ShadowToast.getTextOfLatestToast());
        assertFalse(none.isFinishing());

        // 确认订单页用这张券计算
        shadowOf(order).receiveResult(sent[0], Activity.RESULT_OK, back);
        settle();
        // Worked example: the cart is 1200.00 and coupon 201 takes off 100, so the bar shows the
        // discount in both formats and the total becomes 1200 − 100 = 1100.00.
        assertTrue(texts(couponNav(order)).containsAll(List.of("已选择1张", "- ¥100.0", "-¥100.00", "¥1200.00")));
        assertTrue(shows(order, "合计：¥1100.00"));
    }

    /**
     * 金额和门槛规则:折扣券按课程价打折(1200 的 8.5 折省 180);
     * 未到门槛的满减券在不可用页,不能勾选
     */
    @Test
    public void couponMoneyAndThresholdRules() {
        login();
        synchronized (server) {
            BackendServer.Holding h = new BackendServer.Holding();
            // Coupon 202 is given to the user, and coupon 201's threshold is raised to 1500, above
            // the 1200 cart. So 202 is the only usable row and 201 moves to the unusable tab.
            h.log_id = 9010; h.user_id = 1; h.coupon_id = 202;
            server.holdings.put(h.log_id, h);
            server.coupons.get(201).order_price = 1500;
        }
        BeSureOrderActivity order = checkout("1");
        Intent[] sent = new Intent[1];
        SelectedCouponsActivity a = openCoupons(order, sent);
        List<ListView> tabs = find(root(a), ListView.class);
        ListView use = tabs.get(0), unusable = tabs.get(1);
        assertTrue(row(use, 0).contains("8.5"));
        View low = unusable.getAdapter().getView(0, null, unusable);
        assertTrue(texts(low).contains("满1500可用"));
        // Rows in the unusable tab hide their tick box, so a coupon below its threshold cannot be
        // chosen.
        assertEquals(View.GONE, low.findViewById(R.id.selected_imageview).getVisibility());

        use.getAdapter().getView(0, null, use).findViewById(R.id.selected_imageview).performClick();
        click(root(a), "确定");
        shadowOf(order).receiveResult(sent[0], Activity.RESULT_OK, shadowOf(a).getResultIntent());
        settle();
        // Worked example: an 8.5 discount on 1200 charges 1200 × 0.85 = 1020, so the saving shown
        // is 180 and the total is 1020.00.
        assertTrue(texts(couponNav(order)).containsAll(List.of("- ¥180.0", "-¥180.00")));
        assertTrue(shows(order, "合计：¥1020.00"));

        // 折扣缺失的折扣券不减钱
        synchronized (server) {
            // An empty discount on coupon 202 must lead to no deduction, shown as 0.0, and not to
            // a total of zero.
            server.coupons.get(202).discount = "";
        }
        BeSureOrderActivity order2 = checkout("1");
        // The sent array is reused; openCoupons overwrites its slot with the new order page's
        // Intent.
        SelectedCouponsActivity b = openCoupons(order2, sent);
        ListView use2 = find(root(b), ListView.class).get(0);
        use2.getAdapter().getView(0, null, use2).findViewById(R.id.selected_imageview).performClick();
        click(root(b), "确定");
        shadowOf(order2).receiveResult(sent[0], Activity.RESULT_OK, shadowOf(b).getResultIntent());
        settle();
        assertTrue(texts(couponNav(order2)).contains("- ¥0.0"));
        assertFalse(shows(order2, "合计：¥0.00"));
    }
}
