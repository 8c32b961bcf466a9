/*
 * Exercises the shopping-cart tab of the home page against the stub backend, covering adding,
 * listing, selecting, totals, deleting, following and starting an order. Most tests call openCart,
 * which logs in, opens the home page into the shared home field, and switches to the cart tab. The
 * row helpers and text all read views through home, so they only work after home is set. Effects
 * on the backend are read from server.carts and server.courseFollows under a lock on server. The
 * cart is grouped by school: each school row holds its own list of course rows, and the same list
 * id is used at both levels.
 */
package com.belravia.user.pages.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belravia.stub.server.BackendServer;
import com.belravia.user.AppTestBase;
import com.belravia.user.pages.HomeActivity;
import com.belravia.user.pages.home.curriculum.CurriculumDetailActivity;
import com.belravia.user.pages.home.me.order.BeSureOrderActivity;
import com.belravia.user.storage.vo.CurriculumVO;
import com.belravia.user.storage.vo.shoppingcart.SCOrgInfo;
import com.dradeno.user.R;
import com.google.gson.Gson;

import org.junit.Test;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 购物车:加入购物车(J26)、查看与选择(J27)、删除(J28)、关注(J29)
 */
public class CartTest extends AppTestBase {

    /**
     * Set by openCart or by a test that launches HomeActivity itself. The helpers below read every
     * view through it.
     */
    private HomeActivity home;

    /** 登录后从首页切到购物车页签,等购物车载入 */
    private ShoppingCartFragment openCart() {
        login();
        home = launch(HomeActivity.class, null);
        // The pauses let the home page finish its start-up work before the tab switch, and then
        // let the cart finish loading before the fragment is read.
        passTime(300);
        home.changeContentViewAction(home.findViewById(R.id.item_gwc));
        passTime(600);
        settle();
        // The cart fragment replaces whatever is in the home content container, so it is found
        // there by container id.
        ShoppingCartFragment f = (ShoppingCartFragment) home.getFragmentManager().findFragmentById(R.id.home_activity_content);
        assertNotNull(f);
        return f;
    }

    private List<View> orgRows() {
        // School rows come from the outer list inside the filled-cart view, and each school row
        // holds its own inner list.
        return rowViews((ListView) home.findViewById(R.id.sc_content_view).findViewById(R.id.shopping_cart_list_view));
    }

    /**
     * Searches inside one school row, so the matching id finds that school's course list rather
     * than the outer one.
     */
    private List<View> courseRows(View orgRow) {
        return rowViews((ListView) orgRow.findViewById(R.id.shopping_cart_list_view));
    }

    private String text(int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    /**
     * Collects course ids only from cart rows owned by user 1, the user that login() signs in.
     */
    private Set<Integer> cartCourses() {
        Set<Integer> out = new HashSet<>();
        synchronized (server) {
            for (BackendServer.Cart c : server.carts.values()) {
                if (c.user_id == 1) {
                    out.add(c.course_id);
                }
            }
        }
        return out;
    }

    // ---------- J26 ----------

    @Test
    public void addCourseToCartFromCoursePage() {
        login();
        home = launch(HomeActivity.class, null);
        // The course URL points at the stub server, so the detail page loads its content locally.
        CurriculumVO vo = new Gson().fromJson("{\"course_id\":\"102\",\"agency_id\":1,\"course_name\":\"小提琴进阶班\","
                + "\"course_url\":\"" + server.baseUrl() + "h5/course?id=102\"}", CurriculumVO.class);
        Intent intent = new Intent(home, CurriculumDetailActivity.class);
        intent.putExtra("curriculumVO", vo);
        Activity detail = launch(CurriculumDetailActivity.class, intent);
        passTime(300);

        withText(detail.getWindow().getDecorView(), "加入购物车").performClick();
        // Adding is confirmed by the server's cart table, not by the screen.
        waitFor(() -> cartCourses().contains(102));
        settle();
        assertEquals(home.getString(R.string.fragment_home_shopping_cart_add_toast), toast());
        // 首页切到购物车页签并载入了新加入的课
        passTime(600);
        settle();
        assertTrue(home.getFragmentManager().findFragmentById(R.id.home_activity_content) instanceof ShoppingCartFragment);
        assertTrue(shows(home, "小提琴进阶班"));
    }

    // ---------- J27 ----------

    @Test
    public void cartGroupsBySchoolAndSelectionUpdatesTotals() {
        // With the second course added, school 1 has two courses and school 2 has one.
        addSecondCourseOfAgency1();
        openCart();
        List<View> orgs = orgRows();
        assertEquals(2, orgs.size());
        List<String> first = texts(orgs.get(0));
        assertTrue(first.containsAll(List.of("星光音乐", "钢琴启蒙班", "小提琴进阶班")));
        assertTrue(texts(orgs.get(1)).containsAll(List.of("童画美术", "少儿素描")));
        // Nothing starts selected, so the total is zero with a count of 0.
        assertEquals("¥0.00", text(R.id.totle_price_view));
        assertEquals("去结算 (0)", text(R.id.to_buy_view));

        // 选一门课
        courseRows(orgs.get(1)).get(0).findViewById(R.id.choice_image).performClick();
        // One course of school 2 costs 600.
        assertEquals("¥600.00", text(R.id.totle_price_view));
        assertEquals("去结算 (1)", text(R.id.to_buy_view));

        // 选整个机构 1
        orgs.get(0).findViewById(R.id.choice_image).performClick();
        // Selecting all of school 1 adds its two courses. The total becomes 3600 with 3 items, so
        // school 1's courses together cost 3000.
        assertEquals("¥3600.00", text(R.id.totle_price_view));
        assertEquals("去结算 (3)", text(R.id.to_buy_view));
        // 两个机构都全选了:全选框随之勾上;再点全选框则全部取消
        assertEquals("", home.findViewById(R.id.choice_buy_image).getTag());
        home.findViewById(R.id.choice_buy_image).performClick();
        assertEquals("¥0.00", text(R.id.totle_price_view));
        assertEquals("去结算 (0)", text(R.id.to_buy_view));
        // 全选
        home.findViewById(R.id.choice_buy_image).performClick();
        assertEquals("¥3600.00", text(R.id.totle_price_view));
        // 取消机构 1 中的一门课:机构不再全选,总额减少
        courseRows(orgRows().get(0)).get(1).findViewById(R.id.choice_image).performClick();
        // Dropping school 1's second course takes 1800 off 3600. That course costs 1800 and the
        // other costs 1200, so the total is 1200 + 600 = 1800 for 2 items.
        assertEquals("¥1800.00", text(R.id.totle_price_view));
        assertEquals("去结算 (2)", text(R.id.to_buy_view));
        assertEquals(null, home.findViewById(R.id.choice_buy_image).getTag());
    }

    @Test
    public void editTogglesBuyAndDeleteBars() {
        openCart();
        TextView edit = home.findViewById(R.id.edit_view);
        // The edit button is shown only while the cart has items. emptyCartShowsHotCourses checks
        // that it is hidden otherwise.
        assertEquals(View.VISIBLE, edit.getVisibility());
        assertEquals("编辑", edit.getText().toString());
        edit.performClick();
        assertEquals("完成", edit.getText().toString());
        // Edit mode swaps the buy bar for the delete bar, and tapping again swaps them back.
        assertEquals(View.GONE, home.findViewById(R.id.buy_content_view).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.delete_content_view).getVisibility());
        edit.performClick();
        assertEquals("编辑", edit.getText().toString());
        assertEquals(View.VISIBLE, home.findViewById(R.id.buy_content_view).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.delete_content_view).getVisibility());
        // 关闭提示条
        home.findViewById(R.id.close_content_view).performClick();
        assertEquals(View.GONE, home.findViewById(R.id.content_view).getVisibility());
    }

    @Test
    public void emptyCartShowsHotCourses() {
        synchronized (server) {
            // Empties the server's cart before the tab loads, so the empty-cart layout is used.
            server.carts.clear();
        }
        openCart();
        assertEquals(View.VISIBLE, home.findViewById(R.id.emp_sc_content_view).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.sc_content_view).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.edit_view).getVisibility());
        ListView hot = home.findViewById(R.id.tjbk_list_view);
        // The hot-course list must hold more than one row, because the test clicks the row at
        // position 1.
        assertTrue(hot.getAdapter().getCount() > 1);
        // 点一门热门课进入课程页
        rowViews(hot);
        hot.performItemClick(hot.getChildAt(1), 1, 1);
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(CurriculumDetailActivity.class.getName(), next.getComponent().getClassName());
        assertNotNull(next.getSerializableExtra("curriculumVO"));
    }

    // ---------- J28 ----------

    @Test
    public void removeSelectedItems() {
        addSecondCourseOfAgency1();
        openCart();
        home.findViewById(R.id.edit_view).performClick();
        // Deleting with nothing selected only shows a toast.
        home.findViewById(R.id.to_delete_view).performClick();
        assertEquals("请选择删除商品!", toast());

        // 机构 2 整个选中,机构 1 只选一门(钢琴启蒙班 1001)
        List<View> orgs = orgRows();
        orgs.get(1).findViewById(R.id.choice_image).performClick();
        courseRows(orgs.get(0)).get(0).findViewById(R.id.choice_image).performClick();
        home.findViewById(R.id.to_delete_view).performClick();
        // Three courses were selected out of four, so the wait ends once the server holds one.
        waitFor(() -> cartCourses().size() == 1);
        settle();
        assertEquals(Set.of(102), cartCourses());
        orgs = orgRows();
        // School 2 had only one course, so removing it removes the whole school row.
        assertEquals(1, orgs.size());
        List<String> left = texts(orgs.get(0));
        assertTrue(left.contains("小提琴进阶班"));
        assertFalse(left.contains("钢琴启蒙班"));
        // 回到购买栏:删掉的课不再计入合计
        home.findViewById(R.id.edit_view).performClick();
        // Back in buy mode, the deleted courses must not linger in the total, which reads zero.
        assertEquals("¥0.00", text(R.id.totle_price_view));
        assertEquals("去结算 (0)", text(R.id.to_buy_view));
        home.findViewById(R.id.edit_view).performClick();

        // 删掉最后一门:显示热门课程
        orgs.get(0).findViewById(R.id.choice_image).performClick();
        home.findViewById(R.id.to_delete_view).performClick();
        waitFor(() -> cartCourses().isEmpty());
        settle();
        // An emptied cart falls back to the hot-course view, as it does when the cart was empty
        // from the start.
        assertEquals(View.VISIBLE, home.findViewById(R.id.emp_sc_content_view).getVisibility());
        assertTrue(((ListView) home.findViewById(R.id.tjbk_list_view)).getAdapter().getCount() > 1);
    }

    // ---------- J29 ----------

    @Test
    public void followSelectedItems() {
        addSecondCourseOfAgency1();
        openCart();
        home.findViewById(R.id.edit_view).performClick();
        home.findViewById(R.id.to_gz_view).performClick();
        settle();
        // 选中整个童画美术(课程 103)和星光音乐的一门课(102)后关注
        orgRows().get(1).findViewById(R.id.choice_image).performClick();
        courseRows(orgRows().get(0)).get(1).findViewById(R.id.choice_image).performClick();
        // The follow button sits in the edit-mode bar. Pressing it sends the selected courses to
        // the server.
        home.findViewById(R.id.to_gz_view).performClick();
        waitFor(() -> {
            synchronized (server) {
                return server.courseFollows.get(1).contains(103);
            }
        });
        synchronized (server) {
            // The expected set also holds 101 and 105, which this test never selects. The two
            // selected courses are added to those.
            assertEquals(Set.of(101, 105, 103, 102), server.courseFollows.get(1));
        }
    }

    // ---------- J30 的入口 ----------

    @Test
    public void toBuyNeedsSelectionAndPassesSelectedCourses() {
        addSecondCourseOfAgency1();
        openCart();
        home.findViewById(R.id.to_buy_view).performClick();
        assertEquals("请选择下单商品!", toast());
        // Without a selection, the button only shows a toast and starts no activity.
        assertEquals(null, shadowOf(home).getNextStartedActivity());

        courseRows(orgRows().get(0)).get(1).findViewById(R.id.choice_image).performClick();
        home.findViewById(R.id.to_buy_view).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(BeSureOrderActivity.class.getName(), next.getComponent().getClassName());
        // Only the selected courses are passed on, grouped by school in a serializable list. Here
        // that is one school with the one cart row "1003".
        List<SCOrgInfo> sel = ((SCOrgInfo.SCOrgInfoList) next.getSerializableExtra("datas")).getScOrgInfos();
        assertEquals(1, sel.size());
        assertEquals("1", sel.get(0).getAgency_id());
        assertEquals(1, sel.get(0).getCourseList().size());
        assertEquals("1003", sel.get(0).getCourseList().get(0).getCart_id());
    }
}
