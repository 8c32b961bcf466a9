/*
 * Robolectric tests for the refund flow against the BackendServer stub: the refundable-orders
 * page, the apply form, the list of refund applications and the progress detail. The helpers click
 * views inside nested lists by asking the adapters for views directly. Pages that are started for
 * a result are captured with getNextStartedActivityForResult, and their results are delivered back
 * with receiveResult so the calling page reacts as it would on return. Each test checks both the
 * screen text and the stub's refunds, and where relevant its stored files.
 */
package com.belravia.user.pages.home.me.refundmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.belravia.stub.server.BackendServer;
import com.belravia.user.AppTestBase;
import com.belravia.user.pages.bases.BaseInputActivity;
import com.belravia.user.storage.vo.refund.RefundItemVO;
import com.belravia.user.storage.vo.shoppingcart.SCOrgInfo;
import com.dradeno.user.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * 退款:可退款订单(J39)、申请退款(J40)、我的退款申请(J41)、退款进度(J42)
 */
public class RefundsTest extends AppTestBase {

    // ---------- 帮助方法 ----------

    /** 退款管理页第 i 个订单的第 j 门课点"申请退款",返回它建的 Intent */
    static Intent applyFor(RefundMainActivity a, int i, int j) {
        // Each order row contains its own course ListView. getView(j, null, courses) builds a
        // detached row view, and performClick still fires its listener. The form is started for a
        // result so the management page can refresh afterwards.
        ListView courses = rowView(list(a), i).findViewById(R.id.order_list_view);
        courses.getAdapter().getView(j, null, courses).findViewById(R.id.applay_refund_view).performClick();
        Intent next = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(ApplyRefundActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    /** 在退款原因底部弹层里选一项并确定 */
    static void chooseReason(ApplyRefundActivity a, String reason) {
        // Opens the reason sheet, clicks the header of every row whose texts contain `reason`,
        // then clicks "确定" inside the parent of submmit_view. If nothing matches, no reason is
        // chosen.
        a.findViewById(R.id.refund_reson_view).performClick();
        ListView reasons = a.findViewById(R.id.selected_item_listview);
        for (int i = 0; i < reasons.getAdapter().getCount(); i++) {
            View r = reasons.getAdapter().getView(i, null, reasons);
            if (texts(r).contains(reason)) {
                r.findViewById(R.id.baseviews_reason_head).performClick();
            }
        }
        click((View) a.findViewById(R.id.submmit_view).getParent(), "确定");
    }

    // ---------- J39 可退款订单 ----------

    @Test
    public void refundableOrdersSearchAndApply() {
        login();
        RefundMainActivity a = launchPage(RefundMainActivity.class, new Intent());
        ListView lv = list(a);
        // The stub has three refundable orders. The third row (order 6001) shows "暂无" because it
        // has no refund yet.
        waitFor(() -> rowCount(lv) == 3);
        List<String> first = texts(rowView(lv, 0));
        assertTrue(first.contains("订单编号:6006"));
        assertTrue(first.contains("商家审核通过"));
        assertTrue(texts(rowView(lv, 2)).contains("暂无"));

        // 搜索课程名
        search(a, "钢琴");
        waitFor(() -> rowCount(lv) == 1);
        assertTrue(texts(rowView(lv, 0)).contains("订单编号:6005"));
        // Searching with an empty string brings back all three orders.
        search(a, "");
        waitFor(() -> rowCount(lv) == 3);

        // 课程的申请退款按钮
        Intent apply = applyFor(a, 2, 0);
        assertEquals("星光音乐", apply.getStringExtra("agencyname"));
        assertEquals("6001", apply.getStringExtra("agencyorder_id"));
        assertEquals("小提琴进阶班", ((SCOrgInfo.ShoppingCartVO) apply.getSerializableExtra("scheduleVO")).getCourse_name());

        // 右上角:我的退款申请
        View right = a.findViewById(R.id.right_contentview);
        right.performClick();
        assertEquals(RefundApplyListActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    // ---------- J40 申请退款 ----------

    @Test
    public void applyRefundWithReasonNoteAndPicture() throws Exception {
        login();
        RefundMainActivity main = launchPage(RefundMainActivity.class, new Intent());
        waitFor(() -> rowCount(list(main)) == 3);
        Intent apply = applyFor(main, 2, 0);
        ApplyRefundActivity a = launch(ApplyRefundActivity.class, apply);
        assertTrue(shows(a, "小提琴进阶班"));
        assertTrue(shows(a, "￥1800.00"));
        assertTrue(shows(a, "订单金额：¥1800.00，优惠：¥0.00，实际支付：¥1800.00"));

        chooseReason(a, "试听过了，无法达到预期");
        settle();

        // 退款说明:多行输入页
        a.findViewById(R.id.refund_des_view).performClick();
        Intent input = shadowOf(a).getNextStartedActivityForResult().intent;
        BaseInputActivity in = launch(BaseInputActivity.class, input);
        ((EditText) in.findViewById(R.id.input_editText)).setText("老师换了");
        in.findViewById(R.id.right_contentview).performClick();
        assertTrue(in.isFinishing());

        // 从相册加一张图片
        Uri uri = Uri.parse("content://media/external/images/media/77");
        // A 40×30 PNG is served for the content URI through the shadow ContentResolver, so the
        // page can read the picked image.
        BufferedImage img = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(img, "png", png);
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(png.toByteArray()));
        GridView grid = a.findViewById(R.id.campus_contents_pics);
        click(grid.getAdapter().getView(0, null, grid), "+");
        // Item 1 of the picker dialog is the album choice, which starts ACTION_GET_CONTENT. After
        // the result the grid holds 2 cells: the image plus the "+" cell.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
        Intent album = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, album.getAction());
        shadowOf(a).receiveResult(album, Activity.RESULT_OK, new Intent().setData(uri));
        assertEquals(2, grid.getAdapter().getCount());

        click(root(a), "提交申请");
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        BackendServer.Refund r;
        synchronized (server) {
            // The new refund for order-course 7001 is stored with status 1. Its imgs holds a
            // single uploaded file key (no comma), and that key exists in server.files.
            r = server.refunds.values().stream().filter(x -> x.ordercourse_id == 7001).findFirst().get();
            assertEquals("试听过了，无法达到预期", r.refund_reason);
            assertEquals("老师换了", r.refund_content);
            assertEquals("1800.00", r.refund_money);
            assertEquals(1, r.status);
            assertFalse(r.imgs.isEmpty());
            assertFalse(r.imgs.contains(","));
            assertTrue(server.files.containsKey(r.imgs));
        }
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals(RefundApplyDetailActivity.class.getName(), detail.getComponent().getClassName());
        RefundItemVO item = (RefundItemVO) detail.getSerializableExtra("refundItemVO");
        assertEquals(String.valueOf(r.id), item.getId());
        assertEquals("星光音乐", item.getAgency_name());
        assertTrue(a.isFinishing());

        // 回到退款管理页:刷新,该订单显示待审核
        shadowOf(main).receiveResult(apply, Activity.RESULT_OK, new Intent());
        waitFor(() -> texts(rowView(list(main), 2)).contains("待审核"));
    }

    /** 没选退款原因:提示,不提交 */
    @Test
    public void applyWithoutReasonShowsToast() {
        login();
        RefundMainActivity main = launchPage(RefundMainActivity.class, new Intent());
        waitFor(() -> rowCount(list(main)) == 3);
        ApplyRefundActivity a = launch(ApplyRefundActivity.class, applyFor(main, 2, 0));
        // Without a reason, the form only shows a toast and sends nothing, so there is still no
        // refund for 7001.
        click(root(a), "提交申请");
        settle();
        assertEquals("请选择退款原因", ShadowToast.getTextOfLatestToast());
        synchronized (server) {
            assertTrue(server.refunds.values().stream().noneMatch(x -> x.ordercourse_id == 7001));
        }
    }

    // ---------- J41 我的退款申请 ----------

    @Test
    public void refundApplicationsListSearchAndOpen() {
        login();
        RefundApplyListActivity a = launchPage(RefundApplyListActivity.class, new Intent());
        ListView lv = list(a);
        waitFor(() -> rowCount(lv) == 3);
        List<String> first = texts(rowView(lv, 0));
        assertTrue(first.containsAll(List.of("博雅英语", "单号 10003", "雅思冲刺班", "商家审核通过", "商家同意退款，等待平台审核")));
        assertTrue(texts(rowView(lv, 2)).contains("完成"));

        search(a, "10002");
        waitFor(() -> rowCount(lv) == 1);
        assertTrue(texts(rowView(lv, 0)).containsAll(List.of("单号 10002", "商家审核拒绝")));
        // Clicking an application row starts the progress page for a result, passing a
        // RefundItemVO with the id 10002.
        clickRow(lv, 0);
        Intent next = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(RefundApplyDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("10002", ((RefundItemVO) next.getSerializableExtra("refundItemVO")).getId());
    }

    // ---------- J42 退款进度 ----------

    RefundApplyDetailActivity detail(String id, String agency) {
        // Only the id and agency name are set, so the page loads everything else itself. Its root
        // view becomes visible only after the load, which is what waitFor waits for.
        RefundItemVO item = new RefundItemVO();
        item.setId(id);
        item.setAgency_name(agency);
        Intent in = new Intent();
        in.putExtra("refundItemVO", item);
        RefundApplyDetailActivity a = launch(RefundApplyDetailActivity.class, in);
        waitFor(() -> a.findViewById(R.id.activity_refund_apply_detail).getVisibility() == View.VISIBLE);
        return a;
    }

    /** 商家拒绝(3):可关闭或重新申请(带原申请内容),重新提交后回到待审核 */
    @Test
    public void refundProgressReapply() {
        login();
        RefundApplyDetailActivity a = detail("10002", "星光音乐");
        assertTrue(shows(a, "商家审核拒绝"));
        assertTrue(shows(a, "退款编号：10002"));
        assertTrue(shows(a, "退款金额：￥1020.00"));
        assertTrue(shows(a, "退款原因：其它原因"));
        assertTrue(shows(a, "课程不合适"));
        ListView log = a.findViewById(R.id.log_list_view);
        // Refund 10002 has two log entries, the second being the merchant's rejection, and four
        // progress steps; step 1 is 商家审核, dated 2025-05-13.
        assertEquals(2, log.getAdapter().getCount());
        assertTrue(texts(log.getAdapter().getView(1, null, log)).contains("商家拒绝：已上课超过一半"));
        GridView steps = a.findViewById(R.id.progress_grid_view);
        assertEquals(4, steps.getAdapter().getCount());
        assertTrue(texts(steps.getAdapter().getView(1, null, steps)).containsAll(List.of("商家审核", "2025-05-13")));

        click(root(a), "重新申请");
        Intent re = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(ApplyRefundActivity.class.getName(), re.getComponent().getClassName());
        // Reapplying opens the form for agency order 6005. Submitting unchanged resubmits refund
        // 10002 with its original reason, text and amount, and sets its status back to 1.
        assertEquals("6005", re.getStringExtra("agencyorder_id"));
        ApplyRefundActivity apply = launch(ApplyRefundActivity.class, re);
        assertTrue(shows(apply, "钢琴启蒙班"));
        click(root(apply), "提交申请");
        waitFor(() -> shadowOf(apply).getResultCode() == Activity.RESULT_OK);
        synchronized (server) {
            BackendServer.Refund r = server.refunds.get(10002);
            assertEquals(1, r.status);
            assertEquals("其它原因", r.refund_reason);
            assertEquals("课程不合适", r.refund_content);
            assertEquals("1020.00", r.refund_money);
        }
        // Delivering the reapply result finishes the progress page with RESULT_OK.
        shadowOf(a).receiveResult(re, Activity.RESULT_OK, new Intent());
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
    }

    /** 状态分支:3 可关闭/重新申请;小于 6 的等待中可撤销;完成(10)没有操作 */
    @Test
    public void refundStatusBranches() {
        login();
        RefundApplyDetailActivity rejected = detail("10002", "星光音乐");
        // A rejected refund (status 3) offers close and reapply but not cancel. A waiting one
        // offers only cancel, and a finished one (10) shows no action area.
        assertTrue(rejected.findViewById(R.id.close_textview).isShown());
        assertTrue(rejected.findViewById(R.id.reset_textview).isShown());
        assertFalse(rejected.findViewById(R.id.cannel_textview).isShown());
        click(root(rejected), "关闭退款");
        waitFor(rejected::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(rejected).getResultCode());

        RefundApplyDetailActivity waiting = detail("10003", "博雅英语");
        assertTrue(waiting.findViewById(R.id.cannel_textview).isShown());
        assertFalse(waiting.findViewById(R.id.reset_textview).isShown());
        assertFalse(waiting.findViewById(R.id.close_textview).isShown());
        click(root(waiting), "撤销申请");
        waitFor(waiting::isFinishing);

        RefundApplyDetailActivity done = detail("10001", "飞跃体育");
        assertTrue(shows(done, "完成"));
        assertFalse(done.findViewById(R.id.cannel_refund_content_view).isShown());
        synchronized (server) {
            // Closing moved 10002 to status 8 and cancelling moved 10003 to status 7, while 10001
            // stays at 10.
            assertEquals(8, server.refunds.get(10002).status);
            assertEquals(7, server.refunds.get(10003).status);
            assertEquals(10, server.refunds.get(10001).status);
        }
    }
}
