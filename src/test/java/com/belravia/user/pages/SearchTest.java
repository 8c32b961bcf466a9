/*
 * Drives the search pages and the course and brand filter lists through Robolectric against the
 * stub backend in server. It checks what each screen shows, which intents it starts, and what
 * reaches the backend or the search-history table. Keyword tests start on the search home page and
 * reach the result page through its summary and history rows. Result-page tests launch
 * SearchInfoActivity directly with a serialized SearchKey, whose type decides which tab opens
 * first. Filter tests open a drop-down menu, pick rows through menuColumn and pick, then wait for
 * the list to reload. The @Before method gives every test an empty history table.
 */
package com.belravia.user.pages;

import static com.belravia.user.pages.HomeAndBrowsingTest.addArtCoursesAndBrands;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belravia.baselibs.views.refreshview.pulltorefreshswipemenulistviewsample.PullToRefreshSwipeMenuListView;
import com.belravia.user.AppTestBase;
import com.belravia.user.pages.home.SearchInfoActivity;
import com.belravia.user.pages.home.brands.BrandDetailActivity;
import com.belravia.user.pages.home.brands.BrandSearchActivity;
import com.belravia.user.pages.home.curriculum.CurriculumDetailActivity;
import com.belravia.user.pages.home.curriculum.CurriculumSearchActivity;
import com.belravia.user.pages.home.search.SearchMainActivity;
import com.belravia.user.storage.caches.MMCacheUtils;
import com.belravia.user.storage.database.dao.impl.SearchKeyDaoImpl;
import com.belravia.user.storage.database.model.SearchKey;
import com.belravia.user.storage.vo.CurriculumVO;
import com.belravia.user.storage.vo.MenuVO;
import com.belravia.user.views.ExtendMenuView;
import com.dradeno.user.R;

import org.junit.Before;
import org.junit.Test;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** 问题 11:搜索(J7-J9)和品牌筛选列表 */
public class SearchTest extends AppTestBase {

    /** LitePal 的库在同一进程的各个测试之间保留,先清空搜索历史 */
    @Before
    public void clearHistory() {
        // Deletes every stored key, both guest and logged-in, so counts such as the ten-entry cap
        // start from zero.
        DataSupport.deleteAll(SearchKey.class);
    }

    /**
     * Reads history through the DAO's own query rather than the table, so the result already
     * reflects the current user, the cap and the ordering that historyRules asserts.
     */
    private static List<String> history() {
        List<String> out = new ArrayList<>();
        for (SearchKey k : new SearchKeyDaoImpl().getSearchKeyWithUserIdInLastSearch()) {
            out.add(k.getName());
        }
        return out;
    }

    /** 筛选菜单第 col 列(0 起)的列表 */
    private static ListView menuColumn(Activity a, int col) {
        // The assertion makes any pick on a closed menu fail here with a clear message, instead of
        // failing later on a null or stale list.
        ExtendMenuView menu = (ExtendMenuView) a.findViewById(R.id.selected_view);
        assertEquals(View.VISIBLE, menu.getVisibility());
        // Child 1 of the menu holds the columns. They sit at even child indexes, so column 0 is
        // child 0 and column 2 is child 4.
        ViewGroup panel = (ViewGroup) menu.getChildAt(1);
        return (ListView) panel.getChildAt(col * 2);
    }

    /**
     * Returns -1 when no row's text equals text exactly. A row that only contains it does not
     * match.
     */
    private static int indexOf(ListView list, String text) {
        return rows(list).indexOf(text);
    }

    private static void pick(ListView list, String text) {
        int i = indexOf(list, text);
        // Failing with the current row texts in the message shows what the menu actually offered.
        assertTrue(text + " 不在 " + rows(list), i >= 0);
        clickRow(list, i);
    }

    // ---------- J7 ----------

    @Test
    public void keywordSearchOpensResultsAndKeepsHistory() {
        // setup() runs create, start and resume. The controller is kept so the page can later be
        // paused and resumed to make it reload its history.
        ActivityController<SearchMainActivity> c = Robolectric.buildActivity(SearchMainActivity.class).setup();
        SearchMainActivity page = c.get();
        LinearLayout hot = (LinearLayout) page.findViewById(R.id.rmss_context_view);
        // The hot-keyword row fills asynchronously from the backend, so the test waits for all
        // five entries before comparing their order.
        waitFor(() -> texts(hot).size() == 5);
        assertEquals(Arrays.asList("钢琴", "英语", "素描", "篮球", "游泳"), texts(hot));

        search(page, "钢琴");
        assertEquals(View.VISIBLE, page.findViewById(R.id.search_result_list_view).getVisibility());
        assertEquals("搜索“钢琴”相关班课", ((TextView) page.findViewById(R.id.bk_info_view)).getText().toString());
        assertEquals("搜索“钢琴”相关品牌", ((TextView) page.findViewById(R.id.brand_info_view)).getText().toString());
        // Reads the stub server's counters under the same lock used for every server read in these
        // tests.
        synchronized (server) {
            // The backend must have recorded the keyword with a count of 31, which proves the page
            // reported the search to it.
            assertEquals(Integer.valueOf(31), server.keywords.get("钢琴"));   // 问过后端的统计
        }

        // The brand summary row opens the results as a type-2 key. The course summary row is
        // exercised in historyRules.
        page.findViewById(R.id.brand_info_view).performClick();
        SearchKey key = (SearchKey) nextIntent(SearchInfoActivity.class).getSerializableExtra("searchKey");
        assertEquals("钢琴", key.getName());
        assertEquals(2, key.getType());

        // 回到本页:历史里有"钢琴",点它打开结果页
        c.pause().resume();
        LinearLayout past = (LinearLayout) page.findViewById(R.id.lsss_context_view);
        assertEquals(Arrays.asList("钢琴"), texts(past));
        ((ViewGroup) past.getChildAt(0)).getChildAt(0).performClick();
        assertEquals("钢琴", ((SearchKey) nextIntent(SearchInfoActivity.class).getSerializableExtra("searchKey")).getName());

        page.findViewById(R.id.delete_view).performClick();
        // Deleting must empty both the on-screen row and the stored history.
        assertEquals(0, past.getChildCount());
        assertTrue(history().isEmpty());

        // 空关键字什么都不显示
        search(page, "钢琴");
        search(page, "");
        assertEquals(View.GONE, page.findViewById(R.id.search_result_list_view).getVisibility());

        // 带关键字打开:摘要直接显示
        SearchMainActivity named = launch(SearchMainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SearchMainActivity.class).putExtra("name", "英语"));
        // A page opened with a "name" extra shows the summary rows at once, with no typing.
        assertEquals(View.VISIBLE, named.findViewById(R.id.search_result_list_view).getVisibility());
        assertEquals("搜索“英语”相关班课", ((TextView) named.findViewById(R.id.bk_info_view)).getText().toString());
    }

    /** 历史规则:每个用户各自一份,最多 10 个,最新的在前,重复的只更新时间 */
    @Test
    public void historyRules() throws Exception {
        // The DAO is used directly here, without a logged-in user, so all these keys go into the
        // guest history.
        SearchKeyDaoImpl dao = new SearchKeyDaoImpl();
        SearchKey old = new SearchKey();
        old.setName("旧词");
        old.setType(1);
        dao.addSearchKey(old);
        // Spaces the insert times more than a second apart. That keeps the old key's time from
        // tying with the ten later keys, so the newest-first order between them is certain.
        Thread.sleep(1100);
        for (int i = 0; i < 10; i++) {
            SearchKey k = new SearchKey();
            k.setName("词" + i);
            k.setType(1);
            dao.addSearchKey(k);
        }
        // Eleven keys were added but only ten remain, and the oldest is the one dropped.
        assertEquals(10, history().size());
        assertFalse(history().contains("旧词"));
        Thread.sleep(1100);
        SearchKey again = new SearchKey();
        again.setName("旧词");
        again.setType(2);
        // Adding an existing name again, even with a different type, moves it to the front. The
        // count stays at ten, so no duplicate row is created.
        dao.addSearchKey(again);
        assertEquals("旧词", history().get(0));
        assertEquals(10, history().size());

        // 登录用户看不到未登录时的历史,删除也只删自己的
        login();
        // After login the guest entries are hidden, so the logged-in user starts empty.
        assertTrue(history().isEmpty());
        SearchMainActivity page = launch(SearchMainActivity.class, null);
        search(page, "英语");
        // Tapping the course summary row is what records the keyword for this user.
        page.findViewById(R.id.bk_info_view).performClick();
        assertEquals(Arrays.asList("英语"), history());
        // Deleting as the logged-in user clears only that user's one entry.
        page.findViewById(R.id.delete_view).performClick();
        assertTrue(history().isEmpty());
        // Clearing the cached user makes the DAO read the guest history again, and all ten guest
        // entries are still there.
        MMCacheUtils.setUserInfoVO(null);
        assertEquals(10, history().size());
    }

    // ---------- J8 ----------

    @Test
    public void searchResultsHaveCourseAndBrandTabs() {
        SearchKey key = new SearchKey();
        key.setName("英语");
        key.setType(1);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchInfoActivity.class);
        intent.putExtra("searchKey", key);
        SearchInfoActivity page = launch(SearchInfoActivity.class, intent);
        // The pager's children are its two tab lists: child 0 for courses and child 1 for brands.
        ViewPager pager = (ViewPager) page.findViewById(R.id.viewpager);
        TextView notice = (TextView) page.findViewById(R.id.notices_view);
        ListView courses = (ListView) pager.getChildAt(0);
        ListView brands = (ListView) pager.getChildAt(1);
        // Both tabs load at once, so the test waits until both have rows before checking the
        // notice text.
        waitFor(() -> rows(courses).size() == 2 && rows(brands).size() == 1);
        assertEquals("跟 英语 相关的班课(2个)", notice.getText().toString());
        assertTrue(rows(courses).get(0).contains("少儿英语启蒙"));
        assertTrue(rows(courses).get(1).contains("雅思冲刺班"));

        // Tapping the brand tab title moves the pager to index 1. The notice then switches to the
        // brand count.
        page.findViewById(R.id.pp_title_view).performClick();
        settle();
        assertEquals(1, pager.getCurrentItem());
        assertEquals("跟 英语 相关的品牌(1个)", notice.getText().toString());
        assertTrue(rows(brands).get(0).contains("博雅英语"));

        // 新关键字两边都重新取
        search(page, "钢琴");
        waitFor(() -> rows(courses).size() == 1 && rows(brands).get(0).contains("星光音乐"));
        // The notice still describes the brand tab, since the pager stays on index 1 after the new
        // search.
        assertEquals("跟 钢琴 相关的品牌(1个)", notice.getText().toString());
        assertTrue(rows(courses).get(0).contains("钢琴启蒙班"));
        clickRow(courses, 0);
        assertEquals("钢琴启蒙班", ((CurriculumVO) nextIntent(CurriculumDetailActivity.class)
                .getSerializableExtra("curriculumVO")).getCourse_name());
        clickRow(brands, 0);
        nextIntent(BrandDetailActivity.class);

        // 类型 2(品牌)直接打开品牌页签
        key.setType(2);
        intent.putExtra("searchKey", key);
        SearchInfoActivity page2 = launch(SearchInfoActivity.class, intent);
        assertEquals(1, ((ViewPager) page2.findViewById(R.id.viewpager)).getCurrentItem());
        assertTrue(((TextView) page2.findViewById(R.id.notices_view)).getText().toString().contains("品牌(1个)"));
    }

    /** 两个页签各自加载更多失败后再加载,取的仍是第 2 页 */
    @Test
    public void searchResultsLoadMoreAgainAfterAFailure() {
        // Adds 15 matching courses and brands, so each tab has a first page of 10 and a second
        // page of 5.
        addArtCoursesAndBrands(server, 15);
        SearchKey key = new SearchKey();
        key.setName("加");
        key.setType(1);
        SearchInfoActivity page = launch(SearchInfoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SearchInfoActivity.class).putExtra("searchKey", key));
        ViewPager pager = (ViewPager) page.findViewById(R.id.viewpager);
        PullToRefreshSwipeMenuListView courses = (PullToRefreshSwipeMenuListView) pager.getChildAt(0);
        PullToRefreshSwipeMenuListView brands = (PullToRefreshSwipeMenuListView) pager.getChildAt(1);
        waitFor(() -> rows(courses).size() == 10 && rows(brands).size() == 10);
        // Every footer click inside this block meets a failing request, so neither tab may gain
        // rows.
        whileRequestsFail(() -> {
            courses.getmFooterView().performClick();
            brands.getmFooterView().performClick();
        });
        courses.getmFooterView().performClick();
        brands.getmFooterView().performClick();
        // Reaching 15 on both tabs means the retry fetched the five-row second page, not a later
        // empty page.
        waitFor(() -> rows(courses).size() == 15 && rows(brands).size() == 15);
    }

    // ---------- J9 ----------

    @Test
    public void filteredCourseListReloadsForEachMenu() {
        addArtCoursesAndBrands(server, 10);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CurriculumSearchActivity.class);
        // Opens the course list filtered to the top-level category with id "1".
        intent.putExtra("menuVO", new MenuVO("艺术", "1"));
        CurriculumSearchActivity page = launch(CurriculumSearchActivity.class, intent);
        PullToRefreshSwipeMenuListView list = (PullToRefreshSwipeMenuListView) page.findViewById(R.id.bk_listview);
        waitFor(() -> rows(list).size() == 10);
        list.getmFooterView().performClick();
        // The second page brings the total to 14 under this category.
        waitFor(() -> rows(list).size() == 14);

        // 排序:按人气
        page.findViewById(R.id.sort_view).performClick();
        pick(menuColumn(page, 0), "按人气排序");
        // Choosing a sort order reloads from the first page, so the list drops back to 10 rows,
        // with the most popular course first.
        waitFor(() -> rows(list).size() == 10 && rows(list).get(0).contains("钢琴启蒙班"));
        assertEquals("按人气排序", ((TextView) page.findViewById(R.id.sort_view_des)).getText().toString());
        // Picking a row also closes the menu.
        assertEquals(View.GONE, page.findViewById(R.id.selected_view).getVisibility());

        // 类型:语言 > 英语 > 少儿英语(还没选过时下级两列是空的)
        page.findViewById(R.id.type_view).performClick();
        // Before anything is chosen, only the first column of the type menu has rows.
        assertTrue(rows(menuColumn(page, 1)).isEmpty() && rows(menuColumn(page, 2)).isEmpty());
        pick(menuColumn(page, 0), "语言");
        // Once a top-level type is picked, column 2 already offers the leaf, so the test picks it
        // without touching column 1.
        pick(menuColumn(page, 2), "少儿英语");
        waitFor(() -> rows(list).size() == 1);
        assertTrue(rows(list).get(0).contains("少儿英语启蒙"));
        // The type label shows the leaf that was picked, not its parents.
        assertEquals("少儿英语", ((TextView) page.findViewById(R.id.type_view_des)).getText().toString());

        // 地区:锦江区没有这门课
        page.findViewById(R.id.area_view).performClick();
        assertEquals(Arrays.asList("锦江区", "青羊区", "武侯区", "成华区"), rows(menuColumn(page, 0)));
        pick(menuColumn(page, 0), "锦江区");
        // The first district has no course matching the current type, so the list reloads empty
        // rather than keeping the old row.
        waitFor(() -> rows(list).isEmpty());
        page.findViewById(R.id.area_view).performClick();
        pick(menuColumn(page, 0), "武侯区");
        waitFor(() -> rows(list).size() == 1);
        // The single remaining row opens the course detail page.
        clickRow(list, 0);
        nextIntent(CurriculumDetailActivity.class);
    }

    // ---------- 品牌筛选列表 ----------

    @Test
    public void brandFilterListReloadsForTypesAndSorts() {
        // Ten extra brands fill the first page. Together with the brands already on the server,
        // the list reaches 14 after the second page.
        addArtCoursesAndBrands(server, 10);
        BrandSearchActivity page = launch(BrandSearchActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), BrandSearchActivity.class));
        PullToRefreshSwipeMenuListView list = (PullToRefreshSwipeMenuListView) page.findViewById(R.id.brand_listview);
        waitFor(() -> rows(list).size() == 10);
        // 加载更多失败后再加载,取的仍是第 2 页
        whileRequestsFail(() -> list.getmFooterView().performClick());
        list.getmFooterView().performClick();
        waitFor(() -> rows(list).size() == 14);

        page.findViewById(R.id.sort_view).performClick();
        // The brand list offers exactly two sort orders, which is fewer than the course list.
        assertEquals(Arrays.asList("好评度", "关注度"), rows(menuColumn(page, 0)));
        pick(menuColumn(page, 0), "好评度");
        waitFor(() -> rows(list).size() == 10 && rows(list).get(0).contains("星光音乐"));
        // 关注度按人气排:星光音乐 320、博雅英语 260、童画美术 180
        page.findViewById(R.id.sort_view).performClick();
        pick(menuColumn(page, 0), "关注度");
        // With the follow counts 320, 260 and 180, the brand at 260 lands in the second row.
        waitFor(() -> rows(list).size() == 10 && rows(list).get(1).contains("博雅英语"));

        page.findViewById(R.id.type_view).performClick();
        pick(menuColumn(page, 0), "体育");
        // As in the course list, picking the top-level type fills column 2, and one brand matches
        // the leaf.
        pick(menuColumn(page, 2), "篮球");
        waitFor(() -> rows(list).size() == 1);
        assertTrue(rows(list).get(0).contains("飞跃体育"));
        clickRow(list, 0);
        nextIntent(BrandDetailActivity.class);
    }
}
