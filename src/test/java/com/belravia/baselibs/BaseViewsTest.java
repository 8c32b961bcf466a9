/*
 * Robolectric tests of shared list, dialog and picker components, exercised through real app
 * screens while the test's stub backend, server, is seeded or changed directly between steps.
 * Every direct read or edit of server's maps here is wrapped in synchronized (server). The tests
 * cover paging with load-more and pull-to-refresh, single-choice reason lists, the picture grid
 * limit with an upload and refund submission, and sort-list picks returning to an existing
 * activity through onNewIntent. Private helpers at the end pick a sort-list row, fetch order 6001,
 * build a small PNG, read radio states as a digit string, unwrap header adapters and simulate a
 * pull gesture.
 */
package com.belravia.baselibs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.belravia.baselibs.https.HttpCallBack;
import com.belravia.baselibs.libs.sortlistview.SortModel;
import com.belravia.baselibs.views.refreshview.pulltorefreshswipemenulistviewsample.PullToRefreshSwipeMenuListView;
import com.belravia.baselibs.vo.BasePage;
import com.belravia.stub.server.BackendServer;
import com.belravia.user.AppTestBase;
import com.belravia.user.app.UserApplication;
import com.belravia.user.pages.HomeActivity;
import com.belravia.user.pages.bases.SortListActivity;
import com.belravia.user.pages.home.me.UserInfoActivity;
import com.belravia.user.pages.home.me.order.OrderListActivity;
import com.belravia.user.pages.home.me.refundmanager.ApplyRefundActivity;
import com.belravia.user.pages.home.search.CitysActivity;
import com.belravia.user.servers.BuyServer;
import com.belravia.user.storage.vo.shoppingcart.SCOrgInfo;
import com.dradeno.user.R;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Serializable;

import javax.imageio.ImageIO;

/**
 * 基础控件的规则：下拉刷新 / 加载更多的结束，原因单选，字母排序列表的选择回到 onNewIntent，图片格子的添加 / 删除上限
 */
public class BaseViewsTest extends AppTestBase {

    /** 进行中订单 12 条：第 1 页 10 条，加载更多追加到 12 条且底部为 3（没有更多）；服务器减少后下拉刷新以第 1 页替换 */
    @Test
    public void refreshAndLoadMoreEnds() {
        login();
        Gson gson = new Gson();
        // A Gson round trip deep-copies order 6001 nine times, so changing a copy's ids leaves the
        // original intact; with the three orders already in this state, the list holds 9 + 3 = 12.
        synchronized (server) {
            for (int i = 0; i < 9; i++) {
                BackendServer.Order o = gson.fromJson(gson.toJson(server.orders.get(6001)), BackendServer.Order.class);
                // Ids 6101 to 6109 sort above 6001 in the descending order checked below.
                o.agencyorder_id = 6101 + i;
                o.order_id = 5101 + i;
                server.orders.put(o.agencyorder_id, o);
            }
        }
        OrderListActivity activity = launch(OrderListActivity.class, new Intent().putExtra("state", 1));
        passTime(200);
        PullToRefreshSwipeMenuListView list = activity.findViewById(R.id.list_view);
        waitFor(() -> rowCount(list) == 10);
        // State 0 marks a footer that can still load; with 12 orders and 10 per page, a second
        // page exists.
        assertEquals(0, list.getmFooterView().getState());

        // Clicking the footer requests page 2, whose two rows are appended: 10 + 2 = 12.
        list.getmFooterView().performClick();
        waitFor(() -> rowCount(list) == 12);
        // The footer ends at state 3, the state with no more pages.
        assertEquals(3, list.getmFooterView().getState());
        // 排序按 agencyorder_id 倒序：第 2 页追加在后面
        assertEquals("6109", ((SCOrgInfo) data(list).getItem(0)).getAgencyorder_id());
        // 6001 is the last item at index 11 because every copy has a larger id.
        assertEquals("6001", ((SCOrgInfo) data(list).getItem(11)).getAgencyorder_id());
        // 没有更多时点底部不再加载
        list.getmFooterView().performClick();
        // A footer click in state 3 should issue no request, so the test settles instead of
        // waiting and then checks that the count is unchanged.
        settle();
        assertEquals(12, rowCount(list));
        assertEquals(3, list.getmFooterView().getState());

        synchronized (server) {
            for (int i = 0; i < 4; i++) {
                // Removing 6101 to 6104 leaves 12 - 4 = 8 orders, fewer than one page.
                server.orders.remove(6101 + i);
            }
        }
        // The pull must replace the rows rather than append to them: 8 rows rather than 12 + 8,
        // and 6109 stays on top because only the lowest copies were removed.
        pull(list);
        waitFor(() -> rowCount(list) == 8);
        assertEquals(3, list.getmFooterView().getState());
        assertEquals("6109", ((SCOrgInfo) data(list).getItem(0)).getAgencyorder_id());
    }

    /** 取消订单的原因单选：默认第一项，点其它项后只有它选中，提交的是它 */
    @Test
    public void reasonsAreSingleChoice() {
        login();
        // State 0 is the pending-payment list, which for the logged-in user holds the single order
        // 6004.
        OrderListActivity activity = launch(OrderListActivity.class, new Intent().putExtra("state", 0));
        passTime(200);
        PullToRefreshSwipeMenuListView list = activity.findViewById(R.id.list_view);
        waitFor(() -> rowCount(list) == 1);
        // The row view is built from the unwrapped data adapter, so the click reaches the row's
        // own cancel listener.
        View row = data(list).getView(0, null, list);
        TextView cancel = row.findViewById(R.id.managet_item1_view);
        assertEquals("取消订单", cancel.getText().toString());
        cancel.performClick();
        settle();
        ListView reasons = activity.findViewById(R.id.selected_item_listview);
        ListAdapter adapter = reasons.getAdapter();
        assertEquals(5, adapter.getCount());
        // checks writes 1 or 0 for each radio in row order, so "10000" means only the first of
        // five is selected.
        assertEquals("10000", checks(adapter, reasons));
        // The click goes to the row head rather than to the radio, so the row's handler must move
        // the selection.
        adapter.getView(2, null, reasons).findViewById(R.id.baseviews_reason_head).performClick();
        assertEquals("00100", checks(adapter, reasons));
        adapter.getView(1, null, reasons).findViewById(R.id.baseviews_reason_head).performClick();
        assertEquals("01000", checks(adapter, reasons));
        activity.findViewById(R.id.submmit_view).performClick();
        // A cancelled order leaves the pending list, so the row count falls to 0.
        waitFor(() -> rowCount(list) == 0);
        synchronized (server) {
            // The status becomes 3 and the stored reason is the text of row 1, the last row
            // clicked.
            assertEquals(3, server.orders.get(6004).order_status);
            assertEquals("已与机构沟通好线下现金支付", server.orders.get(6004).cancle_reason);
        }
    }

    /** 图片最多 6 张：相册选 7 张只收 6 张且没有添加格，删一张后添加格回来；"其它原因"填写的文字作为原因，5 张新图上传后随申请提交 */
    @Test
    public void pictureLimitsAndOtherReason() throws Exception {
        login();
        // The refund screen needs the agency name, the order id and the first course of order 6001
        // as extras, taken from a live query.
        SCOrgInfo order = order6001();
        Intent intent = new Intent();
        intent.putExtra("agencyname", order.getAgency_name());
        intent.putExtra("agencyorder_id", order.getAgencyorder_id());
        intent.putExtra("scheduleVO", (Serializable) order.getCourseList().get(0));
        ApplyRefundActivity activity = launch(ApplyRefundActivity.class, intent);
        View content = activity.findViewById(R.id.campus_contents_pics);
        // The id may name the grid itself or a wrapper holding it as its first child, so both
        // shapes are handled.
        GridView grid = content instanceof GridView ? (GridView) content : (GridView) ((ViewGroup) content).getChildAt(0);
        // With no pictures the grid shows one cell, the add cell.
        assertEquals(1, grid.getAdapter().getCount());

        // 添加格 → 从相册选择
        ((ViewGroup) grid.getAdapter().getView(0, null, grid)).getChildAt(0).performClick();
        // Clicking child 0 of the add cell opens the source dialog, where item 1 is the album.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dialog).clickOnItem(1);
        Intent album = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, album.getAction());
        assertTrue(album.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));
        byte[] png = png();
        ClipData clip = null;
        // Seven content URIs each serve the same PNG bytes; the first creates the ClipData and the
        // rest are added as items.
        for (int i = 0; i < 7; i++) {
            Uri uri = Uri.parse("content://test.images/" + i);
            shadowOf(activity.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(png));
            if (clip == null) {
                clip = ClipData.newRawUri("", uri);
            } else {
                clip.addItem(new ClipData.Item(uri));
            }
        }
        Intent picked = new Intent();
        picked.setClipData(clip);
        shadowOf(activity).receiveResult(album, Activity.RESULT_OK, picked);
        // Only 6 of the 7 are kept, and with the limit reached no add cell is shown, so the cell
        // count equals the file count.
        assertEquals(6, grid.getAdapter().getCount());
        assertEquals(6, activity.getFiles().size());
        // 删除第一张
        ((ViewGroup) grid.getAdapter().getView(0, null, grid)).getChildAt(1).performClick();
        // Child 1 of a cell is its delete control; after deletion, 5 pictures plus the returned
        // add cell make 6 cells.
        assertEquals(6, grid.getAdapter().getCount());
        assertEquals(5, activity.getFiles().size());

        // 原因选"其它原因"（type 1）并填写
        activity.findViewById(R.id.refund_reson_view).performClick();
        // The reason list opens in the same screen, so the test settles before reading it.
        settle();
        ListView reasons = activity.findViewById(R.id.selected_item_listview);
        View other = reasons.getAdapter().getView(4, null, reasons);
        other.findViewById(R.id.baseviews_reason_head).performClick();
        // Row 4 is fetched again after the click so the EditText checked comes from a view built
        // with the new selection.
        EditText otherText = reasons.getAdapter().getView(4, null, reasons).findViewById(R.id.baseviews_reason_other);
        assertEquals(View.VISIBLE, otherText.getVisibility());
        otherText.setText("孩子生病无法上课");
        // The dialog submit fixes the chosen reason; commitAction(null) is then called directly to
        // send the refund.
        activity.findViewById(R.id.submmit_view).performClick();
        settle();
        activity.commitAction(null);
        // The refund is found by its reason text because the test has no refund id to look it up
        // by.
        waitFor(() -> {
            synchronized (server) {
                return server.refunds.values().stream().anyMatch(r -> "孩子生病无法上课".equals(r.refund_reason));
            }
        });
        synchronized (server) {
            BackendServer.Refund refund = server.refunds.values().stream()
                    .filter(r -> "孩子生病无法上课".equals(r.refund_reason)).findFirst().get();
            assertEquals(6001, refund.agencyorder_id);
            // Five uploaded images give five comma-separated keys.
            assertEquals(5, refund.imgs.split(",").length);
        }
    }

    /** 首页选城市：CitysActivity 选中后以首页 action 带 sortModel 返回，首页 onNewIntent 改地址和地区码 */
    @Test
    public void cityPickReachesHomeOnNewIntent() {
        ActivityController<HomeActivity> homeController = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = homeController.get();
        settle();
        home.findViewById(R.id.address_view).performClick();
        // The test waits until a start is recorded, then getNextStartedActivity pops it.
        waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent toCitys = shadowOf(home).getNextStartedActivity();
        assertEquals(CitysActivity.class.getName(), toCitys.getComponent().getClassName());
        CitysActivity citys = launch(CitysActivity.class, toCitys);
        // The returned intent's action is HomeActivity's class name, and it is fed to the existing
        // home instance through onNewIntent below.
        Intent back = pick(citys, "重庆市");
        assertEquals("com.belravia.user.pages.home.HomeActivity", back.getAction());
        assertTrue(citys.isFinishing());

        // Delivered through the controller so onNewIntent runs on the same home instance.
        homeController.newIntent(back);
        settle();
        assertEquals("重庆市", ((TextView) home.findViewById(R.id.address_view)).getText().toString());
        // The pick updates both the address label and the area code of the shared location.
        assertEquals("500100", UserApplication.getaMapLocation().getAdCode());
    }

    /** 个人资料选地区：SortListActivity 搜索后选中，带 sortModel 和完整名 allname 回到 UserInfoActivity，保存时发送所选地区码 */
    @Test
    public void areaPickReachesUserInfoOnNewIntent() {
        login();
        ActivityController<UserInfoActivity> controller = Robolectric.buildActivity(UserInfoActivity.class).setup();
        UserInfoActivity info = controller.get();
        settle();
        info.findViewById(R.id.city_view).performClick();
        waitFor(() -> shadowOf(info).peekNextStartedActivity() != null);
        SortListActivity sort = launch(SortListActivity.class, shadowOf(info).getNextStartedActivity());
        ((EditText) sort.findViewById(R.id.baseviews_sort_search)).setText("锦江");
        // Typing in the search box narrows the list to a single matching row.
        ListView list = sort.findViewById(R.id.baseviews_sort_list);
        assertEquals(1, list.getAdapter().getCount());
        Intent back = pick(sort, "成都市锦江区");
        assertEquals("com.belravia.user.pages.home.me.UserInfoActivity", back.getAction());
        // allname carries the full name including the province, longer than the row name passed to
        // pick.
        assertEquals("四川省成都市锦江区", back.getStringExtra("allname"));

        controller.newIntent(back);
        assertTrue(texts(info.findViewById(R.id.city_view)).contains("四川省成都市锦江区"));
        // Waiting on isFinishing lets the save request complete before the stored codes are read.
        info.findViewById(R.id.right_contentview).performClick();
        waitFor(info::isFinishing);
        synchronized (server) {
            // One pick stores both the area code and its city code.
            assertEquals("510104", server.users.get(1).adcode_area);
            assertEquals("510100", server.users.get(1).adcode_city);
        }
    }

    /** 在排序列表中点名为 name 的一项，返回它发出的 Intent（带 sortModel） */
    private Intent pick(Activity activity, String name) {
        // Rows are matched by SortModel name; performItemClick with position and id both i fires
        // the same listener as a tap.
        ListView list = activity.findViewById(R.id.baseviews_sort_list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (name.equals(((SortModel) list.getAdapter().getItem(i)).getName())) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                // Each pick is expected to start an activity, and popping it leaves the record
                // empty for the next call.
                Intent back = shadowOf(activity).getNextStartedActivity();
                assertNotNull(back);
                assertEquals(name, ((SortModel) back.getSerializableExtra("sortModel")).getName());
                return back;
            }
        }
        // Reached only when no row has that name.
        throw new AssertionError("没有 " + name);
    }

    /**
     * Queries page 1 of the state "1" list, where refreshAndLoadMoreEnds also finds 6001; a
     * failure message in r[0] makes the cast in the loop throw.
     */
    private SCOrgInfo order6001() {
        final Object[] r = new Object[1];
        new BuyServer().getwaitPayList(null, 1, "1", new HttpCallBack<BasePage<SCOrgInfo>>() {
            @Override
            public void onSuccess(BasePage<SCOrgInfo> data) {
                r[0] = data;
            }

            @Override
            public void onFail(String msg) {
                r[0] = msg;
            }
        });
        waitFor(() -> r[0] != null);
        for (SCOrgInfo o : ((BasePage<SCOrgInfo>) r[0]).getData()) {
            if ("6001".equals(o.getAgencyorder_id())) {
                return o;
            }
        }
        throw new AssertionError("没有订单 6001");
    }

    /**
     * A blank 40 by 30 RGB image encoded as PNG gives real image bytes for the content resolver to
     * serve.
     */
    private static byte[] png() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    /**
     * One digit per row, 1 when its radio is checked; five rows with the third checked give
     * "00100".
     */
    private static String checks(ListAdapter adapter, ListView list) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++) {
            sb.append(((RadioButton) adapter.getView(i, null, list).findViewById(R.id.baseviews_reason_check)).isChecked() ? 1 : 0);
        }
        return sb.toString();
    }

    /**
     * The pull list wraps its adapter with header and footer, so the data adapter is taken from
     * inside, whose positions exclude the header rows.
     */
    private static ListAdapter data(ListView list) {
        ListAdapter a = list.getAdapter();
        return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
    }

    /** 手指下拉超过头部高度后松开 */
    private static void pull(ListView list) {
        // Down at y 10, moves to 200 and 500, then release at 500: a drag of 490 px with events 10
        // ms apart.
        long t = SystemClock.uptimeMillis();
        list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        list.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, 200, 0));
        list.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, 500, 0));
        list.onTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 100, 500, 0));
    }
}
